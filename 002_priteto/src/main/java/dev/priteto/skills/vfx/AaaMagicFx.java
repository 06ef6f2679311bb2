package dev.priteto.skills.vfx;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Optional AAA Particles effects for the magic profiles, resolved by reflection. */
public final class AaaMagicFx {
    private static final Map<String, Object> IDS = new ConcurrentHashMap<>();
    private static volatile boolean checked;
    private static volatile boolean available;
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
    private static volatile boolean warned;

    private AaaMagicFx() {}

    private static synchronized void init() {
        if (checked) return; checked = true;
        try {
            levelClass = Class.forName("net.minecraft.world.level.Level");
            locationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            Class<?> vec = Class.forName("net.minecraft.world.phys.Vec3");
            infoClass = Class.forName("mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo");
            Class<?> aaaLevel = Class.forName("mod.chloeprime.aaaparticles.api.common.AAALevel");
            locationFactory = locationClass.getMethod("fromNamespaceAndPath", String.class, String.class);
            infoCreate = infoClass.getMethod("create", levelClass, locationClass);
            infoPosition = infoClass.getMethod("position", vec); infoScale = infoClass.getMethod("scale", float.class);
            addParticle = aaaLevel.getMethod("addParticle", levelClass, double.class, infoClass);
            vecAdd = vec.getMethod("add", double.class, double.class, double.class); getGameTime = levelClass.getMethod("getGameTime");
            available = true;
        } catch (ReflectiveOperationException | LinkageError ignored) { available = false; }
    }

    public static void emit(Object level, Object position, String effectLabel, int tier, float scale) {
        if (!checked) init(); if (!available || level == null || position == null || effectLabel == null) return;
        try {
            if (tier == 2 && ((Number) getGameTime.invoke(level)).longValue() % 20L != 0L) return;
            String id = switch (effectLabel) {
                case "STORM" -> "storm_judgment"; case "RIFT" -> "crimson_rift"; case "CHAINS" -> "abyssal_chains";
                case "STARFALL" -> "astral_starfall"; case "RENEWAL" -> "renewal_rain"; case "SANCTUARY" -> "crystal_sanctuary";
                case "SUMMON" -> "summoning_portal"; case "ARRIVAL" -> "summoning_arrival"; default -> null; }; if (id == null) return;
            Object rl = IDS.get(id); if (rl == null) { rl = locationFactory.invoke(null, "pandenomiumskills", id); IDS.put(id, rl); }
            int emitters = switch (effectLabel) { case "STORM" -> tier == 1 ? 9 : 6; case "RIFT" -> 5; case "CHAINS" -> tier == 1 ? 5 : 4;
                case "STARFALL" -> tier == 1 ? 7 : 5; case "RENEWAL" -> tier == 2 ? 3 : 6; case "SANCTUARY" -> tier == 2 ? 3 : 7; case "SUMMON" -> 10; case "ARRIVAL" -> 8; default -> 4; };
            if (tier == 2) emitters = Math.min(3, emitters);
            double radius = switch (effectLabel) { case "RIFT" -> 1.3D; case "SUMMON" -> 2.7D; case "ARRIVAL" -> 2.0D; case "SANCTUARY", "CHAINS" -> 2.6D; case "STARFALL", "STORM" -> 2.0D; default -> 1.8D; };
            for (int i = 0; i < emitters; i++) {
                double angle = Math.PI * 2.0D * i / emitters - Math.PI / 2.0D;
                double orbit = i == 0 ? 0.0D : radius; double y = switch (effectLabel) { case "STORM" -> tier == 1 ? .6D : 3.8D + i * .32D; case "RIFT" -> (i - 2) * .65D; case "STARFALL" -> (tier == 1 ? .5D : 5.0D) + i * .22D; case "SANCTUARY" -> i % 2 == 0 ? .2D : 2.2D; case "RENEWAL" -> i == 0 ? .2D : 2.8D + i * .12D; case "SUMMON" -> i == 0 ? 1.6D : i % 2 == 0 ? .1D : 2.2D; case "ARRIVAL" -> i % 2 == 0 ? 0.0D : 1.1D; default -> i % 2 == 0 ? 0.0D : 1.1D; };
                Object pos = vecAdd.invoke(position, Math.cos(angle) * orbit, y, Math.sin(angle) * orbit); Object info = infoCreate.invoke(null, level, rl); infoPosition.invoke(info, pos); infoScale.invoke(info, scale * (i == 0 ? 1.45F : .7F)); addParticle.invoke(null, level, 48.0D, info);
            }
        } catch (ReflectiveOperationException | LinkageError | IllegalArgumentException e) { available = false; if (!warned) { System.err.println("[Priteto Skills] AAA effects failed; other VFX still active: " + e); warned = true; } }
    }
}
