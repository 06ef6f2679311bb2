// Stand-in for Minecraft's EntityDataAccessor (plain host for this mod).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
