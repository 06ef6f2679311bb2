/*
 * Holds a fixed table of ten profiles keyed by ultimate id, built once at class load. plan turns a
 * profile and a mode from 0 to 3 into a Plan with scaled radius, damage and beat count. contains
 * then tests one target in caster-local coordinates against that plan's pattern for a given beat.
 * Both records check their ranges in compact constructors, so a bad table entry throws during
 * class initialisation.
 */
package dev.priteto.skills.expansion7;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Immutable combat profiles, mode plans and area shapes for the sovereign ultimates. */
public final class SovereignCombatProfiles {

    public enum Pattern { BURST, RING, LANCE, SANCTUARY, MIRROR, FAN, CLOCK, VORTEX, SHARDS, CHOIR }
    public enum Control { SCORCH, UNDERTOW, SHOCK, ROOT, DISORIENT, CINDER, TIME_SLOW, GRAVITY, FREEZE, REVEAL }

    public record Profile(String id, Pattern pattern, Control control, double radius, double multiplier,
                          int beatCount, int beatDelay, boolean restorative, double push, double pull, int statusTicks) {
        public Profile {
            Objects.requireNonNull(id); Objects.requireNonNull(pattern); Objects.requireNonNull(control);
            // The id must be "ultimate_" followed by lowercase letters or underscores. Radius must
            // be 2..18, multiplier above 0 and at most 3, beatCount 2..7, beatDelay 3..20, push
            // and pull finite with magnitude at most 1.5, and statusTicks 10..240.
            if (!id.matches("ultimate_[a-z_]+") || radius < 2D || radius > 18D || multiplier <= 0D || multiplier > 3D
                    || beatCount < 2 || beatCount > 7 || beatDelay < 3 || beatDelay > 20
                    || !Double.isFinite(push) || !Double.isFinite(pull) || Math.abs(push) > 1.5D || Math.abs(pull) > 1.5D
                    || statusTicks < 10 || statusTicks > 240) throw new IllegalArgumentException("Invalid sovereign profile " + id);
        }
    }

    public record Plan(Profile profile, int mode, Pattern pattern, double radius, double damageMultiplier,
                       int beats, int delay, boolean support, boolean affectsEnemies) {
        public Plan {
            Objects.requireNonNull(profile); Objects.requireNonNull(pattern);
            // These bounds are looser than Profile's so every mode fits: mode 3 scales the largest
            // radius 18 to 21.96, within the 25 cap.
            if (mode < 0 || mode > 3 || radius < 1D || radius > 25D || damageMultiplier < 0D
                    || beats < 1 || beats > 7 || delay < 3) throw new IllegalArgumentException("Invalid mode plan");
        }
    }

    private static final Map<String, Profile> ALL = build();

    private SovereignCombatProfiles() {}

    private static Map<String, Profile> build() {
        Map<String, Profile> m = new LinkedHashMap<>();
        add(m, new Profile("ultimate_solstice_archon", Pattern.BURST, Control.SCORCH, 8.2D, 1.05D, 5, 7, false, .24D, 0D, 85));
        add(m, new Profile("ultimate_abyssal_tribunal", Pattern.RING, Control.UNDERTOW, 9.3D, .89D, 5, 9, true, 0D, .48D, 100));
        add(m, new Profile("ultimate_thunder_imperator", Pattern.LANCE, Control.SHOCK, 8.8D, 1.12D, 6, 5, false, .42D, 0D, 65));
        add(m, new Profile("ultimate_verdant_sovereign", Pattern.SANCTUARY, Control.ROOT, 9.7D, .58D, 4, 11, true, 0D, .12D, 120));
        add(m, new Profile("ultimate_parallax_emperor", Pattern.MIRROR, Control.DISORIENT, 8.9D, .90D, 5, 7, false, .16D, .14D, 90));
        add(m, new Profile("ultimate_cinder_revelation", Pattern.FAN, Control.CINDER, 10.2D, 1.24D, 4, 8, false, .30D, 0D, 75));
        add(m, new Profile("ultimate_eternal_chronicle", Pattern.CLOCK, Control.TIME_SLOW, 8.6D, .68D, 7, 10, true, 0D, .12D, 145));
        add(m, new Profile("ultimate_eventide_regent", Pattern.VORTEX, Control.GRAVITY, 10.5D, 1.0D, 5, 8, false, 0D, .60D, 100));
        add(m, new Profile("ultimate_glass_ascendant", Pattern.SHARDS, Control.FREEZE, 9.6D, 1.06D, 5, 7, false, .10D, 0D, 125));
        add(m, new Profile("ultimate_genesis_cantor", Pattern.CHOIR, Control.REVEAL, 9.0D, .74D, 6, 9, true, 0D, 0D, 105));
        // Copied into an unmodifiable map, so all() keeps table order and cannot be changed by
        // callers.
        return Collections.unmodifiableMap(new LinkedHashMap<>(m));
    }

    private static void add(Map<String, Profile> map, Profile profile) {
        // putIfAbsent returns the earlier entry for a repeated id, which turns a duplicate into an
        // error.
        if (map.putIfAbsent(profile.id(), profile) != null) throw new IllegalStateException("Duplicate ultimate " + profile.id());
    }

    public static Map<String, Profile> all() { return ALL; }
    public static boolean supports(String skillId) { return ALL.containsKey(skillId); }
    public static Profile require(String skillId) {
        Profile profile = ALL.get(skillId);
        if (profile == null) throw new IllegalArgumentException("Unknown sovereign: " + skillId);
        return profile;
    }

    public static Plan plan(String skillId, int mode) {
        Profile p = require(skillId);
        // The mode is checked here, so the switch's default branch is unreachable.
        if (mode < 0 || mode > 3) throw new IllegalArgumentException("Mode 0..3 required");
        return switch (mode) {
            // Mode 0 is a single strong beat. For solstice_archon the radius is 8.2 × 0.62 = 5.084
            // and the damage 1.05 × 1.06 = 1.113.
            case 0 -> new Plan(p, mode, p.pattern, p.radius * .62D, p.multiplier * 1.06D, 1, p.beatDelay, p.restorative, true);
            // Mode 1 swaps the pattern, always counts as support, and hits enemies only for
            // non-restorative profiles. For abyssal_tribunal, RING becomes SANCTUARY and
            // affectsEnemies is false.
            case 1 -> new Plan(p, mode, alternative(p.pattern), p.radius * .86D, p.multiplier * .45D, 1, p.beatDelay, true, !p.restorative);
            case 2 -> new Plan(p, mode, p.pattern, p.radius * .75D, p.multiplier * .43D, p.beatCount, p.beatDelay, p.restorative, true);
            // Mode 3 widens the area and adds one beat, capped at 7. For eternal_chronicle,
            // beatCount 7 stays at 7 and the delay goes from 10 to 12.
            case 3 -> new Plan(p, mode, p.pattern, p.radius * 1.22D, p.multiplier * .48D, Math.min(7, p.beatCount + 1), p.beatDelay + 2, true, true);
            default -> throw new AssertionError();
        };
    }

    private static Pattern alternative(Pattern pattern) {
        // With no default, adding a Pattern constant stops this switch compiling until the new
        // constant is mapped.
        return switch (pattern) {
            case BURST -> Pattern.RING; case RING -> Pattern.SANCTUARY; case LANCE -> Pattern.BURST;
            case SANCTUARY -> Pattern.RING; case MIRROR -> Pattern.SHARDS; case FAN -> Pattern.BURST;
            case CLOCK -> Pattern.SANCTUARY; case VORTEX -> Pattern.RING; case SHARDS -> Pattern.FAN;
            case CHOIR -> Pattern.SANCTUARY;
        };
    }

    /** Local coordinates: x runs forward from the caster, z runs laterally. Pure and NaN-safe. */
    public static boolean contains(Plan plan, double x, double z, double distance, int targetOrdinal, int beat) {
        // NaN or infinite inputs never match any shape.
        if (!Double.isFinite(x) || !Double.isFinite(z) || !Double.isFinite(distance)) return false;
        double r = plan.radius();
        // The caller's distance is a separate cutoff, applied even to LANCE, FAN and SHARDS, whose
        // x and z tests describe boxes or cones.
        if (distance > r || distance < 0D) return false;
        double distanceSqr = x * x + z * z;
        return switch (plan.pattern) {
            case BURST, SANCTUARY, CHOIR -> distanceSqr <= r * r;
            // The ring has a hole: 4% of r² in mode 1, otherwise 22%. With r = 8, r² = 64, so
            // points with distanceSqr below 2.56 or below 14.08 are skipped.
            case RING -> distanceSqr <= r * r && distanceSqr >= r * r * (plan.mode == 1 ? .04D : .22D);
            // A forward strip whose half-width is 1.35 + 0.12r; with r = 10, |z| must stay below
            // 2.55.
            case LANCE -> x >= 0D && x <= r && Math.abs(z) < 1.35D + r * .12D;
            // The central strip with |z| ≤ 0.12r is hit only on even beats.
            case MIRROR -> distanceSqr <= r * r && (Math.abs(z) > r * .12D || beat % 2 == 0);
            // A cone in front of the caster whose half-width grows as 0.92x + 1.
            case FAN -> x >= 0D && x <= r && Math.abs(z) <= x * .92D + 1D;
            // Beat 0 fills the whole disc. Later beats keep only the angles where cos(6θ +
            // 0.65·beat) exceeds 0.05, giving six lobes that turn each beat.
            case CLOCK -> distanceSqr <= r * r && (beat == 0 || Math.cos(Math.atan2(z, x) * 6D + beat * .65D) > .05D);
            // The inner half-radius is always hit. Beyond it, the parity of targetOrdinal + beat
            // decides, so ordinals of opposite parity are hit on alternating beats.
            case VORTEX -> distanceSqr <= r * r && (distance < r * .50D || ((targetOrdinal + beat) & 1) == 0);
            // A strip starting half a unit behind the caster, with half-width max(1, 0.28r).
            case SHARDS -> x >= -0.5D && x <= r && Math.abs(z) < Math.max(1D, r * .28D);
        };
    }
}
