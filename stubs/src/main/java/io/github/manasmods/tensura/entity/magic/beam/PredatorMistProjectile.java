// Stand-in for Tensura's PredatorMistProjectile (plain host for this mod): a mist that stays where it
// was put for its life. Every 10 ticks it hurts each living thing within its attacking range (its
// owner and the owner's allies spared) with the casting skill's source and eats what it takes: the
// health lost and all the victim's magicules go into the casting instance's tag "MpStomach".
// Its GeckoLib animations draw nothing.
package io.github.manasmods.tensura.entity.magic.beam;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PredatorMistProjectile extends net.minecraft.world.entity.Entity {
    private LivingEntity owner;
    private ManasSkillInstance instance;
    private ManasSkill skill;
    private int mode, life = 20, blockMode;
    private float damage, range = 1;
    private boolean consumeProjectile;

    public PredatorMistProjectile(EntityType<? extends PredatorMistProjectile> type, Level level) { super(type, level); setNoGravity(true); }
    public PredatorMistProjectile(EntityType<? extends PredatorMistProjectile> type, Level level, LivingEntity owner) { this(type, level); this.owner = owner; }

    public void setDamage(float damage) { this.damage = damage; }
    public void setAttackingRange(float range) { this.range = range; }
    public void setLife(int life) { this.life = life; }
    /** How the mist treats blocks; this one passes through them whatever the mode. */
    public void setBlockMode(int blockMode) { this.blockMode = blockMode; }
    /** Whether the mist also eats projectiles; this host's mist eats living things only. */
    public void setConsumeProjectile(boolean consume) { consumeProjectile = consume; }
    public void setSkill(LivingEntity owner, ManasSkillInstance instance, ManasSkill skill, int mode) { this.owner = owner; this.instance = instance; this.skill = skill; this.mode = mode; }
    public void triggerAnim(String controller, String animation) {}

    @Override
    public void tick() {
        baseTick();
        if (level().isClientSide) return;
        if (tickCount > life || owner == null || !owner.isAlive()) { discard(); return; }
        if (tickCount % 10 != 0) return;
        var area = getBoundingBox().inflate(range);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, area, t -> t != owner && t.isAlive()
                && t.distanceToSqr(this) <= range * range && !SubordinateHelper.isAlly(owner, t))) {
            DamageSource source = skill instanceof TensuraSkill tensura ? tensura.createSource(instance, owner, TensuraDamageTypes.MAGIC_GENERIC, mode)
                    : TensuraDamageTypes.getEntityDamageSource(level(), TensuraDamageTypes.MAGIC_GENERIC, owner);
            float before = target.getHealth();
            target.hurt(source, damage);
            IExistence existence = TensuraStorages.getExistenceFrom(target);
            double eaten = Math.max(0, before - target.getHealth()) + Math.max(0, existence.getMagicule());
            existence.setMagicule(0);
            existence.markDirty();
            if (instance != null) {
                CompoundTag tag = instance.getOrCreateTag();
                tag.putDouble("MpStomach", tag.getDouble("MpStomach") + eaten);
                instance.markDirty();
            }
        }
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
