/*
 * Implements the rare exploration relic pair with 384 durability, in the same flow as the other
 * relic pairs: on the server only, refuse while cooling down, pay magicules from the player's
 * Tensura existence storage, apply the effect, then start the cooldown and take one durability.
 * The lantern (mobility false) gives Night Vision and makes nearby creatures glow; the feather
 * (mobility true) launches the player along the view and adds Slow Falling. The tooltip lines
 * restate the constants in use, so the two must be changed together.
 */
package dev.priteto.skills.content;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ExplorationRelicItem extends Item {
    /**
     * Fixed at construction; it selects the cost (600 or 800 magicules), the effect, the cooldown
     * (60 or 200 ticks) and the tooltip text.
     */
    private final boolean mobility;

    public ExplorationRelicItem(boolean mobility) {
        super(new Properties().durability(384).rarity(Rarity.RARE));
        this.mobility = mobility;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);
        lines.add(Component.literal(mobility ? "600 MP | 3-second cooldown" : "800 MP | 10-second cooldown"));
        lines.add(Component.literal(mobility ? "Gust along your view + 5s Slow Falling" : "30s Night Vision; creatures within 16 blocks glow for 10s"));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; all spending and effects happen on the server.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);

        int cost = mobility ? 600 : 800;
        IExistence storage = TensuraStorages.getExistenceFrom(player);
        // A missing storage or a non-finite magicule value counts as too little, so nothing is
        // spent and no cooldown starts.
        if (storage == null || !Double.isFinite(storage.getMagicule()) || storage.getMagicule() < cost) {
            player.displayClientMessage(Component.literal("Requires " + cost + " magicules."), true);
            return InteractionResultHolder.fail(stack);
        }
        storage.setMagicule(storage.getMagicule() - cost);
        storage.markDirty();

        ServerLevel server = (ServerLevel) level;
        if (mobility) {
            // 1.6 blocks per tick along the view plus a 0.5 lift, so even a level look leaves the
            // ground; hurtMarked sends the new motion to the client.
            Vec3 push = player.getLookAngle().scale(1.6D).add(0, .5D, 0);
            player.setDeltaMovement(push);
            player.hurtMarked = true;
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0));
            server.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + .2D, player.getZ(), 16, .4D, .1D, .4D, .05D);
        } else {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 600, 0));
            // Every living creature within 16 blocks except the user and its allies glows for 200
            // ticks, revealing it through walls.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(16D),
                    entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0));
            }
            // 24 rising END_ROD points on a 1.2-block ring at head height.
            for (int i = 0; i < 24; i++) {
                double a = Math.PI * i / 12D;
                server.sendParticles(ParticleTypes.END_ROD, player.getX() + Math.cos(a) * 1.2D, player.getY() + 1.6D, player.getZ() + Math.sin(a) * 1.2D, 1, 0, .05D, 0, .01D);
            }
        }
        // 60 ticks is 3 seconds and 200 ticks is 10 seconds. Durability is taken from the slot of
        // the hand that was used.
        player.getCooldowns().addCooldown(this, mobility ? 60 : 200);
        stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        return InteractionResultHolder.success(stack);
    }
}
