// Stand-in for Minecraft's CropBlock (plain host for this mod): ages 0..7, one age per random tick
// with a one-in-three chance, on farmland; its drops come from its loot table.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);
    public static final MapCodec<CropBlock> CODEC = simpleCodec(CropBlock::new);

    public CropBlock(Properties properties) { super(properties); }

    @Override public MapCodec<? extends CropBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }
    protected ItemLike getBaseSeedId() { return Items.AIR; }
    public int getMaxAge() { return MAX_AGE; }
    public int getAge(BlockState state) { return state.getValue(AGE); }
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(AGE, age); }
    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }
    /** Crops stand on farmland only. */
    @Override protected boolean canSurvive(BlockState state, Level level, BlockPos pos) { return level.getBlockState(pos.below()).is(Blocks.FARMLAND); }
    @Override protected boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }
    /**
     * This stub uses a fixed one-in-three chance with no light check, unlike Minecraft, whose
     * chance depends on nearby farmland and which needs enough light.
     */
    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!isMaxAge(state) && random.nextInt(3) == 0) level.setBlock(pos, getStateForAge(getAge(state) + 1), UPDATE_CLIENTS);
    }
}
