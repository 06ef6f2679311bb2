/*
 * Registers six spell skills in the shared SkillRegistry under the "pandenomiumskills" namespace,
 * and hooks the spell scheduler and the command listener onto the NeoForge event bus. The registry
 * suppliers are created by static initialisers, so registration happens once, when the class is
 * first loaded. Callers such as the grant command resolve them later with get().
 */
package dev.priteto.skills.magic;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Magic;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.NeoForge;

/** Registers the six expansion spells. */
public final class MagicExpansion {
    public static final RegistrySupplier<AbyssalChainsMagic> ABYSSAL_CHAINS = register("abyssal_chains", AbyssalChainsMagic::new);
    public static final RegistrySupplier<AstralStarfallMagic> ASTRAL_STARFALL = register("astral_starfall", AstralStarfallMagic::new);
    public static final RegistrySupplier<CrimsonRiftMagic> CRIMSON_RIFT = register("crimson_rift", CrimsonRiftMagic::new);
    public static final RegistrySupplier<CrystalSanctuaryMagic> CRYSTAL_SANCTUARY = register("crystal_sanctuary", CrystalSanctuaryMagic::new);
    public static final RegistrySupplier<RenewalRainMagic> RENEWAL_RAIN = register("renewal_rain", RenewalRainMagic::new);
    public static final RegistrySupplier<StormJudgmentMagic> STORM_JUDGMENT = register("storm_judgment", StormJudgmentMagic::new);

    /**
     * Builds the id from the fixed namespace plus the path, so "abyssal_chains" becomes
     * pandenomiumskills:abyssal_chains. The constructor supplier is handed to the registry, which
     * decides when to build the entry.
     */
    private static <T extends Magic> RegistrySupplier<T> register(String path, Supplier<T> constructor) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", path), constructor);
    }

    private MagicExpansion() {
    }

    /**
     * Without this call, queued pulses never fire, rings never expire, stale cooldowns are never
     * pruned and /pandemagic is never registered.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(MagicRituals::onServerTick);
        NeoForge.EVENT_BUS.addListener(MagicExpansionCommands::register);
    }
}
