/*
 * Decides whether a casting player may damage a living target. The caster itself, dead targets,
 * spectators and allies are always excluded. A player target also must not be a claim teammate and
 * must not be in creative mode.
 */
package dev.priteto.skills.util;

import dev.priteto.skills.discovery.ClaimCompat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Shared combat-target filters for Priteto Skills. */
public final class CombatTargets {
    /** The caster, dead, spectator, allied, teammate and creative targets are never damage recipients. */
    public static boolean hostile(ServerPlayer caster, LivingEntity target) {
        if (target == caster || !target.isAlive() || target.isSpectator() || caster.isAlliedTo(target)) {
            return false;
        }
        if (target instanceof ServerPlayer player) {
            // A caster with no server counts as PvP being off, and canHarmPlayer must also agree
            // before a player is a valid target.
            return !ClaimCompat.teammates(caster, player)
                    && !player.isCreative()
                    && caster.getServer() != null && caster.getServer().isPvpAllowed()
                    && caster.canHarmPlayer(player);
        }
        return true;
    }

    private CombatTargets() {}
}
