/*
 * Loads, migrates and checks the class and mob-skill JSON files, then publishes them as two
 * volatile snapshots that the rest of the code reads. load creates both files with defaults when
 * they are absent and caps their size. It then parses them, adds the hidden tier-2 class once per
 * file, and runs validate before it swaps in current and mobs, so a file that fails any check
 * never goes live. find and reserved read whichever snapshot is current, and reserved caches its
 * id set against the exact Settings instance it was built from. defaults builds three tiers per
 * family from the ClassSkills tables and also passes the result through withSecret.
 */
package dev.priteto.skills.classes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class ClassConfig {
    /**
     * Shared pretty-printing Gson, also used by ClassNetwork to turn menu snapshots into JSON.
     */
    public static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * load replaces this whole object, so a caller that needs several fields should copy it into a
     * local first, as reserved does, to read one consistent snapshot.
     */
    public static volatile Settings current = defaults();
    public static volatile MobSettings mobs = new MobSettings(List.of());

    public record Quest(String id, String name, String type, String target, int count) {}

    /**
     * activateToggleable is a boxed Boolean, and deserialisation does not go through the
     * two-argument constructor, so a JSON rule that omits it yields null rather than true.
     */
    public record MobRule(String mob, List<String> skills, Boolean activateToggleable) {
        public MobRule(String mob, List<String> skills) { this(mob, skills, true); }
    }

    public record Definition(
            String id, String name, int tier, String parent, String skill, String description, double ep,
            int playerKills, List<String> quests, List<String> requiredSkills, double mastery
    ) {}

    public record Settings(
            int suppressionTicks, int suppressionCooldownTicks, int subordinateRadius, int subordinateCap,
            List<Definition> classes, List<Quest> quests
    ) {}

    public record MobSettings(List<MobRule> mobs) {}

    /**
     * For example, path("classes") resolves to priteto-classes.json inside the loader's config
     * directory.
     */
    public static Path path(String name) { return FMLPaths.CONFIGDIR.get().resolve("priteto-" + name + ".json"); }

    /**
     * Linear scan of the current snapshot that returns null for an unknown id; validate rejects
     * duplicate ids, so at most one class matches.
     */
    public static Definition find(String id) {
        return current.classes.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * Pairs a Settings instance with the id set built from it, so the cache can be checked by
     * identity.
     */
    private record Reserved(Settings settings, Set<String> ids) {}
    private static volatile Reserved reserved;

    /**
     * True when id is in ClassSkills.IDS or is the reward skill of any configured class. The cache
     * is rebuilt whenever current points to a different Settings object. Two threads racing here
     * only cause a redundant rebuild, because each Reserved is immutable and is published whole.
     */
    public static boolean reserved(String id) {
        Settings snapshot = current;
        Reserved cached = reserved;
        if (cached == null || cached.settings() != snapshot) {
            HashSet<String> ids = new HashSet<>(ClassSkills.IDS);
            for (Definition c : snapshot.classes()) ids.add(c.skill());
            cached = new Reserved(snapshot, Set.copyOf(ids));
            reserved = cached;
        }
        return cached.ids().contains(id);
    }

    /**
     * Any I/O, parse or validation failure throws before the two fields are assigned, leaving the
     * previous current and mobs live.
     */
    public static void load() throws Exception {
        Path cp = path("classes"), mp = path("mob-skills");
        Files.createDirectories(cp.getParent());
        // Missing files are seeded with defaults. The seeded classes file has no
        // secretClassVersion key, so the migration below rewrites it on this same call.
        if (!Files.exists(cp)) Files.writeString(cp, JSON.toJson(defaults()));
        if (!Files.exists(mp)) Files.writeString(mp, JSON.toJson(new MobSettings(List.of())));
        // Checked before reading, so an oversized file is never parsed; 256 * 1024 is 262,144
        // bytes.
        if (Files.size(cp) > 256 * 1024L || Files.size(mp) > 256 * 1024L) {
            throw new IllegalArgumentException("Configuration exceeds 256 KiB");
        }
        JsonObject document = JsonParser.parseString(Files.readString(cp)).getAsJsonObject();
        // The marker is not a Settings field, so it is read from the raw tree; its absence means
        // withSecret has not yet been applied to this file.
        boolean migrate = !document.has("secretClassVersion");
        Settings next = JSON.fromJson(document, Settings.class);
        if (migrate) next = withSecret(next);
        MobSettings nextMobs = JSON.fromJson(Files.readString(mp), MobSettings.class);
        // Validation comes before any write-back or publication, so an invalid file is neither
        // rewritten nor made live.
        validate(next, nextMobs);
        // Only the classes and quests keys of the parsed tree are replaced, so other top-level
        // keys stay as the user wrote them.
        if (migrate) {
            document.add("classes", JSON.toJsonTree(next.classes()));
            document.add("quests", JSON.toJsonTree(next.quests()));
            document.addProperty("secretClassVersion", 1);
            // The temp file lives in the same directory and is atomically moved over the original.
            // A crash therefore never leaves a half-written config, and the finally block only
            // removes the temp file when the move did not happen.
            Path temp = Files.createTempFile(cp.getParent(), "priteto-classes-", ".tmp");
            try {
                Files.writeString(temp, JSON.toJson(document));
                Files.move(temp, cp, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                Files.deleteIfExists(temp);
            }
        }
        // The two fields are set one after the other, so a reader may briefly pair the new classes
        // with the old mob rules.
        current = next;
        mobs = nextMobs;
    }

    private static void require(boolean ok, String text) {
        if (!ok) throw new IllegalArgumentException(text);
    }

    private static void id(String id) {
        // Allows lowercase letters, digits and underscore, 1 to 64 characters; "beast_1" passes,
        // while "Beast-1" fails.
        require(id != null && id.matches("[a-z0-9_]{1,64}"), "Invalid class/quest ID: " + id);
    }

    /**
     * The id must parse and already be registered in the skill registry when validation runs.
     */
    private static void skill(String id) {
        require(id != null && ResourceLocation.tryParse(id) != null
                && SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id)) != null, "Unknown skill ID: " + id);
    }

    /**
     * Throws IllegalArgumentException at the first failed rule. The checks run in order: counts
     * and numeric ranges, quests, classes and their references, evolution links, and finally mob
     * rules.
     */
    public static void validate(Settings s, MobSettings m) {
        require(s != null && s.classes != null && s.quests != null && s.classes.size() <= 96 && s.quests.size() <= 128,
                "Maximum 96 classes and 128 quests");
        // The cooldown must be at least the duration; the defaults of 200 and 1200 fit within
        // 1..1200 and 200..72000.
        require(s.suppressionTicks >= 1 && s.suppressionTicks <= 1200
                && s.suppressionCooldownTicks >= s.suppressionTicks
                && s.suppressionCooldownTicks <= 72000, "Invalid suppression duration/cooldown");
        require(s.subordinateRadius >= 1 && s.subordinateRadius <= 64
                && s.subordinateCap >= 1 && s.subordinateCap <= 30, "Invalid subordinate radius/cap");
        // qs is filled while quests are checked and is then used to resolve the quest ids that
        // classes reference, so quests must be processed first.
        Set<String> qs = new HashSet<>(), cs = new HashSet<>();
        for (Quest q : s.quests) {
            id(q.id); require(qs.add(q.id) && q.name != null && q.name.length() <= 80
                    && q.target != null && q.count > 0 && q.count <= 100_000, "Invalid/duplicate quest " + q.id);
            // Only kill targets must be registered entity types; advancement targets only need to
            // parse, and discovery targets are not checked.
            require(Set.of("kill","advancement","discovery").contains(q.type), "Unknown quest type " + q.type);
            if (q.type.equals("kill")) {
                require(ResourceLocation.tryParse(q.target) != null && BuiltInRegistries.ENTITY_TYPE
                        .containsKey(ResourceLocation.parse(q.target)), "Unknown entity " + q.target);
            }
            if (q.type.equals("advancement")) {
                require(ResourceLocation.tryParse(q.target) != null, "Invalid advancement ID");
            }
            // Advancement and discovery quests are single events, so their goal must be exactly 1.
            if (!q.type.equals("kill")) require(q.count == 1, "Discovery/advancement count must be 1");
        }
        for (Definition c : s.classes) {
            id(c.id);
            require(cs.add(c.id) && c.name != null && c.name.length() <= 80 && c.description != null
                    && c.description.length() <= 400, "Invalid/duplicate class " + c.id);
            skill(c.skill);
            // Tier is limited to 0..2 and ep to 0..1e12. Mastery has no upper bound, so
            // Double.isFinite is what rejects Infinity there.
            require(c.parent != null && c.tier >= 0 && c.tier <= 2 && Double.isFinite(c.ep) && c.ep >= 0
                    && c.ep <= 1_000_000_000_000D && c.playerKills >= 0 && c.playerKills <= 10_000
                    && Double.isFinite(c.mastery) && c.mastery >= 0, "Invalid requirements: " + c.id);
            require(c.quests != null && c.requiredSkills != null && c.quests.size() <= 16
                    && c.requiredSkills.size() <= 16, "Too many requirements");
            for (String q : c.quests) require(qs.contains(q), "Missing quest " + q);
            for (String r : c.requiredSkills) skill(r);
        }
        // Runs as a second pass because a parent may appear after its child in the list. Each
        // non-base class must name an existing class exactly one tier lower; for example, beast_2
        // must point to a tier-1 class. The parent must also grant a different reward skill.
        for (Definition c : s.classes) {
            // parent is already known to be non-null, so the empty string is the required marker
            // for tier 0.
            if (c.tier == 0) { require(c.parent.isEmpty(), "Base class must have no parent"); continue; }
            Definition p = s.classes.stream().filter(v -> v.id.equals(c.parent)).findFirst().orElse(null);
            require(p != null && p.tier == c.tier - 1, "Evolution must connect adjacent tiers: " + c.id);
            require(!p.skill.equals(c.skill), "Evolution must have a new reward skill");
        }
        require(m != null && m.mobs != null && m.mobs.size() <= 256, "Maximum 256 mob rules");
        Set<String> types = new HashSet<>();
        for (MobRule r : m.mobs) {
            // Each entity type may have only one rule, and players can never be given one.
            ResourceLocation type = r.mob == null ? null : ResourceLocation.tryParse(r.mob);
            require(type != null && BuiltInRegistries.ENTITY_TYPE.containsKey(type) && !type.toString().equals("minecraft:player")
                    && types.add(type.toString()), "Invalid/duplicate mob ID " + r.mob);
            require(r.skills != null && r.skills.size() <= 32, "Maximum 32 skills per mob");
            for (String k : r.skills) {
                skill(k);
                // A mob rule may not hand out a reserved skill. This is the same set reserved
                // builds, but computed from the settings being validated instead of current.
                require(!(ClassSkills.IDS.contains(k)
                        || s.classes.stream().anyMatch(c -> c.skill.equals(k))), "Class-bound skill cannot be assigned to mobs: " + k);
            }
        }
    }

    // Adds the hidden tier-2 evolution of beast_1 and its trial quests, unless it is already present
    static Settings withSecret(Settings original) {
        // Returns the input unchanged when there is no tier-1 beast_1 to act as parent, or when
        // abyssal_sovereign already exists, so repeated calls add nothing.
        if (original.classes().stream().noneMatch(c -> c.id().equals("beast_1") && c.tier() == 1)
                || original.classes().stream().anyMatch(c -> c.id().equals("abyssal_sovereign"))) return original;
        var quests = new ArrayList<>(original.quests());
        List<Quest> trials = List.of(
                new Quest("maw_wardens", "Defeat 24 Wardens", "kill", "minecraft:warden", 24),
                new Quest("maw_withers", "Defeat 32 Withers", "kill", "minecraft:wither", 32),
                new Quest("maw_dragons", "Defeat 8 Ender Dragons", "kill", "minecraft:ender_dragon", 8),
                new Quest("maw_depths", "Complete an Expanse dungeon trial", "discovery", "dungeon", 1));
        for (Quest trial : trials) {
            // A trial quest id that is already defined keeps the user's version; only absent ids
            // are added.
            if (quests.stream().noneMatch(q -> q.id().equals(trial.id()))) quests.add(trial);
        }
        var classes = new ArrayList<>(original.classes());
        // The reward skill must be registered, or validate rejects the whole file. The class
        // requires 5e7 EP, 500 mastery and all four trial quests.
        classes.add(new Definition(
                "abyssal_sovereign", "Abyssal Sovereign", 2, "beast_1", "pandenomiumskills:class_abyssal_maw",
                "A hidden evolution of Wild Monarch. Unleash predatory mist and digest the magicules it captures.",
                5e7, 0, trials.stream().map(Quest::id).toList(), List.of(), 500));
        // The four numeric settings carry over unchanged, and both lists are returned as immutable
        // copies.
        return new Settings(original.suppressionTicks(), original.suppressionCooldownTicks(), original.subordinateRadius(),
                original.subordinateCap(), List.copyOf(classes), List.copyOf(quests));
    }

    /**
     * Builds FAMILIES.length times 3 classes with ids of the form family_t. For example, tier 1
     * has parent family_0, needs 250,000 EP, 100 mastery and the quests initiation and
     * rift_hunter; tier 2 needs 2,000,000 EP, 500 mastery and the three trial quests.
     */
    public static Settings defaults() {
        List<Definition> list = new ArrayList<>();
        List<Quest> qs = List.of(
                new Quest("initiation", "Defeat 25 zombies", "kill", "minecraft:zombie", 25),
                new Quest("rift_hunter", "Defeat 16 endermen", "kill", "minecraft:enderman", 16),
                new Quest("dungeon_trial", "Complete an Expanse dungeon trial", "discovery", "dungeon", 1),
                new Quest("wither_trial", "Defeat three Withers", "kill", "minecraft:wither", 3),
                new Quest("dragon_trial", "Free the End", "advancement", "minecraft:end/kill_dragon", 1)
        );
        for (int f = 0; f < ClassSkills.FAMILIES.length; f++) {
            for (int t = 0; t < 3; t++) {
                String id = ClassSkills.FAMILIES[f] + "_" + t;
                list.add(new Definition(id, ClassSkills.CLASS_NAMES[f][t], t,
                        t == 0 ? "" : ClassSkills.FAMILIES[f] + "_" + (t - 1),
                        ClassSkills.id(f, t), ClassSkills.DESCRIPTIONS[f],
                        t == 0 ? 0 : t == 1 ? 250_000 : 2_000_000, 0,
                        t == 0 ? List.of() : t == 1 ? List.of("initiation", "rift_hunter")
                                : List.of("dungeon_trial", "wither_trial", "dragon_trial"),
                        List.of(), t == 0 ? 0 : t == 1 ? 100 : 500));
            }
        }
        // The defaults are 200 suppression ticks, a 1200-tick cooldown, radius 24 and cap 10.
        // withSecret appends abyssal_sovereign only if some family produced beast_1.
        return withSecret(new Settings(200, 1200, 24, 10, List.copyOf(list), qs));
    }
}
