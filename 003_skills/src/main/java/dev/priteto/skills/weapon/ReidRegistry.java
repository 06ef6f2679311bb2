package dev.priteto.skills.weapon;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry and event subscriptions for the Reid sword. */
public final class ReidRegistry {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("pandenomiumskills");
    public static final DeferredItem<DragonSwordReid> DRAGON_SWORD_REID = ITEMS.register("dragon_sword_reid",
            () -> new DragonSwordReid(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)
                    .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 22, -2.6f))));
    private ReidRegistry() {}

    public static void init(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(ReidRegistry::creativeTab);
        NeoForge.EVENT_BUS.addListener(ReidSlash::onServerTick);
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(CreativeModeTabs.OP_BLOCKS) && event.hasPermissions()) event.accept(DRAGON_SWORD_REID.get());
    }
}
