/*
 * Turns a lens click on a block into a research discovery. Ore, mature Nightbloom and the two
 * machines each map to a discovery key, which is recorded through Research.discover and answered
 * with its hint. Any other block only gets an action-bar note naming it.
 */
package dev.priteto.skills.discovery;

import dev.priteto.skills.content.PandeContent;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public final class InvestigationLens extends Item {
    public InvestigationLens(Properties properties) { super(properties); }

    @Override public InteractionResult useOn(UseOnContext context) {
        if (context.getPlayer() instanceof ServerPlayer player) {
            BlockState state = context.getLevel().getBlockState(context.getClickedPos());
            String key = "";
            // Later checks overwrite key, so the last matching test wins; an empty key means no
            // match.
            if (state.is(PandeContent.ORE.get()) || state.is(PandeContent.DEEP_ORE.get())) key = "ore";
            // Nightbloom counts only at its maximum age.
            if (state.is(PandeContent.NIGHTBLOOM.get())
                && PandeContent.NIGHTBLOOM.get().isMaxAge(state)) key = "crop";
            if (state.is(PandeContent.FORGE.get()) || state.is(PandeContent.INFUSER.get())) key = "machine";
            if (!key.isEmpty()) {
                // For a key already known, discover returns false and gives no reward, yet the
                // hint message below is still sent every time.
                Research.discover(player, key);
                player.sendSystemMessage(Component.literal("Resonance: " + key + ". " + Research.HINTS.get(key)));
            } else player.displayClientMessage(Component.literal("Inspected: ")
                .append(state.getBlock().getName()).append(" \u2014 no new resonance."), true);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
