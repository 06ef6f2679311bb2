/*
 * Entry point the mod loader constructs with the mod event bus, and the only place the skill
 * subsystems are switched on. Each subsystem is initialised once here, in a fixed order; some are
 * handed the mod bus, while others take no bus and hook the game bus themselves, as SkillBalance
 * does.
 */
package dev.priteto.skills;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.celestial.CelestialEvents;
import dev.priteto.skills.classes.ClassService;
import dev.priteto.skills.content.PandeContent;
import dev.priteto.skills.discovery.DiscoveryContent;
import dev.priteto.skills.expansion.ExpansionRegistry;
import dev.priteto.skills.expansion7.Expansion7Registry;
import dev.priteto.skills.grand.GrandRegistry;
import dev.priteto.skills.legend.LegendService;
import dev.priteto.skills.magic.MagicExpansion;
import dev.priteto.skills.registry.UltimateSkills;
import dev.priteto.skills.ritual.ChorusService;
import dev.priteto.skills.ritual.RitualRegistry;
import dev.priteto.skills.util.AutoEvolution;
import dev.priteto.skills.vfx.SignatureArts;
import dev.priteto.skills.weapon.ReidRegistry;
import dev.priteto.summoning.PritetoSummoning;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod("pandenomiumskills")
public final class PritetoSkills {
    /**
     * Must stay equal to the string in the annotation above, since both name the same mod.
     */
    public static final String MODID = "pandenomiumskills";

    public PritetoSkills(IEventBus modBus) {
        LegendService.init(modBus);
        ClassService.init(modBus);
        CelestialEvents.init(modBus);
        SkillBalance.init();
        UltimateSkills.init();
        PritetoSummoning.init(modBus);
        MagicExpansion.init();
        RitualRegistry.init();
        ChorusService.init(modBus);
        ExpansionRegistry.init();
        Expansion7Registry.init();
        GrandRegistry.init();
        ReidRegistry.init(modBus);
        DiscoveryContent.init(modBus);
        PandeContent.init(modBus);
        SignatureArts.register(modBus);
        // Goes on the game bus rather than the mod bus, so AutoEvolution runs on every player
        // tick.
        NeoForge.EVENT_BUS.addListener(AutoEvolution::onPlayerTick);
    }
}
