// Stand-in for Minecraft's EntityDataSerializer (plain host for this mod).
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {}
