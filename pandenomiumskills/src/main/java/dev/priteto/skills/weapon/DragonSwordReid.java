/*
 * A netherite-tier sword whose main-hand right-click starts a Reid slash and then locks the item
 * for a minute.
 */
package dev.priteto.skills.weapon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;

public final class DragonSwordReid extends SwordItem {
    /**
     * 1200 ticks is 60 seconds at 20 ticks per second.
     */
    public static final int SLASH_COOLDOWN_TICKS = 1_200;

    public DragonSwordReid(Item.Properties properties) {
        super(Tiers.NETHERITE, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // Passing on off-hand use lets the other hand act instead.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);
        if (user.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        if (!level.isClientSide && user instanceof ServerPlayer player) {
            // The cooldown is added only after ReidSlash.begin succeeds, so a refused slash costs
            // no cooldown; the client skips this and simply reports success.
            if (!ReidSlash.begin(player)) return InteractionResultHolder.fail(stack);
            user.getCooldowns().addCooldown(this, SLASH_COOLDOWN_TICKS);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
