// Stand-in for Minecraft's PathNavigation (plain host for this mod): walks straight toward the goal
// at the mob's speed, with no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }
    /**
     * Always true; Minecraft returns false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) { targetEntity = null; target = new Vec3(x, y, z); this.speed = speed; return true; }
    public boolean moveTo(Entity entity, double speed) { targetEntity = entity; target = entity.position(); this.speed = speed; return true; }
    public void stop() { target = null; targetEntity = null; }
    public boolean isDone() { return target == null; }
    public boolean isInProgress() { return target != null; }

    public void tick() {
        if (target == null) return;
        if (targetEntity != null) target = targetEntity.position();
        Vec3 to = target.subtract(mob.position());
        double step = speed * (mob.getAttributes().hasAttribute(Attributes.MOVEMENT_SPEED) ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.25);
        if (to.horizontalDistance() <= Math.max(step, 0.5)) { mob.setPos(target.x, mob.getY(), target.z); stop(); return; }
        Vec3 move = new Vec3(to.x, 0, to.z).normalize().scale(step);
        // Moves level and through blocks, unlike Minecraft's path following.
        mob.setPos(mob.getX() + move.x, mob.getY(), mob.getZ() + move.z);
        mob.setYRot((float) (Math.atan2(-move.x, move.z) * 180 / Math.PI));
    }
}
