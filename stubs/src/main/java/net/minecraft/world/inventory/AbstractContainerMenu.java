// Stand-in for Minecraft's AbstractContainerMenu (plain host for this mod): slots, data slots and
// button clicks.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ContainerData> data = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }

    public MenuType<?> getType() { return menuType; }
    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
    protected void addDataSlots(ContainerData d) { data.add(d); }
    public Slot getSlot(int index) { return slots.get(index); }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    public boolean clickMenuButton(Player player, int id) { return false; }
    /**
     * Empty here, unlike Minecraft, which sends changed slots and data values to the menu's
     * listeners.
     */
    public void broadcastChanges() {}
    /**
     * Empty here, unlike Minecraft, which also handles the item still carried on the player's
     * cursor.
     */
    public void removed(Player player) {}

    /** Moves the stack into the slots from start to end (exclusive), merging first; true if any moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.getItem();
                if (pass == 0 && !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                    int n = Math.min(stack.getCount(), Math.min(slot.getMaxStackSize(), in.getMaxStackSize()) - in.getCount());
                    if (n > 0) { in.grow(n); stack.shrink(n); slot.setChanged(); moved = true; }
                } else if (pass == 1 && in.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize())));
                    moved = true;
                }
            }
        return moved;
    }

    public static int getRedstoneSignalFromBlockEntity(BlockEntity be) {
        if (!(be instanceof Container c)) return 0;
        float fill = 0;
        int used = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty()) { fill += s.getCount() / (float) Math.min(c.getMaxStackSize(), s.getMaxStackSize()); used++; }
        }
        return (int) Math.floor(fill / c.getContainerSize() * 14) + (used > 0 ? 1 : 0);
    }
}
