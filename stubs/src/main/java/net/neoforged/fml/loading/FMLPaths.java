// Stand-in for NeoForge's FMLPaths (plain host for this mod): folders under the game directory,
// which the host sets (the working directory unless told otherwise).
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.function.Supplier;

public enum FMLPaths implements Supplier<Path> {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath(); }
    public Path get() {
        Path p = relative.isEmpty() ? gameDir : gameDir.resolve(relative);
        try { java.nio.file.Files.createDirectories(p); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        return p;
    }
}
