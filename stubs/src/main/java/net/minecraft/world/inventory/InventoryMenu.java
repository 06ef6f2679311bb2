// Stand-in for Minecraft's InventoryMenu (plain host for this mod): the player's own menu, open
// whenever no other menu is; the host draws no inventory screen, so it has no slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() { super(null, 0); }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}
