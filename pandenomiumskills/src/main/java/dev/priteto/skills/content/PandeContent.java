/*
 * Queues all of the mod's content on NeoForge deferred registers: blocks, items, armor material,
 * block entity types, a menu type and a creative tab. Field initializers run in declaration order
 * when the class loads and only queue entries. The suppliers run later, when the registry events
 * fire, which is why cross-references such as STAIRS reading BRICKS or STATION reading the station
 * blocks sit inside lambdas. The block helper pairs each block it registers with a block item of
 * the same id. init must be called with the mod event bus, and it also attaches the armor tick
 * listener to the game bus.
 */
package dev.priteto.skills.content;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PandeContent {
    /**
     * Namespace for every registry id here and for the armor texture layer location.
     */
    public static final String MOD = "pandenomiumskills";
    /**
     * These registers do nothing until init attaches them to the bus; a register left out of init
     * silently never registers its entries.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD);
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD);
    public static final DeferredRegister<ArmorMaterial> ARMOR = DeferredRegister.create(Registries.ARMOR_MATERIAL, MOD);

    /**
     * Ore copies vanilla iron ore behaviour and then overrides it; the one-argument strength sets
     * hardness and blast resistance to the same value, here 4 and 4.
     */
    public static final DeferredBlock<Block> ORE = block("priteto_ore", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE).strength(4.0F)));
    public static final DeferredBlock<Block> DEEP_ORE = block("deepslate_priteto_ore", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE).strength(5.0F)));
    /**
     * metal gives an iron-block copy whose hardness and blast resistance both equal the given
     * number.
     */
    public static final DeferredBlock<Block> RAW_BLOCK = metal("raw_priteto_block", 4.0F);
    public static final DeferredBlock<Block> METAL = metal("priteto_block", 6.0F);
    public static final DeferredBlock<Block> BRICKS = metal("priteto_bricks", 5.0F);
    public static final DeferredBlock<Block> TILES = metal("runic_tiles", 5.0F);
    /**
     * The light lambda ignores the state, so the lamp always emits level 15.
     */
    public static final DeferredBlock<Block> LAMP = block("magicule_lamp", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).lightLevel(state -> 15)));
    /**
     * The stair's model state comes from BRICKS.get() when this supplier runs, which relies on
     * BRICKS having been queued and registered before STAIRS.
     */
    public static final DeferredBlock<StairBlock> STAIRS = block("priteto_brick_stairs", () -> new StairBlock(BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICK_STAIRS)));
    public static final DeferredBlock<SlabBlock> SLAB = block("priteto_brick_slab", () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICK_SLAB)));
    /**
     * Forge, infuser, crusher and resonator share one block class and are all bound to the single
     * STATION block entity type below.
     */
    public static final DeferredBlock<ArcaneStationBlock> FORGE = block("arcane_forge", () -> new ArcaneStationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.FURNACE).strength(5.0F).lightLevel(state -> 3)));

    public static final DeferredBlock<ArcaneStationBlock> INFUSER = block("runic_infuser", () -> new ArcaneStationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.FURNACE).strength(5.0F).lightLevel(state -> 3)));

    public static final DeferredItem<Item> RAW = item("raw_priteto");

    public static final DeferredItem<Item> INGOT = item("priteto_ingot");

    public static final DeferredItem<Item> NUGGET = item("priteto_nugget");

    public static final DeferredItem<Item> DUST = item("priteto_dust");

    public static final DeferredItem<Item> ATTUNED = item("attuned_priteto_ingot");

    public static final DeferredItem<Item> CORE = item("arcane_core");

    public static final DeferredItem<Item> CRYSTAL = item("magicule_crystal");

    public static final DeferredBlock<ArcaneStationBlock> CRUSHER = block("arcane_crusher", () -> new ArcaneStationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(6.0F)));

    public static final DeferredBlock<ArcaneStationBlock> RESONATOR = block("crystal_resonator", () -> new ArcaneStationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(6.0F).lightLevel(state -> 5)));

    /**
     * The two-argument strength separates hardness 10 from blast resistance 1200, unlike the
     * blocks made through metal.
     */
    public static final DeferredBlock<Block> REINFORCED = block("reinforced_priteto", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(10.0F, 1200.0F)));

    public static final DeferredBlock<Block> CHISELED = metal("chiseled_priteto_bricks", 5.0F);

    public static final DeferredBlock<RotatedPillarBlock> PILLAR = block("runic_pillar", () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(5.0F)));

    public static final DeferredBlock<Block> RESONANT_LAMP = block("resonant_lamp", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).lightLevel(state -> 15)));

    public static final DeferredItem<Item> CHARGED_CRYSTAL = item("charged_magicule_crystal");

    public static final DeferredItem<Item> RESONANT_CORE = item("resonant_core");

    public static final DeferredItem<Item> PLATE = item("runic_plate");

    public static final DeferredItem<Item> GEAR = item("priteto_gear");

    public static final DeferredItem<Item> QUARTZ_DUST = item("quartz_dust");

    /**
     * Defense per slot comes from the map: helmet 3, chestplate 8, leggings 6, boots 3, body 11.
     * Enchantability is 20, toughness 2.5 and knockback resistance 0.05. The repair ingredient is
     * a supplier, so ATTUNED is resolved only when needed. The single texture layer is looked up
     * under MOD:priteto.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ARMOR_MATERIAL = ARMOR.register("priteto", () -> new ArmorMaterial(Map.of(ArmorItem.Type.HELMET, 3, ArmorItem.Type.CHESTPLATE, 8, ArmorItem.Type.LEGGINGS, 6, ArmorItem.Type.BOOTS, 3, ArmorItem.Type.BODY, 11), 20, SoundEvents.ARMOR_EQUIP_NETHERITE, () -> Ingredient.of(ATTUNED.get()), List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MOD, "priteto"))), 2.5F, 0.05F));

    /**
     * armor builds a PritetoArmorItem, which ties each piece to ARMOR_MATERIAL.
     */
    public static final DeferredItem<ArmorItem> HELMET = armor("priteto_helmet", ArmorItem.Type.HELMET);

    public static final DeferredItem<ArmorItem> CHESTPLATE = armor("priteto_chestplate", ArmorItem.Type.CHESTPLATE);

    public static final DeferredItem<ArmorItem> LEGGINGS = armor("priteto_leggings", ArmorItem.Type.LEGGINGS);

    public static final DeferredItem<ArmorItem> BOOTS = armor("priteto_boots", ArmorItem.Type.BOOTS);

    /**
     * The two relic items share one class and differ only in the boolean passed to it.
     */
    public static final DeferredItem<AdvancedRelicItem> FROST_SCEPTER = ITEMS.register("frost_scepter", () -> new AdvancedRelicItem(false));

    public static final DeferredItem<AdvancedRelicItem> WARDING_TALISMAN = ITEMS.register("warding_talisman", () -> new AdvancedRelicItem(true));

    /**
     * One shared tier for all five tools, with 1800 uses and mining speed 8.5. Blocks in
     * INCORRECT_FOR_DIAMOND_TOOL give no drops, so the tools harvest what a diamond tool can. The
     * tools repair with INGOT, while the armor repairs with ATTUNED.
     */
    public static final Tier TIER = new Tier() {
        @Override
        public int getUses() {
            return 1800;
        }

        @Override
        public float getSpeed() {
            return 8.5F;
        }

        @Override
        public float getAttackDamageBonus() {
            return 3.0F;
        }

        @Override
        public TagKey<Block> getIncorrectBlocksForDrops() {
            return BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
        }

        @Override
        public int getEnchantmentValue() {
            return 18;
        }

        @Override
        public Ingredient getRepairIngredient() {
            // A fresh ingredient is built on every call, and it needs INGOT to be registered by
            // then.
            return Ingredient.of(INGOT.get());
        }
    };

    /**
     * The damage argument is added to the tier's 3 bonus and the player's base 1, so 1 + 3 + 3 = 7
     * attack damage. Attack speed is the base 4 minus 2.4, which is 1.6.
     */
    public static final DeferredItem<SwordItem> SWORD = ITEMS.register("priteto_sword", () -> new SwordItem(TIER, new Item.Properties().attributes(SwordItem.createAttributes(TIER, 3, -2.4F))));

    /**
     * Damage 1 + 1 + 3 = 5, and attack speed 4 - 2.8 = 1.2.
     */
    public static final DeferredItem<PickaxeItem> PICKAXE = ITEMS.register("priteto_pickaxe", () -> new PickaxeItem(TIER, new Item.Properties().attributes(PickaxeItem.createAttributes(TIER, 1.0F, -2.8F))));

    /**
     * Damage 1 + 5 + 3 = 9, and attack speed 4 - 3 = 1.0.
     */
    public static final DeferredItem<AxeItem> AXE = ITEMS.register("priteto_axe", () -> new AxeItem(TIER, new Item.Properties().attributes(AxeItem.createAttributes(TIER, 5.0F, -3.0F))));

    /**
     * Damage 1 + 1.5 + 3 = 5.5, and attack speed 1.0.
     */
    public static final DeferredItem<ShovelItem> SHOVEL = ITEMS.register("priteto_shovel", () -> new ShovelItem(TIER, new Item.Properties().attributes(ShovelItem.createAttributes(TIER, 1.5F, -3.0F))));

    public static final DeferredItem<ArcaneRelicItem> STAFF = ITEMS.register("runic_staff", () -> new ArcaneRelicItem(false));

    public static final DeferredItem<ArcaneRelicItem> CHARM = ITEMS.register("restoration_charm", () -> new ArcaneRelicItem(true));

    /**
     * One block entity type serves all four station blocks. The blocks are fetched when this
     * supplier runs, after block registration. build(null) attaches no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcaneStationEntity>> STATION = ENTITIES.register("arcane_station", () -> BlockEntityType.Builder.of(ArcaneStationEntity::new, FORGE.get(), INFUSER.get(), CRUSHER.get(), RESONATOR.get()).build(null));

    /**
     * The menu type creates ArcaneStationMenu through the constructor reference and is enabled
     * under the default feature flags.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ArcaneStationMenu>> MENU = MENUS.register("arcane_station", () -> new MenuType<>(ArcaneStationMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredBlock<RuneVaultBlock> VAULT = block("rune_vault", () -> new RuneVaultBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(6.0F)));

    /**
     * Bound only to VAULT, so newBlockEntity in RuneVaultBlock must keep returning this type's
     * entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RuneVaultEntity>> VAULT_ENTITY = ENTITIES.register("rune_vault", () -> BlockEntityType.Builder.of(RuneVaultEntity::new, VAULT.get()).build(null));

    // Glows faintly once fully grown
    public static final DeferredBlock<NightbloomCrop> NIGHTBLOOM = BLOCKS.register("nightbloom", () -> new NightbloomCrop(BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT).lightLevel(state -> state.getValue(CropBlock.AGE) == CropBlock.MAX_AGE ? 5 : 0)));

    /**
     * NIGHTBLOOM goes through BLOCKS.register rather than block, so it has no block item of its
     * own. These seeds are the item that places it, and ItemNameBlockItem gives them their own
     * item name rather than the crop block's name.
     */
    public static final DeferredItem<ItemNameBlockItem> SEEDS = ITEMS.register("nightbloom_seeds", () -> new ItemNameBlockItem(NIGHTBLOOM.get(), new Item.Properties()));

    /**
     * Saturation is nutrition times the modifier times 2, so 3 × 0.4 × 2 = 2.4.
     */
    public static final DeferredItem<Item> BERRIES = ITEMS.register("nightbloom_berries", () -> new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.4F).build())));

    /**
     * Saturation is 10 × 0.7 × 2 = 14.
     */
    public static final DeferredItem<Item> PIE = ITEMS.register("nightbloom_pie", () -> new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(10).saturationModifier(0.7F).build())));

    /**
     * The damage argument -3 cancels the tier's +3, leaving the base 1 attack damage. A speed
     * argument of 0 keeps the base attack speed of 4.
     */
    public static final DeferredItem<HoeItem> HOE = ITEMS.register("priteto_hoe", () -> new HoeItem(TIER, new Item.Properties().attributes(HoeItem.createAttributes(TIER, -3.0F, 0.0F))));

    /**
     * Same pattern as the other relic pairs, with one class and the boolean as the only
     * difference.
     */
    public static final DeferredItem<ExplorationRelicItem> LANTERN = ITEMS.register("starlight_lantern", () -> new ExplorationRelicItem(false));

    public static final DeferredItem<ExplorationRelicItem> FEATHER = ITEMS.register("zephyr_feather", () -> new ExplorationRelicItem(true));

    public static final DeferredBlock<Block> MOSAIC = metal("astral_mosaic", 5.0F);

    public static final DeferredBlock<Block> COBBLES = metal("priteto_cobbles", 4.0F);

    public static final DeferredBlock<Block> GARDEN_LAMP = block("nightbloom_lamp", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).lightLevel(state -> 15)));

    static {
        // The tab lists ITEMS.getEntries() when it is shown, so every item on this register,
        // including block items added by block, appears in queue order without being listed here.
        TABS.register("priteto_foundations", () -> CreativeModeTab.builder().title(Component.translatable("itemGroup.priteto_foundations")).icon(() -> new ItemStack(INGOT.get())).displayItems((params, output) -> ITEMS.getEntries().forEach(entry -> output.accept(entry.get()))).build());
    }

    static DeferredItem<Item> item(String id) {
        // Registers a plain Item with default properties under the given id.
        return ITEMS.registerSimpleItem(id);
    }

    static DeferredItem<ArmorItem> armor(String id, ArmorItem.Type type) {
        return ITEMS.register(id, () -> new PritetoArmorItem(type));
    }

    static DeferredBlock<Block> metal(String id, float hardness) {
        return block(id, () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(hardness)));
    }

    /**
     * Every block created through this helper also gets a default block item under the same id.
     * Blocks that need no item, or a special one, must call BLOCKS.register directly, as
     * NIGHTBLOOM does.
     */
    static <T extends Block> DeferredBlock<T> block(String id, Supplier<T> factory) {
        DeferredBlock<T> block = BLOCKS.register(id, factory);
        ITEMS.registerSimpleBlockItem(id, block);
        return block;
    }

    /**
     * Call this once with the mod event bus during mod construction. The armor listener goes on
     * NeoForge.EVENT_BUS, because player tick events are fired on the game bus and not on the mod
     * bus.
     */
    public static void init(IEventBus bus) {
        BLOCKS.register(bus);
        ARMOR.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        TABS.register(bus);
        NeoForge.EVENT_BUS.addListener(PritetoArmor::tick);
    }
}
