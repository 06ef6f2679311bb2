/*
 * Builds an operator-only Brigadier command tree: the root pandeexpansion, then grant, then a
 * player argument. Under the player argument sit one literal for each key in
 * ExpansionRegistry.NEW_SKILLS plus an "all" literal. Every branch ends in give, which looks up
 * the registry supplier, tries SkillHelper.learnSkill and reports back to the command source. The
 * literals are generated from the map's keys when register runs, so the map must be filled before
 * the command event fires, and ExpansionRegistry.init fills it before adding this listener.
 */
package dev.priteto.skills.expansion;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.SkillHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator-level command {@code /pandeexpansion grant <player> <id|all>} that
 * teaches the expansion skills to a player.
 */
public final class ExpansionCommands {

    private ExpansionCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Permission level 2 gates the root, so every subcommand, including "all", is refused to
        // lower sources.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("pandeexpansion")
                .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS));

        LiteralArgumentBuilder<CommandSourceStack> grant = Commands.literal("grant");

        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> player = Commands.argument("target", EntityArgument.player());
        // Each iteration captures its own id, so each generated literal grants exactly the skill
        // it is named after.
        for (String id : ExpansionRegistry.NEW_SKILLS.keySet()) {
            player.then(Commands.literal(id).executes(ctx -> give(ctx.getSource(),
                    EntityArgument.getPlayer(ctx, "target"), id)));
        }
        // Returns how many skills were newly learned; with the 32 registered entries and 5 already
        // known it returns 27, and each of those 5 still sends its own failure message.
        player.then(Commands.literal("all").executes(ctx -> {
            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
            int granted = 0;
            for (String id : ExpansionRegistry.NEW_SKILLS.keySet())
                granted += give(ctx.getSource(), target, id);
            return granted;
        }));

        dispatcher.register(root.then(grant.then(player)));
    }

    /**
     * Returns 1 or 0 so that "all" can sum the results; an id missing from the map yields 0
     * without sending any message.
     */
    private static int give(CommandSourceStack src, ServerPlayer player, String id) {
        RegistrySupplier<? extends ManasSkill> supplier = ExpansionRegistry.NEW_SKILLS.get(id);
        if (supplier == null) return 0;
        ManasSkill skill = supplier.get();
        if (SkillHelper.learnSkill(player, skill)) {
            src.sendSuccess(() -> Component.literal("Learned Priteto: " + id), true);
            return 1;
        }
        src.sendFailure(Component.literal("Cannot learn " + id + " (already known or unavailable)."));
        return 0;
    }
}
