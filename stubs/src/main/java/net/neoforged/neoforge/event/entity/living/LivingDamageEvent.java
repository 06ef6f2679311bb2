// Stand-in for NeoForge's LivingDamageEvent (plain host for this mod).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) { super(entity); this.source = source; }
    public DamageSource getSource() { return source; }

    /** Fired after a hit was applied, with the amount first asked and the amount taken. */
    public static class Post extends LivingDamageEvent {
        private final float originalDamage, newDamage;

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) { super(entity, source); this.originalDamage = originalDamage; this.newDamage = newDamage; }
        public float getOriginalDamage() { return originalDamage; }
        public float getNewDamage() { return newDamage; }
    }
}
