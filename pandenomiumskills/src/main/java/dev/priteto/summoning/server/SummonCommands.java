/*
 * Registers the /pandesummon command tree that the chat links built by SummonService run. The
 * list, request, accept and decline subcommands pass the executing player to SummonService, and
 * its int results become the command results. The grant subcommand is restricted to operators and
 * teaches the magic to a chosen player.
 */
package dev.priteto.summoning.server;

import dev.priteto.summoning.PritetoSummoning;

import io.github.manasmods.tensura.ability.SkillHelper;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SummonCommands {
    private SummonCommands() {}
    public static void register(RegisterCommandsEvent event) {
        // getPlayerOrException makes list, request, accept and decline fail for non-player sources
        // such as the console. Grant reads only its argument, so it also works from the console.
        event.getDispatcher().register(Commands.literal("pandesummon")
            .then(Commands.literal("list").executes(ctx -> { SummonService.showTargets(ctx.getSource().getPlayerOrException()); return 1; }))
            .then(Commands.literal("request").then(Commands.argument("target", EntityArgument.player()).executes(ctx -> SummonService.request(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "target")))))
            .then(Commands.literal("accept").executes(ctx -> SummonService.accept(ctx.getSource().getPlayerOrException())))
            .then(Commands.literal("decline").executes(ctx -> SummonService.decline(ctx.getSource().getPlayerOrException())))
            // OP-only admin grant: /pandesummon grant <player>
            .then(Commands.literal("grant")
                .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer t = EntityArgument.getPlayer(ctx, "target");
                        // learnSkill reports whether the skill was taught. A false result gets the
                        // failure message below and a command result of 0.
                        if (SkillHelper.learnSkill(t, PritetoSummoning.PLAYER_SUMMONING.get())) {
                            // The true flag also relays the success message to other operators.
                            ctx.getSource().sendSuccess(() -> Component.literal("Taught Player Summoning to " + t.getGameProfile().getName()), true);
                            return 1;
                        }
                        ctx.getSource().sendFailure(Component.literal("Couldn't learn magic (possibly already known / learning requirements)."));
                        return 0;
                    }))));
    }
}
