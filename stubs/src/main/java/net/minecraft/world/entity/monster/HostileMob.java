// Stand-in for the vanilla hostile mobs the mod names (zombie, enderman, wither, warden, ender
// dragon): a plain monster that attacks the nearest player within 16 blocks.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class HostileMob extends Monster {
    public HostileMob(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Override
    public void aiStep() {
        if (!level().isClientSide && !isNoAi() && tickCount % 10 == 0 && getTarget() == null) {
            Player p = level().getNearestPlayer(this, 16);
            if (p != null && !p.isCreative() && !p.isSpectator()) setTarget(p);
        }
        super.aiStep();
        if (getTarget() != null && !level().isClientSide && !isNoAi()) {
            getNavigation().moveTo(getTarget(), 1);
            if (tickCount % 20 == 0 && distanceToSqr(getTarget()) < 4) doHurtTarget(getTarget());
        }
    }
}
