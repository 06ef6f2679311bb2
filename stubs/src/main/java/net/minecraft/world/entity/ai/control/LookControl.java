// Stand-in for Minecraft's LookControl (plain host for this mod): turns the mob to face a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }
    public void setLookAt(Entity e) { setLookAt(e.getEyePosition()); }
    public void setLookAt(Entity e, float yawSpeed, float pitchSpeed) { setLookAt(e); }
    public void setLookAt(double x, double y, double z) { setLookAt(new Vec3(x, y, z)); }
    public void setLookAt(Vec3 at) {
        Vec3 d = at.subtract(mob.getEyePosition());
        mob.setYRot((float) (Math.atan2(-d.x, d.z) * 180 / Math.PI));
        mob.setXRot((float) (-Math.atan2(d.y, d.horizontalDistance()) * 180 / Math.PI));
    }
}
