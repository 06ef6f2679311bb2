/*
 * J22: after a player tick, Tensura's reincarnation starting-skill lists keep their own entries
 * first and gain the mod's unique ids: the sixteen skill_* ids, the Expansion 7 uniques and the
 * five non-magic Grand Arts, each a registered skill, none twice, no Grand Magic.
 */
package dev.priteto.example;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReincarnationPoolTest {
    @Test
    void j22ModUniquesJoinTheStartingSkillLists() {
        Host.as("Reincarnate", "tp 10400.5 64 0.5", "tick");
        ReincarnationConfig.Skills skills = ConfigRegistry.getConfig(ReincarnationConfig.class).Skills;
        for (List<String> list : List.of(skills.startingSkills, skills.secondSkills)) {
            assertEquals(List.of("tensura:sniper", "tensura:berserker", "tensura:berserk", "tensura:severer"), list.subList(0, 4));
            assertEquals(list.size(), new HashSet<>(list).size(), "no id twice");
            List<String> own = list.stream().filter(id -> id.startsWith("pandenomiumskills:")).toList();
            assertTrue(own.containsAll(List.of("pandenomiumskills:skill_sunbreak", "pandenomiumskills:skill_astral_monarch",
                    "pandenomiumskills:grand_starweaver", "pandenomiumskills:grand_eclipse_mantle", "pandenomiumskills:grand_runic_bastion",
                    "pandenomiumskills:grand_comet_crown", "pandenomiumskills:grand_horizon_cleaver")));
            assertFalse(own.contains("pandenomiumskills:grand_lunar_requiem"));
            assertEquals(16 + 30 + 5, own.size(), "the sixteen, the 30 Expansion 7 uniques and five Grand Arts");
            for (String id : own) assertNotNull(SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id)), id);
        }
    }
}
