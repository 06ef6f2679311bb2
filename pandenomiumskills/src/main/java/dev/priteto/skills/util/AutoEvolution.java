/*
 * Runs on each player tick. It first makes sure the reincarnation pool is installed, and on server
 * players it drives the expansion evolution tick every tick. Once every 20 game ticks it checks
 * whether the player has at least 500,000 EP. If so, it tries four Ultimate Skills in turn, each
 * paired with a mastered Unique Skill that it replaces. Any failure is caught and logged once per
 * player.
 */
package dev.priteto.skills.util;

import dev.priteto.skills.expansion7.Expansion7Evolution;
import dev.priteto.skills.registry.UltimateSkills;
import dev.priteto.skills.skill.UltimateEvolution;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Ultimate Skills are awarded automatically at 500,000 EP through Tensura's normal learn path. */
public final class AutoEvolution {
    private AutoEvolution() {}
    /**
     * UUIDs whose failure was already printed; entries are never removed, so each player's failure
     * is logged at most once while this class is loaded.
     */
    private static final Set<UUID> FAILED_LOGS = new HashSet<>();

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs before the server-player check, so client-side tick events also reach it; install
        // returns at once after it has succeeded.
        ReincarnationPool.install();
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Expansion7Evolution.tick(player);
        // Only ticks whose game time is a multiple of 20 (20, 40, 60, and so on) get the EP check,
        // while the expansion tick above runs every tick.
        if (player.level().getGameTime() % 20L != 0L) return;
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            if (existence == null || existence.getEP() < UltimateEvolution.REQUIRED_EP) return;
            attempt(player, UltimateSkills.ARTEMIS.get(), UniqueSkills.SNIPER.get());
            attempt(player, UltimateSkills.ARES.get(), UniqueSkills.BERSERKER.get());
            attempt(player, UltimateSkills.RAGNAROK.get(), UniqueSkills.BERSERK.get());
            attempt(player, UltimateSkills.KUSANAGI.get(), UniqueSkills.SEVERER.get());
        } catch (Exception | LinkageError error) {
            // Set.add returns false for a UUID already present, so the stack trace is printed only
            // on that player's first failure.
            if (FAILED_LOGS.add(player.getUUID())) {
                System.err.println("[Priteto Skills] Automatic evolution check failed for "
                        + player.getUUID() + ": " + error);
                error.printStackTrace(System.err);
            }
        }
    }

    private static void attempt(ServerPlayer player, Skill ultimate, ManasSkill unique) {
        // Owning the ultimate already ends the attempt, so later checks never touch the unique
        // again.
        if (SkillUtils.hasSkillFully(player, ultimate)) return;
        if (!SkillUtils.hasSkillFully(player, unique) || !SkillUtils.isSkillMastered(player, unique)) return;

        // If Tensura vetoes the evolution, keep the original Unique Skill
        // rather than deleting it after a failed learn attempt.
        if (!SkillHelper.learnSkill(player, ultimate)) return;
        // Rechecked after learnSkill reports success, so the unique is forgotten only when the
        // ultimate is actually held.
        if (!SkillUtils.hasSkillFully(player, ultimate)) return;
        SkillAPI.getSkillsFrom(player).forgetSkill(unique);
        System.out.println("[Priteto Skills] Automatically evolved " + player.getUUID()
                + " to " + ultimate.getClass().getSimpleName() + " at >= 500000 EP.");
    }
}
