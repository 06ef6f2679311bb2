// Stand-in for Minecraft's ItemEntity (plain host for this mod): a dropped stack that players
// within a block pick up.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    /**
     * Unlike Minecraft, nearby dropped stacks never merge into one.
     */
    @Override
    public void tick() {
        if (!item.isEmpty() && item.getItem().onEntityItemUpdate(item, this)) return;
        super.tick();
        if (item.isEmpty()) { discard(); return; }
        if (level().isClientSide || pickupDelay-- > 0) return;
        for (Player p : level().players())
            if (p.isAlive() && !p.isSpectator() && p.getBoundingBox().inflate(1, 0.5, 1).intersects(getBoundingBox())) {
                p.getInventory().add(item);
                if (item.isEmpty()) { discard(); return; }
            }
        if (tickCount >= 6000) discard();
    }

    @Override protected double getDefaultGravity() { return 0.04; }
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Saves and loads nothing, so the stack, delay and age are lost on reload; Minecraft stores
     * them.
     */
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
