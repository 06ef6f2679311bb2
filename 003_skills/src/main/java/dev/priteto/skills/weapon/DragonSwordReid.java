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

/** Netherite sword whose main-hand use starts a Reid slash, then goes on cooldown. */
public final class DragonSwordReid extends SwordItem {
    public static final int SLASH_COOLDOWN_TICKS = 20 * 60;

    public DragonSwordReid(Item.Properties properties) { super(Tiers.NETHERITE, properties); }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (!ReidSlash.begin(serverPlayer)) return InteractionResultHolder.fail(stack);
            player.getCooldowns().addCooldown(this, SLASH_COOLDOWN_TICKS);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
