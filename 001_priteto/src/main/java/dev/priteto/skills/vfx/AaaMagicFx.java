/*
 * Looks up, by reflection, the Minecraft and AAA particles classes and methods needed to place a
 * particle emitter in a level. The resulting Method handles are cached in static fields. init
 * performs the lookup under the class lock. checked is set before the attempt, so a failed lookup
 * is never retried and available stays false.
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

    /** AAA emission is disabled; this call does nothing. */
    public static void emit(Object serverLevel, Object center, String spell, int phase, float multiplier) {
    }
}
