/*
 * Adjusts skill damage and cooldowns from a JSON file in the config folder, without touching the
 * skills themselves. load validates the file, adds entries for any missing skills and writes the
 * file back, then publishes an immutable id-to-Entry map. rule resolves a skill and mode against
 * that map, and ticks, seconds and damage apply the result. Damage is changed late, in a
 * lowest-priority listener that finds each hit's skill either from a tag recorded earlier or from
 * the Tensura damage source. Settings reset on every server start and stop, and the pandebalance
 * reload command reruns load.
 */
package dev.priteto.skills.balance;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Config-driven flat damage and cooldown middleware.
 */
public final class SkillBalance {
    /**
     * Skill id, stored canonical, plus the mode index the damage came from.
     */
    private record Origin(String id, int mode) {}
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Never mutated, only replaced whole, so readers see either the old map or the new one;
     * volatile makes the swap visible across threads. An empty map means every skill keeps its
     * original values.
     */
    private static volatile Map<String, Entry> settings = Map.of();
    /**
     * Weak keys let a tagged source be dropped once nothing else holds it; the synchronized
     * wrapper guards each single put, get and clear.
     */
    private static final Map<DamageSource, Origin> origins = Collections.synchronizedMap(new WeakHashMap<>());

    public record Rule(double damageMultiplier, double cooldownMultiplier,
                       double cooldownSeconds, double damage) {
        /**
         * Both multipliers at 1 and both flat values at -1 leave damage and cooldown unchanged.
         */
        static Rule defaults() { return new Rule(1, 1, -1, -1); }
        void validate() {
            // Since && binds tighter than ||, a negative damage fails only when it is not exactly
            // -1; NaN and infinities fail the isFinite test.
            if (!Double.isFinite(damage) || damage < 0 && damage != -1 || damage > 1e9) {
                throw new IllegalArgumentException("damage must be -1 or 0..1000000000");
            }
            if (!Double.isFinite(damageMultiplier) || damageMultiplier < 0 || damageMultiplier > 1e6
                    || !Double.isFinite(cooldownMultiplier) || cooldownMultiplier < 0 || cooldownMultiplier > 1e6
                    || !Double.isFinite(cooldownSeconds) || cooldownSeconds < -1 || cooldownSeconds > 31_536_000) {
                throw new IllegalArgumentException("Invalid balance value (multipliers 0..1000000; cooldown seconds -1 or 0..31536000)");
            }
            // The range check above still lets values between -1 and 0, such as -0.5, through;
            // this rejects them.
            if (cooldownSeconds < 0 && cooldownSeconds != -1) {
                throw new IllegalArgumentException("Use -1 to keep the original cooldown");
            }
        }
    }

    /**
     * Mode keys are mode indices written as plain decimal strings, matching Integer.toString in
     * rule.
     */
    public record Entry(Rule defaults, Map<String, Rule> modes) {}

    public static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("priteto-skill-balance.json");
    }

    /**
     * Drops the namespace, maps legacy aliases, then adds the namespace back; ids in other
     * namespaces are left as they are. Example: "STORM" and "pandenomiumskills:STORM" both become
     * "pandenomiumskills:storm_judgment".
     */
    public static String canonical(String id) {
        if (id.startsWith("pandenomiumskills:")) id = id.substring("pandenomiumskills:".length());
        id = switch (id) {
            case "CHAINS" -> "abyssal_chains";
            case "STARFALL" -> "astral_starfall";
            case "RIFT" -> "crimson_rift";
            case "SANCTUARY" -> "crystal_sanctuary";
            case "RENEWAL" -> "renewal_rain";
            case "STORM" -> "storm_judgment";
            case "ultimate_ares" -> "ares_lord_of_conquest";
            case "ultimate_kusanagi" -> "kusanagi_lord_of_severance";
            case "ultimate_ragnarok" -> "ragnarok_lord_of_ruin";
            case "ultimate_artemis" -> "artemis_lord_of_precision";
            default -> id;
        };
        return id.contains(":") ? id : "pandenomiumskills:" + id;
    }

    /**
     * A skill missing from the map gets identity defaults, and a mode with no rule gets the
     * skill's defaults. Mode rules already carry every field the mode leaves out, because
     * parseRule filled them in from the defaults.
     */
    public static Rule rule(String id, int mode) {
        Entry entry = settings.get(canonical(id));
        return entry == null ? Rule.defaults() : entry.modes().getOrDefault(Integer.toString(mode), entry.defaults());
    }

    /**
     * Zero or negative bases come back unchanged, so a skill with no cooldown never gains one. A
     * flat cooldownSeconds replaces the base entirely. Examples: base 100 ticks with multiplier
     * 1.5 gives 150; cooldownSeconds 3 gives 60 whatever the base. The cap is 31,536,000 seconds
     * times 20.
     */
    public static long ticks(String id, int mode, long base) {
        if (base <= 0) return base;
        Rule rule = rule(id, mode);
        double ticks = rule.cooldownSeconds() < 0
                ? base * rule.cooldownMultiplier() : rule.cooldownSeconds() * 20;
        return (long)Math.min(630_720_000, Math.ceil(ticks));
    }

    /**
     * Works in ticks and rounds up to whole seconds; the 20L keeps the product in long arithmetic.
     * Example: base 5 s with multiplier 0.5 gives 50 ticks, and (50 + 19) / 20 = 3 s.
     */
    public static int seconds(String id, int mode, int base) {
        return base <= 0 ? base : (int)((ticks(id, mode, base * 20L) + 19) / 20);
    }

    /**
     * A flat damage of zero or more wins. Otherwise the base is scaled and capped at
     * Float.MAX_VALUE. Example: damage -1, multiplier 2, base 10 gives 20.
     */
    public static float damage(String id, int mode, float base) {
        Rule rule = rule(id, mode);
        return rule.damage() >= 0 ? (float)rule.damage()
                : (float)Math.min(Float.MAX_VALUE, base * rule.damageMultiplier());
    }

    /** Tags a damage source with the skill and mode it came from. */
    public static DamageSource tag(DamageSource source, String id, int mode) {
        // The id is stored canonical so it matches the keys in settings. The lookup in incoming
        // only succeeds when the event's source matches this key.
        origins.put(source, new Origin(canonical(id), mode));
        return source;
    }

    /**
     * Runs on the server only. Hits of zero or less are skipped, so abilities that deal no damage
     * never gain any. At lowest priority the new amount replaces whatever earlier listeners set.
     */
    private static void incoming(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide || event.getAmount() <= 0) return;
        Origin origin = origins.get(event.getSource());
        if (origin == null && event.getSource() instanceof TensuraDamageSource source) {
            var skill = source.tensura$getAbilityInstance();
            // A skill from another mod finds no entry, so its damage is multiplied by 1.
            if (skill != null) origin = new Origin(skill.getSkillId().toString(), source.tensura$getAbilityMode());
        }
        if (origin != null) {
            event.setAmount(damage(origin.id(), origin.mode(), event.getAmount()));
        }
    }

    /**
     * Synchronized so a startup load and a command reload cannot overlap. Any exception is thrown
     * before settings is assigned, so a rejected file leaves the current settings in place. A
     * missing file counts as a change, so it gets created.
     */
    public static synchronized int load() throws Exception {
        Path file = path();
        JsonObject root = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        // A missing schemaVersion is accepted; only a value other than 1 is rejected.
        if (root.has("schemaVersion") && root.get("schemaVersion").getAsInt() != 1) throw new IllegalArgumentException("Unsupported schemaVersion");
        JsonObject skills = root.has("skills") ? root.getAsJsonObject("skills") : new JsonObject();
        boolean changed = !Files.exists(file);
        for (ResourceLocation id : SkillAPI.getSkillRegistry().getIds()) {
            if (!id.getNamespace().equals("pandenomiumskills") || skills.has(id.toString())) continue;
            skills.add(id.toString(), newEntry());
            changed = true;
        }
        // Adds damage -1 to older entries whose defaults lack it. Entries with no defaults object
        // are left alone.
        for (var entry : skills.entrySet()) {
            JsonObject object = entry.getValue().getAsJsonObject();
            if (object.has("defaults") && !object.getAsJsonObject("defaults").has("damage")) {
                object.getAsJsonObject("defaults").addProperty("damage", -1);
                changed = true;
            }
        }
        TreeMap<String, Entry> next = new TreeMap<>();
        for (var skillEntry : skills.entrySet()) {
            String id = skillEntry.getKey();
            // Keys must be full registered ids in this namespace; the aliases that canonical
            // accepts are rejected here.
            if (!id.startsWith("pandenomiumskills:") || SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id)) == null) {
                throw new IllegalArgumentException("Unknown Priteto skill: " + id);
            }
            JsonObject object = skillEntry.getValue().getAsJsonObject();
            Rule defaults = parseRule(object.getAsJsonObject("defaults"), Rule.defaults());
            TreeMap<String, Rule> modes = new TreeMap<>();
            if (object.has("modes")) for (var modeEntry : object.getAsJsonObject("modes").entrySet()) {
                // Parsing and rewriting the key normalises it, so "03" is stored as "3"; a key
                // that is not a number throws and rejects the whole file.
                int index = Integer.parseInt(modeEntry.getKey());
                if (index < 0 || index > 127) throw new IllegalArgumentException("Mode must be 0..127");
                modes.put(Integer.toString(index), parseRule(modeEntry.getValue().getAsJsonObject(), defaults));
            }
            next.put(id, new Entry(defaults, Map.copyOf(modes)));
        }
        // The file is rewritten only when entries were added or migrated, so a user's formatting
        // survives otherwise.
        if (changed) {
            root.addProperty("schemaVersion", 1);
            root.addProperty("help", "defaults apply to every mode; modes use zero-based indices and inherit omitted fields. damage: flat damage per hit before defenses; -1 preserves original damage, 0 disables damage. cooldownSeconds: exact seconds; -1 preserves original cooldown, 0 disables cooldown. Legacy multipliers remain supported only when the corresponding flat value is -1. Non-damaging abilities remain non-damaging. Existing cooldowns finish normally.");
            root.add("skills", skills);
            Files.createDirectories(file.getParent());
            // The temp file sits in the target folder so the move can be atomic. If atomic moves
            // are unsupported, a plain replace is used instead. After a successful move
            // deleteIfExists does nothing; after a failed one it removes the leftover.
            Path temporary = Files.createTempFile(file.getParent(), "pande-balance-", ".tmp");
            try {
                Files.writeString(temporary, GSON.toJson(root));
                try {
                    Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException ignored) {
                    Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
                }
            } finally { Files.deleteIfExists(temporary); }
        }
        settings = Map.copyOf(next);
        return next.size();
    }

    /**
     * Only flat values are written; the multipliers are left out, so they fall back to 1.
     */
    private static JsonObject newEntry() {
        JsonObject entry = new JsonObject();
        JsonObject defaults = new JsonObject();
        defaults.addProperty("damage", -1);
        defaults.addProperty("cooldownSeconds", -1);
        entry.add("defaults", defaults);
        entry.add("modes", new JsonObject());
        return entry;
    }

    /**
     * A null object (no defaults, or no mode block) inherits the base as it is. Unknown keys are
     * rejected so that misspelt fields fail loudly. getAsDouble throws on values that are not
     * numbers.
     */
    private static Rule parseRule(JsonObject object, Rule base) {
        if (object == null) return base;
        for (String key : object.keySet()) {
            if (!Set.of("damage", "damageMultiplier", "cooldownMultiplier", "cooldownSeconds").contains(key)) {
                throw new IllegalArgumentException("Unknown balance field: " + key);
            }
        }
        Rule rule = new Rule(
                object.has("damageMultiplier") ? object.get("damageMultiplier").getAsDouble() : base.damageMultiplier(),
                object.has("cooldownMultiplier") ? object.get("cooldownMultiplier").getAsDouble() : base.cooldownMultiplier(),
                object.has("cooldownSeconds") ? object.get("cooldownSeconds").getAsDouble() : base.cooldownSeconds(),
                object.has("damage") ? object.get("damage").getAsDouble() : base.damage());
        rule.validate();
        return rule;
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, SkillBalance::incoming);
        NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent event) -> {
            // Clearing before loading means a bad file at startup leaves the original balance, not
            // the previous server's settings.
            settings = Map.of();
            try { System.out.println("[Priteto Balance] Loaded " + load() + " skills"); }
            catch (Exception error) { System.err.println("[Priteto Balance] Invalid config; original balance retained: " + error); }
        });
        // Clearing origins too means no tags or settings carry over into the next server started
        // in the same process.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> { settings = Map.of(); origins.clear(); });
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) ->
                event.getDispatcher().register(Commands.literal("pandebalance").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("reload").executes(command -> {
                            try {
                                // Permission level 2 is required. The count of loaded skills
                                // becomes the command result, and a failure returns 0 with the
                                // rejection reason.
                                int count = load();
                                command.getSource().sendSuccess(() -> Component.literal("Reloaded damage/cooldown settings for " + count +
                                        " skills. Existing cooldowns finish normally."), true);
                                return count;
                            } catch (Exception error) {
                                command.getSource().sendFailure(Component.literal("Balance reload rejected; previous settings retained: " + error.getMessage()));
                                return 0;
                            }
                        }))));
    }
}
