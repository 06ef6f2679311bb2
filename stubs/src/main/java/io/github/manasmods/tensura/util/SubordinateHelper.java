// Stand-in for Tensura's SubordinateHelper (plain host for this mod): an entity's owner is its
// permanent owner (existence) or else its tamer; owner and subordinates, and subordinates of one
// owner, are allies.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;

import java.util.UUID;

public final class SubordinateHelper {
    private SubordinateHelper() {}

    public static UUID getSubordinateOwnerUUID(LivingEntity entity) {
        UUID owner = TensuraStorages.getExistenceFrom(entity).getPermanentOwner();
        return owner == null && entity instanceof OwnableEntity ownable ? ownable.getOwnerUUID() : owner;
    }

    public static boolean isSubordinate(LivingEntity owner, LivingEntity entity) { return owner.getUUID().equals(getSubordinateOwnerUUID(entity)); }

    public static boolean isAlly(LivingEntity a, LivingEntity b) {
        UUID ownerA = getSubordinateOwnerUUID(a);
        return isSubordinate(a, b) || isSubordinate(b, a) || ownerA != null && ownerA.equals(getSubordinateOwnerUUID(b));
    }

    /** Puts the subordinate in Tensura's protect mode (kept in its persistent data). */
    public static void setProtect(Mob mob) { mob.getPersistentData().putBoolean("TensuraProtect", true); }
}
