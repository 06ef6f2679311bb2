/*
 * Holds the tunable costs, damage, cooldowns, limits and ID lists for the legend skills, and loads
 * them from a JSON file in the config directory. load() writes defaults when the file is missing,
 * parses it with Gson, and checks every public instance field by reflection before publishing.
 * Readers always go through the static current instance.
 */
package dev.priteto.skills.legend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class LegendConfig {
    /**
     * Volatile so a reload on one thread is seen by others; it is replaced only after a full load
     * passes every check.
     */
    public static volatile LegendConfig current = new LegendConfig();
    public double acnologiaEp = 20_000_000, acnologiaAcquireMp = 8_000_000, gigaMp = 1_200_000, eternalMpPerSecond = 600_000, plungeMp = 0, hegemonyMpPerSecond = 0, astranAcquireMp = 20_000, arthurAcquireMp = 500_000, astranFlightMpPerSecond = 100, copyMp = 50_000, knightMp = 500_000;
    public float gigaDamage = 2_000, eternalDamage = 400, plungeDamage = 12_000, astranSpiritualDamage = 8, excaliburDamage = 80, knightHp = 1_000;
    public int gigaCooldown = 600, eternalCooldown = 90, plungeCooldown = 120, hegemonyCooldown = 60, copyCooldown = 60, activeFollowers = 32;
    public List<String> protectedRecruitment = new ArrayList<>(List.of("minecraft:ender_dragon", "minecraft:wither", "minecraft:warden")), additionalFinalRaces = new ArrayList<>(), excludedFinalRaces = new ArrayList<>(), dragonHearts = new ArrayList<>(List.of("pandenomiumskills:dragon_heart")), dragonFlesh = new ArrayList<>(List.of("pandenomiumskills:dragon_flesh"));

    /**
     * Any failed check throws before current is assigned, so a rejected file leaves the previous
     * settings active.
     */
    public static void load() throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Path path = FMLPaths.CONFIGDIR.get().resolve("priteto-legends.json");
        // A missing file is created from a fresh default instance, so the first load always parses
        // defaults.
        if (!Files.exists(path)) Files.writeString(path, gson.toJson(new LegendConfig()));
        // The size is checked before reading, so an oversized file is never parsed.
        if (Files.size(path) > 65536) throw new IllegalArgumentException("Legend config exceeds 64 KiB");
        LegendConfig next = gson.fromJson(Files.readString(path), LegendConfig.class);
        if (next == null) throw new IllegalArgumentException("Missing configuration");
        // getFields returns only public fields, and static ones are skipped, so current itself is
        // never checked.
        for (var field : LegendConfig.class.getFields()) if (!Modifier.isStatic(field.getModifiers())) {
            Object value = field.get(next);
            // Int, float and double fields alike must be finite and between 0 and 1.0e12; for
            // example "gigaDamage": -5 fails with "Invalid gigaDamage".
            if (value instanceof Number n && (!Double.isFinite(n.doubleValue()) || n.doubleValue() < 0 || n.doubleValue() > 1.0e12)) throw new IllegalArgumentException("Invalid " + field.getName());
            if (value == null) throw new IllegalArgumentException("Missing " + field.getName());
            // Every list entry must be a String that ResourceLocation.tryParse accepts; a number
            // or a malformed ID rejects the whole file.
            if (value instanceof List<?> list) for (Object id : list) if (!(id instanceof String s) || ResourceLocation.tryParse(s) == null) throw new IllegalArgumentException("Invalid ID in " + field.getName());
        }
        // These limits are stricter than the general range: at most 256 followers and at least 1
        // knight HP.
        if (next.activeFollowers > 256 || next.knightHp < 1) throw new IllegalArgumentException("Invalid follower/knight limits");
        current = next;
    }
}
