/*
 * Hooks server damage and death events to apply the legend skills' combat rules. `incoming`
 * handles knight immunity, evasion and resistance, redirects melee on a king or fellow knight to a
 * nearby guardian knight, and applies arthur's awakening and aegis multipliers. `after` heals
 * lifesteal knights and adds astran's bonus spiritual hit. `death` keeps protected knights alive.
 * Two thread-local flags stop the redirected hit and the bonus hit from triggering themselves
 * again.
 */
package dev.priteto.skills.legend;

import dev.priteto.skills.classes.ClassSkills;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class LegendCombat {
    /**
     * REDIRECT is true while a guardian takes a redirected hit, so that hit's own incoming event
     * cannot be redirected again; EXTRA does the same for astran's bonus hit.
     */
    private static final ThreadLocal<Boolean> REDIRECT = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> EXTRA = ThreadLocal.withInitial(() -> false);
    public static void init() {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, LegendCombat::incoming);
        NeoForge.EVENT_BUS.addListener(LegendCombat::after);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, LegendCombat::death);
        // An ender dragon, or any entity type tagged c:dragons, also drops one dragon heart and 16
        // dragon flesh where it died.
        NeoForge.EVENT_BUS.addListener((LivingDropsEvent e) -> { if (e.getEntity().getType() == EntityType.ENDER_DRAGON || e.getEntity().getType().is(TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse("c:dragons")))) { LivingEntity m=e.getEntity(); e.getDrops().add(new ItemEntity(m.level(),m.getX(),m.getY(),m.getZ(),new ItemStack(LegendEntities.DRAGON_HEART.get()))); e.getDrops().add(new ItemEntity(m.level(),m.getX(),m.getY(),m.getZ(),new ItemStack(LegendEntities.DRAGON_FLESH.get(),16))); } });
    }
    /**
     * Counts as magical: legend bolts, hurting projectiles, and any projectile registered under
     * the tensura namespace that is not an arrow.
     */
    public static boolean magicalProjectile(Projectile p) { return p instanceof LegendBolt || p instanceof AbstractHurtingProjectile || (BuiltInRegistries.ENTITY_TYPE.getKey(p.getType()).getNamespace().equals("tensura") && !(p instanceof AbstractArrow)); }
    private static void incoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || event.getAmount() <= 0) return;
        LivingEntity target = event.getEntity(); DamageSource source = event.getSource();
        // "melee" covers any damage whose source entity is living and that does not bypass
        // invulnerability, so arrows from living shooters count as well.
        boolean melee = source.getEntity() instanceof LivingEntity && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        if (target instanceof Knight knight) {
            // Form 2 ignores all damage, evasion works only against melee, and role 2 in form 0
            // takes 65%.
            if (knight.form() == 2) { event.setCanceled(true); return; }
            if (melee && knight.evade()) { event.setCanceled(true); return; }
            if (knight.role() == 2 && knight.form() == 0) event.setAmount(event.getAmount() * .65f);
        }
        if (melee && !REDIRECT.get()) {
            // A guardian is an alive role-0 knight within 16 blocks (256 squared) that either
            // serves the targeted player as king or shares a call with the targeted knight, never
            // that knight itself. The first one found takes 65% and the original hit is cancelled:
            // a 20-point blow on the king hurts the guardian for 13 and the king not at all.
            var candidates = level.getEntitiesOfClass(Knight.class, target.getBoundingBox().inflate(16), k -> k.role() == 0 && k.isAlive() && k.distanceToSqr(target) <= 256
                    && ((target instanceof ServerPlayer player && player.getUUID().equals(k.kingId())) || (target instanceof Knight other && k.sameCall(other) && k != other)));
            Knight guardian = candidates.stream().findFirst().orElse(null);
            if (guardian != null) {
                REDIRECT.set(true);
                try { guardian.hurt(source, event.getAmount() * .65f); event.setCanceled(true); }
                finally { REDIRECT.set(false); }
                return;
            }
        }
        // These multipliers compound: awakened target 0.75, then at most one aegis ally within 8
        // blocks 0.65, then awakened attacker 1.3. A 100-point hit through all three becomes 100 ×
        // 0.75 × 0.65 × 1.3 ≈ 63.4. Expiry times are compared against overworld game time.
        if (target instanceof ServerPlayer player && LegendService.instance(player, "arthur") != null && LegendService.data(player).getLong("awakening_until") > level.getServer().overworld().getGameTime()) event.setAmount(event.getAmount() * .75f);
        for (ServerPlayer ally : level.players()) if (ally.distanceToSqr(target) <= 64 && ClassSkills.ally(ally, target) && LegendService.instance(ally, "arthur") != null && LegendService.data(ally).getLong("aegis_until") > level.getServer().overworld().getGameTime()) { event.setAmount(event.getAmount() * .65f); break; }
        if (source.getEntity() instanceof ServerPlayer player && LegendService.instance(player, "arthur") != null && LegendService.data(player).getLong("awakening_until") > level.getServer().overworld().getGameTime()) event.setAmount(event.getAmount() * 1.3f);
    }
    private static void after(LivingDamageEvent.Post event) {
        // Nothing happens during astran's own bonus hit or when no damage got through.
        if (EXTRA.get() || !(event.getEntity().level() instanceof ServerLevel) || event.getNewDamage() <= 0) return;
        DamageSource source = event.getSource();
        // Role 2 knights in form 1 heal a quarter of the damage dealt, so 40 damage heals 8.
        if (source.getEntity() instanceof Knight knight && knight.role() == 2 && knight.form() == 1) knight.heal(event.getNewDamage() * .25f);
        // Only direct, non-projectile hits by a player with astran slotted qualify, and not damage
        // that carries a Tensura ability instance. The bonus hit clears invulnerability so it
        // lands, then restores the larger window, and EXTRA keeps that bonus from triggering
        // another.
        if (source.getEntity() instanceof ServerPlayer player && source.getDirectEntity() == player && !source.is(DamageTypeTags.IS_PROJECTILE) && LegendService.slotted(player, "astran") && !(source instanceof TensuraDamageSource tensura && tensura.tensura$getAbilityInstance() != null)) {
            EXTRA.set(true); int inv=event.getEntity().invulnerableTime; try { event.getEntity().invulnerableTime=0; LegendService.hurt(event.getEntity(), player, "astran", 0, TensuraDamageTypes.MAGIC_GENERIC, LegendConfig.current.astranSpiritualDamage, true, 0); } finally { event.getEntity().invulnerableTime=Math.max(inv,event.getEntity().invulnerableTime); EXTRA.set(false); }
        }
    }
    /**
     * Knights in form 2, or with protectedHope set, cannot die: the death is cancelled and health
     * is set to 1.
     */
    private static void death(LivingDeathEvent event) { if (event.getEntity() instanceof Knight knight && (knight.form() == 2 || knight.protectedHope())) { event.setCanceled(true); knight.setHealth(1); } }
}
