// Stand-in for Minecraft's SimpleContainer (plain host for this mod): a fixed list of slots.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { items = NonNullList.withSize(size, ItemStack.EMPTY); }
    public int getContainerSize() { return items.size(); }
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    public ItemStack getItem(int slot) { return items.get(slot); }
    public ItemStack removeItem(int slot, int amount) { return ContainerHelper.removeItem(items, slot, amount); }
    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    /**
     * The slot takes the stack as given; Minecraft's SimpleContainer also trims its count to the
     * stack limit and calls setChanged, which tells its listeners, while here setChanged does
     * nothing.
     */
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    public void setChanged() {}
    public boolean stillValid(Player player) { return true; }
    public void clearContent() { items.clear(); }
}
