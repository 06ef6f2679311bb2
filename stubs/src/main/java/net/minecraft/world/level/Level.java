// Stand-in for Minecraft's Level (plain host for this mod): a sparse block map over flat ground
// (solid below the dimension's ground height, air above), block entities and their tickers,
// entities with box queries, block rays, time, weather, difficulty and biomes (one, or a
// checkerboard of square regions). A client view shares the server level's state.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Unlike vanilla, no terrain is generated and nothing reaches players: sounds and particles only
 * bump counters (printed when verbose), setBlock flags are ignored so neighbours get no updates,
 * and fluids are always empty.
 */
public abstract class Level implements BlockGetter, LevelHeightAccessor {
    public static final int TICKS_PER_DAY = 24000;
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final State state;

    /** What the server level and its client view share. */
    public static final class State {
        final ResourceKey<Level> dimension;
        final DimensionType type;
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
        final WorldBorder border = new WorldBorder();
        final Scoreboard scoreboard;
        long gameTime, dayTime;
        boolean raining, thundering;
        Difficulty difficulty = Difficulty.NORMAL;
        List<net.minecraft.resources.ResourceLocation> biomes = List.of();
        int biomeScale;
        int randomTickSpeed = 3;
        int sounds, particles;

        State(ResourceKey<Level> dimension, DimensionType type, Scoreboard scoreboard) { this.dimension = dimension; this.type = type; this.scoreboard = scoreboard; }
    }

    protected Level(ResourceKey<Level> dimension, DimensionType type, Scoreboard scoreboard) { this(new State(dimension, type, scoreboard), false); }
    protected Level(State shared, boolean clientSide) { state = shared; isClientSide = clientSide; }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.ResourceLocation.withDefaultNamespace(name));
    }

    public abstract MinecraftServer getServer();
    public ResourceKey<Level> dimension() { return state.dimension; }
    public DimensionType dimensionType() { return state.type; }
    public RandomSource getRandom() { return random; }
    @SuppressWarnings("unchecked")
    public <T> net.minecraft.core.HolderLookup<T> holderLookup(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        net.minecraft.core.Registry<T> registry = net.minecraft.core.registries.BuiltInRegistries.registry((ResourceKey<net.minecraft.core.Registry<T>>) key);
        return k -> registry.getHolder(k);
    }
    public Scoreboard getScoreboard() { return state.scoreboard; }
    public DamageSources damageSources() { return new DamageSources(); }
    public WorldBorder getWorldBorder() { return state.border; }
    public int getMinBuildHeight() { return state.type.minY(); }
    public int getMaxBuildHeight() { return state.type.minY() + state.type.height(); }
    public int getHeight() { return state.type.height(); }
    /**
     * Sea level is one below the dimension's ground height here, while vanilla takes it from world
     * generation.
     */
    public int getSeaLevel() { return state.type.groundY() - 1; }
    public boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    public boolean isOutsideBuildHeight(BlockPos p) { return isOutsideBuildHeight(p.getY()); }
    public boolean isInWorldBounds(BlockPos p) { return !isOutsideBuildHeight(p) && p.getX() >= -30000000 && p.getZ() >= -30000000 && p.getX() < 30000000 && p.getZ() < 30000000; }
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, state.type.groundY(), 0); }

    public long getGameTime() { return state.gameTime; }
    public long getDayTime() { return state.type.fixedTime().orElse(state.dayTime); }
    public void setGameTimeForHost(long t) { state.gameTime = t; }
    /**
     * Ignores weather: only the day-time range decides, whereas vanilla derives it from sky
     * darkening, which weather also raises.
     */
    public boolean isDay() { long t = getDayTime() % 24000; return state.type.hasSkyLight() && !state.type.hasFixedTime() && (t < 12542 || t >= 23460); }
    public boolean isNight() { return state.type.hasSkyLight() && !isDay(); }
    public boolean isRaining() { return state.raining; }
    public boolean isThundering() { return state.raining && state.thundering; }
    public Difficulty getDifficulty() { return state.difficulty; }
    public Holder<Biome> getBiome(BlockPos p) {
        List<net.minecraft.resources.ResourceLocation> tiles = state.biomes;
        if (tiles.size() < 2) return Biome.holder(tiles.isEmpty() ? null : tiles.get(0));
        // Checkerboard regions are 2^(scale + 4) blocks square; neighbours take the next biome.
        int shift = state.biomeScale + 4;
        // For example, scale 0 with three biomes gives 16-block squares; x 20, z 40 yields 1 + 2 =
        // 3, and floorMod by 3 gives 0, the first biome, while floorMod keeps negative sums in
        // range.
        return Biome.holder(tiles.get(Math.floorMod((p.getX() >> shift) + (p.getZ() >> shift), tiles.size())));
    }
    public void setBiomeForHost(net.minecraft.resources.ResourceLocation biome) { state.biomes = List.of(biome); }
    public void setBiomesForHost(List<net.minecraft.resources.ResourceLocation> biomes, int scale) { state.biomes = List.copyOf(biomes); state.biomeScale = scale; }
    public void setRandomTickSpeed(int speed) { state.randomTickSpeed = speed; }

    /** Loaded everywhere: the host keeps every chunk of its flat world. */
    public boolean hasChunkAt(BlockPos p) { return true; }
    public boolean isLoaded(BlockPos p) { return isInWorldBounds(p); }
    /**
     * The first access creates the chunk and, on the server side only, posts ChunkEvent.Load
     * flagged as new; vanilla loads or generates chunks through its chunk source.
     */
    public LevelChunk getChunk(int x, int z) {
        ChunkPos cp = new ChunkPos(x, z);
        LevelChunk c = state.chunks.get(cp);
        if (c == null) {
            state.chunks.put(cp, c = new LevelChunk(this, cp));
            if (!isClientSide) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(c, true));
        }
        return c;
    }
    public LevelChunk getChunkAt(BlockPos p) { return getChunk(p.getX() >> 4, p.getZ() >> 4); }
    public List<LevelChunk> loadedChunks() { return List.copyOf(state.chunks.values()); }

    public BlockState getBlockState(BlockPos p) {
        BlockState s = state.blocks.get(p);
        if (s != null) return s;
        // A position never set reads as stone below the ground height and as air from there up,
        // and as air anywhere outside the build height.
        return p.getY() < state.type.groundY() && p.getY() >= getMinBuildHeight() ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }
    public FluidState getFluidState(BlockPos p) { return FluidState.EMPTY; }
    public boolean isEmptyBlock(BlockPos p) { return getBlockState(p).isAir(); }

    /** Sets a block, running the old block's onRemove and the new one's onPlace, and keeps its block entity. */
    public boolean setBlock(BlockPos p, BlockState s, int flags) {
        if (isOutsideBuildHeight(p)) return false;
        BlockState old = getBlockState(p);
        if (old.equals(s)) return false;
        state.blocks.put(p.immutable(), s);
        getChunkAt(p).setUnsaved(true);
        // onRemove and onPlace run only when the block itself changes, and on both sides; vanilla
        // runs them server-side on every state change.
        if (!old.is(s.getBlock())) {
            old.onRemove(this, p, s, false);
            if (s.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(p, s);
                if (be != null) setBlockEntity(be);
            }
            s.onPlace(this, p, old, false);
        } else {
            BlockEntity be = state.blockEntities.get(p);
            if (be != null) be.setBlockState(s);
        }
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos p, BlockState s) { return setBlock(p, s, 3); }
    public boolean removeBlock(BlockPos p, boolean moving) { return setBlock(p, Blocks.AIR.defaultBlockState(), 3); }
    /** Removes the block; with drop, its loot-table drops spill as item entities (server side). */
    public boolean destroyBlock(BlockPos p, boolean drop) {
        BlockState old = getBlockState(p);
        BlockEntity be = getBlockEntity(p);
        if (!removeBlock(p, false)) return false;
        // Drops appear at the block centre with no break sound or particles; vanilla also plays
        // the break effect and scatters the drops.
        if (drop && this instanceof net.minecraft.server.level.ServerLevel server)
            for (net.minecraft.world.item.ItemStack s : Block.getDrops(old, server, p, be, null, net.minecraft.world.item.ItemStack.EMPTY))
                addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(this, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, s));
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos p) { return state.blockEntities.get(p); }
    @SuppressWarnings("unchecked")
    public void setBlockEntity(BlockEntity be) {
        BlockPos p = be.getBlockPos();
        be.setLevel(this);
        be.clearRemoved();
        state.blockEntities.put(p, be);
        if (be.getBlockState().getBlock() instanceof EntityBlock eb) {
            BlockEntityTicker<BlockEntity> t = (BlockEntityTicker<BlockEntity>) eb.getTicker(this, be.getBlockState(), (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.getType());
            if (t != null) state.tickers.put(p, t); else state.tickers.remove(p);
        }
    }
    public void removeBlockEntity(BlockPos p) { BlockEntity be = state.blockEntities.remove(p); state.tickers.remove(p); if (be != null) be.setRemoved(); }
    /**
     * Empty here, so comparators never hear of a change, unlike vanilla.
     */
    public void updateNeighbourForOutputSignal(BlockPos p, Block block) {}
    public int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1; }

    /** Sky over the position: no occluding block above it (the ground too, unless dug open). */
    public boolean canSeeSky(BlockPos p) {
        // Vanilla reads sky light from the chunk, but here the code scans upward for any non-air
        // block whose properties occlude.
        if (!state.type.hasSkyLight()) return false;
        for (int y = p.getY() + 1; y < getMaxBuildHeight(); y++) {
            BlockState s = getBlockState(new BlockPos(p.getX(), y, p.getZ()));
            if (!s.isAir() && s.getBlock().properties().occludes) return false;
        }
        return true;
    }

    /** A block ray through whole blocks (voxel walk); collidable blocks stop it. */
    public BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), to = c.getTo(), d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : ((sx > 0 ? x + 1 - from.x : from.x - x) * tdx);
        double ty = sy == 0 ? Double.MAX_VALUE : ((sy > 0 ? y + 1 - from.y : from.y - y) * tdy);
        double tz = sz == 0 ? Double.MAX_VALUE : ((sz > 0 ? z + 1 - from.z : from.z - z) * tdz);
        double t = 0;
        Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
        // The walk stops after 2048 steps or past the end point; a hit is the point where the ray
        // enters the block, and its shape is only tested for emptiness, never intersected; the
        // fluid mode and the entity are never read.
        for (int i = 0; i < 2048 && t <= 1; i++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = getBlockState(p);
            boolean blocks = c.block() == ClipContext.Block.OUTLINE ? !s.getShape(this, p).isEmpty() : !s.getCollisionShape(this, p).isEmpty();
            if (blocks && !s.isAir()) return new BlockHitResult(from.add(d.scale(t)), face, p, false);
            if (tx <= ty && tx <= tz) { t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to));
    }

    /** No collidable block inside the box. */
    public boolean noCollision(AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1e-7, box.maxY - 1e-7, box.maxZ - 1e-7))) {
            BlockState s = getBlockState(p);
            if (s.isAir()) continue;
            for (AABB part : s.getCollisionShape(this, p).toAabbs()) if (part.move(p.getX(), p.getY(), p.getZ()).intersects(box)) return false;
        }
        return true;
    }
    /**
     * The entity is ignored, so only block shapes count; vanilla also checks entity colliders and
     * the world border.
     */
    public boolean noCollision(Entity entity, AABB box) { return noCollision(box); }
    public boolean noCollision(Entity entity) { return noCollision(entity.getBoundingBox()); }

    public List<Entity> getAllEntities() { return List.copyOf(state.entities.values()); }
    public Entity getEntity(int id) { return state.entities.get(id); }
    public Entity getEntityByUuid(UUID id) { for (Entity e : state.entities.values()) if (e.getUUID().equals(id)) return e; return null; }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(state.entities.values()))
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && test.test(e));
    }
    public List<? extends Player> players() { return state.entities.values().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList(); }
    public Player getPlayerByUUID(UUID id) { for (Player p : players()) if (p.getUUID().equals(id)) return p; return null; }
    public Player getNearestPlayer(Entity from, double range) {
        Player best = null;
        for (Player p : players()) if (p != from && !p.isSpectator() && p.isAlive() && (range < 0 || p.distanceToSqr(from) < range * range) && (best == null || p.distanceToSqr(from) < best.distanceToSqr(from))) best = p;
        return best;
    }

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean addFreshEntity(Entity e) {
        if (isClientSide) return false;
        e.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, false)).isCanceled()) return false;
        state.entities.put(e.getId(), e);
        return true;
    }
    /** Called by Entity.setRemoved. */
    public void removeEntity(Entity e, Entity.RemovalReason reason) {
        if (state.entities.remove(e.getId()) != null && !isClientSide) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }

    public void playSound(Player except, BlockPos p, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, sound, source, volume, pitch); }
    /**
     * Nothing is sent and the excepted player is ignored; the sound is counted and, when verbose,
     * printed with its coordinates truncated to whole numbers.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { countSound(sound.location() + " at " + (int) x + " " + (int) y + " " + (int) z); }
    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) { playSound(except, x, y, z, sound.value(), source, volume, pitch); }
    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch); }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) { playSound(null, x, y, z, sound, source, volume, pitch); }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { countParticles(particle, 1, x, y, z); }
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) { addParticle(particle, x, y, z, dx, dy, dz); }

    protected void countSound(String what) { state.sounds++; if (MinecraftServer.verbose) System.out.println("[sound] " + what); }
    protected void countParticles(ParticleOptions particle, int count, double x, double y, double z) {
        state.particles += count;
        if (MinecraftServer.verbose) System.out.println("[particles] " + count + " " + particle.name() + " at " + (int) x + " " + (int) y + " " + (int) z);
    }

    /** The host's part of a level tick: time, block-entity tickers and random block ticks. */
    protected void tickBlocks() {
        // Day time always advances, with no daylight-cycle rule, and the weather never changes on
        // its own.
        state.gameTime++;
        state.dayTime++;
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> t : List.copyOf(state.tickers.entrySet())) {
            BlockEntity be = state.blockEntities.get(t.getKey());
            if (be != null && !be.isRemoved()) t.getValue().tick(this, t.getKey(), be.getBlockState(), be);
        }
        if (this instanceof net.minecraft.server.level.ServerLevel server)
            for (Map.Entry<BlockPos, BlockState> b : List.copyOf(state.blocks.entrySet()))
                if (b.getValue().isRandomlyTicking() && random.nextInt(4096) < state.randomTickSpeed) b.getValue().randomTick(server, b.getKey(), random);
    }
    public void setDayTime(long t) { state.dayTime = t; }
    protected void setWeather(boolean raining, boolean thundering) { state.raining = raining; state.thundering = thundering; }
    public void setDifficulty(Difficulty d) { state.difficulty = d; }
    @Override public String toString() { return getClass().getSimpleName() + "[" + state.dimension.location() + "]"; }
}
