// Stand-in for Minecraft's LevelChunk (plain host for this mod): a 16 x 16 column of its level,
// holding the chunk's data attachments.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class LevelChunk extends AttachmentHolder {
    private final Level level;
    private final ChunkPos pos;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }
    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public void setUnsaved(boolean v) { unsaved = v; }
    public boolean isUnsaved() { return unsaved; }
    /** The highest non-air block of the column at chunk-local x, z (below the floor when none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int bx = pos.getMinBlockX() + (x & 15), bz = pos.getMinBlockZ() + (z & 15);
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--)
            if (!level.getBlockState(new BlockPos(bx, y, bz)).isAir()) return y;
        return level.getMinBuildHeight() - 1;
    }
}
