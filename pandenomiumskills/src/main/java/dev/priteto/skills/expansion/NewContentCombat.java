/*
 * Schedules delayed area pulses for twenty named arts and later turns each due pulse into a
 * reflective call to ExpansionCombat's attack or defend. A cast finds the art's table index and
 * binds the game and effect methods once through init(). It then checks a per-player cooldown and
 * queues a run of timed Pulse records around a center point chosen by spot(). tick() walks the
 * shared queue and fires pulses whose due time has passed, at positions laid out by displaced().
 * It drops pulses whose owner has died or changed level.
 */
package dev.priteto.skills.expansion;

import dev.priteto.skills.balance.SkillBalance;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NewContentCombat {
    private NewContentCombat() {
    }

    /**
     * One scheduled beat of a cast. index is its place in the cast's sequence, alt marks the
     * secondary variant, and due is the game time from which tick() fires it. center and facing
     * are captured at cast time, so later beats do not follow the caster.
     */
    private record Pulse(Object world, Object owner, String id, Object center, Object facing, int index,
            boolean alt, long due) {
    }

    /**
     * Shared queue filled by cast() and drained by tick(); cast() never grows it past 200 entries.
     */
    private static final List<Pulse> EVENTS = new ArrayList<>();

    /**
     * Maps "uuid:id:alt" to the game time from which that cast is allowed again, so primary and
     * secondary cool down separately; tick() clears it wholesale past 3072 entries, which also
     * drops any running cooldowns.
     */
    private static final Map<String, Long> COOLDOWNS = new HashMap<>();

    /**
     * Set once init() has run, whether or not binding succeeded.
     */
    private static boolean loaded;

    /**
     * True only if every core class and method bound.
     */
    private static boolean ready;

    /**
     * Makes log() print only the first error; later errors are dropped silently.
     */
    private static boolean warned;

    private static Class<?> playerClass;

    private static Class<?> worldClass;

    private static Class<?> vecClass;

    private static Method attack;

    private static Method defend;

    private static Method now;

    private static Method add;

    private static Method position;

    private static Method eye;

    private static Method look;

    private static Method pick;

    private static Method hitLocation;

    /**
     * vfxBegin and vfxBeat stay null if the effect class cannot be bound, and visual() then does
     * nothing.
     */
    private static Method vfxBegin;

    private static Method vfxBeat;

    /**
     * NAMES gives each art its index into POWER, RADIUS, BEATS and PERIOD, so all five arrays must
     * keep the same length and order.
     */
    private static final String[] NAMES =
            {"abyss_halo", "astral_lexicon", "chrono_brand", "seraph_verdict", "tempest_dominion",
                    "aether_bloom", "solar_scripture", "nether_choir", "starfall_manuscript",
                    "void_tempo", "skill_void_sovereign", "skill_heavens_archive",
                    "skill_clockwork_fate", "skill_crown_of_ruin", "skill_celestial_throne",
                    "skill_storm_regent", "skill_abyssal_formula", "skill_scarlet_dominion",
                    "skill_runic_genesis", "skill_astral_monarch"};

    /**
     * Base damage per beat, scaled in tick() by 10 and by 1.65 for the secondary: abyss_halo's 180
     * becomes 1800 primary and 2970 secondary. aether_bloom's 0 is never read, because that art
     * goes to defend.
     */
    private static final float[] POWER =
            {180f, 160f, 165f, 230f, 240f, 0f, 230f, 185f, 260f, 185f, 260f, 205f, 175f, 280f,
                    100f, 275f, 220f, 270f, 195f, 290f};

    /**
     * Pulse radius, scaled by 1.2 for the secondary: 16 becomes 19.2.
     */
    private static final double[] RADIUS =
            {16, 10, 12, 15, 19, 12, 15, 16, 20, 12, 18, 13, 14, 19, 16, 20, 16, 18, 14, 22};

    /**
     * Pulses per cast; the secondary adds two.
     */
    private static final int[] BEATS = {5, 7, 4, 8, 10, 6, 7, 8, 12, 5, 6, 7, 5, 7, 7, 12, 7, 8, 10, 9};

    /**
     * Ticks between pulses. With the first pulse 4 ticks after the cast, abyss_halo's five beats
     * at period 7 fall at +4, +11, +18, +25 and +32.
     */
    private static final int[] PERIOD = {7, 5, 10, 4, 4, 9, 5, 5, 4, 8, 7, 5, 9, 5, 7, 4, 5, 5, 5, 5};

    private static void log(Throwable error) {
        if (!warned) {
            warned = true;
            System.err.println(
                    "[Priteto 1.0 alpha2] Original combat dispatcher unavailable: " +
                            error);
        }
    }

    /**
     * Runs its body only once. After a failure loaded stays true and ready false, so every later
     * cast returns false without retrying.
     */
    private static synchronized boolean init() {
        if (loaded) {
            return ready;
        }
        loaded = true;
        try {
            playerClass = Class.forName("net.minecraft.server.level.ServerPlayer");
            worldClass = Class.forName("net.minecraft.server.level.ServerLevel");
            vecClass = Class.forName("net.minecraft.world.phys.Vec3");
            Class<?> expansion =
                    Class.forName("dev.priteto.skills.expansion.ExpansionCombat");
            attack = expansion.getDeclaredMethod("attack", playerClass, worldClass, String.class,
                    int.class, vecClass, double.class, float.class, double.class, boolean.class,
                    boolean.class);
            attack.setAccessible(true);
            defend = expansion.getDeclaredMethod("defend", playerClass, worldClass, vecClass,
                    double.class, int.class, boolean.class);
            defend.setAccessible(true);
            now = worldClass.getMethod("getGameTime");
            add = vecClass.getMethod("add", double.class, double.class, double.class);
            position = playerClass.getMethod("position");
            eye = playerClass.getMethod("getEyePosition");
            look = playerClass.getMethod("getLookAngle");
            pick = playerClass.getMethod("pick", double.class, float.class, boolean.class);
            Class<?> hit = Class.forName("net.minecraft.world.phys.HitResult");
            hitLocation = hit.getMethod("getLocation");
            // Set before the optional effect lookup, so a missing effect class only disables
            // visuals and leaves combat working.
            ready = true;
            try {
                Class<?> vfx = Class.forName("dev.priteto.skills.vfx.HighVfx");
                vfxBegin = vfx.getMethod("authored",
                        Object.class, Object.class, String.class, Object.class, boolean.class);
                vfxBeat = vfx.getMethod("customBeat",
                        Object.class, Object.class, String.class, Object.class, int.class,
                        boolean.class);
            } catch (ReflectiveOperationException | LinkageError visualProblem) {
                log(visualProblem);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            log(e);
        }
        return ready;
    }

    /**
     * Errors are logged rather than thrown, so a broken effect never stops the damage step that
     * follows it.
     */
    private static void visual(Method method, Object... args) {
        if (method == null) {
            return;
        }
        try {
            method.invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError visualProblem) {
            log(visualProblem);
        }
    }

    /**
     * Linear scan returning -1 for unknown ids; a null id also gives -1, because equals(null) is
     * false.
     */
    private static int find(String id) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static long time(Object world) throws ReflectiveOperationException {
        return ((Number) now.invoke(world)).longValue();
    }

    private static Object plus(Object vec, double x, double y, double z)
            throws ReflectiveOperationException {
        return add.invoke(vec, x, y, z);
    }

    /**
     * Three support arts center on the caster's feet raised by 0.7. Other arts take the location
     * of a 35-block pick along the look direction, with partial tick 0 and fluids ignored.
     */
    private static Object spot(Object player, String id) throws ReflectiveOperationException {
        if (id.equals("aether_bloom") || id.equals("skill_celestial_throne") ||
                id.equals("skill_heavens_archive")) {
            return plus(position.invoke(player), 0.0, 0.7, 0.0);
        }
        Object hit = pick.invoke(player, 35.0, 0.0f, false);
        return hitLocation.invoke(hit);
    }

    private static double component(Object vec, String name) throws ReflectiveOperationException {
        // Reads the public x, y or z field of the vector by name.
        return ((Number) vecClass.getField(name).get(vec)).doubleValue();
    }

    /**
     * Places beat number t relative to the cast center. The horizontal facing is normalized and
     * falls back to +z when the look is nearly vertical, and the secondary widens every pattern by
     * 1.35. For abyss_halo, beat 0 lands at center+(3, 0.25, 0). Chrono arts step 60 degrees, so
     * six beats form a hexagon of radius 4. Line patterns march 2 blocks per beat along the
     * facing, so beat 3 is 6 blocks ahead.
     */
    private static Object displaced(Object center, Object facing, int number, String id,
            boolean secondary) throws ReflectiveOperationException {
        double dx = component(facing, "x");
        double dz = component(facing, "z");
        double len = Math.hypot(dx, dz);
        if (len < 0.001) {
            dx = 0;
            dz = 1;
        } else {
            dx /= len;
            dz /= len;
        }
        double s = secondary ? 1.35 : 1.0;
        double t = number;
        return switch (id) {
            case "abyss_halo", "skill_abyssal_formula", "skill_void_sovereign" ->
                    plus(center, Math.cos(t * 1.6) * 3.0 * s, 0.25, Math.sin(t * 1.6) * 3.0 * s);
            case "astral_lexicon", "skill_heavens_archive", "skill_runic_genesis" ->
                    plus(center, (-dz * Math.cos(t * 1.2) + dx * Math.sin(t * 1.2)) * 6.0 * s, 1.2,
                            (-dx * Math.cos(t * 1.2) - dz * Math.sin(t * 1.2)) * 6.0 * s);
            case "chrono_brand", "skill_clockwork_fate", "void_tempo" ->
                    plus(center, Math.cos(t * Math.PI / 3.0) * 4.0 * s, 0.0,
                            Math.sin(t * Math.PI / 3.0) * 4.0 * s);
            case "seraph_verdict", "solar_scripture", "starfall_manuscript" ->
                    plus(center, Math.cos(t * 1.57) * 5.0 * s, 0.0, Math.sin(t * 1.57) * 5.0 * s);
            case "tempest_dominion", "skill_storm_regent" ->
                    plus(center, Math.cos(t * 2.39996) * 8.0 * s, 0.0, Math.sin(t * 2.39996) * 8.0 * s);
            case "aether_bloom", "skill_celestial_throne" ->
                    plus(center, Math.cos(t * 2.39996) * 5.0 * s, 0.0, Math.sin(t * 2.39996) * 5.0 * s);
            case "nether_choir", "skill_scarlet_dominion", "skill_crown_of_ruin" ->
                    plus(center, dx * t * 2.0 * s, 0.0, dz * t * 2.0 * s);
            case "skill_astral_monarch" ->
                    plus(center, Math.cos(t * 1.57) * 10.0 * s, 1.4, Math.sin(t * 1.57) * 10.0 * s);
            default -> plus(center, dx * t * 2.0 * s, 0.0, dz * t * 2.0 * s);
        };
    }

    /**
     * Returning true means the id belongs here and was handled, even if cooldown or queue size
     * suppressed it; false means the id is foreign or setup failed.
     */
    public static boolean primary(Object caster, String id) {
        return cast(caster, id, false);
    }

    public static boolean secondary(Object caster, String id) {
        return cast(caster, id, true);
    }

    private static boolean cast(Object caster, String id, boolean alt) {
        // Looking up the id first means foreign ids never trigger reflective loading.
        int index = find(id);
        if (index < 0) {
            return false;
        }
        if (!init() || !playerClass.isInstance(caster)) {
            return false;
        }
        try {
            Object world = caster.getClass().getMethod("serverLevel").invoke(caster);
            long at = time(world);
            String key = caster.getClass().getMethod("getUUID").invoke(caster) + ":" + id + ":" + alt;
            // An active cooldown still reports true, so the caller treats the cast as consumed.
            if (at < COOLDOWNS.getOrDefault(key, Long.MIN_VALUE)) {
                return true;
            }
            // A nearly full queue skips the cast without starting a cooldown.
            if (EVENTS.size() > 180) {
                return true;
            }
            // The cooldown is stored before the center and direction lookups, so a failure after
            // this point still costs the cooldown. The length comes from SkillBalance.ticks, with
            // 145 or 205 passed as its third argument.
            COOLDOWNS.put(key,
                    at + SkillBalance.ticks(id, alt ? 1 : 0, alt ? 205L : 145L));
            Object center = spot(caster, id);
            Object direction = look.invoke(caster);
            visual(vfxBegin, world, center, id, direction, alt);
            int count = BEATS[index] + (alt ? 2 : 0);
            // The 200 cap can cut a cast short, leaving fewer beats than count.
            for (int i = 0; i < count && EVENTS.size() < 200; i++) {
                EVENTS.add(new Pulse(world, caster, id, center, direction, i, alt,
                        at + 4L + i * PERIOD[index]));
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            log(e);
            return false;
        }
    }

    /**
     * Pulses not yet due stay queued. Each due pulse fires once and is removed, and a pulse is
     * also removed when its owner has died, changed level, or caused any reflective error.
     */
    public static void tick() {
        if (EVENTS.isEmpty()) {
            return;
        }
        Iterator<Pulse> it = EVENTS.iterator();
        while (it.hasNext()) {
            Pulse p = it.next();
            try {
                if (time(p.world) < p.due) {
                    continue;
                }
                Object displaced = displaced(p.center, p.facing, p.index, p.id, p.alt);
                int idx = find(p.id);
                if (idx < 0) {
                    it.remove();
                    continue;
                }
                if (!Boolean.TRUE.equals(p.owner.getClass().getMethod("isAlive").invoke(p.owner))) {
                    it.remove();
                    continue;
                }
                // Compares level identity so a pulse never lands in a level the owner has left.
                if (p.owner.getClass().getMethod("serverLevel").invoke(p.owner) != p.world) {
                    it.remove();
                    continue;
                }
                float amount = POWER[idx] * (p.alt ? 1.65f : 1.0f) * 10.0f;
                double area = RADIUS[idx] * (p.alt ? 1.2 : 1.0);
                // Flags come from substrings of the id: skill_crown_of_ruin matches "ruin" and
                // counts as voidArt, which also sets the 0.75 argument passed to attack.
                boolean slow = p.id.contains("chrono") || p.id.contains("clockwork") ||
                        p.id.contains("tempo");
                boolean voidArt = p.id.contains("abyss") || p.id.contains("void") ||
                        p.id.contains("nether") || p.id.contains("ruin");
                // The two support arts call defend with a fixed 130 and false instead of dealing
                // damage; their POWER entry is unused.
                if (p.id.equals("aether_bloom") || p.id.equals("skill_celestial_throne")) {
                    defend.invoke(null, p.owner, p.world, displaced, area, 130, false);
                } else {
                    attack.invoke(null, p.owner, p.world, p.id, p.alt ? 1 : 0, displaced, area,
                            amount, voidArt ? 0.75 : 0.0, slow, voidArt);
                }
                visual(vfxBeat, p.world, displaced, p.id, p.facing, p.index, p.alt);
                it.remove();
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                it.remove();
                log(e);
            }
        }
        if (COOLDOWNS.size() > 3072) {
            COOLDOWNS.clear();
        }
    }
}
