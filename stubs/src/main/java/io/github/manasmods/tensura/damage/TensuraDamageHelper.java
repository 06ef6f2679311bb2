// Stand-in for Tensura's TensuraDamageHelper (plain host for this mod): spiritual damage goes to the
// target's spiritual health, and an entity whose spiritual health is gone dies.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraDamageHelper {
    private TensuraDamageHelper() {}

    public static void directSpiritualHurt(LivingEntity target, LivingEntity attacker, DamageSource source, float amount) {
        if (target.level().isClientSide || !target.isAlive() || !(amount > 0)) return;
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        existence.setSpiritualHealth(Math.max(0, existence.getSpiritualHealth() - amount));
        existence.markDirty();
        if (existence.getSpiritualHealth() <= 0) {
            target.setHealth(0);
            target.die(source);
        }
    }
}
