/*
 * Stores each player's chorus role as an integer in their research data and turns it into ritual
 * settings. The Focus item advances the stored value on the server and reports the new role.
 * role() reduces any stored number to 0..3, and drain, movementSquared and paid read that index to
 * set energy cost, allowed movement and an ally shield.
 */
package dev.priteto.skills.discovery;

import dev.priteto.skills.content.PandeContent;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredItem;

public final class RitualRoles {
    public static final DeferredItem<Item> FOCUS = PandeContent.ITEMS.register("chorus_focus", Focus::new);

    /**
     * Empty, but calling it loads the class, which runs the FOCUS registration above.
     */
    public static void init() {
    }

    /**
     * Indexed by role(); the order must match the detail texts in Focus.use.
     */
    public static final String[] NAMES = {"Chanter", "Supplier", "Warden", "Stabilizer"};

    public static int role(Player player) {
        // floorMod keeps the index in 0..3 for any stored value, e.g. -1 gives 3 and 6 gives 2; a
        // missing key reads as 0, the Chanter.
        return Math.floorMod(Research.data(player).getInt("ritual_role"), 4);
    }

    public static int drain(Player player) {
        return role(player) == 1 ? 7500 : 5000;
    }

    /**
     * Squared limits: 16.0 is 4 blocks for role 3, 6.25 is 2.5 blocks for everyone else.
     */
    public static double movementSquared(Player player) {
        return role(player) == 3 ? 16.0 : 6.25;
    }

    public static void paid(ServerPlayer player) {
        // Only role 2 acts, once every 20 ticks; the 45-tick Resistance outlasts that interval, so
        // repeated calls keep it unbroken.
        if (role(player) != 2 || player.tickCount % 20 != 0) {
            return;
        }
        int granted = 0;
        for (Player target : player.serverLevel().getEntitiesOfClass(Player.class,
                player.getBoundingBox().inflate(6.0),
                candidate -> candidate == player || player.isAlliedTo(candidate)
                        || candidate instanceof ServerPlayer ally && ClaimCompat.teammates(player, ally))) {
            // The post-increment lets at most 16 players be shielded per pass, the caller included
            // when found.
            if (granted++ >= 16) {
                break;
            }
            target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, 0));
        }
    }

    public static final class Focus extends Item {
        Focus() {
            super(new Properties().stacksTo(1));
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            if (!level.isClientSide) {
                // Reads the old role and stores the next, so 3 wraps to 0; later role() calls
                // below already see the new value.
                Research.data(player).putInt("ritual_role", (role(player) + 1) % 4);
                String[] detail = {
                        "Standard contribution.",
                        "Faster energy contribution.",
                        "Shields nearby allies while chanting.",
                        "Can move four blocks from the chanting point."
                };
                player.sendSystemMessage(Component.literal("Chorus role: " + NAMES[role(player)] + " | "
                        + drain(player) + " MP per tick. " + detail[role(player)]));
            }
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        }
    }
}
