/*
 * Implements a rare relic with 384 durability that, depending on the healing flag, either heals
 * its user or fires a damaging ray, paid for in magicules from the player's Tensura existence
 * storage. use checks the cooldown and preconditions, takes payment, applies the effect on the
 * server level, then starts the cooldown and takes one point of durability.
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ArcaneRelicItem extends Item {
    /**
     * Fixed at construction; it picks the cost (1000 or 500 magicules), the effect and the
     * cooldown (400 or 30 ticks).
     */
    final boolean healing;

    public ArcaneRelicItem(boolean healing) {
        super(new Properties().durability(384).rarity(Rarity.RARE));
        this.healing = healing;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        // Healing is refused at full health before any magicules are taken, so a pointless cast
        // costs nothing.
        if (player.getCooldowns().isOnCooldown(this) || (healing && player.getHealth() >= player.getMaxHealth())) return InteractionResultHolder.fail(stack);
        IExistence storage = TensuraStorages.getExistenceFrom(player);
        int cost = healing ? 1000 : 500;
        // A missing storage or a non-finite magicule value counts as insufficient.
        if (storage == null || !Double.isFinite(storage.getMagicule()) || storage.getMagicule() < cost) {
            player.displayClientMessage(Component.literal("Requires " + cost + " magicules."), true);
            return InteractionResultHolder.fail(stack);
        }
        storage.setMagicule(storage.getMagicule() - cost); storage.markDirty();
        ServerLevel server = (ServerLevel) level;
        if (healing) {
            // Six health points, which is three hearts.
            player.heal(6F);
            server.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.4D, player.getZ(), 8, .4D, .3D, .4D, 0);
        } else {
            Vec3 start = player.getEyePosition(), end = start.add(player.getLookAngle().scale(24D));
            // The block clip reaches 24 blocks and ignores fluids; its hit location caps both the
            // entity search and the particle line.
            end = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
            // Nearest living entity whose box the ray passes through, before the first block hit
            LivingEntity hit = null; double best = start.distanceToSqr(end);
            // The player, dead entities and allies are skipped. Because best starts at the block
            // distance, entities behind walls are never chosen.
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1D), entity -> entity != player && entity.isAlive() && !player.isAlliedTo(entity))) {
                Optional<Vec3> point = candidate.getBoundingBox().inflate(.2D).clip(start, end);
                if (point.isPresent() && start.distanceToSqr(point.get()) < best) { hit = candidate; best = start.distanceToSqr(point.get()); }
            }
            // best is squared, so sqrt shortens the drawn ray to the hit; for example, best 36
            // ends it 6 blocks out. The result of SpellDamage.hurt is not used.
            if (hit != null) { end = start.add(player.getLookAngle().scale(Math.sqrt(best))); SpellDamage.hurt(hit, player, "runic_staff", 8F); }
            // 33 points from start to end inclusive, one every 0.75 blocks on an unobstructed
            // 24-block ray.
            Vec3 delta = end.subtract(start); for (int i = 0; i <= 32; i++) { Vec3 point = start.add(delta.scale(i / 32D)); server.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0, 0, 0, 0); }
        }
        // 400 ticks is 20 seconds for healing; 30 ticks is 1.5 seconds for the bolt.
        player.getCooldowns().addCooldown(this, healing ? 400 : 30);
        stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        return InteractionResultHolder.success(stack);
    }
}
