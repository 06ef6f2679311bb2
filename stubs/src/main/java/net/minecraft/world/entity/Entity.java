// Stand-in for Minecraft's Entity (plain host for this mod): position, look, motion with simple
// gravity over the level's blocks, persistent data, synched data, fire, teams and removal.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public double xo, yo, zo;
    public int tickCount;
    public boolean hurtMarked, noPhysics;
    public int invulnerableTime;
    protected boolean onGround;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private boolean noGravity, shiftKeyDown, customNameVisible, invulnerable;
    private int remainingFireTicks;
    private Component customName;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final CompoundTag persistentData = new CompoundTag();
    private final Set<String> tags = new HashSet<>();
    /** Per-entity data that other host libraries keep (skills, existence, attachments). */
    public final Map<Object, Object> hostData = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    public CompoundTag getPersistentData() { return persistentData; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public Vec3 position() { return position; }
    public Vec3 getPosition(float partial) { return new Vec3(xo + (position.x - xo) * partial, yo + (position.y - yo) * partial, zo + (position.z - zo) * partial); }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return (int) Math.floor(position.x); }
    public int getBlockY() { return (int) Math.floor(position.y); }
    public int getBlockZ() { return (int) Math.floor(position.z); }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); xo = x; yo = y; zo = z; }
    public void moveTo(double x, double y, double z, float yaw, float pitch) { moveTo(x, y, z); setYRot(yaw); setXRot(pitch); }
    public void moveTo(Vec3 v) { moveTo(v.x, v.y, v.z); }
    public void moveTo(BlockPos p, float yaw, float pitch) { moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yaw, pitch); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yaw, float pitch) {
        // The same object, with its id, moves into the target level, and its removal mark is
        // cleared; Minecraft instead makes a copy of a non-player entity in the new dimension and
        // removes the old one.
        if (target != level) { level.removeEntity(this, RemovalReason.CHANGED_DIMENSION); removalReason = null; target.addFreshEntity(this); }
        moveTo(x, y, z, yaw, pitch);
        onGround = false;
        return true;
    }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /**
     * The yaw is wrapped with %, which keeps its sign, so -450 gives -90, and setXRot clamps the
     * pitch to -90..90; Minecraft's setters store the value as given.
     */
    public void setYRot(float v) { yRot = v % 360; }
    public void setXRot(float v) { xRot = Math.clamp(v, -90, 90); }
    /**
     * Head yaw is the body yaw here, so setYHeadRot turns the whole entity, whereas Minecraft's
     * base Entity returns 0 here and ignores setYHeadRot.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float v) { setYRot(v); }
    public float getViewYRot(float partial) { return yRot; }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 getViewVector(float partial) { return getLookAngle(); }
    public Vec3 getForward() { return getLookAngle(); }
    public float getEyeHeight() { return type.height() * 0.85F; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    /**
     * The partial tick is ignored, here and in getViewYRot and getViewVector, while Minecraft
     * blends between the previous and current position or angle.
     */
    public Vec3 getEyePosition(float partial) { return getEyePosition(); }
    public net.minecraft.world.phys.HitResult pick(double distance, float partial, boolean fluids) {
        Vec3 from = getEyePosition(partial);
        return level.clip(new net.minecraft.world.level.ClipContext(from, from.add(getViewVector(partial).scale(distance)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }
    public float getBbWidth() { return type.width(); }
    public float getBbHeight() { return type.height(); }
    public AABB getBoundingBox() {
        double w = type.width() / 2;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + type.height(), position.z + w);
    }
    public double distanceTo(Entity e) { return Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public boolean closerThan(Entity e, double d) { return distanceToSqr(e) < d * d; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void addDeltaMovement(Vec3 v) { deltaMovement = deltaMovement.add(v); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean v) { onGround = v; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean v) { noGravity = v; }
    protected double getDefaultGravity() { return 0; }
    public double getGravity() { return noGravity ? 0 : getDefaultGravity(); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSpectator() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean v) { invulnerable = v; }
    public boolean isPickable() { return false; }
    public boolean isAttackable() { return true; }
    public boolean isPushable() { return false; }
    public boolean fireImmune() { return type.fireImmune(); }
    /**
     * Always false, because no fluid is tracked, unlike Minecraft, which updates this from the
     * water around the entity.
     */
    public boolean isInWater() { return false; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public String getScoreboardName() { return uuid.toString(); }

    public PlayerTeam getTeam() { return level == null ? null : level.getScoreboard().getPlayersTeam(getScoreboardName()); }
    public boolean isAlliedTo(Entity other) { return other != null && isAlliedTo(other.getTeam()); }
    public boolean isAlliedTo(PlayerTeam team) { return getTeam() != null && getTeam() == team; }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks((int) (seconds * 20)); }
    public void igniteForTicks(int ticks) { if (!fireImmune() && remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }
    public void clearFire() { remainingFireTicks = 0; }

    /**
     * Each call builds a new factory, while Minecraft hands back the level's own one.
     */
    public DamageSources damageSources() { return new DamageSources(); }
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Only removal and the invulnerable flag count here; Minecraft also makes a fire-immune entity
     * ignore fire damage and lets creative players hit invulnerable ones.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.removeEntity(this, reason);
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void onClientRemoval() {}
    /** The host's tracker calls these when a player comes within / leaves this entity's tracking range. */
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {}
    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {}

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public void stopRiding() { vehicle = null; }
    /**
     * Only the vehicle link is set; there are no checks and the vehicle keeps no passenger list,
     * as it does in Minecraft.
     */
    public boolean startRiding(Entity e) { vehicle = e; return true; }

    /** One game tick: the host calls it for every entity of a level. */
    public void tick() { baseTick(); move(); }

    public void baseTick() {
        xo = position.x; yo = position.y; zo = position.z;
        tickCount++;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && !fireImmune() && !level.isClientSide) hurt(damageSources().onFire(), 1);
            remainingFireTicks--;
        }
        if (invulnerableTime > 0) invulnerableTime--;
    }

    /** Moves by the motion, with gravity, landing on solid blocks (their stepOn hook) and a plain drag. */
    protected void move() {
        // Landing checks just the block at the destination point while moving down, so sideways or
        // upward moves pass through blocks, unlike Minecraft's box collision; an entity at y 64.3
        // moving by -0.5 ends at 63.8 inside a solid block at 63 and is lifted to 64.
        if (deltaMovement.lengthSqr() < 1.0E-7 && onGround) return;
        Vec3 next = position.add(deltaMovement);
        onGround = false;
        if (!noPhysics && deltaMovement.y <= 0 && level.getBlockState(BlockPos.containing(next)).isSolid()) {
            next = new Vec3(next.x, Math.floor(next.y) + 1, next.z);
            onGround = true;
        }
        setPos(next);
        if (onGround) { BlockPos on = getOnPos(); level.getBlockState(on).getBlock().stepOn(level, on, level.getBlockState(on), this); }
        double gravity = getGravity();
        deltaMovement = onGround ? new Vec3(deltaMovement.x * 0.6, 0, deltaMovement.z * 0.6) : deltaMovement.add(0, -gravity, 0).scale(gravity > 0 ? 0.98 : 1);
    }

    /**
     * Only the position, UUID and NeoForgeData are stored; motion, rotation, fire, tags and custom
     * name are lost, while Minecraft saves them.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", position.x); tag.putDouble("Y", position.y); tag.putDouble("Z", position.z);
        tag.putUUID("UUID", uuid);
        if (!persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        persistentData.merge(tag.getCompound("NeoForgeData"));
        readAdditionalSaveData(tag);
    }

    @Override public String toString() { return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", " + position + "]"; }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean shouldDestroy() { return destroy; }
        /**
         * shouldSave is true for each reason that does not destroy, which includes
         * UNLOADED_WITH_PLAYER and CHANGED_DIMENSION; in Minecraft only UNLOADED_TO_CHUNK saves.
         */
        public boolean shouldSave() { return !destroy; }
    }
}
