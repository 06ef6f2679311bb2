// Stand-in for Minecraft's TamableAnimal (plain host for this mod): tame state and owner.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    private boolean tame;
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }
    public boolean isTame() { return tame; }
    /**
     * applyTameSideEffects is ignored here. In the game, passing true also applies taming side
     * effects such as a tamed wolf's health change.
     */
    public void setTame(boolean tame, boolean applyTameSideEffects) { this.tame = tame; }
    public UUID getOwnerUUID() { return owner; }
    public void setOwnerUUID(UUID owner) { this.owner = owner; }
    public LivingEntity getOwner() { return owner == null || level() == null ? null : level().getPlayerByUUID(owner); }
    public boolean isOwnedBy(LivingEntity e) { return e.getUUID().equals(owner); }
    @Override public boolean isAlliedTo(Entity other) {
        return tame && other != null && (other.getUUID().equals(owner) || other instanceof TamableAnimal t && owner != null && owner.equals(t.owner)) || super.isAlliedTo(other);
    }
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); if (owner != null) tag.putUUID("Owner", owner); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; tame = owner != null; }
}
