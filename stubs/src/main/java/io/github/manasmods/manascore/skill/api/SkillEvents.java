// Stand-in for ManasCore's SkillEvents (plain host for this mod): asked before a skill is learned
// or forgotten; an interruptFalse answer vetoes it, and the message, if one is set, is sent to the
// player.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    public static final Event<UnlockSkillEvent> UNLOCK_SKILL = new Event<>();
    public static final Event<RemoveSkillEvent> REMOVE_SKILL = new Event<>();

    private SkillEvents() {}

    @FunctionalInterface
    public interface UnlockSkillEvent { EventResult unlockSkill(ManasSkillInstance instance, LivingEntity owner, Changeable<Component> unlockMessage); }
    @FunctionalInterface
    public interface RemoveSkillEvent { EventResult removeSkill(ManasSkillInstance instance, LivingEntity owner, Changeable<Component> forgetMessage); }
}
