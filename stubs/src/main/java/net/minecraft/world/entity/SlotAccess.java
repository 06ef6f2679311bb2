// Stand-in for Minecraft's SlotAccess (plain host for this mod).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    ItemStack get();
    boolean set(ItemStack stack);
}
