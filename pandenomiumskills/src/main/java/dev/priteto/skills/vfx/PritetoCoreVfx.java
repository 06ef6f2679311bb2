/*
 * Sends a Priteto effect through ApprovedSkillBridge. The world must be a ServerLevel and the
 * center a Vec3, and the canonical id must be in SignatureArts.IDS or owned by RosterVisuals. show
 * returns true only when the bridge reports something other than FAILED; HighVfx.present uses that
 * result to decide whether to fall back to SignatureArts.
 */
package dev.priteto.skills.vfx;

import dev.priteto.core.CinematicCueService;
import dev.priteto.core.RosterVisuals;
import dev.priteto.core.SkillPresentationCatalog;
import dev.priteto.core.neoforge.ApprovedSkillBridge;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class PritetoCoreVfx {
    private PritetoCoreVfx() {}
    /**
     * Built once at class load; Set.of throws if the array holds a duplicate or a null.
     */
    private static final Set<String> EFFECTS = Set.of(SignatureArts.IDS);
    private static final Set<String> ERRORS = new HashSet<>();

    private static String canonical(String id) { return SkillPresentationCatalog.canonicalEffectId(id); }

    public static boolean show(Object world, Object center, String art, Object forward) {
        return show(world, center, art, forward, 0);
    }

    public static boolean show(Object world, Object center, String art, Object forward, int phase) {
        if (!(world instanceof ServerLevel level) || !(center instanceof Vec3 at)) return false;
        String id = canonical(art);
        // Both checks use the canonical id, so aliases of a known effect are accepted.
        if (!EFFECTS.contains(id) && !RosterVisuals.owns(id)) return false;
        // Without a Vec3 forward direction, the effect faces +Z.
        Vec3 dir = forward instanceof Vec3 f ? f : new Vec3(0, 0, 1);
        // Roster seeds by phase: 1 gives 0x100, 3 gives 0x200, 2 gives 1, and anything else gives
        // 0. Other ids XOR the game time with the position hash shifted into the high 32 bits and
        // with the id hash.
        try {
            // Roster effects encode the phase in the seed; others use a position and time based seed.
            CinematicCueService.Dispatch status = ApprovedSkillBridge.emitTrustedServerEffectStatus(level,
                    id, at, dir, RosterVisuals.owns(id)
                            ? (phase == 1 ? 0x100L : phase == 3 ? 0x200L : phase == 2 ? 1L : 0L)
                            : level.getGameTime() ^ (long) at.hashCode() << 32 ^ id.hashCode());
            return status != CinematicCueService.Dispatch.FAILED;
        } catch (RuntimeException | LinkageError ex) {
            synchronized (ERRORS) {
                // Each exception class is printed only the first time it is seen; the set uses its
                // own lock because HashSet is not thread-safe.
                if (ERRORS.add(ex.getClass().getName()))
                    System.err.println("[Priteto/Core visuals] Original fallback: " + ex);
            }
            return false;
        }
    }
}
