/*
 * Turns mastered Expansion 7 skills into the ultimates they evolve to once a player holds enough
 * EP. tick runs every 40 game ticks. For each base skill that is fully held and mastered, it
 * learns the target and forgets the source only once the target is confirmed held. eligible
 * answers the same question for one ultimate without changing anything. Errors from the skill or
 * EP libraries are logged once per player.
 */
package dev.priteto.skills.expansion7;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Evolves a fully learned, mastered skill into the ultimate it evolves to once the player has enough EP,
 * replacing the original skill.
 */
public final class Expansion7Evolution {
    /**
     * EP threshold shared by eligible and tick.
     */
    public static final double REQUIRED_EP = 500_000.0;
    /**
     * Players already warned about a failure, so the error prints at most once per player.
     */
    private static final Set<UUID> WARNED = new HashSet<>();
    private Expansion7Evolution() {}

    public static boolean eligible(Player player, Expansion7Catalog.Spec ultimate) {
        if (ultimate.kind() != Expansion7Catalog.Kind.ULTIMATE) return false;
        IExistence ep = TensuraStorages.getExistenceFrom(player);
        if (ep == null || ep.getEP() < REQUIRED_EP) return false;
        for (Expansion7Catalog.Spec base : Expansion7Catalog.all()) {
            // Only the first catalog entry that evolves into this ultimate is checked. The method
            // returns on it whatever the result.
            if (!base.evolvesTo().equals(ultimate.id())) continue;
            ManasSkill skill = Expansion7Registry.skill(base.id());
            return SkillUtils.hasSkillFully(player, skill) && SkillUtils.isSkillMastered(player, skill);
        }
        return false;
    }

    public static void tick(ServerPlayer player) {
        // Runs only on game ticks divisible by 40.
        if (player.level().getGameTime() % 40L != 0L) return;
        try {
            IExistence ep = TensuraStorages.getExistenceFrom(player);
            if (ep == null || ep.getEP() < REQUIRED_EP) return;
            for (Expansion7Catalog.Spec base : Expansion7Catalog.all()) {
                if (base.evolvesTo().isBlank()) continue;
                ManasSkill source = Expansion7Registry.skill(base.id());
                if (!SkillUtils.hasSkillFully(player, source) || !SkillUtils.isSkillMastered(player, source)) continue;
                ManasSkill target = Expansion7Registry.skill(base.evolvesTo());
                // Skips when the target is already held or learning it fails. A single pass can
                // chain several evolutions if a base later in the catalog is then fully held and
                // mastered.
                if (SkillUtils.hasSkillFully(player, target) || !SkillHelper.learnSkill(player, target)) continue;
                // The source is forgotten only after the target is confirmed fully held, so a
                // learn that does not take never costs the player the original skill.
                if (SkillUtils.hasSkillFully(player, target)) {
                    SkillAPI.getSkillsFrom(player).forgetSkill(source);
                    System.out.println("[Priteto] Evolved " + base.id() + " into " + base.evolvesTo());
                }
            }
        } catch (RuntimeException | LinkageError problem) {
            if (WARNED.add(player.getUUID()))
                System.err.println("[Priteto] Expansion evolution unavailable: " + problem);
        }
    }
}
