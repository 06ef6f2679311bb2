// Stand-in for NeoForge's ModList (plain host for this mod): the mods this host carries, the
// optional effect mods included because their stand-ins are present.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList(Set.of("minecraft", "neoforge", "manascore", "tensura",
            "architectury", "pandenomiumskills", "cosmicentropy", "aaa_particles"));
    private final Set<String> loaded;

    private ModList(Set<String> loaded) { this.loaded = loaded; }
    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
