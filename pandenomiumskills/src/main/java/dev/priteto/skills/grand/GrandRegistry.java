/*
 * Registers one skill per Grand Art and wires it to the cast path. Arts flagged magic become
 * charged AspectualMagic skills and the rest become instant Unique skills; both hand off to
 * GrandCombat.cast and gain a mastery point only when it returns true. init registers once and
 * then starts GrandCombat, and skill looks up the registered instance.
 */
package dev.priteto.skills.grand;

import dev.architectury.registry.registries.RegistrySupplier;
import dev.priteto.core.GrandArts;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class GrandRegistry {
    /**
     * Filled by init; until then skill has no entry to resolve for any art.
     */
    private static final Map<GrandArts.Art, RegistrySupplier<? extends ManasSkill>> ALL = new EnumMap<>(GrandArts.Art.class);

    public static void init() {
        // Repeat calls return early, so the skills and combat listeners are registered only once.
        if (!ALL.isEmpty()) return;
        for (GrandArts.Art a : GrandArts.Art.values())
            ALL.put(a, SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", a.id()),
                () -> a.magic ? new Magic(a) : new Unique(a)));
        GrandCombat.init();
    }
    /**
     * Needs init to have run first; otherwise ALL.get returns null.
     */
    public static ManasSkill skill(GrandArts.Art a) { return ALL.get(a).get(); }
    /**
     * Magic icons live under textures/magic/ and unique ones under textures/skill/unique/, both
     * named by the art id.
     */
    private static ResourceLocation icon(GrandArts.Art a) {
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/" + (a.magic ? "magic/" : "skill/unique/") + a.id() + ".png");
    }

    public static final class Magic extends AspectualMagic {
        private final GrandArts.Art art;
        public Magic(GrandArts.Art a) {
            // Solstice Crucible maps to fire, Lunar Requiem to ice, Abyssal Singularity to
            // gravity, and every other magic art to MISC.
            super(a == GrandArts.Art.SOLSTICE_CRUCIBLE ? AspectualMagic.AspectualType.FIRE :
                a == GrandArts.Art.LUNAR_REQUIEM ? AspectualMagic.AspectualType.ICE :
                a == GrandArts.Art.ABYSSAL_SINGULARITY ? AspectualMagic.AspectualType.GRAVITY :
                AspectualMagic.AspectualType.MISC);
            art = a;
        }
        @Override public ResourceLocation getSkillIcon() { return icon(art); }
        /**
         * Default and mastered cast times are both 10, so mastery never shortens the charge.
         */
        @Override public int getDefaultCastTime() { return 10; }
        @Override public int getMasteryCastTime() { return 10; }
        @Override public int getMaxMastery() { return 500; }
        // Charging is free; GrandCombat deducts the cost once the cast passes its checks.
        @Override public double getMagiculeCost(LivingEntity p, ManasSkillInstance i, int mode) { return 0; }
        /**
         * Casts only in mode 0 and only once held for at least the casting time; an early release
         * does nothing and charges nothing.
         */
        @Override public void onRelease(ManasSkillInstance i, LivingEntity owner, int held, int slot, int mode) {
            if (mode == 0 && held >= getCastingTime(i, owner, mode) && owner instanceof ServerPlayer p && GrandCombat.cast(p, art)) i.addMasteryPoint(owner);
        }
    }

    public static final class Unique extends Skill {
        private final GrandArts.Art art;
        public Unique(GrandArts.Art a) { super(SkillType.UNIQUE); art = a; }
        @Override public ResourceLocation getSkillIcon() { return icon(art); }
        @Override public int getMaxMastery() { return 500; }
        /**
         * Always false, so this requirement check never grants these skills; the learn command
         * grants them.
         */
        @Override public boolean checkAcquiringRequirement(Player p, double chance) { return false; }
        // The instant toggle is free; the custom cast charges once in GrandCombat after all checks pass.
        @Override public double getMagiculeCost(LivingEntity p, ManasSkillInstance i, int mode) { return 0; }
        /**
         * Casts at once on press in mode 0, with no charge time.
         */
        @Override public void onPressed(ManasSkillInstance i, LivingEntity owner, int slot, int mode) {
            if (mode == 0 && owner instanceof ServerPlayer p && GrandCombat.cast(p, art)) i.addMasteryPoint(owner);
        }
    }
}
