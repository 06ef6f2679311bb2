// Stand-in for Minecraft's ItemLike (plain host for this mod).
package net.minecraft.world.level;

public interface ItemLike {
    net.minecraft.world.item.Item asItem();
}
