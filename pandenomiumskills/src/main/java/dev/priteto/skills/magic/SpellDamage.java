/*
 * Maps spell ids to a damage type and an element, then builds Tensura damage sources from them and
 * applies those sources. Each source is tagged with the element, the ability mode, the caster's
 * matching skill instance, and either a skill type or a magic type. Ids found in Expansion7Catalog
 * are classified by their aspect. All other ids must appear in the fixed switch in profile, which
 * throws for unknown ids. hurt calls source, which calls profile and skillType, and the finished
 * source passes through SkillBalance.tag before it is returned or applied.
 */
package dev.priteto.skills.magic;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.expansion7.Expansion7Catalog;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class SpellDamage {
    private SpellDamage() {
    }

    /**
     * Damage type and element are chosen independently of each other, so ice damage carries the
     * water element and lightning damage carries the wind element.
     */
    public record Profile(ResourceKey<DamageType> damage, Element element) {
    }

    private static Profile of(ResourceKey<DamageType> damage, Element element) {
        return new Profile(damage, element);
    }

    /**
     * FIRE and EXPLOSION share one profile, and MENTAL and ILLUSION both become darkness damage.
     * Any aspect not listed falls to generic magic damage with Element.UNIDENTIFIED.
     */
    public static Profile aspect(AspectualMagic.AspectualType aspect) {
        return switch (aspect) {
            case FIRE, EXPLOSION -> of(TensuraDamageTypes.FIRE_ELEMENTAL, Element.FLAME);
            case WATER -> of(TensuraDamageTypes.WATER_ELEMENTAL, Element.WATER);
            case WIND -> of(TensuraDamageTypes.WIND_ELEMENTAL, Element.WIND);
            case ICE -> of(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER);
            case EARTH -> of(TensuraDamageTypes.EARTH_ELEMENTAL, Element.EARTH);
            case LIGHTNING -> of(TensuraDamageTypes.LIGHTNING_ELEMENTAL, Element.WIND);
            case SPACE -> of(TensuraDamageTypes.SPACE_ELEMENTAL, Element.SPACE);
            case GRAVITY -> of(TensuraDamageTypes.GRAVITY_ELEMENTAL, Element.SPACE);
            case MENTAL -> of(TensuraDamageTypes.DARKNESS_ELEMENTAL, Element.DARKNESS);
            case ILLUSION -> of(TensuraDamageTypes.DARKNESS_ELEMENTAL, Element.DARKNESS);
            default -> of(TensuraDamageTypes.MAGIC_GENERIC, Element.UNIDENTIFIED);
        };
    }

    public static Profile profile(String spellId) {
        // Catalog ids take precedence: an id present in Expansion7Catalog is classified only by
        // its aspect, even if it is also listed in the switch below.
        if (Expansion7Catalog.contains(spellId)) {
            return aspect(Expansion7Catalog.require(spellId).aspect());
        }
        // Short uppercase ids such as STORM share a profile with their full names, such as
        // storm_judgment. Each case group fixes both values; for example, grand_horizon_cleaver
        // gives SEVERANCE damage with the SPACE element.
        return switch (spellId) {
            case "frostglass_bloom", "frost_scepter", "moon_prison", "grand_lunar_requiem" ->
                    of(TensuraDamageTypes.ICE_ELEMENTAL, Element.WATER);
            case "STORM", "storm_judgment", "tempest_dominion", "skill_storm_regent" ->
                    of(TensuraDamageTypes.LIGHTNING_ELEMENTAL, Element.WIND);
            case "CHAINS", "abyssal_chains", "eclipse_mantle", "skill_abyssal_formula", "grand_eclipse_mantle" ->
                    of(TensuraDamageTypes.DARKNESS_ELEMENTAL, Element.DARKNESS);
            case "RIFT", "crimson_rift", "void_tempo", "skill_void_sovereign", "skill_mirror_step",
                 "chrono_brand", "skill_clockwork_fate" -> of(TensuraDamageTypes.SPACE_ELEMENTAL, Element.SPACE);
            case "gravity_well", "skill_gravity_loom", "abyss_halo", "grand_abyssal_singularity" ->
                    of(TensuraDamageTypes.GRAVITY_ELEMENTAL, Element.SPACE);
            case "sunfall", "skill_crown_of_ruin", "skill_scarlet_dominion", "nether_choir",
                 "skill_sunbreak", "solar_invocation", "solar_lance", "solar_scripture",
                 "worldforge", "grand_solstice_crucible", "grand_comet_crown" ->
                    of(TensuraDamageTypes.FIRE_ELEMENTAL, Element.FLAME);
            case "STARFALL", "astral_starfall", "prism_cascade", "astral_lexicon", "starfall_manuscript",
                 "skill_heavens_archive", "skill_astral_monarch", "grand_astral_tribunal", "grand_starweaver" ->
                    of(TensuraDamageTypes.LIGHT_ELEMENTAL, Element.LIGHT);
            case "seraph_verdict", "skill_celestial_throne", "grand_celestial_spire" ->
                    of(TensuraDamageTypes.HOLY_DAMAGE, Element.HOLY);
            case "astral_extinction" ->
                    of(TensuraDamageTypes.LIGHT_ELEMENTAL, Element.LIGHT);
            case "verdant_bloom", "worldbreaker_deluge", "skill_iron_choir", "skill_verdant_oath" ->
                    of(TensuraDamageTypes.EARTH_ELEMENTAL, Element.EARTH);
            case "ultimate_ragnarok" ->
                    of(TensuraDamageTypes.FIRE_ELEMENTAL, Element.FLAME);
            case "ultimate_ares" ->
                    of(TensuraDamageTypes.MAGIC_GENERIC, Element.UNIDENTIFIED);
            case "ultimate_artemis" ->
                    of(TensuraDamageTypes.BULLET_MAGIC, Element.UNIDENTIFIED);
            case "ultimate_kusanagi", "skill_echo_blade", "grand_horizon_cleaver" ->
                    of(TensuraDamageTypes.SEVERANCE, Element.SPACE);
            case "SANCTUARY", "crystal_sanctuary", "renewal_rain", "aether_bloom", "skill_runic_genesis",
                 "runic_staff", "magicule_confluence", "chorus_judgment", "RENEWAL",
                 "astral_sanctuary", "grand_runic_bastion" ->
                    of(TensuraDamageTypes.MAGIC_GENERIC, Element.UNIDENTIFIED);
            // Every id that reaches this switch must be listed, or it throws. Because source calls
            // profile first, source also throws for such an id, and so does any hurt call with a
            // valid amount.
            default -> throw new IllegalArgumentException("Missing spell damage classification: " + spellId);
        };
    }

    /**
     * Returns the skill type to tag, or null when the spell should be tagged with a magic type
     * instead. For example, ultimate_ares gives ULTIMATE, skill_echo_blade and grand_starweaver
     * give UNIQUE, and grand_astral_tribunal gives null.
     */
    public static Skill.SkillType skillType(String spellId) {
        if (Expansion7Catalog.contains(spellId)) {
            return switch (Expansion7Catalog.require(spellId).kind()) {
                case UNIQUE -> Skill.SkillType.UNIQUE;
                case ULTIMATE -> Skill.SkillType.ULTIMATE;
                // Catalog kinds other than UNIQUE and ULTIMATE yield null, so those spells are
                // tagged with a magic type in source.
                default -> null;
            };
        }
        if (spellId.startsWith("ultimate_")) {
            return Skill.SkillType.ULTIMATE;
        }
        // Only the five listed grand_ ids count as unique; every other grand_ id falls through to
        // null.
        if (spellId.startsWith("skill_")
                || java.util.Set.of("grand_starweaver", "grand_eclipse_mantle",
                "grand_runic_bastion", "grand_comet_crown", "grand_horizon_cleaver")
                .contains(spellId)) {
            return Skill.SkillType.UNIQUE;
        }
        return null;
    }

    public static DamageSource source(LivingEntity caster, String spellId) {
        return source(caster, spellId, 0);
    }

    /**
     * mode is stored on the source as the ability mode and is also passed to SkillBalance.tag. The
     * two-argument overload uses mode 0.
     */
    public static DamageSource source(LivingEntity caster, String spellId, int mode) {
        Profile profile = profile(spellId);
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                caster.level(), profile.damage(), caster);
        // All tagging needs the Tensura source type. If the created source is any other class, the
        // method throws below rather than returning an untagged source.
        if (source instanceof TensuraDamageSource tagged) {
            tagged.tensura$setElement(profile.element());
            tagged.tensura$setAbilityMode(mode);
            // Short spell ids are registered under their full skill paths
            String registryPath = switch (spellId) {
                case "STORM" -> "storm_judgment";
                case "RIFT" -> "crimson_rift";
                case "CHAINS" -> "abyssal_chains";
                case "STARFALL" -> "astral_starfall";
                case "SANCTUARY" -> "crystal_sanctuary";
                case "RENEWAL" -> "renewal_rain";
                // The ultimate_ ids are also looked up under longer paths, e.g. ultimate_ares
                // under ares_lord_of_conquest. Any id not listed here is used unchanged.
                case "ultimate_ragnarok" -> "ragnarok_lord_of_ruin";
                case "ultimate_ares" -> "ares_lord_of_conquest";
                case "ultimate_artemis" -> "artemis_lord_of_precision";
                case "ultimate_kusanagi" -> "kusanagi_lord_of_severance";
                default -> spellId;
            };
            SkillStorage storage = SkillAPI.getSkillsFrom(caster);
            // With no skill storage, or when the caster lacks pandenomiumskills:<registryPath>, no
            // ability instance is set, but the source is still returned.
            if (storage != null) {
                storage.getSkill(ResourceLocation.fromNamespaceAndPath(
                        "pandenomiumskills", registryPath)).ifPresent(tagged::tensura$setAbilityInstance);
            }
            Skill.SkillType skillType = skillType(spellId);
            // A source receives either a skill type or a magic type, never both.
            if (skillType != null) {
                tagged.tensura$setSkillType(skillType);
            } else {
                // Only CHAINS, STARFALL and their full ids are spiritual. Every other non-skill
                // spell, such as RIFT or gravity_well, is tagged aspectual.
                tagged.tensura$setMagicType(java.util.Set.of("CHAINS", "STARFALL",
                        "abyssal_chains", "astral_starfall").contains(spellId)
                        ? Magic.MagicType.SPIRITUAL : Magic.MagicType.ASPECTUAL);
            }
            return SkillBalance.tag(source, spellId, mode);
        }
        throw new IllegalStateException("Tensura damage integration is not attached");
    }

    public static boolean hurt(LivingEntity target, LivingEntity caster, String spellId, float amount) {
        return hurt(target, caster, spellId, 0, amount);
    }

    public static boolean hurt(LivingEntity target, LivingEntity caster, String spellId, int mode, float amount) {
        // Zero, negative, NaN and infinite amounts are rejected before any source is built. No
        // damage is dealt, false is returned, and an unclassified id does not throw on this path.
        if (amount <= 0 || !Float.isFinite(amount)) {
            return false;
        }
        // Returns whatever target.hurt reports for the tagged source.
        return target.hurt(source(caster, spellId, mode), amount);
    }
}
