// Stand-in for Minecraft's Camera (plain host for this mod): first person, at the local player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 getPosition() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? Vec3.ZERO : mc.player.getEyePosition();
    }
}
