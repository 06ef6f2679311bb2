/*
 * Maps each catalog id to the registry supplier created for it, keeping catalog order. init must
 * run before skill() lookups, and later calls return at once because the map is already filled.
 * The supplier builds an Expansion7Magic for MAGIC specs and an Expansion7Skill for every other
 * kind.
 */
package dev.priteto.skills.expansion7;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Registers every catalog entry as a Magic or a Skill in the skill registry. */
public final class Expansion7Registry {

    private static final Map<String, RegistrySupplier<? extends ManasSkill>> VALUES = new LinkedHashMap<>();

    private Expansion7Registry() {}

    public static synchronized void init() {
        // Without this guard, a second init would call register again for the same ids.
        if (!VALUES.isEmpty()) return;
        for (Expansion7Catalog.Spec spec : Expansion7Catalog.all()) {
            // Each id becomes the path under the "pandenomiumskills" namespace, and the instance
            // is only built when the supplier is resolved.
            VALUES.put(spec.id(), SkillRegistry.SKILLS.register(
                    ResourceLocation.fromNamespaceAndPath("pandenomiumskills", spec.id()),
                    () -> spec.kind() == Expansion7Catalog.Kind.MAGIC
                            ? (TensuraSkill) new Expansion7Magic(spec) : new Expansion7Skill(spec)));
        }
    }

    public static ManasSkill skill(String id) {
        RegistrySupplier<? extends ManasSkill> supplier = VALUES.get(id);
        // An unknown id, or any lookup made before init, throws instead of returning null.
        if (supplier == null) throw new IllegalArgumentException("Unregistered expansion: " + id);
        return supplier.get();
    }

    /**
     * A read-only view of the live map, so entries registered later still show through it.
     */
    public static Map<String, RegistrySupplier<? extends ManasSkill>> all() { return Collections.unmodifiableMap(VALUES); }
}
