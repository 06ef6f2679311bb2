// Stand-in for Minecraft's NbtUtils (plain host for this mod): block states as {Name, Properties} tags.
package net.minecraft.nbt;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((p, v) -> properties.putString(p.getName(), String.valueOf(v)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    /** Unknown blocks read as air; unknown properties or values keep the block's default. */
    public static BlockState readBlockState(HolderLookup<Block> blocks, CompoundTag tag) {
        // A Name that fails to parse reads as air here; Minecraft's readBlockState parses the name
        // strictly and throws.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        var holder = id == null ? java.util.Optional.<net.minecraft.core.Holder.Reference<Block>>empty() : blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState state = holder.get().value().defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (Property<?> p : holder.get().value().getStateDefinition().getProperties())
            if (properties.contains(p.getName())) state = with(state, p, properties.getString(p.getName()));
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String value) {
        for (T v : p.getPossibleValues()) if (String.valueOf(v).equals(value)) return state.setValue(p, v);
        return state;
    }
}
