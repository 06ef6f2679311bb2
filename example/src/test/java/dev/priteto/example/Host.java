/*
 * The one host every test shares: the mod loads once per JVM (its registries and the game bus are
 * static), so each test uses its own player, logged in by name, and its own patch of ground.
 */
package dev.priteto.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

final class Host {
    static final Path DIR;
    static final Example EXAMPLE;
    private static final Set<String> PLAYERS = new HashSet<>(Set.of("Dev"));

    static {
        try {
            DIR = Files.createTempDirectory("priteto-host");
            EXAMPLE = Example.start(DIR);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Host() {}

    /** Logs the player in (or switches to it) and runs the lines as it. */
    static String as(String player, String... lines) {
        String[] all = new String[lines.length + 1];
        all[0] = (PLAYERS.add(player) ? "login " : "as ") + player;
        System.arraycopy(lines, 0, all, 1, lines.length);
        return EXAMPLE.run(all);
    }
}
