/*
 * The storage behind RuneVaultBlock: 27 slots, shown in the vanilla three-row chest menu (the mod
 * registers no vault menu or screen of its own). Being a Container lets comparators read its fill
 * level and lets the block drop its contents. The slots are saved under "Items", and the menu is
 * titled with the block's name.
 */
package dev.priteto.skills.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class RuneVaultEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Three rows of nine, the size ChestMenu.threeRows expects.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public RuneVaultEntity(BlockPos pos, BlockState state) {
        super(PandeContent.VAULT_ENTITY.get(), pos, state);
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup); ContainerHelper.saveAllItems(tag, items, lookup);
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup); items = NonNullList.withSize(27, ItemStack.EMPTY); ContainerHelper.loadAllItems(tag, items, lookup);
    }

    public int getContainerSize() { return 27; }
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    public ItemStack getItem(int slot) { return items.get(slot); }
    public ItemStack removeItem(int slot, int amount) { ItemStack out = ContainerHelper.removeItem(items, slot, amount); if (!out.isEmpty()) setChanged(); return out; }
    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); stack.limitSize(getMaxStackSize(stack)); setChanged(); }
    public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    public void clearContent() { items.clear(); setChanged(); }
    public Component getDisplayName() { return getBlockState().getBlock().getName(); }
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return ChestMenu.threeRows(id, inv, this); }
}
