// Stand-in for Minecraft's ServerLevel (plain host for this mod): the level tick with NeoForge's
// entity and player tick events, weather, saved data and particles sent to players.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** Chunks within this many chunks of a player are loaded (made on first need, with ChunkEvent.Load); the host keeps them. */
    private static final int VIEW_DISTANCE = 2;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new LinkedHashMap<>();
    private int rainTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type) {
        super(dimension, type, server.getScoreboard());
        this.server = server;
    }

    /** The shared state, for the integrated client's view of this level. */
    public State sharedState() { return state; }
    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }
    public Entity getEntity(UUID id) { return getEntityByUuid(id); }
    public ServerLevel getLevel() { return this; }
    /** Rain set for a number of ticks stops when they run out; 0 keeps it until changed. */
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) { setWeather(raining, thundering); this.rainTime = raining ? rainTime : 0; }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        countParticles(particle, Math.max(count, 1), x, y, z);
        int sent = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 512 * 512) sent++;
        return sent;
    }

    /** One level tick: the chunks around players, time and blocks, every entity with its tick events, then tracking. */
    public void tick() {
        for (ServerPlayer p : players())
            for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) getChunk(p.chunkPosition().x + dx, p.chunkPosition().z + dz);
        if (rainTime > 0 && --rainTime == 0) setWeather(false, false);
        tickBlocks();
        for (Entity e : getAllEntities()) {
            if (e.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            if (e instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
            e.tick();
            if (e instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        track();
    }

    /** A player sees a non-player entity while within its type's tracking range (chunks, on x and z) and both are here. */
    private void track() {
        for (Entity e : getAllEntities()) if (!(e instanceof Player)) seenBy.computeIfAbsent(e, k -> new LinkedHashSet<>());
        for (var it = seenBy.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            Entity e = entry.getKey();
            Set<ServerPlayer> seen = entry.getValue();
            double range = e.getType().clientTrackingRange() * 16.0;
            Predicate<ServerPlayer> sees = p -> !e.isRemoved() && e.level() == this && !p.isRemoved() && p.level() == this
                    && Math.abs(p.getX() - e.getX()) <= range && Math.abs(p.getZ() - e.getZ()) <= range;
            for (ServerPlayer p : List.copyOf(seen)) if (!sees.test(p)) { seen.remove(p); e.stopSeenByPlayer(p); }
            for (ServerPlayer p : players()) if (sees.test(p) && seen.add(p)) e.startSeenByPlayer(p);
            if (e.isRemoved() || e.level() != this) it.remove();
        }
    }
}
