// Stand-in for Tensura's TensuraStorages (plain host for this mod): the existence every living
// entity carries, kept in Entity.hostData and made on first use (all pools empty, spiritual health
// full at the entity's max spiritual health).
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import java.util.UUID;

public final class TensuraStorages {
    private TensuraStorages() {}

    public static IExistence getExistenceFrom(LivingEntity entity) {
        return (IExistence) entity.hostData.computeIfAbsent(IExistence.class, k -> {
            Existence existence = new Existence();
            AttributeInstance max = entity.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            existence.spiritualHealth = max == null ? 0 : max.getValue();
            return existence;
        });
    }

    private static final class Existence implements IExistence {
        private double ep, baseMaxEP, magicule, aura, spiritualHealth;
        private UUID owner;
        private boolean skippingEPDrop;

        public double getEP() { return ep; }
        public void setEP(double ep) { this.ep = ep; }
        public double getBaseMaxEP() { return baseMaxEP; }
        public void setBaseMaxEP(double ep) { baseMaxEP = ep; }
        public double getMagicule() { return magicule; }
        public void setMagicule(double magicule) { this.magicule = magicule; }
        public void setAura(double aura) { this.aura = aura; }
        public double getSpiritualHealth() { return spiritualHealth; }
        public void setSpiritualHealth(double health) { spiritualHealth = health; }
        public UUID getPermanentOwner() { return owner; }
        public void setPermanentOwner(UUID owner) { this.owner = owner; }
        /** Kept for Tensura's EP loss on death, which this host does not model. */
        public void setSkippingEPDrop(boolean skip) { skippingEPDrop = skip; }
        /** Marks the existence for syncing; client and server share these objects here. */
        public void markDirty() {}
    }
}
