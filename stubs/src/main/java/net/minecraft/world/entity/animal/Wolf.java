// Stand-in for Minecraft's Wolf (plain host for this mod): a tamable mob that attacks its owner's
// attacker, or its own target, and follows its owner.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide || isNoAi() || !isTame()) return;
        LivingEntity owner = getOwner();
        if (getTarget() == null && owner != null && owner.getLastHurtByMob() != null && owner.getLastHurtByMob().isAlive()) setTarget(owner.getLastHurtByMob());
        if (getTarget() != null) {
            getNavigation().moveTo(getTarget(), 1);
            if (tickCount % 20 == 0 && distanceToSqr(getTarget()) < 4) doHurtTarget(getTarget());
        } else if (owner != null && distanceToSqr(owner) > 36) getNavigation().moveTo(owner, 1);
    }
}
