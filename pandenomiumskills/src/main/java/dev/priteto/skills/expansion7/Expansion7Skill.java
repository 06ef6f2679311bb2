/*
 * Builds a Unique or Ultimate skill from one catalog spec. ULTIMATE specs become ultimate skills
 * and every other kind becomes unique, and the same test picks the icon folder. Modes wrap as they
 * do for the magic. A key press casts at once with no casting time: after range and energy checks
 * it calls Expansion7Combat.cast and adds mastery on success. Only ultimates can be acquired, and
 * only when Expansion7Evolution.eligible approves the player.
 */
package dev.priteto.skills.expansion7;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A Unique or Ultimate skill with several cast modes, cast on key press. */
public final class Expansion7Skill extends Skill {

    private final Expansion7Catalog.Spec spec;

    public Expansion7Skill(Expansion7Catalog.Spec spec) {
        // Any kind other than ULTIMATE, MAGIC included, is treated as UNIQUE here.
        super(spec.kind() == Expansion7Catalog.Kind.ULTIMATE ? SkillType.ULTIMATE : SkillType.UNIQUE);
        this.spec = spec;
    }

    @Override public int getModes(ManasSkillInstance instance) { return spec.modeCount(); }

    @Override
    public int nextMode(LivingEntity living, ManasSkillInstance instance, int current, boolean backwards) {
        return Math.floorMod(current + (backwards ? -1 : 1), spec.modeCount());
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return spec.id() + ".mode." + Math.floorMod(mode, spec.modeCount());
    }

    @Override public Component getModeName(ManasSkillInstance instance, int mode) { return Component.literal(spec.modeName(mode)); }

    @Override
    public ResourceLocation getSkillIcon() {
        String folder = spec.kind() == Expansion7Catalog.Kind.ULTIMATE ? "ultimate/" : "unique/";
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/skill/" + folder + spec.id() + ".png");
    }

    @Override public int getMaxMastery() { return 500; }

    @Override
    public boolean checkAcquiringRequirement(Player player, double noticeChance) {
        // Non-ultimate specs always return false, whatever the player's eligibility, and
        // noticeChance plays no part.
        return spec.kind() == Expansion7Catalog.Kind.ULTIMATE && Expansion7Evolution.eligible(player, spec);
    }

    @Override
    public double getMagiculeCost(LivingEntity living, ManasSkillInstance instance, int mode) {
        // This cost scales with mode mod modeCount at 38% per step, unlike the magic's mod-3
        // steps. Cost 100 with 4 modes gives 100, 138, 176 and 214.
        return spec.cost() * (1D + .38D * Math.floorMod(mode, spec.modeCount()));
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity living, int keyOrSlot, int mode) {
        // The range test short-circuits, so an out-of-range mode never reaches EnergyHelper.
        if (mode < 0 || mode >= spec.modeCount() || EnergyHelper.isOutOfEnergy(living, instance, mode)) return;
        if (Expansion7Combat.cast(living, spec, mode)) instance.addMasteryPoint(living);
    }
}
