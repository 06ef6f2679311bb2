/*
 * Area shapes for the offensive Expansion 7 magics and unique skills. find gives each catalog id a
 * Pattern chosen by its visualIdentity, with one shape per mode (0 immediate, 1 alternate, 2 the
 * pulsed beats), and contains tests one target against a shape. Coordinates are caster-local
 * around the spell's center: forward runs along the caster's horizontal look, side across it.
 * Shapes that move (WAVE, COLLAPSE, LOBES, MIRROR, SHARDS) use the beat index, 0 to 4; immediate
 * casts pass 0. Every shape stays inside the disc of the given radius. Pure and NaN-safe.
 */
package dev.priteto.core;

import dev.priteto.skills.expansion7.Expansion7Catalog;

public final class RosterPatterns {
    private RosterPatterns() {}

    public enum Shape { BURST, RING, LINE, CROSS, FAN, WAVE, COLLAPSE, LOBES, MIRROR, SHARDS }

    public record Pattern(Shape primary, Shape alternate, Shape pulse) {
        /** Mode 0 gives primary, 1 alternate and 2 pulse; other values wrap the same way. */
        public Shape mode(int mode) {
            return switch (Math.floorMod(mode, 3)) { case 0 -> primary; case 1 -> alternate; default -> pulse; };
        }
    }

    // One pattern per visual identity, named after the identity's mode titles.
    private static final Pattern SOLAR = new Pattern(Shape.BURST, Shape.RING, Shape.LOBES);      // Ember Verse, Crown Chorus, Solar Verdict
    private static final Pattern THUNDER = new Pattern(Shape.LINE, Shape.CROSS, Shape.SHARDS);   // Spark Thread, Thunder Writ, Skybreak
    private static final Pattern FROST = new Pattern(Shape.FAN, Shape.RING, Shape.SHARDS);       // Frost Veil, Rime Cathedral, Glassfall
    private static final Pattern VOID = new Pattern(Shape.RING, Shape.LOBES, Shape.COLLAPSE);    // Hollow Orbit, Umbra Crown, Event Collapse
    private static final Pattern PORTAL = new Pattern(Shape.BURST, Shape.RING, Shape.MIRROR);    // Wayfarer Mark, Fold Boundary, Parallax Shift
    private static final Pattern RENEWAL = new Pattern(Shape.BURST, Shape.MIRROR, Shape.WAVE);   // Undertow, Tide Mirror, Azure Deluge
    private static final Pattern SCRIPT = new Pattern(Shape.CROSS, Shape.RING, Shape.LOBES);     // Cipher Page, Ritual Array, Grand Inscription
    private static final Pattern GRAVITY = new Pattern(Shape.BURST, Shape.CROSS, Shape.WAVE);    // Stonecrest, Pillar Crown, Earthwake
    private static final Pattern CHOIR = new Pattern(Shape.FAN, Shape.MIRROR, Shape.WAVE);       // Dream Verse, Mirage Court, Mindward

    /** Never null for a catalog id; null for ids the catalog does not hold. */
    public static Pattern find(String id) {
        if (!Expansion7Catalog.contains(id)) return null;
        return switch (Expansion7Catalog.require(id).visualIdentity()) {
            case "SOLAR" -> SOLAR; case "THUNDER" -> THUNDER; case "FROST" -> FROST; case "VOID" -> VOID;
            case "PORTAL" -> PORTAL; case "SCRIPT" -> SCRIPT; case "GRAVITY" -> GRAVITY; case "CHOIR" -> CHOIR;
            default -> RENEWAL;
        };
    }

    public static boolean contains(Shape shape, double forward, double side, double radius, int step) {
        if (shape == null || !Double.isFinite(forward) || !Double.isFinite(side) || !Double.isFinite(radius) || radius <= 0D) return false;
        double r = radius, d2 = forward * forward + side * side;
        if (d2 > r * r) return false;
        double d = Math.sqrt(d2), f = Math.abs(forward), s = Math.abs(side);
        int beat = Math.max(0, Math.min(4, step));
        return switch (shape) {
            case BURST -> true;
            // The hole covers the inner 22% of the disc's area.
            case RING -> d2 >= r * r * .22D;
            // A strip along the facing through the center, half-width 1.35 + 0.12r.
            case LINE -> s <= 1.35D + r * .12D;
            // Two crossing strips, along and across the facing.
            case CROSS -> s <= 1.2D + r * .1D || f <= 1.2D + r * .1D;
            // A cone opening forward from one block behind the center.
            case FAN -> forward >= -1D && s <= (forward + 1D) * .92D;
            // A band 0.35r + 1 wide that starts at the center and moves out by 0.2r per beat.
            case WAVE -> d >= r * .2D * beat && d <= r * .2D * beat + r * .35D + 1D;
            // The same band moving inward from the rim; by beat 4 it is a small disc at the center.
            case COLLAPSE -> d <= r * (1D - .2D * beat) && d >= r * (1D - .2D * beat) - r * .35D - 1D;
            // The inner 30% always; beyond it five lobes that turn 0.7 rad per beat.
            case LOBES -> d <= r * .3D || Math.cos(Math.atan2(side, forward) * 5D + beat * .7D) > -.1D;
            // Bands mirrored about the facing axis; even bands on even beats, odd bands on odd ones.
            case MIRROR -> ((int) (s / (r * .2D + .5D)) + beat) % 2 == 0;
            // Cells of a grid scattered by a fixed hash; two thirds of them strike on each beat.
            case SHARDS -> {
                double cell = Math.max(1.5D, r * .22D);
                yield Math.floorMod((long) Math.floor(forward / cell) * 31L + (long) Math.floor(side / cell) * 17L + beat * 7L, 3L) != 0L;
            }
        };
    }
}
