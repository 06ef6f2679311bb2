/*
 * Looks up, by reflection, the Minecraft and AAA particles classes and methods needed to place a
 * particle emitter in a level. The resulting Method handles are cached in static fields. init
 * performs the lookup under the class lock. checked is set before the attempt, so a failed lookup
 * is never retried and available stays false. emit places a ring of such emitters for one effect
 * label.
 */
package dev.priteto.skills.vfx;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflective accessors for the optional AAA particles mod. When the mod is absent,
 * normal gameplay continues.
 */
public final class AaaMagicFx {
    private AaaMagicFx() {}

    private static final Map<String, Object> IDS = new ConcurrentHashMap<>();
    /**
     * Set before any lookup, so a thrown error still marks the check as done; volatile lets
     * readers see it without taking the lock.
     */
    private static volatile boolean checked;
    /**
     * True only when every class and method below resolved; one missing member leaves it false.
     */
    private static volatile boolean available;
    private static volatile boolean warned;

    /**
     * Written only inside init, and holding usable values only when available is true.
     */
    private static Class<?> levelClass;
    private static Class<?> locationClass;
    private static Class<?> infoClass;
    private static Method locationFactory;
    private static Method infoCreate;
    private static Method infoPosition;
    private static Method infoScale;
    private static Method addParticle;
    private static Method vecAdd;
    private static Method getGameTime;

    /** Resolves the AAA reflective accessors once. */
    private static synchronized void init() {
        if (checked) return;
        checked = true;
        try {
            levelClass = Class.forName("net.minecraft.world.level.Level");
            locationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> vecClass = Class.forName("net.minecraft.world.phys.Vec3");
            infoClass = Class.forName("mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo");
            Class<?> aaaClass = Class.forName("mod.chloeprime.aaaparticles.api.common.AAALevel");

            // Signatures must match exactly. For example, addParticle is looked up as (Level,
            // double, ParticleEmitterInfo), and any mismatch throws NoSuchMethodException into the
            // catch below.
            locationFactory = locationClass.getMethod("fromNamespaceAndPath", String.class, String.class);
            infoCreate = infoClass.getMethod("create", levelClass, locationClass);
            infoPosition = infoClass.getMethod("position", vecClass);
            infoScale = infoClass.getMethod("scale", float.class);
            addParticle = aaaClass.getMethod("addParticle", levelClass, double.class, infoClass);
            vecAdd = vecClass.getMethod("add", double.class, double.class, double.class);
            getGameTime = levelClass.getMethod("getGameTime");
            available = true;
        } catch (ReflectiveOperationException | LinkageError error) {
            if (!warned) {
                // Only the first initialization failure is printed.
                warned = true;
                System.err.println("[Priteto Skills] AAA renderer initialization unavailable: " + error);
            }
        }
    }

    /** Spawns a ring of emitters for {@code effect} around {@code origin}; {@code mode} 2 only fires once every 20 game ticks. */
    public static void emit(Object level, Object origin, String effect, int mode, float scale) {
        if (!checked) init();
        if (!available || level == null || origin == null || effect == null) return;
        try {
            if (mode == 2 && ((Number) getGameTime.invoke(level)).longValue() % 20L != 0L) return;
            String id = switch (effect) {
                case "SUMMON" -> "summoning_portal";
                case "RIFT" -> "crimson_rift";
                case "CHAINS" -> "abyssal_chains";
                case "SANCTUARY" -> "crystal_sanctuary";
                case "STORM" -> "storm_judgment";
                case "STARFALL" -> "astral_starfall";
                case "RENEWAL" -> "renewal_rain";
                case "ARRIVAL" -> "summoning_arrival";
                case "REID" -> "reid_slash";
                case "REID_IMPACT" -> "reid_impact";
                default -> null;
            };
            if (id == null) return;
            Object location = IDS.get(id);
            if (location == null) { location = locationFactory.invoke(null, "pandenomiumskills", id); IDS.put(id, location); }
            int count = switch (effect) { case "CHAINS" -> mode == 1 ? 5 : 4; case "STARFALL" -> mode == 1 ? 7 : 5; case "RIFT" -> 5; case "SANCTUARY" -> mode == 2 ? 3 : 7; case "RENEWAL" -> mode == 2 ? 3 : 6; case "STORM" -> mode == 1 ? 9 : 6; case "SUMMON" -> 10; case "ARRIVAL" -> 8; case "REID" -> mode == 2 ? 3 : 10; case "REID_IMPACT" -> 12; default -> 4; };
            if (mode == 2) count = Math.min(3, count);
            double radius = switch (effect) { case "CHAINS", "SANCTUARY" -> 2.6; case "STARFALL", "STORM" -> 2.0; case "RIFT" -> 1.3; case "RENEWAL" -> 2.3; case "SUMMON" -> 2.7; case "ARRIVAL" -> 2.0; case "REID", "REID_IMPACT" -> 4.3; default -> 1.8; };
            for (int i = 0; i < count; i++) {
                double a = i * Math.PI * 2 / count - Math.PI / 2, d = i == 0 ? 0 : radius;
                double y = switch (effect) { case "STARFALL" -> (mode == 1 ? .5 : 5) + i * .22; case "STORM" -> mode == 1 ? .6 : 3.8 + i * .32; case "RIFT" -> (i - 2) * .65; case "SANCTUARY" -> i % 2 == 0 ? .2 : 2.2; case "RENEWAL" -> i == 0 ? .2 : 2.8 + i * .12; case "SUMMON" -> i == 0 ? 1.6 : (i % 2 == 0 ? .1 : 2.2); case "ARRIVAL" -> i % 2 == 0 ? 0 : 1.1; case "REID" -> i == 0 ? 3 : 1 + i * .25; case "REID_IMPACT" -> i % 2 == 0 ? .5 : 2.5; default -> i % 2 == 0 ? 0 : 1.1; };
                Object position = vecAdd.invoke(origin, Math.cos(a) * d, y, Math.sin(a) * d);
                Object info = infoCreate.invoke(null, level, location);
                infoPosition.invoke(info, position); infoScale.invoke(info, scale * (i == 0 ? 1.45f : .7f));
                addParticle.invoke(null, level, 48.0, info);
            }
        }
        catch (ReflectiveOperationException | LinkageError | IllegalArgumentException e) { if (!warned) { warned = true; System.err.println("[Priteto Skills] AAA effects failed; other VFX still active: " + e); } available = false; }
    }
}
