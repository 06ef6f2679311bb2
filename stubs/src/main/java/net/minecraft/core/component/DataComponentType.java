// Stand-in for Minecraft's DataComponentType (plain host for this mod).
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
    @Override public String toString() { return "minecraft:" + name; }
}
