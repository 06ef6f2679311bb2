// Stand-in for Minecraft's OwnableEntity (plain host for this mod).
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();
    Entity getOwner();
}
