/*
 * Implements a rare relic with 512 durability whose ward flag picks one of two casts. Both run the
 * same flow in use, on the server only: refuse while cooling down, pay magicules from the player's
 * Tensura existence storage, apply the effect, then start the cooldown and take one durability.
 * The tooltip lines restate the constants in use, so the two must be changed together.
 */
package dev.priteto.skills.content;

import dev.priteto.skills.magic.SpellDamage;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;
import java.util.Optional;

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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AdvancedRelicItem extends Item {
    /**
     * Fixed at construction; it selects the cost, the effect, the cooldown and the tooltip text.
     */
    private final boolean ward;

    public AdvancedRelicItem(boolean ward) {
        super(new Properties().durability(512).rarity(Rarity.RARE));
        this.ward = ward;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);
        lines.add(Component.literal(ward ? "2,000 MP | 30-second cooldown" : "1,200 MP | 4-second cooldown"));
        lines.add(Component.literal(ward ? "10s Resistance II + Fire Resistance" : "20-block frost ray; 6 damage + 4s Slowness III"));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success. All spending and effects happen on the server, and the
        // ServerLevel cast below relies on this early return.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);

        int cost = ward ? 2000 : 1200;
        IExistence storage = TensuraStorages.getExistenceFrom(player);
        // A missing storage, or a NaN or infinite magicule value, counts as too little, so nothing
        // is spent and no cooldown starts.
        if (storage == null || !Double.isFinite(storage.getMagicule()) || storage.getMagicule() < cost) {
            player.displayClientMessage(Component.literal("Requires " + cost + " magicules."), true);
            return InteractionResultHolder.fail(stack);
        }
        storage.setMagicule(storage.getMagicule() - cost);
        storage.markDirty();

        ServerLevel server = (ServerLevel) level;
        if (ward) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1));
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0));
            // i runs from 0 to 31, so the angle steps by pi/16 around a full circle: 32 particles
            // on a 1.7-block ring just above the feet.
            for (int i = 0; i < 32; i++) {
                double a = Math.PI * i / 16D;
                server.sendParticles(ParticleTypes.ENCHANT, player.getX() + Math.cos(a) * 1.7D, player.getY() + .2D, player.getZ() + Math.sin(a) * 1.7D, 1, 0, .15D, 0, .02D);
            }
        } else {
            Vec3 start = player.getEyePosition();
            // The ray ends at the first solid block within 20 blocks and ignores fluids.
            Vec3 end = level.clip(new ClipContext(start, start.add(player.getLookAngle().scale(20D)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
            // Nearest living entity whose box the ray passes through, before the first block hit
            LivingEntity hit = null; double best = start.distanceToSqr(end);
            // The search box is the ray's box grown by one block. Each candidate's box is grown by
            // 0.2 so near misses still count, and best starts at the block-hit distance so an
            // entity behind a wall never wins.
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1D), entity -> {
                return entity != player && entity.isAlive() && !player.isAlliedTo(entity);
            })) {
                Optional<Vec3> point = candidate.getBoundingBox().inflate(.2D).clip(start, end);
                if (point.isPresent() && start.distanceToSqr(point.get()) < best) { hit = candidate; best = start.distanceToSqr(point.get()); }
            }
            if (hit != null) {
                // best is a squared distance, so sqrt gives the real one. For example, a hit 9
                // blocks out has best 81 and the drawn ray ends 9 blocks along the look vector.
                end = start.add(player.getLookAngle().scale(Math.sqrt(best)));
                // Slowness III for 4 seconds is applied only when SpellDamage.hurt reports that
                // the damage landed.
                if (SpellDamage.hurt(hit, player, "frost_scepter", 6F)) hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
            }
            Vec3 delta = end.subtract(start);
            // 41 points cover both ends of the ray; an unobstructed 20-block ray gets one every
            // half block.
            for (int i = 0; i <= 40; i++) {
                Vec3 point = start.add(delta.scale(i / 40D));
                server.sendParticles(ParticleTypes.SNOWFLAKE, point.x, point.y, point.z, 2, .04D, .04D, .04D, 0);
            }
        }
        // 600 ticks is 30 seconds and 80 ticks is 4 seconds. Durability is taken from the slot of
        // the hand that was used.
        player.getCooldowns().addCooldown(this, ward ? 600 : 80);
        stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        return InteractionResultHolder.success(stack);
    }
}
