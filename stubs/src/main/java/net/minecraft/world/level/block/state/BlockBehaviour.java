// Stand-in for Minecraft's BlockBehaviour (plain host for this mod): block properties and the
// overridable block hooks, called by the host's level.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.function.Function;
import java.util.function.ToIntFunction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }
    public Properties properties() { return properties; }
    protected abstract MapCodec<? extends Block> codec();
    /** A codec that rebuilds the block from its properties (the host never serialises blocks). */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) { return new MapCodec<>() {}; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (state.hasBlockEntity() && !state.is(next.getBlock())) level.removeBlockEntity(pos);
    }
    /**
     * Blocks without collision get an empty outline in this stub, unlike Minecraft, where the
     * default outline is a full cube.
     */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.collides ? Shapes.block() : Shapes.empty(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.collides ? getShape(state, level, pos, context) : Shapes.empty(); }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected boolean isRandomlyTicking(BlockState state) { return properties.randomTicks; }
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) { return true; }
    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }

    public static class Properties {
        public boolean air, collides = true, randomTicks, replaceable, requiresTool, occludes = true;
        public float destroyTime, explosionResistance;
        public ToIntFunction<BlockState> light = s -> 0;

        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour other) {
            Properties o = other.properties, p = new Properties();
            p.air = o.air; p.collides = o.collides; p.randomTicks = o.randomTicks; p.replaceable = o.replaceable; p.requiresTool = o.requiresTool;
            p.occludes = o.occludes; p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance; p.light = o.light;
            return p;
        }
        public Properties strength(float time, float resistance) { destroyTime = time; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0); }
        public Properties lightLevel(ToIntFunction<BlockState> light) { this.light = light; return this; }
        public Properties noOcclusion() { occludes = false; return this; }
        public Properties noCollission() { collides = false; occludes = false; return this; }
        public Properties randomTicks() { randomTicks = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        /**
         * This stub also turns off collision, unlike Minecraft, where air() only marks the block
         * as air and collision is turned off through noCollission().
         */
        public Properties air() { air = true; collides = false; return this; }
    }
}
