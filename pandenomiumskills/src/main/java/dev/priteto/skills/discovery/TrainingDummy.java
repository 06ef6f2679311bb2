/*
 * Provides a stationary target mob that cannot be killed. Every server-side hit restores full
 * health and clears fire, effects and the hit cooldown, and death only restores health. A defense
 * index from 0 to 4 picks at most one of four resistance attributes to set to 0.75, leaving the
 * others at 0, and the custom name shows that choice. cycle advances the index and reapplies it.
 * Save data keeps the index and an owner UUID, and loading reapplies attributes and name so they
 * match the stored index.
 */
package dev.priteto.skills.discovery;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * A skill-effect target that heals fully after every hit. Its defense cycles between none and
 * a 75% magic, flame, water or space resistance.
 */
public final class TrainingDummy extends PathfinderMob {
    /**
     * Null means no owner, and the pedestal then lets any player change the defenses.
     */
    public UUID owner;
    /**
     * Index into defenseName's array: 0 means none, and 1 to 4 match list positions i + 1 in
     * applyDefense. The modulo in cycle and floorMod on load keep it within 0..4.
     */
    private int defense;

    public TrainingDummy(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // With no AI the dummy never moves, and with persistence required it is never despawned.
        setNoAi(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1024.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void registerGoals() {
    }

    /**
     * Indexes the array directly, so defense must stay within 0..4 or this throws.
     */
    public String defenseName() {
        return new String[]{"Unshielded", "75% magic resistance", "75% flame resistance",
                "75% water resistance", "75% space resistance"}[defense];
    }

    public void cycle() {
        // Wraps around, so 4 becomes (4 + 1) % 5 = 0 and the dummy returns to Unshielded.
        defense = (defense + 1) % 5;
        applyDefense();
    }

    private void applyDefense() {
        List<Holder<Attribute>> attrs = List.of(
                TensuraAttributes.MAGIC_RESISTANCE, TensuraAttributes.FLAME_RESISTANCE,
                TensuraAttributes.WATER_RESISTANCE, TensuraAttributes.SPACE_RESISTANCE);
        for (int i = 0; i < attrs.size(); i++) {
            AttributeInstance attribute = getAttribute(attrs.get(i));
            // Only the matching attribute gets 0.75. For example, defense 2 sets flame (i = 1) and
            // zeroes the rest, and defense 0 zeroes all four. Missing attributes are skipped.
            if (attribute != null) attribute.setBaseValue(defense == i + 1 ? 0.75D : 0.0D);
        }
        setCustomName(Component.literal("Training Construct — " + defenseName()));
        setCustomNameVisible(true);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The base damage handling runs first, and the resets below undo its effects.
        boolean hit = super.hurt(source, amount);
        if (!level().isClientSide) {
            setHealth(getMaxHealth());
            // Clearing the hurt cooldown lets the very next spell land instead of being ignored.
            invulnerableTime = 0;
            clearFire();
            removeAllEffects();
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        // Never calls the base death handling, so the dummy stays in the world at full health.
        setHealth(getMaxHealth());
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Defense", defense);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A missing tag reads 0. Out-of-range values are folded back into range, for example -1
        // becomes 4 and 7 becomes 2.
        defense = Math.floorMod(tag.getInt("Defense"), 5);
        applyDefense();
    }
}
