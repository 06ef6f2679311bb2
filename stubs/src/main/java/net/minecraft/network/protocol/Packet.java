// Stand-in for Minecraft's Packet (plain host for this mod).
package net.minecraft.network.protocol;

public interface Packet<T> {}
