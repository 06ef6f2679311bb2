/*
 * Adds small extras to ultimate abilities of server players. activate plays a cast effect at chest
 * height, and hit applies one status effect picked by the ability key, then plays an effect at the
 * target. Each path keeps its own cooldown in game ticks per player and key. safeHit wraps hit so
 * that any runtime or linkage failure is only logged.
 */
package dev.priteto.skills.expansion;

import dev.priteto.skills.util.CombatTargets;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Optional ultimate flourishes: short per-player cooldowns, small status effects and VFX. */
public final class UltimateFlourish {
    /**
     * Tick of the last hit per "uuid:key". The -10000 default lets the first hit pass. Example: a
     * hit at tick 100 blocks that key until tick 107.
     */
    private static final Map<String, Long> LAST = new HashMap<>();
    /**
     * Tick of the last activation per "uuid:cast:key". It is kept apart from hit cooldowns, so a
     * cast does not use up the hit window.
     */
    private static final Map<String, Long> ACTIVATIONS = new HashMap<>();
    private UltimateFlourish(){}

    public static void safeHit(LivingEntity owner, LivingEntity target, String key){
        try { hit(owner, target, key); }
        catch (LinkageError | RuntimeException failure) {
            System.err.println("[Priteto] optional ultimate flourish skipped: " + failure);
        }
    }

    public static void activate(LivingEntity owner, String key){
        if (!(owner instanceof ServerPlayer player)) return;
        long now=player.serverLevel().getGameTime();
        String cooldownKey=player.getUUID()+":cast:"+key;
        if (now < ACTIVATIONS.getOrDefault(cooldownKey,-1000L)+8L) return;
        ACTIVATIONS.put(cooldownKey,now);
        try { ExpansionVfx.begin(player.serverLevel(),player.position().add(0,1.0,0),
            "ultimate_"+key,player.getLookAngle()); }
        catch (LinkageError | RuntimeException failure){
            System.err.println("[Priteto] ultimate activation flourish skipped: " + failure);
        }
    }

    public static void hit(LivingEntity owner, LivingEntity target, String key){
        // Non-players, null targets and targets that CombatTargets does not call hostile get
        // nothing and do not start the cooldown.
        if (!(owner instanceof ServerPlayer player) || target == null || !CombatTargets.hostile(player, target)) return;
        long now=player.serverLevel().getGameTime();
        String cooldownKey=player.getUUID()+":"+key;
        if (now < LAST.getOrDefault(cooldownKey,-10000L)+7L) return;
        LAST.put(cooldownKey,now);
        // A key with no case here applies no effect, yet still plays the visual and uses up the
        // cooldown.
        switch(key){
            case "ares" -> player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,42,0));
            case "artemis" -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,46,1));
            case "ragnarok" -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,65,0));
            case "kusanagi" -> player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,42,0));
        }
        try { ExpansionVfx.begin(player.serverLevel(),target.position().add(0,0.8,0),
            "ultimate_"+key,player.getLookAngle()); }
        catch (LinkageError | RuntimeException err){
            System.err.println("[Priteto] ultimate visual failed: " + err);
        }
    }
}
