// Stand-in for Minecraft's ChunkGenerator (plain host for this mod): terrain heights; the host's
// flat levels generate nothing.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    public abstract int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);
}
