// Stand-in for Minecraft's Blocks (plain host for this mod): the vanilla blocks the mod and the
// host's flat world use, with their tags.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

import java.util.Set;

public final class Blocks {
    public static final Block AIR = register("air", Properties.of().air().replaceable());
    public static final Block STONE = register("stone", Properties.of().strength(1.5F, 6).requiresCorrectToolForDrops(), BlockTags.BASE_STONE_OVERWORLD, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE = register("deepslate", Properties.of().strength(3, 6).requiresCorrectToolForDrops(), BlockTags.BASE_STONE_OVERWORLD, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DIRT = register("dirt", Properties.of().strength(0.5F), BlockTags.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block", Properties.of().strength(0.6F), BlockTags.DIRT);
    public static final Block FARMLAND = register("farmland", Properties.of().strength(0.6F));
    public static final Block MUD = register("mud", Properties.of().strength(0.5F), BlockTags.DIRT);
    public static final Block SAND = register("sand", Properties.of().strength(0.5F), BlockTags.SAND);
    public static final Block GRAVEL = register("gravel", Properties.of().strength(0.6F));
    public static final Block BEDROCK = register("bedrock", Properties.of().strength(-1, 3600000));
    public static final Block IRON_ORE = register("iron_ore", Properties.of().strength(3, 3).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Properties.of().strength(4.5F, 3).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block IRON_BLOCK = register("iron_block", Properties.of().strength(5, 6).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Properties.of().strength(1.5F), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block BLACKSTONE = register("blackstone", Properties.of().strength(1.5F, 6).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block OBSIDIAN = register("obsidian", Properties.of().strength(50, 1200).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Properties.of().strength(50, 1200).lightLevel(s -> 10).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block END_STONE = register("end_stone", Properties.of().strength(3, 9).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block NETHERRACK = register("netherrack", Properties.of().strength(0.4F).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block SNOW_BLOCK = register("snow_block", Properties.of().strength(0.2F));
    /**
     * Furnace, stairs, slab and wheat are plain Block objects in this stub, so the furnace has no
     * block entity, unlike Minecraft's FurnaceBlock, StairBlock and SlabBlock.
     */
    public static final Block FURNACE = register("furnace", Properties.of().strength(3.5F).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", Properties.of().strength(1.5F, 6).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", Properties.of().strength(2, 6).requiresCorrectToolForDrops(), BlockTags.MINEABLE_WITH_PICKAXE);
    /**
     * Wheat does not age in this stub because it is a plain Block, unlike Minecraft, where it is a
     * CropBlock.
     */
    public static final Block WHEAT = register("wheat", Properties.of().noCollission().randomTicks().instabreak());

    private Blocks() {}

    @SafeVarargs
    private static Block register(String name, Properties properties, TagKey<Block>... tags) {
        // Each block gets only the tags passed here, which leave out tags it has in Minecraft,
        // such as mineable with shovel for dirt, sand and gravel.
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties).tagged(Set.of(tags)));
    }
}
