/*
 * Loads server settings for player summoning once, from a properties file under config, into
 * public static fields that other code reads directly. Whole-number values are parsed and clamped
 * to fixed ranges, flags are parsed from text, and effect names are trimmed, with defaults used
 * for any key that is absent. When the file does not exist, a file holding the default values is
 * written. Any exception is only logged, so the fields keep whatever values they held when it
 * happened.
 */
package dev.priteto.summoning.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class SummonSettings {
    public static int requestSeconds = 30, cooldownSeconds = 60, chargeTicks = 30;
    public static boolean allowCrossDimension = true, enableVisuals = true, enableCosmicEntropy = true, enableAAA = true;
    public static String aaaPortalEffect = "", aaaArrivalEffect = "";
    private static boolean read = false;
    private SummonSettings() { }
    public static synchronized void load() {
        // The flag is set before the try block, so a load that throws is never attempted again.
        if (read) return;
        read = true;
        try {
            Path path = Path.of("config", "priteto-summoning.properties");
            Properties p = new Properties();
            if (Files.exists(path)) try (InputStream in = Files.newInputStream(path)) { p.load(in); }
            // For example, a timeout of 500 becomes 120, a value of 5 becomes 10, and non-numeric
            // text falls back to 30.
            requestSeconds = integer(p, "request_timeout_seconds", 30, 10, 120);
            cooldownSeconds = integer(p, "cooldown_seconds", 60, 0, 3600);
            chargeTicks = integer(p, "cast_animation_ticks", 30, 10, 80);
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a misspelled
            // value turns the feature off.
            allowCrossDimension = Boolean.parseBoolean(p.getProperty("allow_cross_dimension", "true"));
            enableVisuals = Boolean.parseBoolean(p.getProperty("enable_visuals", "true"));
            enableCosmicEntropy = Boolean.parseBoolean(p.getProperty("cosmic_entropy_effects", "true"));
            enableAAA = Boolean.parseBoolean(p.getProperty("aaa_particles_effects", "true"));
            aaaPortalEffect = p.getProperty("aaa_portal_effect", "").trim();
            aaaArrivalEffect = p.getProperty("aaa_arrival_effect", "").trim();
            // The properties object is still empty here, so only the default values listed below
            // are stored.
            if (!Files.exists(path)) {
                p.setProperty("request_timeout_seconds", "30");
                p.setProperty("cooldown_seconds", "60");
                p.setProperty("cast_animation_ticks", "30");
                p.setProperty("allow_cross_dimension", "true");
                p.setProperty("enable_visuals", "true");
                p.setProperty("cosmic_entropy_effects", "true");
                p.setProperty("aaa_particles_effects", "true");
                p.setProperty("aaa_portal_effect", "");
                p.setProperty("aaa_arrival_effect", "");
                Files.createDirectories(path.getParent());
                try (OutputStream out = Files.newOutputStream(path)) { p.store(out, "Priteto Player Summoning — server settings"); }
            }
        } catch (Exception e) { System.err.println("[Priteto Summoning] Could not load config; using safe defaults: " + e.getMessage()); }
    }
    /**
     * The value is clamped with min and max, and any parse failure returns the fallback without
     * clamping.
     */
    private static int integer(Properties p, String key, int fallback, int min, int max) { try { return Math.max(min, Math.min(max, Integer.parseInt(p.getProperty(key, String.valueOf(fallback)).trim()))); } catch (Exception e) { return fallback; } }
}
