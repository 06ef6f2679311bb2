/*
 * The menu of a processing station: slot 0 input, 1 fuel and 2 output, then the player's inventory
 * and hotbar, placed where ArcaneStationScreen draws their frames. data carries progress, charge
 * and mode (0, 1, 2), registered as data slots so the screen can read them. The server builds the
 * menu around the ArcaneStationEntity itself; the client constructor, used by the menu type, gets
 * an empty three-slot container and blank data. Slot rules follow the entity's recipes and fuels
 * for the synced mode, so they match canPlaceItem on the server. Button 0 is "Channel", which
 * pays magicules into the station's charge.
 */
package dev.priteto.skills.content;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ArcaneStationMenu extends AbstractContainerMenu {
    private final Container container;
    /**
     * 0 progress, 1 charge, 2 mode; ArcaneStationScreen reads it directly.
     */
    final ContainerData data;

    public ArcaneStationMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(3), new SimpleContainerData(3));
    }

    public ArcaneStationMenu(int id, Inventory inv, Container container, ContainerData data) {
        super(PandeContent.MENU.get(), id);
        this.container = container;
        this.data = data;
        addSlot(new StationSlot(container, 0, 44, 42));
        addSlot(new StationSlot(container, 1, 44, 77));
        // The output only gives; nothing can be placed into it.
        addSlot(new Slot(container, 2, 128, 42) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 142 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col, 8 + col * 18, 200));
        addDataSlots(data);
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button 0 is the screen's "Channel 500 MP"; channel itself checks the distance, the
        // charge limit and the magicules.
        if (id != 0 || !(container instanceof ArcaneStationEntity station)) return false;
        station.channel(player);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), before = stack.copy();
        // Station slots go back to the inventory, hotbar first from the end. Inventory stacks go
        // to the input when the current mode has a recipe for them, else to the fuel slot; the int
        // mode is used, since the boolean overload knows no crusher or resonator recipes.
        boolean moved = index < 3 ? moveItemStackTo(stack, 3, slots.size(), true)
                : !ArcaneStationEntity.result(stack, data.get(2)).isEmpty() && moveItemStackTo(stack, 0, 1, false)
                || ArcaneStationEntity.fuel(stack) > 0 && moveItemStackTo(stack, 1, 2, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return before;
    }

    /**
     * Input or fuel slot. The checks use the synced mode, so the client, whose container is a
     * plain SimpleContainer, refuses the same stacks as the entity's canPlaceItem.
     */
    private final class StationSlot extends Slot {
        StationSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return getContainerSlot() == 0 ? !ArcaneStationEntity.result(stack, data.get(2)).isEmpty() : ArcaneStationEntity.fuel(stack) > 0;
        }
    }
}
