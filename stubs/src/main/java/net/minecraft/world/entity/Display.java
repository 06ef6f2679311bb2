// Stand-in for Minecraft's Display entities (plain host for this mod): the item display the mod
// spawns for its art models, keeping the item, billboard, transformation and size it is given.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private BillboardConstraints billboard = BillboardConstraints.FIXED;
    private Transformation transformation;
    private float width, height;

    protected Display(EntityType<?> type, Level level) { super(type, level); noPhysics = true; setNoGravity(true); }

    private void setBillboardConstraints(BillboardConstraints b) { billboard = b; }
    private void setTransformation(Transformation t) { transformation = t; }
    private void setWidth(float w) { width = w; }
    private void setHeight(float h) { height = h; }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Nothing is saved or loaded and nothing is synched, so the billboard, transformation, size
     * and item are lost on reload; Minecraft's Display keeps them in its saved data.
     */
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}

    public enum BillboardConstraints { FIXED, VERTICAL, HORIZONTAL, CENTER }

    public static class ItemDisplay extends Display {
        private ItemStack item = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }
        public ItemStack getItemStack() { return item; }
        public SlotAccess getSlot(int slot) {
            return slot != 0 ? null : new SlotAccess() {
                public ItemStack get() { return item; }
                public boolean set(ItemStack stack) { item = stack; return true; }
            };
        }
    }
}
