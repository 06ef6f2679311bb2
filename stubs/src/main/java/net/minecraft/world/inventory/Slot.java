// Stand-in for Minecraft's Slot (plain host for this mod).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's Slot, this stub has no safeInsert, safeTake or per-stack getMaxStackSize, so
 * only the container's own limit applies.
 */
public class Slot {
    public final Container container;
    public final int x, y;
    private final int slot;
    public int index;

    public Slot(Container container, int slot, int x, int y) { this.container = container; this.slot = slot; this.x = x; this.y = y; }
    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    public void set(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
    public void setByPlayer(ItemStack stack) { set(stack); }
    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }
    public boolean mayPlace(ItemStack stack) { return container.canPlaceItem(slot, stack); }
    public boolean mayPickup(Player player) { return true; }
    public int getMaxStackSize() { return container.getMaxStackSize(); }
    public int getContainerSlot() { return slot; }
    public void setChanged() { container.setChanged(); }
    public void onTake(Player player, ItemStack stack) { setChanged(); }
}
