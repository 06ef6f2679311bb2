/*
 * Wires the summoning feature into the mod. It adds one skill registry entry and four handlers,
 * putting network registration on the mod bus and the command, tick and logout handlers on the
 * game bus.
 */
package dev.priteto.summoning;

import dev.architectury.registry.registries.RegistrySupplier;
import dev.priteto.summoning.magic.PlayerSummoningMagic;
import dev.priteto.summoning.net.SummoningNetwork;
import dev.priteto.summoning.server.SummonCommands;
import dev.priteto.summoning.server.SummonService;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Registers the player summoning skill and the summoning network, command,
 * tick and logout listeners.
 */
public final class PritetoSummoning {
    public static final String MODID = "pandenomiumskills";

    /**
     * Registered under the id pandenomiumskills:player_summoning. The supplier only resolves once
     * registration has run.
     */
    public static final RegistrySupplier<PlayerSummoningMagic> PLAYER_SUMMONING =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.fromNamespaceAndPath(MODID, "player_summoning"),
                    PlayerSummoningMagic::new);

    private PritetoSummoning() {
    }

    /**
     * Must receive the mod's own bus. Each call adds every listener again, so it should run once.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(SummoningNetwork::register);
        NeoForge.EVENT_BUS.addListener(SummonCommands::register);
        NeoForge.EVENT_BUS.addListener(SummonService::onTick);
        NeoForge.EVENT_BUS.addListener(SummonService::onLogout);
    }

}
