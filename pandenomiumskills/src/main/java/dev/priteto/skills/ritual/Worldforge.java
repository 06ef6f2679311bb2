/*
 * Carves a bowl of natural terrain around a point for a caster, spread over server ticks. enqueue
 * lists every position of the bowl up front, and tick pulls up to 256 of them per call from the
 * oldest job, clearing each one or setting it to obsidian at the bowl floor.
 */
package dev.priteto.skills.ritual;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Bounded, casting-owned terrain authoring distributed across many server ticks. */
final class Worldforge {
    private record Job(ServerLevel level, UUID caster, BlockPos center, Iterator<BlockPos> blocks) {}
    private static final ArrayDeque<Job> JOBS = new ArrayDeque<>();

    static void clear() { JOBS.clear(); }
    static void enqueue(ServerLevel level, Vec3 center, UUID caster) {
        // At most four jobs may wait, and further requests are dropped.
        if (JOBS.size() >= 4) return;
        BlockPos c = BlockPos.containing(center);
        List<BlockPos> blocks = new ArrayList<>();
        for (int x = -24; x <= 24; x++) for (int z = -24; z <= 24; z++) {
            double r = Math.sqrt(x * x + z * z); if (r > 24) continue;
            // Columns within radius 24 reach 8 blocks down at the centre and get shallower
            // linearly: r 12 gives floor(8 * 0.5) = 4, so y runs from -4 to 3 around the centre.
            int depth = (int) Math.floor(8 * (1.0 - r / 24));
            for (int y = -depth; y <= 3; y++) blocks.add(c.offset(x, y, z));
        }
        JOBS.add(new Job(level, caster, c, blocks.iterator()));
    }
    static void tick(MinecraftServer server) {
        // The 256 budget counts every position looked at, including skipped ones and finished
        // jobs, so one call does bounded work.
        for (int checked = 0; checked < 256 && !JOBS.isEmpty(); checked++) {
            Job j = JOBS.peek();
            if (!j.blocks.hasNext()) { JOBS.remove(); continue; }
            BlockPos pos = j.blocks.next(); ServerPlayer p = server.getPlayerList().getPlayer(j.caster);
            // The job is dropped as soon as the caster is offline or has left the job's level.
            if (p == null || p.serverLevel() != j.level) { JOBS.remove(); continue; }
            // Positions in unloaded chunks are skipped and never revisited.
            if (!j.level.isInWorldBounds(pos) || !j.level.hasChunkAt(pos) || !j.level.getWorldBorder().isWithinBounds(pos)
                    || server.isUnderSpawnProtection(j.level, pos, p)) continue;
            BlockState state = j.level.getBlockState(pos);
            if (state.hasBlockEntity() || state.getDestroySpeed(j.level, pos) < 0) continue;
            boolean natural = state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)
                    || state.is(Blocks.GRAVEL) || state.is(Blocks.NETHERRACK) || state.is(Blocks.END_STONE);
            if (!natural || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(j.level, pos, state, p)).isCanceled()) continue;
            int dx = pos.getX() - j.center.getX(), dz = pos.getZ() - j.center.getZ();
            // floor repeats the depth formula from enqueue, so it is the lowest listed y of each
            // column; it gets crying obsidian on the rim past r 21 and along the lines through the
            // centre, plain obsidian elsewhere, and every higher position is removed.
            double r = Math.sqrt(dx * dx + dz * dz); int floor = j.center.getY() - (int) Math.floor(8 * (1.0 - r / 24));
            if (pos.getY() == floor) j.level.setBlock(pos, (r > 21 || Math.abs(dx) < 1 || Math.abs(dz) < 1 ? Blocks.CRYING_OBSIDIAN : Blocks.OBSIDIAN).defaultBlockState(), Block.UPDATE_ALL);
            else j.level.removeBlock(pos, false);
        }
    }
}
