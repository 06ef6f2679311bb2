/*
 * Server-side logic for the conjured rifle and blade, each tied to a matching ultimate skill.
 * summon either removes an existing copy or creates one stamped with the caster's UUID and an
 * expiry tick, and valid rechecks that stamp on every use. attack spends magicules and stores a
 * per-mode recharge tick in the player's persistent data. It then damages hostiles along a ray for
 * the rifle or in a forward cone for the blade.
 */
package dev.priteto.skills.weapon;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.expansion.ExpansionVfx;
import dev.priteto.skills.magic.SpellDamage;
import dev.priteto.skills.registry.UltimateSkills;
import dev.priteto.skills.util.CombatTargets;

import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ConjuredArms {
    private ConjuredArms() {}

    /**
     * Requires a living, non-spectator player who holds the Artemis ultimate for the rifle or the
     * Kusanagi ultimate for the blade; losing the skill also invalidates conjured copies through
     * valid.
     */
    public static boolean owns(ServerPlayer player, boolean rifle) {
        return player.isAlive() && !player.isSpectator() && SkillUtils.hasSkillFully(player,
                rifle ? UltimateSkills.ARTEMIS.get() : UltimateSkills.KUSANAGI.get());
    }

    public static Item item(boolean rifle) {
        return rifle ? ReidRegistry.ASTRAL_RIFLE.get() : ReidRegistry.ECLIPSE_BLADE.get();
    }

    /**
     * Always reads the overworld's game time, so expiry and recharge ticks stay comparable when
     * the player changes dimension.
     */
    public static long now(ServerPlayer player) { return player.server.overworld().getGameTime(); }

    public static boolean valid(ServerPlayer player, ItemStack stack, boolean rifle) {
        // A stack without custom data reads as an empty tag, and a missing "expires" then reads as
        // 0, which is never in the future, so such a stack is invalid.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return owns(player, rifle) && tag.hasUUID("conjurer")
                && tag.getUUID("conjurer").equals(player.getUUID())
                && tag.getLong("expires") > now(player);
    }

    public static boolean summon(ServerPlayer player, boolean rifle) {
        if (!owns(player, rifle)) return false;
        // A second summon dismisses the weapon already held.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack candidate = player.getInventory().getItem(i);
            if (candidate.is(item(rifle))) {
                candidate.setCount(0);
                player.displayClientMessage(Component.literal("Conjured weapon dismissed."), true);
                return true;
            }
        }
        // getFreeSlot gives a negative index when the main inventory is full, and then nothing is
        // created.
        int slot = player.getInventory().getFreeSlot();
        if (slot < 0) {
            player.displayClientMessage(Component.literal("Make one inventory slot available to conjure your weapon."), true);
            return false;
        }
        ItemStack stack = new ItemStack(item(rifle));
        CompoundTag tag = new CompoundTag();
        tag.putUUID("conjurer", player.getUUID());
        // 12000 ticks at 20 ticks per second is the ten minutes stated in the message below.
        tag.putLong("expires", now(player) + 12000L);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        player.getInventory().setItem(slot, stack);
        // Slots 0 to 8 are the hotbar, so only there can the new weapon be selected straight into
        // the hand.
        if (slot < 9) player.getInventory().selected = slot;
        player.displayClientMessage(Component.literal("Hold use to charge; release to attack. Conjuration lasts 10 minutes."), true);
        ExpansionVfx.begin(player.serverLevel(), player.position().add(0, 1, 0), rifle ? "ultimate_artemis" : "ultimate_kusanagi", player.getLookAngle());
        return true;
    }

    public static boolean attack(ServerPlayer player, boolean rifle, boolean empowered) {
        if (!owns(player, rifle)) return false;
        // Separate keys per weapon and per mode, such as "pande_arm_rifle_ultimate", let the
        // strike and the empowered attack recharge independently.
        String key = "pande_arm_" + (rifle ? "rifle" : "blade") + (empowered ? "_ultimate" : "_strike");
        if (player.getPersistentData().getLong(key) > now(player)) {
            player.displayClientMessage(Component.literal("That weapon attack is recharging."), true);
            return false;
        }
        double cost = empowered ? 25_000 : 5_000;
        IExistence ep = TensuraStorages.getExistenceFrom(player);
        if (ep == null || !Double.isFinite(ep.getMagicule()) || ep.getMagicule() < cost) {
            player.displayClientMessage(Component.literal("Requires " + (int) cost + " magicules."), true);
            return false;
        }
        // The cost and the recharge are applied before any target is searched, so an attack that
        // hits nothing still consumes both.
        ep.setMagicule(ep.getMagicule() - cost);
        ep.markDirty();
        player.getPersistentData().putLong(key, now(player) + SkillBalance.ticks(rifle ? "ultimate_artemis" : "ultimate_kusanagi", empowered ? 2 : 1, empowered ? 200L : 30L));
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double range = rifle ? (empowered ? 96 : 64) : (empowered ? 24 : 12);
        Vec3 end = player.serverLevel().clip(new ClipContext(start, start.add(look.scale(range)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
        int hits = 0;
        // For the rifle the box hugs the ray with one block of padding; for the blade it is padded
        // by the full range in every direction, and the cone test narrows it afterwards.
        List<LivingEntity> candidates = player.serverLevel().getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(rifle ? 1.0 : range), entity -> CombatTargets.hostile(player, entity));
        // Nearest first, so once the hit cap is reached the closest targets are the ones that were
        // struck.
        candidates.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)));
        // In the blade test, 0.45 is a cosine limit of roughly 63 degrees either side of the look
        // direction, and a range of 12 admits targets within 144 squared blocks.
        for (LivingEntity target : candidates) {
            // Rifle hits along the ray; blade hits within a forward cone.
            boolean hit = rifle ? target.getBoundingBox().inflate(0.35).clip(start, end).isPresent()
                    : target.distanceToSqr(player) <= range * range && target.position().subtract(player.position()).normalize().dot(look) > 0.45;
            if (hit && player.hasLineOfSight(target)) {
                SpellDamage.hurt(target, player, rifle ? "ultimate_artemis" : "ultimate_kusanagi",
                        empowered ? 2 : 1, empowered ? 1000.0F : 200.0F);
                ExpansionVfx.impact(player.serverLevel(), target.position().add(0, 1, 0), rifle ? "ultimate_artemis" : "ultimate_kusanagi");
                // The basic rifle shot stops after one target; the empowered shot and both blade
                // attacks strike up to twelve.
                if (++hits >= (rifle && !empowered ? 1 : 12)) break;
            }
        }
        ExpansionVfx.begin(player.serverLevel(), start, rifle ? "ultimate_artemis" : "ultimate_kusanagi", look);
        return true;
    }
}
