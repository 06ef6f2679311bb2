/*
 * Defines a summoning-type magic whose only active behaviour is on press. For a server-side
 * player, pressing it calls SummonService.showTargets, which prints the clickable target list that
 * starts the request and accept flow. Any other owner, or a client-side call, does nothing.
 */
package dev.priteto.summoning.magic;

import dev.priteto.summoning.server.SummonService;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class PlayerSummoningMagic extends Magic {
    public PlayerSummoningMagic() { super(Magic.MagicType.SUMMONING); }
    public ResourceLocation getSkillIcon() { return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/magic/player_summoning.png"); }
    public ResourceLocation getCastingResourceLocation() { return ResourceLocation.fromNamespaceAndPath("tensura", "summon_daemon_casting"); }
    public int getDefaultCastTime() { return 10; }
    public int getMasteryCastTime() { return 5; }
    public int getMaxMastery() { return 500; }
    /**
     * Flat cost of 1000 that ignores the owner, the instance and the mode.
     */
    public double getMagiculeCost(LivingEntity owner, ManasSkillInstance instance, int mode) { return 1000.0D; }
    public void onPressed(ManasSkillInstance instance, LivingEntity owner, int slot, int mode) {
        if (owner instanceof ServerPlayer player) SummonService.showTargets(player);
    }
}
