/*
 * Static helpers shared by the ultimate skills: a fixed rank, an icon path builder, an acquisition
 * gate, and a damage multiplier with a cap. All the methods are stateless.
 */
package dev.priteto.skills.skill;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class UltimateEvolution {
    public static final double REQUIRED_EP = 500_000D;
    private UltimateEvolution() {}
    public static Skill.SkillType rank() { return Skill.SkillType.ULTIMATE; }
    /**
     * For example, icon("ares_lord_of_conquest") gives
     * pandenomiumskills:textures/skill/ultimate/ares_lord_of_conquest.png.
     */
    public static ResourceLocation icon(String id) { return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/skill/ultimate/" + id + ".png"); }
    public static boolean eligible(Player player, ManasSkill parent, boolean vanillaAllows) {
        // Short-circuits before any storage lookup.
        if (!vanillaAllows) return false;
        IExistence ep = TensuraStorages.getExistenceFrom(player);
        // A player with no existence storage is refused. The player also needs at least 500,000 EP
        // and must hold and have mastered the parent.
        return ep != null && ep.getEP() >= REQUIRED_EP && SkillUtils.hasSkillFully(player, parent) && SkillUtils.isSkillMastered(player, parent);
    }
    public static void multiply(Changeable<Float> amount, float multiplier) {
        float value = amount.get();
        // NaN, infinite, zero or negative values are left as they are. Results are capped, so
        // 60,000 × 1.85 = 111,000 becomes 100,000.
        if (Float.isFinite(value) && value > 0.0F) amount.set(Math.min(100_000.0F, value * multiplier));
    }
}
