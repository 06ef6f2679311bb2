// Stand-in for Tensura's TensuraSkillEvents (plain host for this mod): asked before a skill is
// plundered from a target; an interruptFalse answer vetoes it.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.world.entity.LivingEntity;

import java.util.Optional;

public final class TensuraSkillEvents {
    public static final Event<SkillPlunderEvent> SKILL_PLUNDER = new Event<>();

    private TensuraSkillEvents() {}

    @FunctionalInterface
    public interface SkillPlunderEvent { EventResult plunder(LivingEntity target, LivingEntity thief, boolean removeFromTarget, Optional<ManasSkill> skill); }
}
