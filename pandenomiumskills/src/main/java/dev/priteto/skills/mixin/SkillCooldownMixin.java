/*
 * Routes skill cooldowns through SkillBalance. Each setCoolDown call has its seconds rewritten
 * from the skill id and mode, and setCoolDowns for this mod's skills is turned into per-mode
 * setCoolDown calls.
 */
package dev.priteto.skills.mixin;

import dev.priteto.skills.balance.SkillBalance;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ManasSkillInstance.class, remap = false)
public abstract class SkillCooldownMixin {
    @ModifyVariable(method = "setCoolDown(II)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int pande$cooldown(int seconds, int original, int mode) {
        ManasSkillInstance skill = (ManasSkillInstance) (Object) this;
        return SkillBalance.seconds(skill.getSkillId().toString(), mode, seconds);
    }

    @Inject(method = "setCoolDowns(I)V", at = @At("HEAD"), cancellable = true)
    private void pande$allCooldowns(int seconds, CallbackInfo callback) {
        ManasSkillInstance skill = (ManasSkillInstance) (Object) this;
        // For skills from other namespaces, the method returns early and the original setCoolDowns
        // runs.
        if (!skill.getSkillId().getNamespace().equals("pandenomiumskills")) {
            return;
        }
        // Each pass calls the modified setCoolDown, so every mode index gets its own adjusted
        // value. Cancelling afterwards stops the original from also applying the raw value.
        for (int mode = 0; mode < skill.getCooldownList().size(); mode++) {
            skill.setCoolDown(seconds, mode);
        }
        callback.cancel();
    }
}
