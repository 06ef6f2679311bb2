/*
 * J3: the operator commands that reload the legend and class settings and reset a player's class;
 * a rejected file keeps the settings in force, and players without permission cannot run them.
 */
package dev.priteto.example;

import dev.priteto.skills.classes.ClassConfig;
import dev.priteto.skills.classes.ClassService;
import dev.priteto.skills.legend.LegendConfig;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The tests edit the JSON files under the host's temporary config folder and reload them by
 * command, then check LegendConfig.current and ClassConfig.current directly.
 */
class LegendSettingsTest {
    private static final Path LEGENDS = Host.DIR.resolve("config/priteto-legends.json");
    private static final Path CLASSES = Host.DIR.resolve("config/priteto-classes.json");
    private static final Path MOBS = Host.DIR.resolve("config/priteto-mob-skills.json");

    /**
     * The teleport makes sure Admin is logged in before its operator level is set, and the given
     * lines then run as Admin.
     */
    private static String op(String... lines) {
        Host.as("Admin", "tp 20010 64 0");
        LegendKit.server().setOpLevel("Admin", 2);
        return Host.as("Admin", lines);
    }

    @Test
    void j03ReloadsBothSettingsAndResetsAClass() {
        String out = op("/pandelegends reload", "/pandeclasses reload");
        assertTrue(out.contains("[chat Admin] Legend settings reloaded."), out);
        assertTrue(out.contains("[chat Admin] Class and mob skill configs reloaded. Loaded mobs update within 5 seconds."), out);
        ServerPlayer p = LegendKit.player("Admin");
        // Selecting the holy_0 class adds its class skill, which the reset must take away.
        assertTrue(ClassService.select(p, "holy_0"));
        ResourceLocation skill = ResourceLocation.parse("pandenomiumskills:class_holy_0");
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(skill).isPresent());
        out = op("/pandeclasses reset Admin");
        assertTrue(out.contains("Class reset; quest history retained."), out);
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(skill).isEmpty());
        // After the reset the stored class name is the empty string.
        assertEquals("", ClassService.data(p).getString("class"));
        // Resetting a player who is not online fails.
        assertTrue(op("/pandeclasses reset Nobody").contains("[fail Admin]"));
    }

    @Test
    void rejectedFilesKeepThePreviousSettings() throws Exception {
        // The original texts are kept so that the finally block can write them back.
        String legends = Files.readString(LEGENDS), classes = Files.readString(CLASSES), mobs = Files.readString(MOBS);
        try {
            // The value pattern [0-9.E]+ matches both plain and exponent notation, so whatever
            // number the file holds is swapped for 5000.0.
            Files.writeString(LEGENDS, legends.replaceFirst("\"astranAcquireMp\": [0-9.E]+", "\"astranAcquireMp\": 5000.0"));
            assertTrue(op("/pandelegends reload").contains("Legend settings reloaded."));
            assertEquals(5000, LegendConfig.current.astranAcquireMp);
            // Each pair holds a single-field JSON fragment and the reason the reload must report
            // for it.
            String[][] bad = {{"\"gigaDamage\": -5", "Invalid gigaDamage"}, {"\"activeFollowers\": 300", "Invalid follower/knight limits"},
                    {"\"knightHp\": 0.5", "Invalid follower/knight limits"}, {"\"dragonHearts\": [\"Not An Id\"]", "Invalid ID in dragonHearts"},
                    {"\"dragonFlesh\": null", "Missing dragonFlesh"}};
            for (String[] b : bad) {
                // The file holds only that one field.
                Files.writeString(LEGENDS, "{" + b[0] + "}");
                String out = op("/pandelegends reload");
                assertTrue(out.contains("[fail Admin] Config rejected: " + b[1]), out);
            }
            // 70,000 characters exceed the 64 KiB (65,536-byte) limit.
            Files.writeString(LEGENDS, "{\"help\": \"" + "x".repeat(70_000) + "\"}");
            assertTrue(op("/pandelegends reload").contains("Config rejected: Legend config exceeds 64 KiB"));
            // Every rejected reload left the accepted 5000 in force.
            assertEquals(5000, LegendConfig.current.astranAcquireMp);

            ClassConfig.Settings before = ClassConfig.current;
            // A suppression duration of 0 is rejected.
            Files.writeString(CLASSES, classes.replaceFirst("\"suppressionTicks\": \\d+", "\"suppressionTicks\": 0"));
            String out = op("/pandeclasses reload");
            assertTrue(out.contains("[fail Admin] Config rejected; previous settings retained: Invalid suppression duration/cooldown"), out);
            // The class file is restored first, so that only the mob file is invalid on the next
            // reload.
            Files.writeString(CLASSES, classes);
            Files.writeString(MOBS, "{\"mobs\":[{\"mob\":\"minecraft:no_such_mob\",\"skills\":[],\"activateToggleable\":false}]}");
            assertTrue(op("/pandeclasses reload").contains("Config rejected; previous settings retained: "));
            assertTrue(before == ClassConfig.current);

            // Guest has no operator level, so both reloads fail and neither prints "reloaded".
            out = Host.as("Guest", "tp 20020 64 0", "/pandelegends reload", "/pandeclasses reload");
            assertFalse(out.contains("reloaded"), out);
            assertEquals(2, out.split("\\[fail Guest]", -1).length - 1, out);
        } finally {
            Files.writeString(LEGENDS, legends);
            Files.writeString(CLASSES, classes);
            Files.writeString(MOBS, mobs);
            // Reloading the restored files puts the original settings back in force for later
            // tests.
            op("/pandelegends reload", "/pandeclasses reload");
        }
    }
}
