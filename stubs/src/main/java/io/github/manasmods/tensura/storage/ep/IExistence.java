// Stand-in for Tensura's IExistence (plain host for this mod): an entity's existence points (EP),
// magicules (MP), aura, spiritual health and permanent owner.
package io.github.manasmods.tensura.storage.ep;

import java.util.UUID;

public interface IExistence {
    double getEP();
    void setEP(double ep);
    double getBaseMaxEP();
    void setBaseMaxEP(double ep);
    double getMagicule();
    void setMagicule(double magicule);
    void setAura(double aura);
    double getSpiritualHealth();
    void setSpiritualHealth(double health);
    UUID getPermanentOwner();
    void setPermanentOwner(UUID owner);
    void setSkippingEPDrop(boolean skip);
    void markDirty();
}
