// Stand-in for Minecraft's Projectile (plain host for this mod): an owned entity that moves by its
// motion and hits the first block or entity on its path (block ray, then entity boxes clipped along it).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) { cachedOwner = owner; ownerUUID = owner == null ? null : owner.getUUID(); }
    /** The owner while it exists; on the server a removed owner is looked up again by UUID (a respawned player), else null. */
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved() || ownerUUID == null || !(level() instanceof ServerLevel here)) return cachedOwner;
        for (ServerLevel l : here.getServer().getAllLevels()) { Entity e = l.getEntityByUuid(ownerUUID); if (e != null) return cachedOwner = e; }
        return null;
    }

    /** Living, alive, not spectating; the owner only once the projectile has left its box. */
    protected boolean canHitEntity(Entity target) {
        return target instanceof LivingEntity && target.isAlive() && !target.isSpectator() && (leftOwner || target != getOwner());
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entity) onHitEntity(entity);
        else if (result instanceof BlockHitResult block && result.getType() == HitResult.Type.BLOCK) onHitBlock(block);
    }
    protected void onHitEntity(EntityHitResult result) {}
    protected void onHitBlock(BlockHitResult result) {}

    /** One step: the nearest hit on the way from here to here + motion, then the move, drag and gravity. */
    protected void moveWithHits(double drag) {
        Entity owner = getOwner();
        if (!leftOwner) leftOwner = owner == null || !owner.getBoundingBox().inflate(1).intersects(getBoundingBox());
        Vec3 from = position(), motion = getDeltaMovement(), to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        double best = Double.MAX_VALUE;
        for (Entity e : level().getEntities(this, getBoundingBox().expandTowards(motion).inflate(1), this::canHitEntity)) {
            var at = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < best) { best = from.distanceToSqr(at.get()); hit = new EntityHitResult(e, at.get()); }
        }
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide) onHit(hit);
        if (isRemoved()) return;
        setPos(from.add(motion));
        setDeltaMovement(motion.scale(drag).add(0, -getGravity(), 0));
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (ownerUUID != null) tag.putUUID("Owner", ownerUUID); tag.putBoolean("LeftOwner", leftOwner); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.hasUUID("Owner")) { ownerUUID = tag.getUUID("Owner"); cachedOwner = null; } leftOwner = tag.getBoolean("LeftOwner"); }
}
