/*
 * Runs a per-dimension catastrophe that rewrites natural terrain one chunk column at a time and
 * can later undo it. A saved State per dimension holds the active kind and an epoch that begin
 * raises and restore leaves alone. Each chunk keeps an attached journal of before and after block
 * states for the epoch it was changed under. Chunk load and unload events feed a rotation that
 * tick walks sixteen chunks at a time, and step either applies the next column or rolls the
 * journal back once the catastrophe is stopped or its epoch has moved on. Break and place events
 * mark journal entries as edited so that restoration leaves player work alone, while the ownEdit
 * flag keeps the class's own writes and permission checks from counting as edits.
 */
package dev.priteto.skills.ritual;

import com.mojang.authlib.GameProfile;

import dev.priteto.core.neoforge.ChorusPayload;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Server-managed catastrophes: state is kept per dimension and applied to loaded chunks gradually. */
public final class WorldCataclysm {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "pandenomiumskills");
    /**
     * Chunk attachment that holds the journal and the done marker; it starts as an empty compound
     * and is written into the chunk save only when it holds something.
     */
    private static final Supplier<AttachmentType<CompoundTag>>
            DATA = ATTACHMENTS.register("world_journal", () -> AttachmentType.builder(() -> new CompoundTag())
            .serialize(CompoundTag.CODEC, tag -> !tag.isEmpty()).build());
    static CompoundTag data(LevelChunk chunk) { return chunk.getData(DATA); }
    /**
     * JOURNAL keeps the recorded changes for one epoch, and DONE keeps the epoch whose 256 columns
     * are all processed, so a finished chunk is skipped until begin raises the epoch.
     */
    static final String JOURNAL = "priteto_world_journal";
    static final String DONE = "priteto_world_epoch";
    private record Key(ServerLevel level, long chunk) {}
    /**
     * LOADED gives quick membership and rejects repeated load events, while ROTATION gives tick
     * its round-robin order; both hold level references, which is why they are cleared when the
     * server stops.
     */
    private static final Set<Key> LOADED = new HashSet<>();
    private static final ArrayDeque<Key> ROTATION = new ArrayDeque<>();
    /**
     * Set around the class's own block writes and around the BreakEvent it posts for permission
     * checks, so that edited() ignores both.
     */
    private static boolean ownEdit;

    /**
     * kind is -1 while nothing is active and holds the catastrophe kind otherwise; epoch only
     * grows, so journals and done markers from an earlier cast stop matching.
     */
    public static final class State extends SavedData {
        long epoch; int kind = -1; UUID owner = new UUID(0, 0); String name = "WorldMagic";
        static State load(CompoundTag tag, HolderLookup.Provider lookup) {
            State s = new State(); s.epoch = tag.getLong("epoch"); s.kind = tag.getInt("kind");
            if (tag.hasUUID("owner")) s.owner = tag.getUUID("owner"); s.name = tag.getString("name"); return s;
        }
        @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
            tag.putLong("epoch", epoch); tag.putInt("kind", kind); tag.putUUID("owner", owner); tag.putString("name", name);
            return tag;
        }
    }
    static State state(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(State::new, State::load), "priteto_world_cataclysm");
    }

    public static void init(IEventBus bus) {
        ATTACHMENTS.register(bus);
        NeoForge.EVENT_BUS.addListener((ChunkEvent.Load event) -> {
            if (event.getLevel() instanceof ServerLevel l && event.getChunk() instanceof LevelChunk c) {
                Key k = new Key(l, c.getPos().toLong());
                if (LOADED.add(k)) ROTATION.add(k);
            }
        });
        NeoForge.EVENT_BUS.addListener((ChunkEvent.Unload event) -> {
            if (event.getLevel() instanceof ServerLevel l) {
                Key k = new Key(l, event.getChunk().getPos().toLong());
                LOADED.remove(k); ROTATION.removeIf(k::equals);
            }
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent ignored) -> { LOADED.clear(); ROTATION.clear(); });
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> { if (!event.isCanceled()) edited(event); });
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent event) -> { if (!event.isCanceled()) edited(event); });
    }
    /**
     * Marks every journal entry at the edited position so restoreStep leaves that block as the
     * player left it; a chunk that is not loaded now is ignored, and a position absent from the
     * journal changes nothing.
     */
    private static void edited(BlockEvent event) {
        if (ownEdit || !(event.getLevel() instanceof ServerLevel l)) return;
        LevelChunk c = l.getChunkSource().getChunkNow(event.getPos().getX() >> 4, event.getPos().getZ() >> 4);
        if (c == null) return;
        CompoundTag journal = data(c).getCompound(JOURNAL);
        ListTag blocks = journal.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag entry = blocks.getCompound(i);
            if (entry.getLong("pos") == event.getPos().asLong()) { entry.putBoolean("edited", true); c.setUnsaved(true); }
        }
    }
    /**
     * Refuses while any catastrophe is active in the dimension, whatever kind is asked for; begin
     * treats a non-empty result as the refusal message.
     */
    static String allowed(ServerLevel l, int kind) {
        if (state(l).kind >= 0) return "A world transformation is active. Cast its restoration magic first.";
        return "";
    }
    static String begin(ServerPlayer p, int kind) {
        String why = allowed(p.serverLevel(), kind); if (!why.isEmpty()) return why;
        // Raising the epoch makes every chunk's done marker and existing journal stale, so older
        // journals are rolled back first and chunks then restart at column 0.
        State s = state(p.serverLevel()); s.epoch++; s.kind = kind; s.owner = p.getUUID(); s.name = p.getGameProfile().getName(); s.setDirty();
        for (ServerPlayer player : p.serverLevel().players()) player.sendSystemMessage(Component.literal(kind == 6 ? "Worldbreaker Deluge has begun. Worldmend can reverse its terrain changes." : "A star implodes. Astral Extinction has begun. Stellar Reversal can restore its terrain changes."));
        return "The dimension is transforming. Loaded chunks change gradually; other chunks change when loaded.";
    }
    static String restore(ServerPlayer p, int target) {
        // Only kind is cleared and the epoch is kept, so step sees a negative kind on every
        // journaled chunk and restores it. Each player gets a ChorusPayload under the same
        // per-player id that ambient uses, with 2 where ambient passes 1.
        State s = state(p.serverLevel()); if (s.kind != target) return "That catastrophe is not active in this dimension.";
        s.kind = -1; s.setDirty();
        for (ServerPlayer viewer : p.serverLevel().players()) {
            long tick = p.serverLevel().getGameTime(); PacketDistributor.sendToPlayer(viewer, new ChorusPayload(p.serverLevel().dimension().location(), Integer.MAX_VALUE - viewer.getId(), target, 2, viewer.position(), tick, tick, 0, List.of()));
        }
        return "Catastrophe stopped. Recorded terrain is restoring in loaded chunks; unloaded chunks restore when loaded. Later player edits are preserved.";
    }
    public static void tick(MinecraftServer server) {
        // At most sixteen chunks are visited per call; each visited key goes back to the tail, and
        // a key whose chunk is no longer loaded is dropped instead of re-queued.
        int visits = Math.min(16, ROTATION.size());
        for (int i = 0; i < visits; i++) {
            Key k = ROTATION.removeFirst(); if (!LOADED.contains(k)) continue;
            ROTATION.addLast(k); ChunkPos cp = new ChunkPos(k.chunk); LevelChunk chunk = k.level.getChunkSource().getChunkNow(cp.x, cp.z);
            if (chunk != null) step(k.level, chunk);
        }
        // Every 180 server ticks, each dimension with an active catastrophe also gets its ambient
        // pass.
        if (server.getTickCount() % 180 == 0) for (ServerLevel l : server.getAllLevels()) if (state(l).kind >= 0) ambient(l);
    }
    static void step(ServerLevel l, LevelChunk c) {
        // Each call handles one column of one chunk, so a chunk needs 256 visits to finish an
        // epoch.
        State s = state(l); CompoundTag data = data(c);
        if (data.contains(JOURNAL)) {
            CompoundTag journal = data.getCompound(JOURNAL);
            // A journal from a stopped catastrophe or an older epoch is rolled back before any new
            // change, and the return keeps restoring and applying from mixing in one chunk.
            if (s.kind < 0 || journal.getLong("epoch") != s.epoch) { restoreStep(l, c, journal); return; }
        }
        if (s.kind < 0 || data.getLong(DONE) == s.epoch) return;
        CompoundTag journal = data.getCompound(JOURNAL);
        // A fresh journal copies the epoch and the caster's identity, so restoration can act as
        // the same player after the State has moved on.
        if (!data.contains(JOURNAL)) { journal = new CompoundTag(); journal.putLong("epoch", s.epoch); journal.putUUID("owner", s.owner); journal.putString("name", s.name); journal.put("blocks", new ListTag()); data.put(JOURNAL, journal); }
        // column counts 0 to 255 through the chunk; past that the chunk is marked done for this
        // epoch.
        int column = journal.getInt("column"); if (column >= 256) { data.putLong(DONE, s.epoch); c.setUnsaved(true); return; }
        // The low four bits pick x and the rest pick z: column 37 gives x offset 5 and z offset 2.
        int x = c.getPos().getMinBlockX() + (column & 15), z = c.getPos().getMinBlockZ() + (column >> 4);
        int top = c.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
        int spacing = s.kind == 6 ? 64 : 96;
        // r is the distance from the centre of a repeating grid cell, 64 blocks wide for kind 6
        // and 96 otherwise, so craters repeat across the world; for kind 6 an x with floorMod 32
        // gives dx 0.
        double dx = Math.floorMod(x, spacing) - spacing / 2.0, dz = Math.floorMod(z, spacing) - spacing / 2.0, r = Math.hypot(dx, dz);
        // Kind 6 also cuts faults three blocks wide that drift one block in x for every three
        // blocks of z, and they are dug ten deep.
        boolean fault = s.kind == 6 && Math.floorMod(x + Math.floorDiv(z, 3), 64) < 3;
        // Inside the crater radius the depth falls linearly from the maximum: for kind 6 at r 7, 7
        // * (1 - 7/14) = 3.5 truncates to 3, and Math.max keeps the rim at 1 or more; outside the
        // radius depth is 0.
        int depth = fault ? 10 : r < (s.kind == 6 ? 14 : 22) ? Math.max(1, (int)((s.kind == 6 ? 7 : 12) * (1 - r / (s.kind == 6 ? 14 : 22)))) : 0;
        ServerPlayer player = actor(l, journal);
        for (int d = 0; d <= depth; d++) {
            // Blocks that are not natural terrain, such as player builds, are left in place.
            BlockPos pos = new BlockPos(x, top - d, z); BlockState before = l.getBlockState(pos); if (!natural(before)) continue;
            // Blocks above the crater floor turn to air and the floor turns to deepslate or
            // obsidian; with depth 0 only the surface block is tried, becoming mud for kind 6
            // within three blocks of sea level or blackstone for kind 7 in the ring out to r 28,
            // and staying as it is otherwise.
            BlockState after = depth > 0 ? (d == depth ? (s.kind == 6 ? Blocks.DEEPSLATE : Blocks.OBSIDIAN).defaultBlockState() : Blocks.AIR.defaultBlockState())
                    : s.kind == 6 && top <= l.getSeaLevel() + 3 && top >= l.getSeaLevel() - 3 ? Blocks.MUD.defaultBlockState()
                    : s.kind == 7 && r < 28 ? Blocks.BLACKSTONE.defaultBlockState() : null;
            if (after != null) change(l, c, journal, player, pos, before, after);
        }
        // The column advances even when nothing changed, so a refused or empty column is never
        // retried.
        journal.putInt("column", column + 1); c.setUnsaved(true);
    }
    private static ServerPlayer actor(ServerLevel l, CompoundTag journal) {
        // Uses the owner while online, else a fake player with the stored profile, so protection
        // checks still see a player.
        UUID id = journal.getUUID("owner"); ServerPlayer online = l.getServer().getPlayerList().getPlayer(id);
        return online != null ? online : FakePlayerFactory.get(l, new GameProfile(id, journal.getString("name")));
    }
    private static boolean permitted(ServerLevel l, ServerPlayer player, BlockPos pos, BlockState state) {
        // Beyond bounds, border, block entities, unbreakable blocks and spawn protection, it posts
        // a BreakEvent as the actor so protection handlers can refuse; ownEdit keeps that event
        // out of edited().
        if (!l.isInWorldBounds(pos) || !l.getWorldBorder().isWithinBounds(pos) || state.hasBlockEntity() || state.getDestroySpeed(l, pos) < 0 || l.getServer().isUnderSpawnProtection(l, pos, player)) return false;
        ownEdit = true; try { return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(l, pos, state, player)).isCanceled(); } finally { ownEdit = false; }
    }
    private static void change(ServerLevel l, LevelChunk c, CompoundTag journal, ServerPlayer player, BlockPos pos, BlockState before, BlockState after) {
        if (before == after || !permitted(l, player, pos, before)) return;
        // Once the journal holds 4096 entries, further changes are skipped rather than made
        // without a record, so everything changed can still be undone.
        ListTag blocks = journal.getList("blocks", Tag.TAG_COMPOUND); if (blocks.size() >= 4096) return;
        CompoundTag entry = new CompoundTag(); entry.putLong("pos", pos.asLong()); entry.put("before", NbtUtils.writeBlockState(before)); entry.put("after", NbtUtils.writeBlockState(after)); blocks.add(entry);
        ownEdit = true; try { l.setBlock(pos, after, Block.UPDATE_CLIENTS); } finally { ownEdit = false; }
        c.setUnsaved(true);
    }
    private static void restoreStep(ServerLevel l, LevelChunk c, CompoundTag journal) {
        // Entries are undone newest first, 24 per call, resuming from the saved restore cursor:
        // with 50 entries the calls cover 49 to 26, 25 to 2, and 1 to 0, and the third call
        // removes the journal.
        ListTag blocks = journal.getList("blocks", Tag.TAG_COMPOUND); int cursor = journal.contains("restore") ? journal.getInt("restore") : blocks.size() - 1;
        HolderLookup<Block> lookup = l.holderLookup(Registries.BLOCK);
        ServerPlayer player = actor(l, journal);
        for (int n = 0; n < 24 && cursor >= 0; n++, cursor--) {
            CompoundTag entry = blocks.getCompound(cursor); BlockPos pos = BlockPos.of(entry.getLong("pos")); BlockState current = l.getBlockState(pos);
            BlockState after = NbtUtils.readBlockState(lookup, entry.getCompound("after"));
            // Entries edited by players, no longer holding the recorded after state, or refused by
            // permitted are passed over for good.
            if (entry.getBoolean("edited") || !current.equals(after) || !permitted(l, player, pos, current)) continue;
            BlockState before = NbtUtils.readBlockState(lookup, entry.getCompound("before"));
            ownEdit = true; try { l.setBlock(pos, before, Block.UPDATE_CLIENTS); } finally { ownEdit = false; }
        }
        // Removing the journal lets step apply the current epoch on a later visit if one is
        // active.
        if (cursor < 0) data(c).remove(JOURNAL); else journal.putInt("restore", cursor); c.setUnsaved(true);
    }
    /**
     * Only these terrain blocks are ever replaced by step.
     */
    private static boolean natural(BlockState s) { return s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.DIRT) || s.is(BlockTags.SAND) || s.is(Blocks.GRAVEL) || s.is(Blocks.NETHERRACK) || s.is(Blocks.END_STONE) || s.is(Blocks.SNOW_BLOCK); }
    private static void ambient(ServerLevel l) {
        State s = state(l);
        // Every player not in spectator gets a ChorusPayload at a point 24 blocks along z from
        // them; under kind 6, grounded non-creative players also get a small push whose horizontal
        // direction circles with game time, and hurtMarked sends it to their client.
        for (ServerPlayer p : l.players()) if (!p.isSpectator()) {
            Vec3 c = p.position().add(0, 0, 24); long time = l.getGameTime(); PacketDistributor.sendToPlayer(p, new ChorusPayload(l.dimension().location(), Integer.MAX_VALUE - p.getId(), s.kind, 1, c, time, time, 2_000_000, List.of()));
            if (s.kind == 6 && !p.isCreative() && p.onGround()) { p.push(Math.sin(time * 0.1) * 0.12, 0.08, Math.cos(time * 0.1) * 0.12); p.hurtMarked = true; }
        }
    }

}
