/*
 * Builds a fixed, ordered table of 90 skill definitions keyed by id, once at class load, and
 * offers read-only lookup over it. Each entry is a Spec record whose constructor checks its own
 * fields. generate() adds the entries through put(), which rejects a repeated id, and then checks
 * the whole table: exactly 50 MAGIC, 30 UNIQUE and 10 ULTIMATE entries, and every evolvesTo link
 * must lead from a UNIQUE entry to an ULTIMATE entry present in the table. Any failed check throws
 * during static initialization, so the class never serves an inconsistent table. Callers read
 * through all(), require() and contains(), which share the immutable CONTENT map and need no setup
 * call.
 */
package dev.priteto.skills.expansion7;

import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entries are keyed by Spec.id. Since the map is built in one static initializer and never written
 * again, lookups from any thread see the same finished table.
 */
public final class Expansion7Catalog {

    /**
     * Kind sets how many modes a Spec must carry: four for ULTIMATE and three for MAGIC and
     * UNIQUE. generate() also uses it for the 50/30/10 count check and to allow evolution only
     * from UNIQUE to ULTIMATE.
     */
    public enum Kind {MAGIC, UNIQUE, ULTIMATE}

    /**
     * In the table each group of entries pairs one Style with one AspectualType, for example every
     * LIGHTNING row uses STORM and every EARTH row uses STONE.
     */
    public enum Style {SUNDER, STORM, FROST, GRAVITY, SPACE, RENEWAL, ARCANE, STONE, TIDE, ILLUSION}

    /**
     * Holds one entry: cost, damage, reach and cooldown as ints; evolvesTo as either an id in this
     * same catalog or a blank string; and modes as display names picked by index through modeName.
     * The record is built only through the checking constructor below.
     */
    public record Spec(
            String id,
            String name,
            Kind kind,
            AspectualMagic.AspectualType aspect,
            Style style,
            String visualIdentity,
            String family,
            String hexColor,
            int cost,
            int damage,
            int reach,
            int cooldown,
            String evolvesTo,
            String[] modes
    ) {
        /**
         * A compact constructor runs before the fields are assigned. Reassigning the parameter
         * modes therefore makes the stored field the cloned array, not the caller's.
         */
        public Spec {
            // id may contain only lowercase ASCII letters, digits and underscores, so "Auric" or
            // "auric-canticle" would fail. A null id, name or modes throws NullPointerException
            // from the method call before this message is built. A null kind compares unequal to
            // ULTIMATE and so needs three modes. Example: an ULTIMATE with three modes fails
            // because 3 != 4. A reach of 49 or a cooldown of 19 also fails. hexColor, family,
            // visualIdentity, evolvesTo, aspect and style are not checked here.
            if (!id.matches("[a-z0-9_]+") || name.isBlank() || cost <= 0 || damage < 0 || reach < 1 || reach > 48 || cooldown < 20 || modes.length != (kind == Kind.ULTIMATE ? 4 : 3)) {
                throw new IllegalArgumentException("Bad spec: " + id);
            }
            // Copies the array so that later writes by the caller into the array it passed in
            // cannot change this Spec. Together with the copy in modes(), the stored array is
            // never shared outside the record.
            modes = modes.clone();
        }

        /**
         * Reads the stored array directly instead of calling modes(), so no copy is made. The
         * constructor guarantees the result is 3 or 4.
         */
        public int modeCount() {
            return modes.length;
        }

        /**
         * floorMod wraps any int, negatives included, into a valid index, so a caller can cycle
         * modes by adding or subtracting one without range checks. With three modes, 3 maps to
         * index 0, 4 maps to 1 and -1 maps to 2. With an ULTIMATE's four modes, -1 maps to 3, the
         * fourth name. This never divides by zero, because the constructor makes the length at
         * least 3.
         */
        public String modeName(int mode) {
            return modes[Math.floorMod(mode, modes.length)];
        }

        /**
         * Overrides the generated record accessor to return a fresh copy, so writing into the
         * returned array cannot alter the Spec. Each call allocates a new array, so code that
         * loops over modes can use modeCount and modeName instead.
         */
        public String[] modes() {
            return modes.clone();
        }
    }

    /**
     * Filled once during class initialization. If generate() throws, initialization fails with
     * ExceptionInInitializerError, and any later use of the class raises NoClassDefFoundError. A
     * bad table therefore blocks every lookup instead of serving part of the data.
     */
    private static final Map<String, Spec> CONTENT = generate();

    /**
     * Private so the class is never instantiated; all of its state is static.
     */
    private Expansion7Catalog() {
    }

    /**
     * Inserts one entry and refuses a second entry with the same id. The exception propagates out
     * of generate() and aborts building the whole table.
     */
    private static void put(Map<String, Spec> target, Spec spec) {
        // putIfAbsent leaves the first entry in place and returns it, so a non-null result means
        // the id was already used. Example: a second row with "auric_canticle" throws "Duplicate
        // auric_canticle".
        if (target.putIfAbsent(spec.id(), spec) != null) {
            throw new IllegalArgumentException("Duplicate " + spec.id());
        }
    }

    /**
     * The steps run in a fixed order: insert every row, check the per-kind counts, check the
     * evolution links, then wrap the map read-only. Links can only be checked after all rows are
     * inserted, because UNIQUE rows refer to ULTIMATE ids that are put further down.
     */
    private static Map<String, Spec> generate() {
        // LinkedHashMap keeps insertion order, so all() yields the MAGIC rows first, then UNIQUE,
        // then ULTIMATE, each in the order written here.
        Map<String, Spec> values = new LinkedHashMap<>();
        // The 50 MAGIC rows come in ten groups of five, one group per Style. Within a group each
        // row adds 18 to cost, 2 to damage, 1 to reach and 12 to cooldown, for example
        // 180/9/12/100 for auric_canticle, 198/11/13/112 for dawnspire_volley, and 252/17/16/148
        // for heliarch_tide. Each group starts 5 cost above the previous one: FIRE at 180,
        // LIGHTNING at 185, ICE at 190. Reach tops out at 16, inside the 1..48 range, and every
        // evolvesTo is blank.
        put(values, new Spec("auric_canticle", "Auric Canticle", Kind.MAGIC, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 180, 9, 12, 100, "", new String[]{"Auric Canticle: Ember Verse", "Auric Canticle: Crown Chorus", "Auric Canticle: Solar Verdict"}));
        put(values, new Spec("dawnspire_volley", "Dawnspire Volley", Kind.MAGIC, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 198, 11, 13, 112, "", new String[]{"Dawnspire Volley: Ember Verse", "Dawnspire Volley: Crown Chorus", "Dawnspire Volley: Solar Verdict"}));
        put(values, new Spec("ember_covenant", "Ember Covenant", Kind.MAGIC, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 216, 13, 14, 124, "", new String[]{"Ember Covenant: Ember Verse", "Ember Covenant: Crown Chorus", "Ember Covenant: Solar Verdict"}));
        put(values, new Spec("halo_of_cinders", "Halo Of Cinders", Kind.MAGIC, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 234, 15, 15, 136, "", new String[]{"Halo Of Cinders: Ember Verse", "Halo Of Cinders: Crown Chorus", "Halo Of Cinders: Solar Verdict"}));
        put(values, new Spec("heliarch_tide", "Heliarch Tide", Kind.MAGIC, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 252, 17, 16, 148, "", new String[]{"Heliarch Tide: Ember Verse", "Heliarch Tide: Crown Chorus", "Heliarch Tide: Solar Verdict"}));
        put(values, new Spec("tempest_needlework", "Tempest Needlework", Kind.MAGIC, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 185, 9, 12, 100, "", new String[]{"Tempest Needlework: Spark Thread", "Tempest Needlework: Thunder Writ", "Tempest Needlework: Skybreak"}));
        put(values, new Spec("skyforge_barrage", "Skyforge Barrage", Kind.MAGIC, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 203, 11, 13, 112, "", new String[]{"Skyforge Barrage: Spark Thread", "Skyforge Barrage: Thunder Writ", "Skyforge Barrage: Skybreak"}));
        put(values, new Spec("thunderbloom_court", "Thunderbloom Court", Kind.MAGIC, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 221, 13, 14, 124, "", new String[]{"Thunderbloom Court: Spark Thread", "Thunderbloom Court: Thunder Writ", "Thunderbloom Court: Skybreak"}));
        put(values, new Spec("cloudpiercer_rite", "Cloudpiercer Rite", Kind.MAGIC, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 239, 15, 15, 136, "", new String[]{"Cloudpiercer Rite: Spark Thread", "Cloudpiercer Rite: Thunder Writ", "Cloudpiercer Rite: Skybreak"}));
        put(values, new Spec("ion_mandala", "Ion Mandala", Kind.MAGIC, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 257, 17, 16, 148, "", new String[]{"Ion Mandala: Spark Thread", "Ion Mandala: Thunder Writ", "Ion Mandala: Skybreak"}));
        put(values, new Spec("glacier_fugue", "Glacier Fugue", Kind.MAGIC, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 190, 9, 12, 100, "", new String[]{"Glacier Fugue: Frost Veil", "Glacier Fugue: Rime Cathedral", "Glacier Fugue: Glassfall"}));
        put(values, new Spec("winterglass_arsenal", "Winterglass Arsenal", Kind.MAGIC, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 208, 11, 13, 112, "", new String[]{"Winterglass Arsenal: Frost Veil", "Winterglass Arsenal: Rime Cathedral", "Winterglass Arsenal: Glassfall"}));
        put(values, new Spec("hoarfrost_cathedral", "Hoarfrost Cathedral", Kind.MAGIC, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 226, 13, 14, 124, "", new String[]{"Hoarfrost Cathedral: Frost Veil", "Hoarfrost Cathedral: Rime Cathedral", "Hoarfrost Cathedral: Glassfall"}));
        put(values, new Spec("crystal_undertow", "Crystal Undertow", Kind.MAGIC, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 244, 15, 15, 136, "", new String[]{"Crystal Undertow: Frost Veil", "Crystal Undertow: Rime Cathedral", "Crystal Undertow: Glassfall"}));
        put(values, new Spec("silent_snow_liturgy", "Silent Snow Liturgy", Kind.MAGIC, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 262, 17, 16, 148, "", new String[]{"Silent Snow Liturgy: Frost Veil", "Silent Snow Liturgy: Rime Cathedral", "Silent Snow Liturgy: Glassfall"}));
        put(values, new Spec("umbral_vault", "Umbral Vault", Kind.MAGIC, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 195, 9, 12, 100, "", new String[]{"Umbral Vault: Hollow Orbit", "Umbral Vault: Umbra Crown", "Umbral Vault: Event Collapse"}));
        put(values, new Spec("hollow_star_rites", "Hollow Star Rites", Kind.MAGIC, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 213, 11, 13, 112, "", new String[]{"Hollow Star Rites: Hollow Orbit", "Hollow Star Rites: Umbra Crown", "Hollow Star Rites: Event Collapse"}));
        put(values, new Spec("black_tide_orbit", "Black Tide Orbit", Kind.MAGIC, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 231, 13, 14, 124, "", new String[]{"Black Tide Orbit: Hollow Orbit", "Black Tide Orbit: Umbra Crown", "Black Tide Orbit: Event Collapse"}));
        put(values, new Spec("dusk_chamber", "Dusk Chamber", Kind.MAGIC, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 249, 15, 15, 136, "", new String[]{"Dusk Chamber: Hollow Orbit", "Dusk Chamber: Umbra Crown", "Dusk Chamber: Event Collapse"}));
        put(values, new Spec("eclipse_shroud", "Eclipse Shroud", Kind.MAGIC, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 267, 17, 16, 148, "", new String[]{"Eclipse Shroud: Hollow Orbit", "Eclipse Shroud: Umbra Crown", "Eclipse Shroud: Event Collapse"}));
        put(values, new Spec("horizon_fold", "Horizon Fold", Kind.MAGIC, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 200, 9, 12, 100, "", new String[]{"Horizon Fold: Wayfarer Mark", "Horizon Fold: Fold Boundary", "Horizon Fold: Parallax Shift"}));
        put(values, new Spec("orbitweaver_gate", "Orbitweaver Gate", Kind.MAGIC, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 218, 11, 13, 112, "", new String[]{"Orbitweaver Gate: Wayfarer Mark", "Orbitweaver Gate: Fold Boundary", "Orbitweaver Gate: Parallax Shift"}));
        put(values, new Spec("mirrorwake_corridor", "Mirrorwake Corridor", Kind.MAGIC, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 236, 13, 14, 124, "", new String[]{"Mirrorwake Corridor: Wayfarer Mark", "Mirrorwake Corridor: Fold Boundary", "Mirrorwake Corridor: Parallax Shift"}));
        put(values, new Spec("wayfarer_sigil", "Wayfarer Sigil", Kind.MAGIC, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 254, 15, 15, 136, "", new String[]{"Wayfarer Sigil: Wayfarer Mark", "Wayfarer Sigil: Fold Boundary", "Wayfarer Sigil: Parallax Shift"}));
        put(values, new Spec("parallax_cage", "Parallax Cage", Kind.MAGIC, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 272, 17, 16, 148, "", new String[]{"Parallax Cage: Wayfarer Mark", "Parallax Cage: Fold Boundary", "Parallax Cage: Parallax Shift"}));
        put(values, new Spec("verdigris_symphony", "Verdigris Symphony", Kind.MAGIC, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 205, 9, 12, 100, "", new String[]{"Verdigris Symphony: Seedlight", "Verdigris Symphony: Bloomward", "Verdigris Symphony: Verdant Requiem"}));
        put(values, new Spec("bloomguard_garden", "Bloomguard Garden", Kind.MAGIC, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 223, 11, 13, 112, "", new String[]{"Bloomguard Garden: Seedlight", "Bloomguard Garden: Bloomward", "Bloomguard Garden: Verdant Requiem"}));
        put(values, new Spec("roots_of_morning", "Roots Of Morning", Kind.MAGIC, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 241, 13, 14, 124, "", new String[]{"Roots Of Morning: Seedlight", "Roots Of Morning: Bloomward", "Roots Of Morning: Verdant Requiem"}));
        put(values, new Spec("mossheart_requiem", "Mossheart Requiem", Kind.MAGIC, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 259, 15, 15, 136, "", new String[]{"Mossheart Requiem: Seedlight", "Mossheart Requiem: Bloomward", "Mossheart Requiem: Verdant Requiem"}));
        put(values, new Spec("sylvan_tapestry", "Sylvan Tapestry", Kind.MAGIC, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 277, 17, 16, 148, "", new String[]{"Sylvan Tapestry: Seedlight", "Sylvan Tapestry: Bloomward", "Sylvan Tapestry: Verdant Requiem"}));
        put(values, new Spec("glyphbound_aria", "Glyphbound Aria", Kind.MAGIC, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 210, 9, 12, 100, "", new String[]{"Glyphbound Aria: Cipher Page", "Glyphbound Aria: Ritual Array", "Glyphbound Aria: Grand Inscription"}));
        put(values, new Spec("runeforge_palace", "Runeforge Palace", Kind.MAGIC, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 228, 11, 13, 112, "", new String[]{"Runeforge Palace: Cipher Page", "Runeforge Palace: Ritual Array", "Runeforge Palace: Grand Inscription"}));
        put(values, new Spec("prismatic_script", "Prismatic Script", Kind.MAGIC, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 246, 13, 14, 124, "", new String[]{"Prismatic Script: Cipher Page", "Prismatic Script: Ritual Array", "Prismatic Script: Grand Inscription"}));
        put(values, new Spec("ciphered_constellation", "Ciphered Constellation", Kind.MAGIC, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 264, 15, 15, 136, "", new String[]{"Ciphered Constellation: Cipher Page", "Ciphered Constellation: Ritual Array", "Ciphered Constellation: Grand Inscription"}));
        put(values, new Spec("spellthread_vault", "Spellthread Vault", Kind.MAGIC, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 282, 17, 16, 148, "", new String[]{"Spellthread Vault: Cipher Page", "Spellthread Vault: Ritual Array", "Spellthread Vault: Grand Inscription"}));
        // The STONE group uses visualIdentity "GRAVITY", while the GRAVITY-style group above uses
        // "VOID". visualIdentity and family are separate strings and are not derived from style.
        put(values, new Spec("monarchs_gravity", "Monarchs Gravity", Kind.MAGIC, AspectualMagic.AspectualType.EARTH, Style.STONE, "GRAVITY", "fracture", "E8C785", 215, 9, 12, 100, "", new String[]{"Monarchs Gravity: Stonecrest", "Monarchs Gravity: Pillar Crown", "Monarchs Gravity: Earthwake"}));
        put(values, new Spec("tide_of_stones", "Tide Of Stones", Kind.MAGIC, AspectualMagic.AspectualType.EARTH, Style.STONE, "GRAVITY", "fracture", "E8C785", 233, 11, 13, 112, "", new String[]{"Tide Of Stones: Stonecrest", "Tide Of Stones: Pillar Crown", "Tide Of Stones: Earthwake"}));
        put(values, new Spec("singular_lattice", "Singular Lattice", Kind.MAGIC, AspectualMagic.AspectualType.EARTH, Style.STONE, "GRAVITY", "fracture", "E8C785", 251, 13, 14, 124, "", new String[]{"Singular Lattice: Stonecrest", "Singular Lattice: Pillar Crown", "Singular Lattice: Earthwake"}));
        put(values, new Spec("astral_anchor", "Astral Anchor", Kind.MAGIC, AspectualMagic.AspectualType.EARTH, Style.STONE, "GRAVITY", "fracture", "E8C785", 269, 15, 15, 136, "", new String[]{"Astral Anchor: Stonecrest", "Astral Anchor: Pillar Crown", "Astral Anchor: Earthwake"}));
        put(values, new Spec("falling_crown", "Falling Crown", Kind.MAGIC, AspectualMagic.AspectualType.EARTH, Style.STONE, "GRAVITY", "fracture", "E8C785", 287, 17, 16, 148, "", new String[]{"Falling Crown: Stonecrest", "Falling Crown: Pillar Crown", "Falling Crown: Earthwake"}));
        // The TIDE group shares visualIdentity "RENEWAL" and family "bloom" with the RENEWAL
        // group, and the FROST group also uses "bloom". Code that groups by family or
        // visualIdentity will therefore mix these styles.
        put(values, new Spec("azure_monsoon", "Azure Monsoon", Kind.MAGIC, AspectualMagic.AspectualType.WATER, Style.TIDE, "RENEWAL", "bloom", "5ED6EE", 220, 9, 12, 100, "", new String[]{"Azure Monsoon: Undertow", "Azure Monsoon: Tide Mirror", "Azure Monsoon: Azure Deluge"}));
        put(values, new Spec("pearlescent_torrent", "Pearlescent Torrent", Kind.MAGIC, AspectualMagic.AspectualType.WATER, Style.TIDE, "RENEWAL", "bloom", "5ED6EE", 238, 11, 13, 112, "", new String[]{"Pearlescent Torrent: Undertow", "Pearlescent Torrent: Tide Mirror", "Pearlescent Torrent: Azure Deluge"}));
        put(values, new Spec("mistbound_oracle", "Mistbound Oracle", Kind.MAGIC, AspectualMagic.AspectualType.WATER, Style.TIDE, "RENEWAL", "bloom", "5ED6EE", 256, 13, 14, 124, "", new String[]{"Mistbound Oracle: Undertow", "Mistbound Oracle: Tide Mirror", "Mistbound Oracle: Azure Deluge"}));
        put(values, new Spec("tideglass_sanctum", "Tideglass Sanctum", Kind.MAGIC, AspectualMagic.AspectualType.WATER, Style.TIDE, "RENEWAL", "bloom", "5ED6EE", 274, 15, 15, 136, "", new String[]{"Tideglass Sanctum: Undertow", "Tideglass Sanctum: Tide Mirror", "Tideglass Sanctum: Azure Deluge"}));
        put(values, new Spec("abyssal_spring", "Abyssal Spring", Kind.MAGIC, AspectualMagic.AspectualType.WATER, Style.TIDE, "RENEWAL", "bloom", "5ED6EE", 292, 17, 16, 148, "", new String[]{"Abyssal Spring: Undertow", "Abyssal Spring: Tide Mirror", "Abyssal Spring: Azure Deluge"}));
        put(values, new Spec("lucid_choir", "Lucid Choir", Kind.MAGIC, AspectualMagic.AspectualType.MENTAL, Style.ILLUSION, "CHOIR", "choir", "DD99E8", 225, 9, 12, 100, "", new String[]{"Lucid Choir: Dream Verse", "Lucid Choir: Mirage Court", "Lucid Choir: Mindward"}));
        put(values, new Spec("memory_bell", "Memory Bell", Kind.MAGIC, AspectualMagic.AspectualType.MENTAL, Style.ILLUSION, "CHOIR", "choir", "DD99E8", 243, 11, 13, 112, "", new String[]{"Memory Bell: Dream Verse", "Memory Bell: Mirage Court", "Memory Bell: Mindward"}));
        put(values, new Spec("dreamward_garden", "Dreamward Garden", Kind.MAGIC, AspectualMagic.AspectualType.MENTAL, Style.ILLUSION, "CHOIR", "choir", "DD99E8", 261, 13, 14, 124, "", new String[]{"Dreamward Garden: Dream Verse", "Dreamward Garden: Mirage Court", "Dreamward Garden: Mindward"}));
        put(values, new Spec("mirage_palace", "Mirage Palace", Kind.MAGIC, AspectualMagic.AspectualType.MENTAL, Style.ILLUSION, "CHOIR", "choir", "DD99E8", 279, 15, 15, 136, "", new String[]{"Mirage Palace: Dream Verse", "Mirage Palace: Mirage Court", "Mirage Palace: Mindward"}));
        put(values, new Spec("whispered_paradox", "Whispered Paradox", Kind.MAGIC, AspectualMagic.AspectualType.MENTAL, Style.ILLUSION, "CHOIR", "choir", "DD99E8", 297, 17, 16, 148, "", new String[]{"Whispered Paradox: Dream Verse", "Whispered Paradox: Mirage Court", "Whispered Paradox: Mindward"}));
        // The first ten UNIQUE rows each name an ULTIMATE id in evolvesTo, and each of those ids
        // is used once. The final check requires only that the target exists and is ULTIMATE, not
        // that targets are distinct. Damage cycles 18, 21, 24, 27, 30, 33 and cooldown cycles 180
        // to 270 in steps of 18, both repeating every six rows. Cost rises by 9 per row, from 240
        // here to 501 on the thirtieth row.
        put(values, new Spec("skill_gilded_witness", "Gilded Witness", Kind.UNIQUE, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 240, 18, 16, 180, "ultimate_solstice_archon", new String[]{"Gilded Witness: Ember Verse", "Gilded Witness: Crown Chorus", "Gilded Witness: Solar Verdict"}));
        put(values, new Spec("skill_tidal_arbiter", "Tidal Arbiter", Kind.UNIQUE, AspectualMagic.AspectualType.WATER, Style.TIDE, "RENEWAL", "bloom", "5ED6EE", 249, 21, 18, 198, "ultimate_abyssal_tribunal", new String[]{"Tidal Arbiter: Undertow", "Tidal Arbiter: Tide Mirror", "Tidal Arbiter: Azure Deluge"}));
        put(values, new Spec("skill_storm_chancellor", "Storm Chancellor", Kind.UNIQUE, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 258, 24, 20, 216, "ultimate_thunder_imperator", new String[]{"Storm Chancellor: Spark Thread", "Storm Chancellor: Thunder Writ", "Storm Chancellor: Skybreak"}));
        put(values, new Spec("skill_thornbound_heir", "Thornbound Heir", Kind.UNIQUE, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 267, 27, 22, 234, "ultimate_verdant_sovereign", new String[]{"Thornbound Heir: Seedlight", "Thornbound Heir: Bloomward", "Thornbound Heir: Verdant Requiem"}));
        put(values, new Spec("skill_mirror_oracle", "Mirror Oracle", Kind.UNIQUE, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 276, 30, 24, 252, "ultimate_parallax_emperor", new String[]{"Mirror Oracle: Wayfarer Mark", "Mirror Oracle: Fold Boundary", "Mirror Oracle: Parallax Shift"}));
        put(values, new Spec("skill_ash_seraph", "Ash Seraph", Kind.UNIQUE, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 285, 33, 16, 270, "ultimate_cinder_revelation", new String[]{"Ash Seraph: Ember Verse", "Ash Seraph: Crown Chorus", "Ash Seraph: Solar Verdict"}));
        put(values, new Spec("skill_clock_sentinel", "Clock Sentinel", Kind.UNIQUE, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 294, 18, 18, 180, "ultimate_eternal_chronicle", new String[]{"Clock Sentinel: Wayfarer Mark", "Clock Sentinel: Fold Boundary", "Clock Sentinel: Parallax Shift"}));
        put(values, new Spec("skill_void_custodian", "Void Custodian", Kind.UNIQUE, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 303, 21, 20, 198, "ultimate_eventide_regent", new String[]{"Void Custodian: Hollow Orbit", "Void Custodian: Umbra Crown", "Void Custodian: Event Collapse"}));
        put(values, new Spec("skill_crystal_judge", "Crystal Judge", Kind.UNIQUE, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 312, 24, 22, 216, "ultimate_glass_ascendant", new String[]{"Crystal Judge: Frost Veil", "Crystal Judge: Rime Cathedral", "Crystal Judge: Glassfall"}));
        put(values, new Spec("skill_rune_shepherd", "Rune Shepherd", Kind.UNIQUE, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 321, 27, 24, 234, "ultimate_genesis_cantor", new String[]{"Rune Shepherd: Cipher Page", "Rune Shepherd: Ritual Array", "Rune Shepherd: Grand Inscription"}));
        // The remaining twenty UNIQUE rows have a blank evolvesTo, which the link check passes
        // without a lookup.
        put(values, new Spec("skill_luminous_outcast", "Luminous Outcast", Kind.UNIQUE, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 330, 30, 16, 252, "", new String[]{"Luminous Outcast: Cipher Page", "Luminous Outcast: Ritual Array", "Luminous Outcast: Grand Inscription"}));
        put(values, new Spec("skill_basilisk_scribe", "Basilisk Scribe", Kind.UNIQUE, AspectualMagic.AspectualType.MENTAL, Style.ILLUSION, "CHOIR", "choir", "DD99E8", 339, 33, 18, 270, "", new String[]{"Basilisk Scribe: Dream Verse", "Basilisk Scribe: Mirage Court", "Basilisk Scribe: Mindward"}));
        put(values, new Spec("skill_moonlit_duelist", "Moonlit Duelist", Kind.UNIQUE, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 348, 18, 20, 180, "", new String[]{"Moonlit Duelist: Wayfarer Mark", "Moonlit Duelist: Fold Boundary", "Moonlit Duelist: Parallax Shift"}));
        put(values, new Spec("skill_horizon_keeper", "Horizon Keeper", Kind.UNIQUE, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 357, 21, 22, 198, "", new String[]{"Horizon Keeper: Wayfarer Mark", "Horizon Keeper: Fold Boundary", "Horizon Keeper: Parallax Shift"}));
        put(values, new Spec("skill_ember_cartographer", "Ember Cartographer", Kind.UNIQUE, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 366, 24, 24, 216, "", new String[]{"Ember Cartographer: Ember Verse", "Ember Cartographer: Crown Chorus", "Ember Cartographer: Solar Verdict"}));
        put(values, new Spec("skill_arcane_tailor", "Arcane Tailor", Kind.UNIQUE, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 375, 27, 16, 234, "", new String[]{"Arcane Tailor: Cipher Page", "Arcane Tailor: Ritual Array", "Arcane Tailor: Grand Inscription"}));
        put(values, new Spec("skill_abyss_wayfinder", "Abyss Wayfinder", Kind.UNIQUE, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 384, 30, 18, 252, "", new String[]{"Abyss Wayfinder: Hollow Orbit", "Abyss Wayfinder: Umbra Crown", "Abyss Wayfinder: Event Collapse"}));
        put(values, new Spec("skill_aurora_herald", "Aurora Herald", Kind.UNIQUE, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 393, 33, 20, 270, "", new String[]{"Aurora Herald: Frost Veil", "Aurora Herald: Rime Cathedral", "Aurora Herald: Glassfall"}));
        put(values, new Spec("skill_gravity_harper", "Gravity Harper", Kind.UNIQUE, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 402, 18, 22, 180, "", new String[]{"Gravity Harper: Hollow Orbit", "Gravity Harper: Umbra Crown", "Gravity Harper: Event Collapse"}));
        put(values, new Spec("skill_sapphire_mender", "Sapphire Mender", Kind.UNIQUE, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 411, 21, 24, 198, "", new String[]{"Sapphire Mender: Seedlight", "Sapphire Mender: Bloomward", "Sapphire Mender: Verdant Requiem"}));
        put(values, new Spec("skill_night_gardener", "Night Gardener", Kind.UNIQUE, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 420, 24, 16, 216, "", new String[]{"Night Gardener: Seedlight", "Night Gardener: Bloomward", "Night Gardener: Verdant Requiem"}));
        put(values, new Spec("skill_starlit_conductor", "Starlit Conductor", Kind.UNIQUE, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 429, 27, 18, 234, "", new String[]{"Starlit Conductor: Spark Thread", "Starlit Conductor: Thunder Writ", "Starlit Conductor: Skybreak"}));
        put(values, new Spec("skill_wind_shaper", "Wind Shaper", Kind.UNIQUE, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 438, 30, 20, 252, "", new String[]{"Wind Shaper: Spark Thread", "Wind Shaper: Thunder Writ", "Wind Shaper: Skybreak"}));
        put(values, new Spec("skill_glass_harbinger", "Glass Harbinger", Kind.UNIQUE, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 447, 33, 22, 270, "", new String[]{"Glass Harbinger: Frost Veil", "Glass Harbinger: Rime Cathedral", "Glass Harbinger: Glassfall"}));
        put(values, new Spec("skill_iron_symphonist", "Iron Symphonist", Kind.UNIQUE, AspectualMagic.AspectualType.EARTH, Style.STONE, "GRAVITY", "fracture", "E8C785", 456, 18, 24, 180, "", new String[]{"Iron Symphonist: Stonecrest", "Iron Symphonist: Pillar Crown", "Iron Symphonist: Earthwake"}));
        put(values, new Spec("skill_echo_hunter", "Echo Hunter", Kind.UNIQUE, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 465, 21, 16, 198, "", new String[]{"Echo Hunter: Wayfarer Mark", "Echo Hunter: Fold Boundary", "Echo Hunter: Parallax Shift"}));
        put(values, new Spec("skill_thorn_marshal", "Thorn Marshal", Kind.UNIQUE, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 474, 24, 18, 216, "", new String[]{"Thorn Marshal: Seedlight", "Thorn Marshal: Bloomward", "Thorn Marshal: Verdant Requiem"}));
        put(values, new Spec("skill_lucid_warden", "Lucid Warden", Kind.UNIQUE, AspectualMagic.AspectualType.MENTAL, Style.ILLUSION, "CHOIR", "choir", "DD99E8", 483, 27, 20, 234, "", new String[]{"Lucid Warden: Dream Verse", "Lucid Warden: Mirage Court", "Lucid Warden: Mindward"}));
        put(values, new Spec("skill_ashen_monk", "Ashen Monk", Kind.UNIQUE, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 492, 30, 22, 252, "", new String[]{"Ashen Monk: Ember Verse", "Ashen Monk: Crown Chorus", "Ashen Monk: Solar Verdict"}));
        put(values, new Spec("skill_spectral_architect", "Spectral Architect", Kind.UNIQUE, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 501, 33, 24, 270, "", new String[]{"Spectral Architect: Cipher Page", "Spectral Architect: Ritual Array", "Spectral Architect: Grand Inscription"}));
        // ULTIMATE rows carry four modes, the fourth being "<Name>: Sovereign Domain"; the
        // constructor checks only the count. Each row adds 38 to cost, 4 to damage, 1 to reach and
        // 18 to cooldown, running from 640/32/23/340 to 982/68/32/502. evolvesTo stays blank,
        // because the link check rejects evolution from any kind other than UNIQUE.
        put(values, new Spec("ultimate_solstice_archon", "Solstice Archon", Kind.ULTIMATE, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 640, 32, 23, 340, "", new String[]{"Solstice Archon: Ember Verse", "Solstice Archon: Crown Chorus", "Solstice Archon: Solar Verdict", "Solstice Archon: Sovereign Domain"}));
        put(values, new Spec("ultimate_abyssal_tribunal", "Abyssal Tribunal", Kind.ULTIMATE, AspectualMagic.AspectualType.WATER, Style.TIDE, "RENEWAL", "bloom", "5ED6EE", 678, 36, 24, 358, "", new String[]{"Abyssal Tribunal: Undertow", "Abyssal Tribunal: Tide Mirror", "Abyssal Tribunal: Azure Deluge", "Abyssal Tribunal: Sovereign Domain"}));
        put(values, new Spec("ultimate_thunder_imperator", "Thunder Imperator", Kind.ULTIMATE, AspectualMagic.AspectualType.LIGHTNING, Style.STORM, "THUNDER", "thunder", "8BDAFF", 716, 40, 25, 376, "", new String[]{"Thunder Imperator: Spark Thread", "Thunder Imperator: Thunder Writ", "Thunder Imperator: Skybreak", "Thunder Imperator: Sovereign Domain"}));
        put(values, new Spec("ultimate_verdant_sovereign", "Verdant Sovereign", Kind.ULTIMATE, AspectualMagic.AspectualType.RECOVERY, Style.RENEWAL, "RENEWAL", "bloom", "74EFA3", 754, 44, 26, 394, "", new String[]{"Verdant Sovereign: Seedlight", "Verdant Sovereign: Bloomward", "Verdant Sovereign: Verdant Requiem", "Verdant Sovereign: Sovereign Domain"}));
        put(values, new Spec("ultimate_parallax_emperor", "Parallax Emperor", Kind.ULTIMATE, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 792, 48, 27, 412, "", new String[]{"Parallax Emperor: Wayfarer Mark", "Parallax Emperor: Fold Boundary", "Parallax Emperor: Parallax Shift", "Parallax Emperor: Sovereign Domain"}));
        put(values, new Spec("ultimate_cinder_revelation", "Cinder Revelation", Kind.ULTIMATE, AspectualMagic.AspectualType.FIRE, Style.SUNDER, "SOLAR", "descent", "E15E36", 830, 52, 28, 430, "", new String[]{"Cinder Revelation: Ember Verse", "Cinder Revelation: Crown Chorus", "Cinder Revelation: Solar Verdict", "Cinder Revelation: Sovereign Domain"}));
        put(values, new Spec("ultimate_eternal_chronicle", "Eternal Chronicle", Kind.ULTIMATE, AspectualMagic.AspectualType.SPACE, Style.SPACE, "PORTAL", "orbit", "81B3FF", 868, 56, 29, 448, "", new String[]{"Eternal Chronicle: Wayfarer Mark", "Eternal Chronicle: Fold Boundary", "Eternal Chronicle: Parallax Shift", "Eternal Chronicle: Sovereign Domain"}));
        put(values, new Spec("ultimate_eventide_regent", "Eventide Regent", Kind.ULTIMATE, AspectualMagic.AspectualType.GRAVITY, Style.GRAVITY, "VOID", "void", "8859D8", 906, 60, 30, 466, "", new String[]{"Eventide Regent: Hollow Orbit", "Eventide Regent: Umbra Crown", "Eventide Regent: Event Collapse", "Eventide Regent: Sovereign Domain"}));
        put(values, new Spec("ultimate_glass_ascendant", "Glass Ascendant", Kind.ULTIMATE, AspectualMagic.AspectualType.ICE, Style.FROST, "FROST", "bloom", "A4EEFF", 944, 64, 31, 484, "", new String[]{"Glass Ascendant: Frost Veil", "Glass Ascendant: Rime Cathedral", "Glass Ascendant: Glassfall", "Glass Ascendant: Sovereign Domain"}));
        put(values, new Spec("ultimate_genesis_cantor", "Genesis Cantor", Kind.ULTIMATE, AspectualMagic.AspectualType.ENHANCEMENT, Style.ARCANE, "SCRIPT", "script", "DBC8FF", 982, 68, 32, 502, "", new String[]{"Genesis Cantor: Cipher Page", "Genesis Cantor: Ritual Array", "Genesis Cantor: Grand Inscription", "Genesis Cantor: Sovereign Domain"}));
        // Counts each kind in its own pass and demands exact totals. Adding or removing a row of
        // any kind means changing these numbers too; a 51st MAGIC row, for example, throws
        // "Expansion must contain 50/30/10 entries".
        if (values.values().stream().filter(s -> s.kind() == Kind.MAGIC).count() != 50 || values.values().stream().filter(s -> s.kind() == Kind.UNIQUE).count() != 30 || values.values().stream().filter(s -> s.kind() == Kind.ULTIMATE).count() != 10) {
            throw new IllegalStateException("Expansion must contain 50/30/10 entries");
        }
        // Only unique skills may evolve, and only into an ultimate listed here
        for (Spec s : values.values()) {
            // A blank evolvesTo ends the test at once; isBlank is called on every entry, so
            // evolvesTo must be non-null. For a non-blank link, containsKey runs before get, so
            // get never returns null here. Example: skill_gilded_witness points at
            // ultimate_solstice_archon, which was put later and is ULTIMATE, so it passes.
            if (!s.evolvesTo().isBlank() && (s.kind() != Kind.UNIQUE || !values.containsKey(s.evolvesTo()) || values.get(s.evolvesTo()).kind() != Kind.ULTIMATE)) {
                throw new IllegalStateException("Invalid evolution: " + s.id());
            }
        }
        // The wrapper is read-only, and the backing map is referenced nowhere else after this
        // return, so CONTENT cannot change after initialization. Writes through the wrapper throw
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(values);
    }

    /**
     * Returns a live read-only view of the values in insertion order, not a copy. Calling it
     * repeatedly is cheap, and add or remove through it throws UnsupportedOperationException.
     */
    public static Collection<Spec> all() {
        return CONTENT.values();
    }

    /**
     * For ids that must exist: throws IllegalArgumentException instead of returning null, so
     * callers never need a null check. LinkedHashMap allows a null key in get and returns null for
     * it, so a null id throws with the message "No new art: null".
     */
    public static Spec require(String id) {
        Spec s = CONTENT.get(id);
        // A miss is the only failure path. Every stored Spec is non-null, because put()
        // dereferences spec.id() before inserting.
        if (s == null) {
            throw new IllegalArgumentException("No new art: " + id);
        }
        return s;
    }

    /**
     * A non-throwing test that callers can run before require(). It returns false for null and for
     * any id not put in generate().
     */
    public static boolean contains(String id) {
        return CONTENT.containsKey(id);
    }
}
