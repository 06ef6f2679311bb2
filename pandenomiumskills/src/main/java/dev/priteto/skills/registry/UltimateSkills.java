/*
 * Registers four skills with the shared skill registry under the pandenomiumskills namespace and
 * keeps each one as a lazy supplier in a static final field. The register calls run when the class
 * initializes, which happens when a caller first touches the class.
 */
package dev.priteto.skills.registry;

import dev.architectury.registry.registries.RegistrySupplier;
import dev.priteto.skills.skill.AresSkill;
import dev.priteto.skills.skill.ArtemisSkill;
import dev.priteto.skills.skill.KusanagiSkill;
import dev.priteto.skills.skill.RagnarokSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class UltimateSkills {
    private UltimateSkills() {}
    public static final RegistrySupplier<ArtemisSkill> ARTEMIS = register("artemis_lord_of_precision", ArtemisSkill::new);
    public static final RegistrySupplier<AresSkill> ARES = register("ares_lord_of_conquest", AresSkill::new);
    public static final RegistrySupplier<RagnarokSkill> RAGNAROK = register("ragnarok_lord_of_ruin", RagnarokSkill::new);
    public static final RegistrySupplier<KusanagiSkill> KUSANAGI = register("kusanagi_lord_of_severance", KusanagiSkill::new);
    /**
     * Builds the id as pandenomiumskills:<id>, so "ares_lord_of_conquest" becomes
     * pandenomiumskills:ares_lord_of_conquest. The supplier creates the skill object only when the
     * registry asks for it.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String id, Supplier<E> supplier) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", id), supplier);
    }
    /**
     * Has no body. Calling it loads the class, which runs the field initializers above and so
     * performs the registrations.
     */
    public static void init() { }
}
