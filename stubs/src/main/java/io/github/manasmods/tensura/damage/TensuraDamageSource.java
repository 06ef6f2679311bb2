// Stand-in for Tensura's TensuraDamageSource, which Tensura mixes into every DamageSource: the
// ability data a hit carries. net.minecraft.world.damagesource.DamageSource implements it here.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;

public interface TensuraDamageSource {
    void tensura$setSkillType(Skill.SkillType type);
    Skill.SkillType tensura$getSkillType();
    void tensura$setMagicType(Magic.MagicType type);
    void tensura$setElement(Element element);
    void tensura$setAbilityMode(int mode);
    int tensura$getAbilityMode();
    void tensura$setAbilityInstance(ManasSkillInstance instance);
    ManasSkillInstance tensura$getAbilityInstance();
    void tensura$setSpiritual();
    boolean tensura$isSpiritual();
    void tensura$setResistanceBypassLevel(float level);
    void tensura$setBarrierBypassLevel(float level);
    void tensura$setDodgeBypass();
}
