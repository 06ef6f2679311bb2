/*
 * Enforces the Null class's suppression on the attacker's side. Before a skill instance is pressed,
 * held, released or ticked, NullSuppression.blocked(instance, false) is asked; a blocked instance (an
 * Ultimate whose owner is under a Sovereign of Null suppression, or a class skill its holder is not
 * authorized for) skips the call, and a blocked hold answers false so it ends.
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
}
