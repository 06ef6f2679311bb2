// Stand-in for Tensura's Skill (plain host for this mod): a skill of one of Tensura's ranks.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.tensura.ability.TensuraSkill;

public class Skill extends TensuraSkill {
    private final SkillType type;

    public Skill(SkillType type) { this.type = type; }

    public SkillType getType() { return type; }

    public enum SkillType { EXTRA, UNIQUE, ULTIMATE }
}
