// Stand-in for Tensura's UniqueSkills (plain host for this mod): the unique skills the mod names.
// Sniper and Severer are plain skills here.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.BerserkSkill;
import io.github.manasmods.tensura.ability.skill.unique.BerserkerSkill;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class UniqueSkills {
    public static final RegistrySupplier<Skill> SNIPER = register("sniper", () -> new Skill(Skill.SkillType.UNIQUE));
    public static final RegistrySupplier<BerserkerSkill> BERSERKER = register("berserker", BerserkerSkill::new);
    public static final RegistrySupplier<BerserkSkill> BERSERK = register("berserk", BerserkSkill::new);
    public static final RegistrySupplier<Skill> SEVERER = register("severer", () -> new Skill(Skill.SkillType.UNIQUE));

    private UniqueSkills() {}

    /** Loading the class registers the skills. */
    public static void init() {}

    private static <T extends Skill> RegistrySupplier<T> register(String path, Supplier<T> skill) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", path), skill);
    }
}
