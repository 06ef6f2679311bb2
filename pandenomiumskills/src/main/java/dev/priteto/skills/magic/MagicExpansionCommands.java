/*
 * Adds the operator command /pandemagic grant <player> <spell>, with one literal branch for each
 * expansion spell. Each branch resolves the target player and the registered magic, then hands
 * both to a shared teaching routine that reports the outcome back to whoever ran the command.
 */
package dev.priteto.skills.magic;

import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Magic;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /pandemagic — teach the expansion spells. */
public final class MagicExpansionCommands {
    private MagicExpansionCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        // Permission level 2 on the root covers every sub-branch, so non-operators can neither use
        // nor complete the grant path.
        var root = Commands.literal("pandemagic").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));
        var grant = Commands.literal("grant");
        // The spell literals sit under the player argument, so the player name comes before the
        // spell name. Calling get() on the registry supplier relies on registration having
        // finished before the command runs.
        grant.then(Commands.argument("target", EntityArgument.player())
                .then(Commands.literal("abyssal_chains").executes(c -> teach(c.getSource(), EntityArgument.getPlayer(c, "target"), MagicExpansion.ABYSSAL_CHAINS.get())))
                .then(Commands.literal("astral_starfall").executes(c -> teach(c.getSource(), EntityArgument.getPlayer(c, "target"), MagicExpansion.ASTRAL_STARFALL.get())))
                .then(Commands.literal("crimson_rift").executes(c -> teach(c.getSource(), EntityArgument.getPlayer(c, "target"), MagicExpansion.CRIMSON_RIFT.get())))
                .then(Commands.literal("crystal_sanctuary").executes(c -> teach(c.getSource(), EntityArgument.getPlayer(c, "target"), MagicExpansion.CRYSTAL_SANCTUARY.get())))
                .then(Commands.literal("renewal_rain").executes(c -> teach(c.getSource(), EntityArgument.getPlayer(c, "target"), MagicExpansion.RENEWAL_RAIN.get())))
                .then(Commands.literal("storm_judgment").executes(c -> teach(c.getSource(), EntityArgument.getPlayer(c, "target"), MagicExpansion.STORM_JUDGMENT.get())))
        );
        dispatcher.register(root.then(grant));
    }

    /**
     * Returns 1 when SkillHelper.learnSkill reports success and 0 otherwise, and that value
     * becomes the command's result count.
     */
    private static int teach(CommandSourceStack source, ServerPlayer target, Magic magic) {
        if (SkillHelper.learnSkill(target, magic)) {
            // The message names the magic by its Java class simple name, such as
            // AbyssalChainsMagic. The true flag also broadcasts the line to other operators.
            source.sendSuccess(() -> Component.literal("Taught " + magic.getClass().getSimpleName()
                    + " to " + target.getGameProfile().getName()), true);
            return 1;
        }
        // One message covers every refusal, because learnSkill only yields a boolean and gives no
        // reason.
        source.sendFailure(Component.literal("Magic could not be learned (already known or requirement unmet)."));
        return 0;
    }
}
