// Stand-in for Minecraft's BlockState (plain host for this mod): a block with property values;
// states with equal values are equal.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }
    public boolean isAir() { return block.properties().air; }
    public boolean isSolid() { return !isAir() && block.properties().collides; }
    public boolean hasBlockEntity() { return block instanceof net.minecraft.world.level.block.EntityBlock; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.properties().destroyTime; }
    public int getLightEmission() { return block.properties().light.applyAsInt(this); }
    /**
     * Any solid state counts as sturdy on every face in this stub, unlike Minecraft, which tests
     * the face of the block's shape.
     */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) { return isSolid(); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this, level, pos, null); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.getShape(this, level, pos, null); }
    /**
     * Always empty in this stub, even for states that hold a fluid in Minecraft.
     */
    public FluidState getFluidState() { return FluidState.EMPTY; }
    public boolean canSurvive(Level level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    public boolean canBeReplaced() { return isAir() || block.properties().replaceable; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { block.onPlace(this, level, pos, old, moving); }
    public void onRemove(Level level, BlockPos pos, BlockState next, boolean moving) { block.onRemove(this, level, pos, next, moving); }
    public net.minecraft.world.InteractionResult useWithoutItem(Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) { return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    public boolean isRandomlyTicking() { return block.isRandomlyTicking(this); }
    public void randomTick(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) { block.randomTick(this, level, pos, random); }
    public boolean hasAnalogOutputSignal() { return block.hasAnalogOutputSignal(this); }
    public int getAnalogOutputSignal(Level level, BlockPos pos) { return block.getAnalogOutputSignal(this, level, pos); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) values.get(p);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + block);
        // This stub builds a new state on each call, so states with equal values are equal but not
        // the same object, unlike Minecraft, where == works on its shared states.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(p, value);
        return new BlockState(block, copy);
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> p) {
        List<T> all = p.getPossibleValues();
        return setValue(p, all.get((all.indexOf(getValue(p)) + 1) % all.size()));
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
