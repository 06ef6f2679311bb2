// Stand-in for Minecraft's ContainerHelper (plain host for this mod): slot lists saved under
// "Items" (slot, item id, count, damage) and the split/take helpers.
package net.minecraft.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.List;

public final class ContainerHelper {
    private ContainerHelper() {}

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0 ? items.get(slot).split(amount) : ItemStack.EMPTY;
    }
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    public static CompoundTag saveAllItems(CompoundTag tag, List<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            // Only id, count and damage are kept here; Minecraft saves every data component of the
            // stack.
            entry.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            entry.putInt("count", stack.getCount());
            if (stack.getDamageValue() > 0) entry.putInt("damage", stack.getDamageValue());
            list.add(entry);
        }
        // An empty slot list writes no "Items" key in this stub, whereas Minecraft's
        // three-argument form writes an empty list.
        if (!list.isEmpty()) tag.put("Items", list);
        return tag;
    }

    public static void loadAllItems(CompoundTag tag, List<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getString("id")));
            if (slot >= items.size() || item == null) continue;
            ItemStack stack = new ItemStack(item, entry.getInt("count"));
            if (entry.contains("damage")) stack.setDamageValue(entry.getInt("damage"));
            items.set(slot, stack);
        }
    }
}
