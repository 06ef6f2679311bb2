/*
 * A flying monster whose maximum health is reported as 100,000,000 through an attribute lookup
 * override, while its builder base stays at 1024. On the server it first counts down an awakening
 * phase. After that it retargets to the nearest eligible creature every 20 ticks, drifts toward
 * it, and deals area damage every 60 ticks, with a larger rupture every 200. Every 20 ticks it
 * refreshes a boss bar shown to players tracking it and broadcasts a ChorusPayload. The countdown
 * is saved to NBT and restored from it.
 */
package dev.priteto.skills.ritual;

import dev.priteto.core.neoforge.ChorusPayload;
import dev.priteto.core.neoforge.ChorusSignals;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/// Boss with a fixed maximum health of 100,000,000; it holds still while awakening, then hunts and strikes nearby creatures.
public final class GreatEntity extends Monster {
    public static final double MAX_HP = 100_000_000.0;
    /**
     * Ticks left before the entity moves or attacks. aiStep lowers it by one per server tick, and
     * it is stored under "Awakening".
     */
    private int awakening = 200;
    private final ServerBossEvent bar = new ServerBossEvent(Component.literal("The Unbound — 100,000,000 HP"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_20);
    /**
     * setHealth clamps to the maximum health, which the override below reports as MAX_HP, so the
     * full value holds. No gravity keeps it floating, and required persistence stops it from
     * despawning.
     */
    public GreatEntity(EntityType<? extends Monster> type, Level level) { super(type, level); setNoGravity(true); setPersistenceRequired(); setHealth((float) MAX_HP); }
    public static AttributeSupplier.Builder attributes() { return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 1024).add(Attributes.MOVEMENT_SPEED, 0.28).add(Attributes.FOLLOW_RANGE, 96).add(Attributes.ATTACK_DAMAGE, 4000).add(Attributes.ARMOR, 30).add(Attributes.KNOCKBACK_RESISTANCE, 1); }
    /**
     * Only MAX_HEALTH reads are replaced. The 1024 base from attributes() is never seen through
     * this method, while every other attribute uses the normal lookup.
     */
    @Override public double getAttributeValue(Holder<Attribute> attribute) { return attribute.equals(Attributes.MAX_HEALTH) ? MAX_HP : super.getAttributeValue(attribute); }
    /**
     * Registers no goals, because aiStep handles all targeting and movement.
     */
    @Override protected void registerGoals() { }
    /**
     * The boss bar's audience follows entity tracking: players are added when they start seeing
     * the entity and removed when they stop.
     */
    @Override public void startSeenByPlayer(ServerPlayer p) { super.startSeenByPlayer(p); bar.addPlayer(p); }
    @Override public void stopSeenByPlayer(ServerPlayer p) { super.stopSeenByPlayer(p); bar.removePlayer(p); }
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Awakening", awakening); }
    /**
     * getInt returns 0 for a missing key, so a tag without "Awakening" loads an entity that is
     * already awake.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); awakening = tag.getInt("Awakening"); }
    @Override public void aiStep() {
        super.aiStep();
        // Client copies and dead entities return here, which also skips the boss bar update at the
        // end.
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        // Zeroing velocity every tick, with gravity off, holds the entity in place while it
        // awakens.
        if (awakening > 0) { awakening--; setDeltaMovement(Vec3.ZERO); }
        else {
            if (tickCount % 20 == 0) {
                // Candidates lie within the bounding box grown by 64 on each side. They must be
                // alive, not this entity and not another GreatEntity. Players count only outside
                // creative and spectator mode.
                List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(64), e -> e != this && !(e instanceof GreatEntity) && e.isAlive() && (!(e instanceof Player p) || (!p.isCreative() && !p.isSpectator())));
                targets.sort(Comparator.comparingDouble(this::distanceToSqr));
                // Nearest by squared distance. An empty list sets the target to null.
                setTarget(targets.isEmpty() ? null : targets.getFirst());
            }
            LivingEntity target = getTarget();
            if (target != null && target.isAlive()) {
                // Aims 3 blocks above the target. It moves 0.18 per tick while more than 9 blocks
                // from that point and stops inside it.
                Vec3 d = target.position().add(0, 3, 0).subtract(position());
                setDeltaMovement(d.normalize().scale(d.length() > 9 ? 0.18 : 0));
                getLookControl().setLookAt(target, 20, 20);
            }
            // Rupture wins on ticks that are multiples of 200; other multiples of 60 get the
            // smaller pulse. For example, tick 60 pulses, tick 200 ruptures and tick 600 ruptures.
            // A pulse covers 12 blocks, deals 4,000 and pulls targets inward (scale -0.5). A
            // rupture covers 24 blocks, deals 40,000 and throws targets outward (scale 1.2).
            boolean rupture = tickCount % 200 == 0;
            if (rupture || tickCount % 60 == 0) {
                List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(rupture ? 24 : 12), e -> e != this && !(e instanceof GreatEntity) && e.isAlive());
                int count = 0;
                for (LivingEntity e : victims) {
                    // The counter increases before the creative and spectator check, so skipped
                    // players still use up one of the 128 slots.
                    if (count++ >= 128) break;
                    if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
                    e.hurt(damageSources().mobAttack(this), rupture ? 40_000 : 4_000);
                    Vec3 away = e.position().subtract(position()).normalize();
                    // hurtMarked makes the server send the new velocity to clients.
                    e.setDeltaMovement(away.scale(rupture ? 1.2 : -0.5).add(0, 0.2, 0)); e.hurtMarked = true;
                }
            }
        }
        if (tickCount % 20 == 0) {
            // Progress is health divided by MAX_HP, so 50,000,000 health shows a half-full bar.
            bar.setProgress(getHealth() / (float) MAX_HP);
            // Uses grouped digits under the ROOT locale, for example "The Unbound | 100,000,000 HP
            // | AWAKENING".
            bar.setName(Component.literal("The Unbound | " + String.format(Locale.ROOT, "%,.0f", getHealth()) + " HP" + (awakening > 0 ? " | AWAKENING" : " | UNSTABLE")));
            // The second time value subtracts tickCount from the current game time and is clamped
            // so it never goes below 0.
            ChorusSignals.send(level, new ChorusPayload(level.dimension().location(), getId(), 5, 0, position(), level.getGameTime(), Math.max(0L, level.getGameTime() - tickCount), 2_000_000, List.of()));
        }
    }
}
