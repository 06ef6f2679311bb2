/*
 * Implements a player-owned companion mob summoned in sets of four, where a synced role index from
 * 0 to 3 picks each knight's name, unique skill and abilities. summon() gives all four one random
 * call UUID and also writes it to the king's legend data, together with a zeroed "fallen" mask and
 * an end time. Each server tick a knight removes itself unless that stored UUID still matches its
 * own, so a new summon retires the old set. tick() then picks a target, moves, makes a basic
 * attack and fires role abilities through spend(), which checks a per-slot cooldown and deducts
 * magicule. die() sets the role's bit in "fallen", which protectedHope() reads to push role 1 into
 * its timed final form.
 */
package dev.priteto.skills.legend;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.classes.ClassSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Knight extends PathfinderMob {
    public static final String[] NAMES = {"Gawain", "Percival", "Tristan", "Lancelot"};
    /**
     * Role index 0–3, used to index NAMES, so it must stay in that range.
     */
    private static final EntityDataAccessor<Integer> ROLE = SynchedEntityData.defineId(Knight.class, EntityDataSerializers.INT);
    /**
     * Form 0 is normal. Role 2 switches to 1 below half health, and role 1 switches to 2, a timed
     * last stand that ends in discard().
     */
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.defineId(Knight.class, EntityDataSerializers.INT);
    /**
     * Times are overworld game ticks from now(). Charges are role 0 stacks capped at 5. Cooldown
     * slots 0–2 hold ability ready-times, and slot 3 is only used by evade().
     */
    private UUID king; private UUID call; private long expires, combatAt, deathUntil; private int charges, combatTicks; private final long[] cooldowns = new long[4];
    /**
     * State for role 3's four-hit sequence: hits left, the tick when the next hit lands, and the
     * UUID of the target locked at its start.
     */
    private int combo; private long comboAt; private UUID comboTarget;

    /**
     * Persistence stops natural despawning, so the expiry and ownership checks in tick() are what
     * remove the knight.
     */
    public Knight(EntityType<? extends Knight> type, Level level) { super(type, level); setPersistenceRequired(); }
    /**
     * MAX_HEALTH here is only a default, because summon() overwrites it from config.
     */
    public static AttributeSupplier.Builder attributes() { return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1000).add(Attributes.MOVEMENT_SPEED, .32).add(Attributes.ATTACK_DAMAGE, 20).add(Attributes.FOLLOW_RANGE, 40).add(Attributes.ARMOR, 15); }
    /**
     * Only floating is goal-driven; targeting, pathing and attacks are all run by hand in tick().
     */
    protected void registerGoals() { goalSelector.addGoal(0, new FloatGoal(this)); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { super.defineSynchedData(b); b.define(ROLE, 0); b.define(FORM, 0); }
    public int role() { return entityData.get(ROLE); } public int form() { return entityData.get(FORM); } public UUID kingId() { return king; } public UUID callId() { return call; }
    /**
     * Null on the client or while the king is offline, and every caller treats null as having no
     * owner.
     */
    public ServerPlayer king() { return level() instanceof ServerLevel l && king != null ? l.getServer().getPlayerList().getPlayer(king) : null; }
    /**
     * Reads the overworld clock so expiry and cooldowns share one timeline across dimensions, and
     * gives 0 on the client.
     */
    public long now() { return level() instanceof ServerLevel l ? l.getServer().overworld().getGameTime() : 0; }
    /**
     * For example, role 0 gives "gawain_unique", the same id KnightSkill builds for that role.
     */
    public String skill() { return NAMES[role()].toLowerCase(Locale.ROOT) + "_unique"; }
    /**
     * False if either UUID on this knight is null. A knight compared with itself matches.
     */
    public boolean sameCall(Knight other) { return king != null && king.equals(other.king) && call != null && call.equals(other.call); }

    public static void summon(ServerPlayer p) {
        // A fresh session id per summon, so knights from any earlier call fail the call_id check
        // in tick() and discard.
        var now = p.server.overworld().getGameTime(); var d = LegendService.data(p); UUID session = UUID.randomUUID();
        // 2400 ticks is 120 seconds at 20 ticks per second, and the fallen mask restarts empty for
        // the new call.
        d.putUUID("call_id", session); d.putInt("fallen", 0); d.putLong("call_until", now + 2400);
        for (int role = 0; role < 4; role++) {
            // If creation fails, that role is skipped and the call has fewer than four knights.
            Knight k = LegendEntities.KNIGHT.get().create(p.serverLevel()); if (k == null) continue;
            k.king = p.getUUID(); k.call = session; k.expires = now + 2400; k.entityData.set(ROLE, role);
            k.setCustomName(Component.literal(NAMES[role] + " \u2014 " + new KnightSkill(role).name));
            // Angle role·π/2 places the knights 2 blocks out at 90° steps; for example role 1 sits
            // at offset (0, 0, 2). A blocked spot falls back to the player's own position.
            k.setCustomNameVisible(true); double a = role * Math.PI / 2; Vec3 at = p.position().add(Math.cos(a) * 2, 0, Math.sin(a) * 2);
            if (!p.serverLevel().noCollision(k, k.getBoundingBox().move(at))) at = p.position();
            k.moveTo(at.x, at.y, at.z, p.getYRot(), 0);
            // Health is set after the base value so the knight starts full at the configured HP.
            k.getAttribute(Attributes.MAX_HEALTH).setBaseValue(LegendConfig.current.knightHp); k.setHealth(k.getMaxHealth());
            p.serverLevel().addFreshEntity(k);
            IExistence ex = TensuraStorages.getExistenceFrom(k);
            if (ex != null) {
                // Max EP is twice knightMp, and current EP is at least 1E06. Magicule is set to
                // knightMp, which is the pool spend() draws from.
                EnergyHelper.setBaseMaxEP(k, LegendConfig.current.knightMp * 2.0);
                k.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH).setBaseValue(LegendConfig.current.knightHp);
                ex.setSkippingEPDrop(true); ex.setSpiritualHealth(LegendConfig.current.knightHp); ex.setAura(LegendConfig.current.knightMp);
                ex.setPermanentOwner(p.getUUID()); ex.setEP(Math.max(1E06, LegendConfig.current.knightMp * 2.0)); ex.setMagicule(LegendConfig.current.knightMp); ex.markDirty();
            }
            // A role skill missing from the registry is skipped without error.
            var skill = SkillAPI.getSkillRegistry().get(LegendService.id(k.skill())); if (skill != null) LegendService.grant(k, skill.createDefaultInstance());
        }
        LegendVfx.rune("arthur", p.serverLevel(), p.position(), 6, 0xF6CB6E);
    }

    /**
     * Box lookup, then squared distance, so the area is a true sphere. The king counts, and so
     * does this knight, because sameCall(this) holds.
     */
    public List<LivingEntity> companions(double radius) {
        var owner = king(); if (owner == null) return List.of();
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius), e -> e.isAlive() && distanceToSqr(e) <= radius * radius && (e == owner || e instanceof Knight k && sameCall(k)));
    }
    /**
     * Enmity is judged against the king, not the knight, and the list is empty while the king is
     * offline.
     */
    private List<LivingEntity> enemies(double radius) {
        var owner = king(); return owner == null ? List.of() : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius), e -> e.isAlive() && distanceToSqr(e) <= radius * radius && ClassSkills.enemy(owner, e));
    }
    /**
     * Checks the cooldown before reading magicule, so a slot still cooling costs nothing. For
     * example seconds = 12 passes 240 base ticks to SkillBalance.ticks for this skill and slot.
     */
    private boolean spend(int slot, double mp, int seconds) {
        if (cooldowns[slot] > now()) return false; IExistence ex = TensuraStorages.getExistenceFrom(this); if (ex == null || ex.getMagicule() < mp) return false;
        ex.setMagicule(ex.getMagicule() - mp); ex.markDirty(); cooldowns[slot] = now() + SkillBalance.ticks(skill(), slot, seconds * 20L); return true;
    }
    /**
     * Bonuses are added before multipliers. Role 0 adds 10 per charge, so 3 charges turn 100 into
     * 130. Role 3 gives ×1.25 when the dot product is below −0.4, meaning the target faces away
     * from the knight. Role 2 in form 1 gives ×1.5.
     */
    private boolean hit(LivingEntity t, ResourceKey<DamageType> type, float damage) {
        if (role() == 0) damage += charges * 10; if (role() == 3 && t.getLookAngle().dot(position().subtract(t.position()).normalize()) < -.4) damage *= 1.25F;
        if (role() == 2 && form() == 1) damage *= 1.5F; return LegendService.hurt(t, this, skill(), 0, type, damage, false, 0);
    }
    /**
     * Each enemy goes through hit(), so the role bonuses apply per target. The ServerLevel cast
     * depends on callers running only server-side.
     */
    private void area(double radius, ResourceKey<DamageType> type, float damage) { for (LivingEntity t : enemies(radius)) hit(t, type, damage); LegendVfx.rune(skill(), (ServerLevel) level(), position(), radius, role() == 1 ? 0x66FF98 : role() == 3 ? 0x859CFF : 0xFFC866); }
    /**
     * Active effects are copied before removal so the live collection is not changed while it is
     * being looped. all=true strips every non-beneficial effect, and otherwise only the fixed five
     * are removed.
     */
    private void healAll(double radius, float fraction, int amplifier, int ticks, boolean all) { for (LivingEntity a : companions(radius)) { a.heal(a.getMaxHealth() * fraction); ClassSkills.effect(a, MobEffects.REGENERATION, ticks, amplifier); ClassSkills.effect(a, MobEffects.DAMAGE_BOOST, ticks, amplifier); for (var effect : new ArrayList<>(a.getActiveEffects())) if (all ? !effect.getEffect().value().isBeneficial() : Set.of(MobEffects.POISON, MobEffects.WITHER, MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.BLINDNESS).contains(effect.getEffect())) a.removeEffect(effect.getEffect()); } }
    // Percival stays protected until Gawain, Tristan and Lancelot (fallen bits 0, 2 and 3) of the current call have all fallen.
    public boolean protectedHope() { var p = king(); return role() == 1 && p != null && call != null && call.equals(LegendService.data(p).hasUUID("call_id") ? LegendService.data(p).getUUID("call_id") : null) && (LegendService.data(p).getInt("fallen") & 13) != 13; }

    @Override public void tick() {
        // Everything below needs a ServerLevel.
        super.tick(); if (!(level() instanceof ServerLevel l)) return; var p = king();
        // Runs before the no-AI check, so even frozen knights still expire with their king and
        // timer.
        if (p == null || !p.isAlive() || p.level() != level() || now() >= expires || LegendService.instance(p, "arthur") == null) { discard(); return; }
        if (isNoAi()) return; var state = LegendService.data(p); if (!state.hasUUID("call_id") || !state.getUUID("call_id").equals(call)) { discard(); return; }
        if (role() == 1 && !protectedHope() && form() == 0) { entityData.set(FORM, 2); deathUntil = now() + 200; LegendVfx.rune(skill(), l, position(), 6, 0x47FFB2); }
        if (form() == 2) { if (now() >= deathUntil) { discard(); return; } if (tickCount % 5 == 0) { area(5, TensuraDamageTypes.MAGIC_GENERIC, 80); for (var t : enemies(5)) { ClassSkills.effect(t, MobEffects.WEAKNESS, 60, 1); ClassSkills.effect(t, MobEffects.MOVEMENT_SLOWDOWN, 60, 1); } } }
        // One-way, since nothing in tick() sets form 1 back to 0.
        if (role() == 2 && form() == 0 && getHealth() < getMaxHealth() * .5) { entityData.set(FORM, 1); LegendVfx.rune(skill(), l, position(), 3, 0xC945F5); }
        // Every 10 ticks it picks a target. First is whoever last hurt the king, then whoever the
        // king last hurt; each must be alive, hostile and within 40 blocks (1600 = 40²). Otherwise
        // it takes a hostile within 24 blocks that is an Enemy or targets one of the king's
        // allies. Role 3 prefers the lowest health fraction, the others the nearest. If none
        // qualifies, the target is cleared.
        if (tickCount % 10 == 0) { var target = p.getLastHurtByMob(); if (target == null || !target.isAlive() || !ClassSkills.enemy(p, target) || distanceToSqr(target) > 1600) target = p.getLastHurtMob(); if (target == null || !target.isAlive() || !ClassSkills.enemy(p, target) || distanceToSqr(target) > 1600) target = enemies(24).stream().filter(e -> e instanceof Enemy || e instanceof Mob m && m.getTarget() != null && ClassSkills.ally(p, m.getTarget())).min(role() == 3 ? Comparator.comparingDouble(e -> e.getHealth() / e.getMaxHealth()) : Comparator.comparingDouble(this::distanceToSqr)).orElse(null); setTarget(target); }
        // Without line of sight the knight acts as if out of combat.
        LivingEntity t = getTarget(); boolean combat = t != null && t.isAlive() && hasLineOfSight(t);
        // Role 0 gains a charge every 200 combat ticks. Role 1 stays within 5 blocks of the king
        // instead of chasing. The melee swing fires every 20 ticks within 3 blocks: base 20, +50
        // for roles 0 and 2, +30 and a mark for role 3. Because && binds before ||, role 2 deals
        // light damage only in form 0.
        if (combat) { combatAt = now(); combatTicks++; if (role() == 0 && combatTicks % 200 == 0) charges = Math.min(5, charges + 1); getLookControl().setLookAt(t); if (role() == 1 && form() != 2) { if (distanceToSqr(p) > 25) getNavigation().moveTo(p, 1.1); } else getNavigation().moveTo(t, form() == 2 ? 1.6 : role() == 3 ? 1.4 : 1.1); if (tickCount % 20 == 0 && distanceToSqr(t) <= 9 && form() != 2) { float amount = 20; if (role() == 0) amount += 50; if (role() == 2) amount += 50; if (role() == 3) { amount += 30; mark(t); } var type = role() == 0 || role() == 2 && form() == 0 ? TensuraDamageTypes.LIGHT_ELEMENTAL : role() == 2 ? TensuraDamageTypes.BLACK_FLAME : TensuraDamageTypes.MAGIC_GENERIC; hit(t, type, amount); } }
        else { if (now() - combatAt > 240) { charges = 0; combatTicks = 0; } if (distanceToSqr(p) > 16) getNavigation().moveTo(p, 1.1); else getNavigation().stop(); }
        // Role 1 heals every 100 ticks without needing combat. The companion list includes this
        // knight, so it heals itself too.
        if (role() == 1 && form() != 2) { if (tickCount % 100 == 0) healAll(12, .06F, 0, 100, false); if (companions(12).stream().anyMatch(a -> a.getHealth() < a.getMaxHealth() * .7) && spend(0, 30_000, 25)) healAll(12, .2F, 1, 160, true); if (combat && distanceToSqr(t) < 25 && spend(1, 20_000, 18)) { area(5, TensuraDamageTypes.MAGIC_GENERIC, 80); for (LivingEntity a : companions(5)) a.heal(a.getMaxHealth() * .1F); } }
        // Only roles 0, 2 and 3 reach the branches below, and only while in combat.
        if (!combat || form() == 2) return;
        if (role() == 0) {
            // Hits the target for 100, then 50 to each other enemy within 20 blocks of the knight
            // that is also within 4 blocks of the target.
            if (distanceToSqr(t) < 256 && spend(0, 20_000, 12)) { hit(t, TensuraDamageTypes.LIGHT_ELEMENTAL, 100); for (LivingEntity a : enemies(20)) if (a != t && a.distanceToSqr(t) <= 16) hit(a, TensuraDamageTypes.LIGHT_ELEMENTAL, 50); }
            // Knockback uses the horizontal offset from each enemy to the knight.
            if (distanceToSqr(t) < 25 && spend(1, 30_000, 20)) { area(5, TensuraDamageTypes.LIGHT_ELEMENTAL, 120); for (LivingEntity a : enemies(5)) a.knockback(1, getX() - a.getX(), getZ() - a.getZ()); }
            // Needs no range check, so it fires whenever slot 2 is ready during combat. Only
            // projectiles owned by the king's enemies and accepted by magicalProjectile are
            // removed.
            if (spend(2, 30_000, 25)) { for (LivingEntity a : enemies(8)) for (var effect : new ArrayList<>(a.getActiveEffects())) if (effect.getEffect().value().isBeneficial()) a.removeEffect(effect.getEffect()); for (var proj : l.getEntitiesOfClass(Projectile.class, getBoundingBox().inflate(8), proj -> { var owner = proj.getOwner(); return owner instanceof LivingEntity from && (ClassSkills.enemy(p, from) && LegendCombat.magicalProjectile(proj)); })) proj.discard(); }
        } else if (role() == 2) {
            if (form() == 0) { if (spend(0, 20_000, 10)) LegendBolt.fire(this, skill(), 0, 120, 0, 0, getEyePosition(), t.getEyePosition().subtract(getEyePosition()).normalize().scale(1.2)); if (distanceToSqr(t) < 25 && spend(1, 25_000, 20)) { area(5, TensuraDamageTypes.LIGHT_ELEMENTAL, 80); heal(getMaxHealth() * .1F); } }
            else if (distanceToSqr(t) < 36 && spend(0, 25_000, 12)) { hit(t, TensuraDamageTypes.BLACK_FLAME, 160); t.igniteForSeconds(5); }
            // Hurt-immunity is cleared between the two hits so the second one is not absorbed.
            if (distanceToSqr(t) < 25 && spend(2, 40_000, 20)) { for (LivingEntity a : enemies(5)) { hit(a, TensuraDamageTypes.LIGHT_ELEMENTAL, 100); a.invulnerableTime = 0; hit(a, TensuraDamageTypes.BLACK_FLAME, 100); } LegendVfx.rune(skill(), l, position(), 5, 0xA96EFF); }
        } else if (role() == 3) {
            // The destination is 1.5 blocks behind the target along its flattened look direction.
            // It is used only if it lies inside the world border and has room for this knight.
            if (distanceToSqr(t) < 256 && spend(0, 15_000, 10)) { Vec3 dest = t.position().subtract(t.getLookAngle().multiply(1, 0, 1).normalize().scale(1.5)); if (l.getWorldBorder().isWithinBounds(BlockPos.containing(dest)) && l.noCollision(this, getBoundingBox().move(dest.subtract(position())))) { teleportTo(dest.x, dest.y, dest.z); hit(t, TensuraDamageTypes.SEVERANCE, 80); mark(t); } }
            // Starts only while no sequence is running, and the first hit lands on this same tick.
            if (distanceToSqr(t) < 16 && combo == 0 && spend(1, 50_000, 25)) { combo = 4; comboAt = now(); comboTarget = t.getUUID(); }
            // One hit every 4 ticks: three of 75 severance, then a last of 100 magic, ×1.25 on a
            // marked target. That totals 325 unmarked before hit() bonuses. If the target is gone
            // or over 10 blocks away, the hit is skipped but the count still drops.
            if (combo > 0 && now() >= comboAt) { var a = l.getEntity(comboTarget); if (a instanceof LivingEntity le && le.isAlive() && distanceToSqr(le) < 100) { le.invulnerableTime = 0; hit(le, combo == 1 ? TensuraDamageTypes.MAGIC_GENERIC : TensuraDamageTypes.SEVERANCE, (combo == 1 ? 100 : 75) * (marked(le) ? 1.25F : 1)); } combo--; comboAt = now() + 4; }
            // Deals 400, or 600 below 30% health, with ×1.25 on a marked target.
            if (distanceToSqr(t) < 16 && spend(2, 65_000, 40)) hit(t, TensuraDamageTypes.SEVERANCE, (t.getHealth() < t.getMaxHealth() * .3 ? 600 : 400) * (marked(t) ? 1.25F : 1));
        }
    }

    /**
     * Keyed by this knight's UUID, so marks from different knights are independent. Each lasts 160
     * ticks.
     */
    private void mark(LivingEntity e) { e.getPersistentData().putLong("hazy_" + getUUID(), now() + 160); }
    /**
     * An absent key reads as 0, so an unmarked target is never treated as marked.
     */
    private boolean marked(LivingEntity e) { return e.getPersistentData().getLong("hazy_" + getUUID()) > now(); }
    /**
     * Only role 3 can return true. Each success starts a 120-tick cooldown in slot 3.
     */
    public boolean evade() { if (role() == 3 && cooldowns[3] <= now()) { cooldowns[3] = now() + 120; return true; } return false; }
    // Records this knight's role as a bit in the king's "fallen" mask for the current call.
    @Override public void die(DamageSource source) { var p = king(); if (p != null && call != null && LegendService.data(p).hasUUID("call_id") && call.equals(LegendService.data(p).getUUID("call_id"))) LegendService.data(p).putInt("fallen", LegendService.data(p).getInt("fallen") | 1 << role()); super.die(source); }
    /**
     * Knights drop no loot.
     */
    protected void dropAllDeathLoot(ServerLevel l, DamageSource d) {}
    /**
     * The combo fields are not written, so they start at zero after loading.
     */
    @Override public void addAdditionalSaveData(CompoundTag t) { super.addAdditionalSaveData(t); if (king != null) t.putUUID("king", king); if (call != null) t.putUUID("call", call); t.putLong("expires", expires); t.putInt("role", role()); t.putInt("form", form()); t.putInt("charges", charges); t.putInt("combat_ticks", combatTicks); t.putLong("combat_at", combatAt); t.putLong("death_until", deathUntil); t.putLongArray("cooldowns", cooldowns); }
    /**
     * Role is clamped because it indexes NAMES. At most four cooldowns are copied, and a shorter
     * array leaves the other slots at zero. A missing call id loads as null, and tick() then
     * discards the knight.
     */
    @Override public void readAdditionalSaveData(CompoundTag t) { super.readAdditionalSaveData(t); king = t.hasUUID("king") ? t.getUUID("king") : null; call = t.hasUUID("call") ? t.getUUID("call") : null; expires = t.getLong("expires"); entityData.set(ROLE, Math.clamp(t.getInt("role"), 0, 3)); entityData.set(FORM, t.getInt("form")); charges = t.getInt("charges"); combatTicks = t.getInt("combat_ticks"); combatAt = t.getLong("combat_at"); deathUntil = t.getLong("death_until"); long[] cds = t.getLongArray("cooldowns"); System.arraycopy(cds, 0, cooldowns, 0, Math.min(4, cds.length)); }
}
