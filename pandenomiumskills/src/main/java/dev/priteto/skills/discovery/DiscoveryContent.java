/*
 * Declares the discovery items, the pedestal block and three entity types as deferred
 * registrations. init then connects them to the mod event bus and the game event bus. The item and
 * block fields go through PandeContent's shared registers, but the entity types use this class's
 * own register. That register only fills its holders once init attaches it to the bus. init also
 * supplies attributes for the two mob types and hooks Research's listeners onto the game bus.
 */
package dev.priteto.skills.discovery;

import dev.priteto.skills.content.PandeContent;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the discovery items, blocks and entity types and wires the related subsystems.
 */
public final class DiscoveryContent {

    /** The Research Journal item. */
    public static final DeferredItem<ResearchJournal> JOURNAL = PandeContent.ITEMS.register(
            "research_journal", () -> new ResearchJournal(new Item.Properties().stacksTo(1)));

    /** The Investigation Lens item. */
    public static final DeferredItem<InvestigationLens> LENS = PandeContent.ITEMS.register(
            "investigation_lens", () -> new InvestigationLens(new Item.Properties().stacksTo(1)));

    /** The Research Fragment item. */
    public static final DeferredItem<Item> FRAGMENT = PandeContent.ITEMS.registerSimpleItem("research_fragment");

    /** Training Pedestal block. */
    public static final DeferredBlock<TrainingPedestal> PEDESTAL = PandeContent.BLOCKS.register(
            "training_pedestal",
            () -> new TrainingPedestal(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(5F)));

    /** Entity types of the discovery content. */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "pandenomiumskills");
    /**
     * MISC category, 0.7 wide by 2.0 tall. Its attributes come from TrainingDummy.attributes in
     * init.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrainingDummy>> DUMMY =
            ENTITIES.register("training_construct",
                    () -> EntityType.Builder.of(TrainingDummy::new, MobCategory.MISC)
                            .sized(0.7F, 2.0F).clientTrackingRange(8).build("training_construct"));
    /**
     * CREATURE category, 0.4 by 0.8. Seal creates instances through this holder, so it must be
     * registered before any seal is used.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArchiveFamiliar>> FAMILIAR =
            ENTITIES.register("archive_familiar",
                    () -> EntityType.Builder.of(ArchiveFamiliar::new, MobCategory.CREATURE)
                            .sized(0.4F, 0.8F).clientTrackingRange(8).build("archive_familiar"));

    /** Threshold portal entity; not saved with the world. */
    public static final DeferredHolder<EntityType<?>, EntityType<ThresholdPortal>> PORTAL =
            ENTITIES.register("threshold_portal",
                    () -> EntityType.Builder.of(ThresholdPortal::new, MobCategory.MISC)
                            .sized(3.4F, 4.4F).clientTrackingRange(10).updateInterval(20).noSave().fireImmune()
                            .build("threshold_portal"));

    /** The familiar seal: summons the single archive familiar. */
    public static final DeferredItem<Item> SEAL = PandeContent.ITEMS.register("familiar_seal", ArchiveFamiliar.Seal::new);

    /** Wire all discovery content into the registries + event bus. */
    public static void init(IEventBus bus) {
        // Only Dungeons receives the mod bus; the other three initialisers take no arguments.
        Expanse.init();
        Dungeons.init(bus);
        Workshop.init();
        RitualRoles.init();
        // This gives PEDESTAL an item form under the same name.
        PandeContent.ITEMS.registerSimpleBlockItem("training_pedestal", PEDESTAL);
        // Without this, the entity holders above would never be filled, and both the attribute
        // listener and Seal would fail on get().
        ENTITIES.register(bus);
        // Only these two mob types receive attributes here; the portal type is not given any.
        bus.addListener((EntityAttributeCreationEvent e) -> {
            e.put(DUMMY.get(), TrainingDummy.attributes().build());
            e.put(FAMILIAR.get(), ArchiveFamiliar.attributes().build());
        });
        // Research's listeners go on the game event bus, not the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(Research::clone);
        NeoForge.EVENT_BUS.addListener(Research::damage);
    }
}
