/*
 * Item behaviour for the conjured rifle and blade: holding use charges, and releasing passes the
 * elapsed time to ConjuredArms.attack. Validation runs on use, on every charge tick, on release
 * and on every inventory tick, so an expired or foreign stack cannot fire and is deleted.
 */
package dev.priteto.skills.weapon;

import dev.priteto.skills.expansion.ExpansionVfx;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class ConjuredWeapon extends Item {
    /**
     * Selects rifle or blade behaviour for the animation, the effect ids and every ConjuredArms
     * call.
     */
    private final boolean rifle;

    public ConjuredWeapon(boolean rifle) {
        super(new Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        this.rifle = rifle;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Charge 0.5s: 5,000 MP / 200 damage"));
        tooltip.add(Component.literal("Charge 2s: 25,000 MP / 1,000 damage"));
        tooltip.add(Component.literal("Separate recovery: 1.5s strike / 10s empowered"));
        tooltip.add(Component.literal("Caster-bound conjuration / 10 minute lifetime"));
    }

    /**
     * The very long use duration keeps the charge open until release; elapsed ticks are this value
     * minus the remaining count.
     */
    @Override public int getUseDuration(ItemStack stack, LivingEntity user) { return 72_000; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return rifle ? UseAnim.BOW : UseAnim.BLOCK; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client the player is not a ServerPlayer, so use always starts there and the
        // server's check decides.
        if (player instanceof ServerPlayer serverPlayer && !ConjuredArms.valid(serverPlayer, stack, rifle))
            return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (!(user instanceof ServerPlayer player)) return;
        if (!ConjuredArms.valid(player, stack, rifle)) {
            player.stopUsingItem();
            return;
        }
        int elapsed = getUseDuration(stack, user) - remaining;
        // Charge effects run only for the first 40 ticks, the empowered threshold.
        if (elapsed <= 40) ExpansionVfx.charge(player, rifle ? "ultimate_artemis" : "ultimate_kusanagi", elapsed, 40);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int remaining) {
        int elapsed = getUseDuration(stack, user) - remaining;
        // Under 10 ticks does nothing, 10 to 39 ticks is a strike and 40 or more is empowered;
        // releasing after 25 ticks gives the 200-damage strike.
        if (user instanceof ServerPlayer player && elapsed >= 10 && ConjuredArms.valid(player, stack, rifle))
            ConjuredArms.attack(player, rifle, elapsed >= 40);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // A zero count removes the stack once it expires, changes holder or its owner loses the
        // skill.
        if (entity instanceof ServerPlayer player && !ConjuredArms.valid(player, stack, rifle)) stack.setCount(0);
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // Returning true cancels the ordinary left-click attack, so these weapons deal damage only
        // through charged releases.
        return true;
    }
}
