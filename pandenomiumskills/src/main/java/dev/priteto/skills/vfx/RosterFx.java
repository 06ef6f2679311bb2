/*
 * Emits roster effects directly through ApprovedSkillBridge and ignores any runtime or linkage
 * failure. emit strips the mod namespace and drops ids that RosterVisuals does not own. cast takes
 * position and facing from an entity, and beam takes them from two points.
 */
package dev.priteto.skills.vfx;

import dev.priteto.core.RosterVisuals;
import dev.priteto.core.neoforge.ApprovedSkillBridge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class RosterFx {
    private RosterFx() {}
    public static void emit(ServerLevel level, Vec3 at, String id, Vec3 facing, int mode, boolean impact) {
        id = id.replace("pandenomiumskills:", "");
        if (!RosterVisuals.owns(id)) return;
        try {
            // The seed keeps only the low two bits of mode and adds 0x100 for impacts. For
            // example, mode 5 with impact gives 1 | 0x100 = 0x101.
            ApprovedSkillBridge.emitTrustedServerEffectStatus(level, id, at, facing,
                    mode & 3 | (impact ? 0x100L : 0L));
        } catch (RuntimeException | LinkageError ignored) {}
    }
    public static void cast(LivingEntity owner, String id, int mode) {
        if (owner.level() instanceof ServerLevel l) emit(l, owner.position(), id, owner.getLookAngle(), mode, false);
    }
    public static void beam(ServerLevel l, Vec3 from, Vec3 to, String id) {
        Vec3 delta = to.subtract(from);
        try {
            // The direction is the raw from-to delta, and the seed uses the horizontal length and
            // the vertical rise; for example, a delta of (3, 2, 4) gives 5 and 2. The id is passed
            // as given, without the namespace stripping or ownership check that emit does.
            ApprovedSkillBridge.emitTrustedServerEffectStatus(l, id, from, delta,
                    RosterVisuals.beamSeed(Math.hypot(delta.x, delta.z), delta.y));
        } catch (RuntimeException | LinkageError ignored) {}
    }
}
