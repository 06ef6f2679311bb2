// Stand-in for Minecraft's player Inventory (plain host for this mod): 36 main slots, then 4 armor
// slots and the off hand, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return items.get(selected); }
    public int getContainerSize() { return 41; }
    public boolean isEmpty() { for (int i = 0; i < 41; i++) if (!getItem(i).isEmpty()) return false; return true; }
    public ItemStack getItem(int slot) {
        return slot < 36 ? items.get(slot) : slot < 40 ? armor.get(slot - 36) : slot == 40 ? offhand.get(0) : ItemStack.EMPTY;
    }
    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) items.set(slot, stack); else if (slot < 40) armor.set(slot - 36, stack); else if (slot == 40) offhand.set(0, stack);
    }
    public ItemStack removeItem(int slot, int amount) { ItemStack s = getItem(slot); return s.isEmpty() ? ItemStack.EMPTY : s.split(amount); }
    public ItemStack removeItemNoUpdate(int slot) { ItemStack s = getItem(slot); setItem(slot, ItemStack.EMPTY); return s; }
    /**
     * Does nothing here; Minecraft counts the change.
     */
    public void setChanged() {}
    public boolean stillValid(Player p) { return p == player; }
    public void clearContent() { for (int i = 0; i < 41; i++) setItem(i, ItemStack.EMPTY); }
    public int getFreeSlot() { for (int i = 0; i < 36; i++) if (items.get(i).isEmpty()) return i; return -1; }
    public int countItem(Item item) { int n = 0; for (int i = 0; i < 41; i++) if (getItem(i).is(item)) n += getItem(i).getCount(); return n; }
    public boolean contains(ItemStack stack) { for (int i = 0; i < 41; i++) if (ItemStack.isSameItemSameComponents(getItem(i), stack)) return true; return false; }

    /** Merges the stack into matching stacks, then free slots; the stack keeps what did not fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Merges into main slots in order only; Minecraft first tries the selected slot and the
        // off hand.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(moved); stack.shrink(moved);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++)
            if (items.get(i).isEmpty()) { int moved = Math.min(stack.getCount(), stack.getMaxStackSize()); items.set(i, stack.copyWithCount(moved)); stack.shrink(moved); }
        // True only when all of the stack fit; Minecraft's add returns true when any part of it
        // was taken.
        return stack.isEmpty();
    }

    public void tick() {
        for (int i = 0; i < 36; i++) items.get(i).inventoryTick(player.level(), player, i, i == selected);
        for (int i = 0; i < 4; i++) armor.get(i).inventoryTick(player.level(), player, i, false);
        offhand.get(0).inventoryTick(player.level(), player, 0, false);
    }
}
