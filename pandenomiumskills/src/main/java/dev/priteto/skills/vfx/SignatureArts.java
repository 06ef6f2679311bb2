/*
 * Attaches short-lived animated item displays to named spell effects, using reflection for every
 * game type so the class loads without compile-time game dependencies. register must run first to
 * create one placeholder item per id and hook it to the mod event bus. ready lazily resolves the
 * display, level and math members once, then show spawns one to four layered displays per call and
 * records each as a Live entry keyed by world. tick then moves, rotates and scales each entry
 * along its Motion path until it expires. All entry points synchronize on the class, so the shared
 * maps and reflected members are touched under one lock.
 */
package dev.priteto.skills.vfx;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

/** Spell-specific holographic models backed by Minecraft Display entities. */
public final class SignatureArts {
    private SignatureArts() { }

    /**
     * Every id here is registered as an item named with a vfx_ prefix, and show only accepts a
     * normalized name that reached ITEMS through this list.
     */
    public static final String[] IDS = {
            "abyssal_chains", "astral_starfall", "crimson_rift", "crystal_sanctuary",
            "renewal_rain", "storm_judgment", "solar_lance", "gravity_well", "frostglass_bloom", "eclipse_mantle",
            "verdant_bloom", "prism_cascade", "skill_sunbreak", "skill_gravity_loom", "skill_echo_blade", "skill_iron_choir",
            "skill_verdant_oath", "skill_mirror_step", "ultimate_ares", "ultimate_artemis", "ultimate_ragnarok", "ultimate_kusanagi",
            "abyss_halo", "astral_lexicon", "chrono_brand", "seraph_verdict", "tempest_dominion", "aether_bloom",
            "solar_scripture", "nether_choir", "starfall_manuscript", "void_tempo",
            "skill_void_sovereign", "skill_heavens_archive", "skill_clockwork_fate", "skill_crown_of_ruin", "skill_celestial_throne",
            "skill_storm_regent", "skill_abyssal_formula", "skill_scarlet_dominion", "skill_runic_genesis", "skill_astral_monarch",
            "player_summoning",
            "reid_slash", "reid_impact"
    };

    /**
     * Selects the path and spin formula that motionAt and animate apply to every layer of a
     * spawned art.
     */
    private enum Motion { THUNDER, DESCENT, SLASH, RIFT, CHRONO, BLOOM, WARD, BOOK, ABYSS, PRISM, SHARDS, CHOIR, SUMMON, HUNT }
    /**
     * Holds one spawned display. start and expire are game-time ticks; x, y, z is the fixed anchor
     * and dx, dz the unit facing on the horizontal plane. size is the peak scale, variant an angle
     * offset in radians, and layer the segment index that spreads sibling displays apart.
     */
    private record Live(Object entity, long start, long expire, double x, double y, double z, double dx, double dz,
                        float size, float variant, String id, int phase, int layer, Motion motion) { }

    /**
     * Any id not listed falls through to HUNT; ultimate_artemis, for example, gets HUNT.
     */
    private static Motion motion(String s) {
        return switch (s) {
            case "crimson_rift", "eclipse_mantle", "skill_mirror_step", "skill_scarlet_dominion" -> Motion.RIFT;
            case "solar_lance", "astral_starfall", "seraph_verdict", "starfall_manuscript", "solar_scripture",
                    "skill_iron_choir", "skill_celestial_throne", "ultimate_ragnarok" -> Motion.DESCENT;
            case "storm_judgment", "tempest_dominion", "skill_storm_regent" -> Motion.THUNDER;
            case "reid_slash", "reid_impact", "skill_echo_blade", "ultimate_kusanagi", "skill_sunbreak",
                    "skill_crown_of_ruin", "ultimate_ares" -> Motion.SLASH;
            case "chrono_brand", "void_tempo", "skill_clockwork_fate" -> Motion.CHRONO;
            case "renewal_rain", "verdant_bloom", "aether_bloom", "skill_verdant_oath" -> Motion.BLOOM;
            case "crystal_sanctuary" -> Motion.WARD;
            case "astral_lexicon", "skill_heavens_archive", "skill_runic_genesis", "skill_astral_monarch" -> Motion.BOOK;
            case "abyssal_chains", "gravity_well", "skill_gravity_loom", "abyss_halo", "skill_void_sovereign",
                    "skill_abyssal_formula" -> Motion.ABYSS;
            case "prism_cascade" -> Motion.PRISM;
            case "frostglass_bloom" -> Motion.SHARDS;
            case "nether_choir" -> Motion.CHOIR;
            case "player_summoning" -> Motion.SUMMON;
            default -> Motion.HUNT;
        };
    }

    /**
     * Maps each art id to the holder object returned by the deferred register; show resolves it to
     * a real item on each spawn.
     */
    private static final Map<String, Object> ITEMS = new HashMap<>();
    /**
     * Keyed weakly by world object, so a world is not kept alive by this map once nothing else
     * references it; tick drops a world's list as soon as it empties.
     */
    private static final Map<Object, ArrayList<Live>> ACTIVE = new WeakHashMap<>();
    /**
     * Last spawn tick per throttle key, per world; tick prunes it only once it grows past 300
     * keys.
     */
    private static final Map<Object, Map<String, Long>> THROTTLE = new WeakHashMap<>();
    /**
     * Checked against the whole batch before spawning, so a request that would push the count
     * above 96 is refused outright rather than partially spawned.
     */
    private static final int MAX_ACTIVE_PER_WORLD = 96;
    /**
     * runtimeTried makes ready a one-shot attempt: a failed resolution is never retried, and the
     * runtime stays disabled for the process.
     */
    private static boolean registered; private static boolean runtimeReady; private static boolean runtimeTried;
    /**
     * Remembers which warning locations have already printed, so a repeating failure logs only
     * once per location string.
     */
    private static final Set<String> WARNINGS = new HashSet<>();

    private static Class<?> entityClass, entityTypeClass, levelClass, stackClass, slotClass, displayClass, baseDisplayClass,
            vectorClass, transformationClass;
    private static Method itemGet, slotSet, getSlot, setPos, addFreshEntity, gameTime, discard, isAlive,
            billboardMethod, transformationMethod, displayWidthMethod, displayHeightMethod, quatRotate;
    private static Constructor<?> displayConstructor, stackConstructor, vectorConstructor, quaternionConstructor, transformationConstructor;
    private static Field itemType, px, py, pz;

    private static void warn(String where, Throwable error) {
        if (WARNINGS.add(where)) System.err.println("[Priteto Signature Arts] " + where + ": " + error);
    }

    /**
     * Walks from the given class up through its superclasses looking for a declared method, so
     * protected or private setters on the Display base class are found and made accessible.
     */
    private static Method named(Class<?> type, String name, Class<?>... args) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try { Method m = c.getDeclaredMethod(name, args); m.setAccessible(true); return m; }
            catch (NoSuchMethodException ignored) { }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /**
     * Safe to call repeatedly; after one success it returns at once. On any failure registered
     * stays false, and show then refuses every request.
     */
    public static synchronized void register(Object modEventBus) {
        if (registered) return;
        try {
            Class<?> registerClass = Class.forName("net.neoforged.neoforge.registries.DeferredRegister");
            Object registry = registerClass.getMethod("createItems", String.class).invoke(null, "pandenomiumskills");
            Class<?> propertiesClass = Class.forName("net.minecraft.world.item.Item$Properties");
            Class<?> itemClass = Class.forName("net.minecraft.world.item.Item");
            Constructor<?> props = propertiesClass.getConstructor();
            Constructor<?> item = itemClass.getConstructor(propertiesClass);
            Method reg = registry.getClass().getMethod("register", String.class, Supplier.class);
            // Each supplier captures its own id, so a construction failure names the art whose
            // item could not be built.
            for (String id : IDS) {
                Supplier<Object> supplier = () -> {
                    try { return item.newInstance(props.newInstance()); }
                    catch (ReflectiveOperationException e) { throw new IllegalStateException("Art item " + id, e); }
                };
                ITEMS.put(id, reg.invoke(registry, "vfx_" + id, supplier));
            }
            // The bus type is never referenced directly; the one-argument register method whose
            // parameter accepts the given bus object is chosen at runtime.
            Method registerBus = null;
            for (Method m : registry.getClass().getMethods()) if (m.getName().equals("register") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(modEventBus)) { registerBus = m; break; }
            if (registerBus == null) throw new NoSuchMethodException("DeferredRegister.register(IEventBus)");
            registerBus.invoke(registry, modEventBus);
            registered = true;
            System.out.println("[Priteto] Registered " + IDS.length + " animated signature-art models.");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) { warn("Register", ex); }
    }

    /**
     * Resolves every reflected member on first use and caches the outcome. isAlive, rotationXYZ,
     * setWidth and setHeight are optional, and the rest of the class checks each of them for null.
     */
    private static synchronized boolean ready() {
        if (runtimeTried) return runtimeReady;
        runtimeTried = true;
        try {
            entityClass = Class.forName("net.minecraft.world.entity.Entity");
            entityTypeClass = Class.forName("net.minecraft.world.entity.EntityType");
            levelClass = Class.forName("net.minecraft.world.level.Level");
            stackClass = Class.forName("net.minecraft.world.item.ItemStack");
            slotClass = Class.forName("net.minecraft.world.entity.SlotAccess");
            displayClass = Class.forName("net.minecraft.world.entity.Display$ItemDisplay");
            baseDisplayClass = Class.forName("net.minecraft.world.entity.Display");
            vectorClass = Class.forName("org.joml.Vector3f");
            Class<?> quatClass = Class.forName("org.joml.Quaternionf");
            transformationClass = Class.forName("com.mojang.math.Transformation");
            itemType = entityTypeClass.getField("ITEM_DISPLAY");
            // Positions and facings passed to show are read through these three public fields, so
            // any object exposing numeric x, y, z fields of this class works.
            Class<?> vec = Class.forName("net.minecraft.world.phys.Vec3"); px = vec.getField("x"); py = vec.getField("y"); pz = vec.getField("z");
            displayConstructor = displayClass.getConstructor(entityTypeClass, levelClass);
            getSlot = displayClass.getMethod("getSlot", int.class);
            slotSet = slotClass.getMethod("set", stackClass);
            setPos = entityClass.getMethod("setPos", double.class, double.class, double.class);
            discard = entityClass.getMethod("discard");
            try { isAlive = entityClass.getMethod("isAlive"); } catch (NoSuchMethodException ignored) { }
            addFreshEntity = Class.forName("net.minecraft.server.level.ServerLevel").getMethod("addFreshEntity", entityClass);
            gameTime = levelClass.getMethod("getGameTime");
            itemGet = Class.forName("net.neoforged.neoforge.registries.DeferredItem").getMethod("get");
            Class<?> itemLike = Class.forName("net.minecraft.world.level.ItemLike");
            stackConstructor = stackClass.getConstructor(itemLike);
            vectorConstructor = vectorClass.getConstructor(float.class, float.class, float.class);
            quaternionConstructor = quatClass.getConstructor();
            try { quatRotate = quatClass.getMethod("rotationXYZ", float.class, float.class, float.class); } catch (NoSuchMethodException ignored) { }
            transformationConstructor = transformationClass.getConstructor(vectorClass, quatClass, vectorClass, quatClass);
            Class<?> constraints = Class.forName("net.minecraft.world.entity.Display$BillboardConstraints");
            billboardMethod = named(baseDisplayClass, "setBillboardConstraints", constraints);
            transformationMethod = named(baseDisplayClass, "setTransformation", transformationClass);
            try { displayWidthMethod = named(baseDisplayClass, "setWidth", float.class); } catch (NoSuchMethodException ignored) { }
            try { displayHeightMethod = named(baseDisplayClass, "setHeight", float.class); } catch (NoSuchMethodException ignored) { }
            runtimeReady = true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) { warn("Display initialization", ex); }
        return runtimeReady;
    }

    /**
     * Lowercases, trims and turns spaces into underscores before mapping short aliases. For
     * example, " Storm " becomes storm_judgment, and reid_wave becomes reid_slash. Null becomes an
     * empty string, which is not in ITEMS, so show rejects it.
     */
    private static String normalize(String name) {
        if (name == null) return "";
        return alias(name.toLowerCase(Locale.ROOT).trim().replace(' ', '_'));
    }
    /**
     * Maps the short aliases and legacy spell names to their full effect ids; other ids come back
     * unchanged.
     */
    public static String alias(String s) {
        return switch (s) {
            case "storm" -> "storm_judgment"; case "rift" -> "crimson_rift"; case "chains" -> "abyssal_chains";
            case "sanctuary" -> "crystal_sanctuary"; case "renewal" -> "renewal_rain"; case "starfall" -> "astral_starfall";
            case "reid", "reid_wave" -> "reid_slash"; case "reid_impact", "reid_finisher" -> "reid_impact";
            case "summon", "summoning", "arrival" -> "player_summoning";
            default -> s;
        };
    }
    /**
     * Matches by substring, so skill_storm_regent and tempest_dominion both count.
     */
    private static boolean isStorm(String s) { return s.contains("storm") || s.contains("tempest"); }
    /**
     * Also substring based; skill_storm_regent is both huge and storm, so at phase 2 its scale is
     * 7.2 × 1.3 × 1.12 ≈ 10.48.
     */
    private static boolean isHuge(String s) {
        return s.startsWith("ultimate_") || s.contains("monarch") || s.contains("regent") || s.contains("throne")
                || s.contains("starfall") || s.startsWith("reid_");
    }

    private static Object v(float x, float y, float z) throws ReflectiveOperationException { return vectorConstructor.newInstance(x, y, z); }
    private static double read(Object vec, Field field) throws IllegalAccessException { return ((Number) field.get(vec)).doubleValue(); }
    /**
     * Lifetime in ticks. Phases 3, 4 and 5 override the motion default; any other phase uses the
     * per-motion value. For example, THUNDER lasts 13 ticks at phase 4 and 25 at phase 0, while
     * BOOK lasts 36 at phase 0.
     */
    private static int ttl(Motion type, int phase) {
        if (phase == 3) return 12;
        if (phase == 5) return 16;
        if (phase == 4) return switch (type) {
            case THUNDER, DESCENT, SLASH -> 13;
            default -> 17;
        };
        return switch (type) {
            case CHRONO, WARD, BOOK, SUMMON -> 36;
            case BLOOM, ABYSS, CHOIR -> 32;
            default -> 25;
        };
    }
    /**
     * Number of stacked displays per call. Phase 1 gives THUNDER and DESCENT four layers and
     * everything else three. Phases 4 and 5 give two only to THUNDER and SLASH.
     */
    private static int parts(Motion type, int phase) {
        if (phase == 3) return 1;
        if (phase == 4 || phase == 5) return type == Motion.THUNDER || type == Motion.SLASH ? 2 : 1;
        if (phase == 1) return type == Motion.THUNDER || type == Motion.DESCENT ? 4 : 3;
        return switch (type) {
            case THUNDER, DESCENT, SLASH, CHRONO, BOOK -> 3;
            default -> 2;
        };
    }

    /**
     * Returns the world position for an entry at a given age. t is progress clamped to 0..1, and s
     * = sin(πt) rises to 1 at mid-life and back to 0. The angle a advances faster on higher
     * layers.
     */
    private static double[] motionAt(Live e, float age) {
        float t = Math.min(1.0F, age / Math.max(1.0F, e.expire - e.start));
        float s = (float) Math.sin(Math.PI * t);
        float a = e.variant + (float) (Math.PI * 2.0) * (t * (0.3F + e.layer * 0.1F));
        // Lateral offset alternates sides by layer: layer 0 stays centered, layer 1 sits at −3.8,
        // layer 2 at +5.1 and layer 3 at −6.4.
        double side = e.layer == 0 ? 0.0 : (e.layer % 2 == 0 ? 1 : -1) * (2.5 + e.layer * 1.3);
        double x = e.x, y = e.y, z = e.z;
        // (-dz, dx) is the facing turned a quarter turn on the horizontal plane. With the default
        // facing (1, 0), left is (0, 1).
        double leftX = -e.dz, leftZ = e.dx;
        switch (e.motion) {
            case THUNDER -> { x += leftX * side * 2.3; z += leftZ * side * 2.3;
                // Drops from 22 blocks above the anchor and lands when t reaches about 0.357, i.e.
                // 1/2.8. Odd layers stay 4 blocks higher.
                y += 22.0 * (1.0 - Math.min(1.0, t * 2.8)) + (e.layer % 2) * 4;
                x += Math.sin(t * 47.0F + e.layer * 2.8) * 0.25 * s; }
            case DESCENT -> { x += leftX * side * 1.8; z += leftZ * side * 1.8;
                y += 17.0 * (1.0 - Math.min(1.0, t * 2.25)) + (e.layer % 2) * 6;
                x += e.dx * t * 3.0; z += e.dz * t * 3.0; }
            // Sweeps forward along the facing, 26 blocks over the lifetime for reid ids and 16
            // otherwise. Layers are spread sideways by (layer − 1) × 3, so layer 1 stays on the
            // center line.
            case SLASH -> { x += e.dx * t * (e.id.startsWith("reid") ? 26 : 16) + leftX * (e.layer - 1) * 3.0;
                z += e.dz * t * (e.id.startsWith("reid") ? 26 : 16) + leftZ * (e.layer - 1) * 3.0;
                y += 1.8 + Math.sin(Math.PI * t) * 3.0 + (e.layer % 2); }
            case RIFT -> { x += leftX * side * (0.5 + 1.8 * t); z += leftZ * side * (0.5 + 1.8 * t); y += 2.3 + Math.sin(t * 6.3 + e.layer) * 1.1; }
            case CHRONO -> { double r = 2.4 + e.layer * 1.3; x += Math.cos(a * 3.0) * r; z += Math.sin(a * 3.0) * r; y += 4.0 + Math.sin(t * (float) (Math.PI * 2) + e.layer) * 0.7; }
            case BLOOM -> { double r = (1.1 + e.layer * 1.3) * (0.35 + s); x += Math.cos(a * 1.8) * r; z += Math.sin(a * 1.8) * r; y += 0.45 + 4.0 * t + e.layer * 0.4; }
            case WARD -> { x += Math.cos(a * 1.9) * (3 + e.layer * 2); z += Math.sin(a * 1.9) * (3 + e.layer * 2); y += 1.4 + Math.sin(t * (float) (Math.PI * 2) + e.layer) * 0.4; }
            case BOOK -> { x += leftX * (e.layer - 1) * 5.0 * (0.2 + Math.sin(Math.PI * t * 0.8)); z += leftZ * (e.layer - 1) * 5.0 * (0.2 + Math.sin(Math.PI * t * 0.8)); y += 4.0 + e.layer * 2.2 + 1.2 * Math.sin(t * (float) (Math.PI * 2)); }
            // The radius collapses from 8 + 3 × layer to zero by t ≈ 0.85, pulling the orbit into
            // the anchor before expiry.
            case ABYSS -> { double r = (8 + e.layer * 3) * (1.0 - Math.min(1.0, t * 1.18)); x += Math.cos(a * 2.3) * r; z += Math.sin(a * 2.3) * r; y += 2.0 + e.layer * 1.4 + Math.sin(t * (float) (Math.PI * 2)) * 1.0; }
            case PRISM -> { x += leftX * side * 2.0 + e.dx * t * 13.0; z += leftZ * side * 2.0 + e.dz * t * 13.0; y += 2.0; }
            case SHARDS -> { x += Math.cos(a * 3.0F) * (2 + e.layer * 2) * s; z += Math.sin(a * 3.0F) * (2 + e.layer * 2) * s; y += 1.3 + t * 6.0F; }
            case CHOIR -> { x += Math.cos(a) * (4 + e.layer * 2); z += Math.sin(a) * (4 + e.layer * 2); y += 2.0 + 3.0 * Math.sin(Math.PI * t); }
            case SUMMON -> { y += 1.5 + Math.sin(Math.PI * t) * 4.0; x += Math.cos(a) * 2.0; z += Math.sin(a) * 2.0; }
            case HUNT -> { x += e.dx * t * 12.0 + leftX * side; z += e.dz * t * 12.0 + leftZ * side; y += 1.6; }
        }
        return new double[] {x, y, z};
    }

    /**
     * Scale multiplier for an entry. It grows from 0.1125 at birth to full size at t ≈ 0.197. It
     * holds full size until t = 0.72, then fades linearly, for example to 0.5 at t = 0.86, with a
     * floor of 0.03. A ±8% pulse rides on top, three cycles for THUNDER and two otherwise.
     */
    private static float displaySize(Live e, float elapsed) {
        float t = Math.min(1.0F, elapsed / Math.max(1.0F, e.expire - e.start));
        float grow = Math.min(1.0F, (t + 0.025F) * 4.5F);
        float fall = t > 0.72F ? Math.max(0.03F, 1.0F - (t - 0.72F) / 0.28F) : 1.0F;
        float pulse = 1.0F + 0.08F * (float) Math.sin(t * (float) (Math.PI * 2) * (e.motion == Motion.THUNDER ? 3 : 2));
        return Math.max(0.02F, e.size * grow * fall * pulse);
    }

    /**
     * Moves the entity and rebuilds its transformation from the same elapsed time, so show and
     * tick produce consistent frames. Even layers spin one way and odd layers the other; SLASH and
     * CHRONO use their own faster spin.
     */
    private static void animate(Live e, long now) throws ReflectiveOperationException {
        float elapsed = Math.max(0.0F, now - e.start);
        double[] p = motionAt(e, elapsed);
        setPos.invoke(e.entity, p[0], p[1], p[2]);
        float rot = elapsed * 0.055F * (e.layer % 2 == 0 ? 1 : -1);
        if (e.motion == Motion.SLASH) rot = elapsed * 0.14F + (e.layer - 1) * 0.4F;
        if (e.motion == Motion.CHRONO) rot = elapsed * 0.17F;
        float size = displaySize(e, elapsed);
        Object q = quaternionConstructor.newInstance();
        if (quatRotate != null) {
            // CHRONO and WARD are tipped a quarter turn about X so they lie flat, and their Z spin
            // then turns them like a dial on the ground.
            boolean floor = e.motion == Motion.CHRONO || e.motion == Motion.WARD;
            quatRotate.invoke(q, floor ? (float) -Math.PI / 2.0F : 0.0F, 0.0F, rot);
        }
        // The transformation has zero translation, the spin as left rotation, a uniform scale, and
        // an identity right rotation; position is carried by setPos alone.
        Object trans = transformationConstructor.newInstance(v(0, 0, 0), q, v(size, size, size), quaternionConstructor.newInstance());
        transformationMethod.invoke(e.entity, trans);
    }

    public static synchronized boolean show(Object world, Object pos, String spell, int phase) { return show(world, pos, spell, phase, null); }

    /**
     * Returns false when nothing could start: an unknown id, not registered, runtime unresolved,
     * over the world cap, a non-finite position, or an error. A throttled repeat returns true
     * without spawning anything.
     */
    public static synchronized boolean show(Object world, Object pos, String spell, int phase, Object facing) {
        String id = normalize(spell);
        if (world == null || pos == null || !registered || !ITEMS.containsKey(id) || !ready()) return false;
        ArrayList<Live> active = ACTIVE.computeIfAbsent(world, k -> new ArrayList<>());
        Motion style = motion(id); int segments = parts(style, phase);
        if (active.size() + segments > MAX_ACTIVE_PER_WORLD) return false;
        try {
            long now = ((Number) gameTime.invoke(world)).longValue();
            double x = read(pos, px), y = read(pos, py), z = read(pos, pz);
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return false;
            double dx = 1.0, dz = 0.0;
            // The facing is flattened to the horizontal plane and normalized. A null or
            // near-vertical facing keeps the default +X direction.
            if (facing != null) { double fx = read(facing, px), fz = read(facing, pz); double len = Math.hypot(fx, fz); if (len > 0.0001) { dx = fx / len; dz = fz / len; } }
            // Repeats of the same art and phase within one 4-block cell are throttled per world.
            String key = id + ":" + phase + ":" + (int) Math.floor(x / 4) + ":" + (int) Math.floor(z / 4);
            // For example, storm_judgment at phase 1 with x = −3.5 and z = 9 yields the key
            // storm_judgment:1:−1:2.
            Map<String, Long> last = THROTTLE.computeIfAbsent(world, k -> new HashMap<>());
            // Minimum ticks between repeats of one key: 9 for phase 3, and 5 for phase 4.
            long gap = phase == 3 ? 9 : phase == 4 ? 5 : 3;
            // Half of Long.MIN_VALUE is the default so that subtracting it from a normal game time
            // does not overflow, and the first spawn is always allowed.
            if (now - last.getOrDefault(key, Long.MIN_VALUE / 2) < gap) return true;
            // Example: ultimate_ares at phase 4 gets 5.1 × 1.3 = 6.63; its second layer is 6.63 ×
            // 0.55 ≈ 3.65.
            float scale = phase == 3 ? 2.3F : phase == 4 ? 5.1F : phase == 5 ? 10.0F : phase == 1 ? 9.0F : 7.2F;
            if (isHuge(id)) scale *= 1.3F;
            if (isStorm(id)) scale *= 1.12F;
            boolean spawned = false;
            for (int i = 0; i < segments; i++) {
                // Each layer is its own display entity carrying a stack of the art item in slot 0.
                // Any rejection throws and ends the call through the catch below.
                Object display = displayConstructor.newInstance(itemType.get(null), world);
                Object stack = stackConstructor.newInstance(itemGet.invoke(ITEMS.get(id)));
                Object slot = getSlot.invoke(display, 0);
                if (slot == null || !(Boolean) slotSet.invoke(slot, stack)) throw new IllegalStateException("Display slot refused art item " + id);
                // Centered billboarding makes the item face the viewer; animate's rotation then
                // spins it within that facing plane. CHRONO and WARD stay fixed, so their quarter
                // turn lays them flat on the ground.
                Object billboard = Enum.valueOf(billboardMethod.getParameterTypes()[0].asSubclass(Enum.class),
                        style == Motion.CHRONO || style == Motion.WARD ? "FIXED" : "CENTER");
                billboardMethod.invoke(display, billboard);
                // variant offsets each layer by 0.89 radians plus a small per-id term, so sibling
                // layers and different arts start at different angles.
                Live live = new Live(display, now, now + ttl(style, phase), x, y, z, dx, dz,
                        scale * (i == 0 ? 1.0F : i == 1 ? 0.55F : 0.38F), i * 0.89F + id.hashCode() * 0.00001F,
                        id, phase, i, style);
                // The first frame is applied before the entity is added, so it appears already
                // placed and scaled.
                animate(live, now);
                // Width and height are set to at least 8, or twice the scale, when the setters
                // exist.
                if (displayWidthMethod != null) displayWidthMethod.invoke(display, Math.max(8.0F, scale * 2.0F));
                if (displayHeightMethod != null) displayHeightMethod.invoke(display, Math.max(8.0F, scale * 2.0F));
                Object added = addFreshEntity.invoke(world, display);
                // Any result other than an explicit FALSE counts as added. Only added layers are
                // tracked, so tick never animates an entity the world refused.
                if (!Boolean.FALSE.equals(added)) { active.add(live); spawned = true; }
            }
            // The throttle clock is stamped only after at least one layer spawned, so a fully
            // failed attempt does not block an immediate retry.
            if (spawned) last.put(key, now);
            return spawned;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) { warn("Spawn " + id, ex); return false; }
    }

    /**
     * Runs per server tick; the server argument is only null-checked. Each world's list is walked
     * with its own iterator so expired entries can be removed in place.
     */
    public static synchronized void tick(Object server) {
        if (server == null || !runtimeReady) return;
        Iterator<Map.Entry<Object, ArrayList<Live>>> worlds = ACTIVE.entrySet().iterator();
        while (worlds.hasNext()) {
            Map.Entry<Object, ArrayList<Live>> entry = worlds.next();
            try {
                long now = ((Number) gameTime.invoke(entry.getKey())).longValue();
                Iterator<Live> live = entry.getValue().iterator();
                while (live.hasNext()) {
                    Live e = live.next();
                    // When isAlive could not be resolved, entities are only ever retired by
                    // expiry.
                    boolean dead = isAlive != null && Boolean.FALSE.equals(isAlive.invoke(e.entity));
                    if (dead || now >= e.expire) {
                        // Entities already dead are just dropped; live but expired ones are
                        // discarded from the world first.
                        if (!dead) try { discard.invoke(e.entity); } catch (ReflectiveOperationException ignored) { }
                        live.remove(); continue;
                    }
                    // Frames are refreshed every second tick of an entry's age. A failing frame
                    // discards that entity and drops its entry without affecting the others.
                    if ((now - e.start) % 2 == 0) try { animate(e, now); } catch (ReflectiveOperationException | RuntimeException ex) {
                        warn("Animation " + e.id, ex); try { discard.invoke(e.entity); } catch (ReflectiveOperationException ignored) { }
                        live.remove();
                    }
                }
                // An emptied world is removed from ACTIVE, and show recreates its list on the next
                // spawn.
                if (entry.getValue().isEmpty()) worlds.remove();
                Map<String, Long> seen = THROTTLE.get(entry.getKey());
                // Once a world has over 300 throttle keys, keys older than 100 ticks are dropped;
                // that is far beyond the largest repeat gap of 9.
                if (seen != null && seen.size() > 300) seen.entrySet().removeIf(e -> now - e.getValue() > 100);
            } catch (ReflectiveOperationException | LinkageError ex) { warn("Expire arts", ex); }
        }
    }

    /**
     * Counts ids placed into ITEMS, which can be fewer than IDS.length if registration stopped
     * partway.
     */
    public static int registeredCount() { return ITEMS.size(); }
    /**
     * Sums tracked layers across all worlds; each show call can add up to four.
     */
    public static int activeCount() { int count = 0; for (ArrayList<Live> v : ACTIVE.values()) count += v.size(); return count; }
}
