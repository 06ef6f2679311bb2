// Stand-in for Minecraft's AbstractArrow (plain host for this mod): a projectile with gravity 0.05.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    @Override protected double getDefaultGravity() { return 0.05; }
    @Override public void tick() { baseTick(); moveWithHits(0.99); }
}
