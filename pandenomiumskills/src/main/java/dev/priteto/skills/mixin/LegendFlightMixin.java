/*
 * Lets a player fly whenever Astran.flight reports true, by forcing SkillUtils.canFlyWithSkills to
 * return true at its start; otherwise the original check runs unchanged.
 */
package dev.priteto.skills.mixin;

import dev.priteto.skills.legend.Astran;

import io.github.manasmods.tensura.ability.SkillUtils;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SkillUtils.class, remap = false)
public abstract class LegendFlightMixin {
    @Inject(method = "canFlyWithSkills", at = @At("HEAD"), cancellable = true)
    private static void eclipseFlight(Player player, CallbackInfoReturnable<Boolean> callback) {
        if (Astran.flight(player)) {
            // Setting the return value on the cancellable callback skips the rest of the original
            // method.
            callback.setReturnValue(true);
        }
    }
}
