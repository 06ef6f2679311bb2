/*
 * Detects two-hit elemental combos by storing the last hit's damage-type path and game time in the
 * target's persistent data. When a hit lands within 100 ticks of the previous one and the combo
 * cooldown has passed, a matching pair (water then ice, darkness then light, gravity then
 * lightning) applies status effects. A triggered pair also starts a 120-tick cooldown and credits
 * the caster's "combination" research.
 */
package dev.priteto.skills.discovery;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class SpellCombinations {
    public static void hit(LivingEntity target, LivingEntity caster, DamageSource source) {
        // Training dummies and client-side copies never record or trigger combos.
        if (target instanceof TrainingDummy || target.level().isClientSide) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        long now = target.level().getGameTime();
        // A damage type without a registry key records as an empty path, which matches none of the
        // pairs.
        String current = source.typeHolder().unwrapKey().map(key -> key.location().getPath()).orElse("");
        String previous = data.getString("pande_combo_type");
        boolean triggered = false;
        // A fresh target has an empty stored type, so its first hit only records. Example: water
        // at tick 1000, then ice at 1080, gives 80 ≤ 100 with no cooldown, so Slowness V for 100
        // ticks and a cooldown until tick 1200.
        if (now - data.getLong("pande_combo_time") <= 100L
                && now >= data.getLong("pande_combo_cooldown")) {
            if (previous.equals("water_elemental") && source.is(TensuraDamageTypes.ICE_ELEMENTAL)) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 4));
                triggered = true;
            }
            if (previous.equals("darkness_elemental") && source.is(TensuraDamageTypes.LIGHT_ELEMENTAL)) {
                target.removeEffect(MobEffects.INVISIBILITY);
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0));
                triggered = true;
            }
            if (previous.equals("gravity_elemental") && source.is(TensuraDamageTypes.LIGHTNING_ELEMENTAL)) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 3));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1));
                triggered = true;
            }
        }
        // Written on every hit, triggered or not, so the triggering hit itself becomes the
        // previous type for the next pair.
        data.putString("pande_combo_type", current);
        data.putLong("pande_combo_time", now);
        if (triggered) {
            data.putLong("pande_combo_cooldown", now + 120L);
            if (caster instanceof ServerPlayer player) {
                Research.discover(player, "combination");
                player.displayClientMessage(Component.literal("Elemental resonance!"), true);
            }
        }
    }
}
