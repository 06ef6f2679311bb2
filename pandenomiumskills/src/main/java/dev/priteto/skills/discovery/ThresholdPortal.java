/*
 * A temporary gate entity that links the current level with the Expanse. open checks the space,
 * removes the owner's earlier portal and spawns a new one whose birth game time is synced as BORN.
 * age and formation derive the forming, active and fading phases from that time on both sides.
 * Each server tick discards the portal after LIFE_TICKS and, during the active window, passes
 * players who cross the elliptical gate to Expanse.travel, recording a return point when they
 * enter. The renderer reads formation to scale its drawing.
 */
package dev.priteto.skills.discovery;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ThresholdPortal extends Entity {
    /**
     * Synced so clients compute age and formation from the same origin; saved as "born".
     */
    private static final EntityDataAccessor<Long> BORN = SynchedEntityData.defineId(ThresholdPortal.class, EntityDataSerializers.LONG);
    public static final int FORM_TICKS = 30;
    public static final int LIFE_TICKS = 600;
    /**
     * Kept on the server and in the save; in this file it is read only by open to find this
     * player's earlier portal.
     */
    private UUID owner;

    public ThresholdPortal(EntityType<? extends ThresholdPortal> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BORN, 0L);
    }

    public float age(float partial) {
        // Ticks since birth plus the render partial; e.g. born at 1000, game time 1015 and partial
        // 0.5 give 15.5.
        return level().getGameTime() - entityData.get(BORN) + partial;
    }

    public float formation(float partial) {
        // Ramps from 0 to 1 over the first 30 ticks and from 1 to 0 over the last 20: age 15 gives
        // min(0.5, 29.25) = 0.5, age 590 gives min(19.7, 0.5) = 0.5, and past 600 the value clamps
        // to 0.
        return Math.clamp(Math.min(age(partial) / FORM_TICKS, (LIFE_TICKS - age(partial)) / 20f), 0f, 1f);
    }

    public static boolean open(ServerPlayer player, Vec3 feet) {
        ServerLevel level = player.serverLevel();
        if (player.getCooldowns().isOnCooldown(Expanse.THRESHOLD_KEY.get())) return false;
        // Only the Expanse level has to exist; opening from inside it needs no lookup.
        if (!player.level().dimension().equals(Expanse.KEY) && player.getServer().getLevel(Expanse.KEY) == null) {
            player.displayClientMessage(Component.literal("The Expanse is unavailable in this world."), true);
            return false;
        }
        // A footprint of 3.3 by 3.3 blocks, 4.4 high, standing on the feet position.
        AABB box = new AABB(feet.x - 1.65, feet.y, feet.z - 1.65, feet.x + 1.65, feet.y + 4.4, feet.z + 1.65);
        // Both feet and top must lie within build height, the box must be inside the world border
        // and free of block collisions, and the feet block must hold no fluid.
        if (level.isOutsideBuildHeight(BlockPos.containing(feet)) || level.isOutsideBuildHeight(BlockPos.containing(feet.add(0, 4.4, 0)))
                || !level.getWorldBorder().isWithinBounds(box) || !level.noCollision(box)
                || !level.getFluidState(BlockPos.containing(feet)).isEmpty()) {
            player.displayClientMessage(Component.literal("The portal needs a clear space about 4 blocks wide and 5 blocks tall."), true);
            return false;
        }
        // Only one portal per owner at a time.
        for (ThresholdPortal old : level.getEntitiesOfClass(ThresholdPortal.class, player.getBoundingBox().inflate(128),
                p -> player.getUUID().equals(p.owner))) old.discard();
        // Allows at most 16 portals around the site; the refusal sends no message.
        if (level.getEntitiesOfClass(ThresholdPortal.class, box.inflate(64)).size() >= 16) return false;
        ThresholdPortal portal = new ThresholdPortal(DiscoveryContent.PORTAL.get(), level);
        portal.owner = player.getUUID();
        portal.setPos(feet);
        portal.setYRot(player.getYRot());
        // BORN is set before spawning, so the first sync already carries the birth time.
        portal.entityData.set(BORN, level.getGameTime());
        if (!level.addFreshEntity(portal)) return false;
        level.playSound(null, portal.blockPosition(), SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS, 0.65f, 1.2f);
        // tick checks this same threshold key cooldown before letting a player through.
        player.getCooldowns().addCooldown(Expanse.THRESHOLD_KEY.get(), 20);
        player.displayClientMessage(Component.literal("The threshold is forming. Step through to "
                + (level.dimension().equals(Expanse.KEY) ? "return." : "enter the Unwritten Expanse.")), true);
        return true;
    }

    // Elliptical test in the gate's plane, with a thin depth tolerance.
    public boolean intersectsGate(Entity player) {
        // Offset from the gate centre, 2.1 above the feet, rotated by the yaw into the gate's
        // frame: horizontal runs along the gate and depth runs across it.
        Vec3 d = player.getBoundingBox().getCenter().subtract(position().add(0, 2.1, 0));
        double yaw = Math.toRadians(getYRot());
        double horizontal = d.x * Math.cos(yaw) + d.z * Math.sin(yaw);
        double depth = -d.x * Math.sin(yaw) + d.z * Math.cos(yaw);
        // Semi-axes are 1.45 horizontally (2.1025 = 1.45²) and 2.1 vertically (4.41 = 2.1²); e.g.
        // a centre 1.0 to the side and 1.0 up scores 0.476 + 0.227 = 0.70, which passes.
        return Math.abs(depth) < 0.65 && horizontal * horizontal / 2.1025
                + d.y * d.y / 4.41 < 1.0;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Every second tick, one END_ROD particle spawns on a 1.55 by 2.1 ellipse, jittered by
            // ±0.15 across the gate and rotated by the yaw.
            if (tickCount % 2 == 0) {
                double a = random.nextDouble() * Math.PI * 2;
                double yaw = Math.toRadians(getYRot());
                double x = Math.cos(a) * 1.55;
                double z = (random.nextDouble() - 0.5) * 0.30;
                level().addParticle(ParticleTypes.END_ROD,
                        getX() + x * Math.cos(yaw) - z * Math.sin(yaw),
                        getY() + 2.1 + Math.sin(a) * 2.1,
                        getZ() + x * Math.sin(yaw) + z * Math.cos(yaw),
                        0, 0.025, 0);
            }
            return;
        }
        // Uses the synced birth time, so a portal loaded from a save once 600 ticks of game time
        // have passed is removed at once.
        if (age(0) >= LIFE_TICKS) {
            discard();
            return;
        }
        if (tickCount % 80 == 0) level().playSound(null, blockPosition(), SoundEvents.PORTAL_AMBIENT, SoundSource.BLOCKS, 0.35f, 0.7f);
        // Only usable once fully formed and before it starts fading.
        if (age(0) < FORM_TICKS || age(0) > LIFE_TICKS - 20) return;
        // The entity box is a rough first filter; intersectsGate then applies the exact ellipse.
        for (ServerPlayer player : ((ServerLevel) level()).getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(0.5),
                p -> p.isAlive() && !p.isSpectator() && !p.isPassenger() && intersectsGate(p))) {
            // Skips players on the threshold key cooldown, which covers both a player who just opened a
            // portal and one whose travel just failed.
            if (player.getCooldowns().isOnCooldown(Expanse.THRESHOLD_KEY.get())) continue;
            // The direction is read from the portal's level before travel moves the player.
            boolean entering = !level().dimension().equals(Expanse.KEY);
            // A failed travel gives a 20-tick cooldown, so the attempt repeats once a second
            // rather than every tick.
            if (Expanse.travel(player)) {
                if (entering) {
                    double yaw = Math.toRadians(getYRot());
                    // The return point lies 2.5 blocks from the gate along (sin yaw, -cos yaw),
                    // off the gate plane, and is stored as a packed BlockPos.
                    Vec3 safeReturn = position().add(Math.sin(yaw) * 2.5,
                            0, -Math.cos(yaw) * 2.5);
                    player.getPersistentData().putLong("pande_return_pos", BlockPos.containing(safeReturn).asLong());
                }
                ((ServerLevel) level()).playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 0.7f);
            } else player.getCooldowns().addCooldown(Expanse.THRESHOLD_KEY.get(), 20);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Restores the birth time so age resumes from the saved origin; a missing key reads as 0.
        entityData.set(BORN, tag.getLong("born"));
        if (tag.hasUUID("owner")) owner = tag.getUUID("owner");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putLong("born", entityData.get(BORN));
        if (owner != null) tag.putUUID("owner", owner);
    }
}
