// Stand-in for Minecraft's DamageSource (plain host for this mod). Tensura mixes its ability data
// into every source, so this one implements TensuraDamageSource and keeps what its setters set.
package net.minecraft.world.damagesource;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource implements TensuraDamageSource {
    private final Holder<DamageType> type;
    private final Entity causing, direct;
    private Skill.SkillType skillType;
    private Magic.MagicType magicType;
    private Element element;
    private int abilityMode;
    private ManasSkillInstance abilityInstance;
    private boolean spiritual, dodgeBypass;
    private float resistanceBypass, barrierBypass;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) { this.type = type; this.direct = direct; this.causing = causing; }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public Entity getEntity() { return causing; }
    public Entity getDirectEntity() { return direct; }
    public Vec3 getSourcePosition() { return direct == null ? null : direct.position(); }
    public String getMsgId() { return type.value().msgId(); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    /**
     * Tag membership comes only from the fixed table in DamageTypes, not from the data-pack damage
     * type tags that Minecraft reads, so any tag outside that table matches nothing.
     */
    public boolean is(TagKey<DamageType> tag) { return type.unwrapKey().map(k -> DamageTypes.tagged(k, tag)).orElse(false); }
    public boolean isDirect() { return causing == direct; }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }

    public void tensura$setSkillType(Skill.SkillType t) { skillType = t; }
    public Skill.SkillType tensura$getSkillType() { return skillType; }
    public void tensura$setMagicType(Magic.MagicType t) { magicType = t; }
    public Magic.MagicType tensura$getMagicType() { return magicType; }
    public void tensura$setElement(Element e) { element = e; }
    public Element tensura$getElement() { return element; }
    public void tensura$setAbilityMode(int mode) { abilityMode = mode; }
    public int tensura$getAbilityMode() { return abilityMode; }
    public void tensura$setAbilityInstance(ManasSkillInstance i) { abilityInstance = i; }
    public ManasSkillInstance tensura$getAbilityInstance() { return abilityInstance; }
    public void tensura$setSpiritual() { spiritual = true; }
    public boolean tensura$isSpiritual() { return spiritual; }
    public void tensura$setResistanceBypassLevel(float level) { resistanceBypass = level; }
    public float tensura$getResistanceBypassLevel() { return resistanceBypass; }
    public void tensura$setBarrierBypassLevel(float level) { barrierBypass = level; }
    public float tensura$getBarrierBypassLevel() { return barrierBypass; }
    public void tensura$setDodgeBypass() { dodgeBypass = true; }
    public boolean tensura$isDodgeBypass() { return dodgeBypass; }
}
