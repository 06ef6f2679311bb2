// Stand-in for Minecraft's AbstractHurtingProjectile (plain host for this mod): a fireball-like
// projectile without gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }
    @Override public void tick() { baseTick(); moveWithHits(0.95); }
}
