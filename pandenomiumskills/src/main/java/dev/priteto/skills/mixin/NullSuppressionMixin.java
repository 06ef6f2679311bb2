/*
 * Enforces the Null class's suppression on the attacker's side. Before a skill instance is pressed,
 * held, released, ticked, touches or damages an entity, NullSuppression.blocked(instance, false) is
 * asked, and before it reacts to damage taken, blocked(instance, true); a blocked instance (an
 * Ultimate whose owner is under Null suppression, or a class skill its holder is not authorized for)
 * skips the call. A blocked hold answers false so it ends; a blocked damage callback answers true so
 * the damage goes on unchanged.
 */
package dev.priteto.skills.mixin;

import dev.priteto.skills.classes.NullSuppression;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ManasSkillInstance.class, remap = false)
public abstract class NullSuppressionMixin {
    @Inject(method = {"onPressed", "onRelease", "onTick"}, at = @At("HEAD"), cancellable = true)
    private void pande$suppressed(CallbackInfo callback) {
        if (NullSuppression.blocked((ManasSkillInstance) (Object) this, false)) callback.cancel();
    }

    @Inject(method = "onHeld", at = @At("HEAD"), cancellable = true)
    private void pande$suppressedHold(CallbackInfoReturnable<Boolean> callback) {
        if (NullSuppression.blocked((ManasSkillInstance) (Object) this, false)) callback.setReturnValue(false);
    }

    @Inject(method = {"onTouchEntity", "onDamageEntity"}, at = @At("HEAD"), cancellable = true)
    private void pande$suppressedPassive(CallbackInfoReturnable<Boolean> callback) {
        if (NullSuppression.blocked((ManasSkillInstance) (Object) this, false)) callback.setReturnValue(true);
    }

    @Inject(method = "onTakenDamage", at = @At("HEAD"), cancellable = true)
    private void pande$suppressedDefence(CallbackInfoReturnable<Boolean> callback) {
        if (NullSuppression.blocked((ManasSkillInstance) (Object) this, true)) callback.setReturnValue(true);
    }
}
