// Stand-in for Minecraft's MinecraftServer (plain host for this mod): one level per dimension (the
// vanilla three and each data/*/dimension/*.json on the class path), the tick loop with NeoForge's
// server events, players, commands and op levels.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalLong;

public class MinecraftServer {
    /** Prints sounds and particles as they happen (the example's "verbose on"). */
    public static boolean verbose;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Map<String, Integer> opLevels = new LinkedHashMap<>();
    private int tickCount;
    private boolean pvp = true;

    /** Makes the levels and runs the start events (about to start, commands, started). */
    public void start() {
        // Here the levels exist before ServerAboutToStartEvent and commands register after it; in
        // NeoForge, about-to-start comes before level creation and command registration comes
        // earlier still, with data pack loading.
        BuiltInRegistries.bootstrap();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, DimensionType.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, DimensionType.NETHER));
        levels.put(Level.END, new ServerLevel(this, Level.END, DimensionType.END));
        levels.get(Level.NETHER).setBiomeForHost(ResourceLocation.withDefaultNamespace("nether_wastes"));
        levels.get(Level.END).setBiomeForHost(ResourceLocation.withDefaultNamespace("the_end"));
        loadDataPackDimensions();
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // No ServerStartingEvent is posted, which NeoForge sends after the levels load and before
        // ServerStartedEvent.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * NeoForge posts ServerStoppingEvent and Minecraft saves the world while stopping; this stop()
     * does neither.
     */
    public void stop() {
        for (var p : playerList.getPlayers()) playerList.remove(p);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** One server tick: the Pre event, every level, then the Post event. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /**
     * Minecraft builds dimensions from enabled data packs through its registries; this walks the
     * class path files itself, and any missing key or dimension type file aborts start().
     */
    private void loadDataPackDimensions() {
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("data"))) {
                if (!"file".equals(url.getProtocol()) && !"jar".equals(url.getProtocol())) continue;
                // A packed mod (a jar on the class path) is read through its zip file system.
                if ("jar".equals(url.getProtocol())) try { FileSystems.newFileSystem(url.toURI(), Map.of()); } catch (FileSystemAlreadyExistsException e) { /* already open */ }
                try (var files = Files.walk(Path.of(url.toURI()))) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        if (!p.toString().endsWith(".json") || !p.getParent().getFileName().toString().equals("dimension")) continue;
                        String namespace = p.getParent().getParent().getFileName().toString(), name = p.getFileName().toString().replace(".json", "");
                        JsonObject dim = read(p);
                        ResourceLocation typeId = ResourceLocation.parse(dim.get("type").getAsString());
                        JsonObject type = read(p.getParent().getParent().getParent().resolve(typeId.getNamespace()).resolve("dimension_type").resolve(typeId.getPath() + ".json"));
                        DimensionType dimType = new DimensionType(type.has("fixed_time") ? OptionalLong.of(type.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                                type.get("has_skylight").getAsBoolean(), type.get("has_ceiling").getAsBoolean(), type.get("natural").getAsBoolean(),
                                type.get("min_y").getAsInt(), type.get("height").getAsInt(), type.get("min_y").getAsInt() + 1);
                        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(namespace, name));
                        ServerLevel level = new ServerLevel(this, key, dimType);
                        JsonObject biomes = dim.getAsJsonObject("generator").getAsJsonObject("biome_source");
                        if (biomes.has("biome")) level.setBiomeForHost(ResourceLocation.parse(biomes.get("biome").getAsString()));
                        if (biomes.has("biomes")) level.setBiomesForHost(biomes.getAsJsonArray("biomes").asList().stream().map(b -> ResourceLocation.parse(b.getAsString())).toList(),
                                biomes.has("scale") ? biomes.get("scale").getAsInt() : 2);
                        levels.put(key, level);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable dimension data", e);
        }
    }

    private static JsonObject read(Path p) throws Exception {
        try (var r = new InputStreamReader(Files.newInputStream(p), StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public int getTickCount() { return tickCount; }
    public boolean isPvpAllowed() { return pvp; }
    public void setPvpAllowed(boolean v) { pvp = v; }
    public boolean isDedicatedServer() { return false; }
    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) { return false; }
    public CommandSourceStack createCommandSourceStack() { return CommandSourceStack.server(this); }
    /**
     * Ops match by name here and anyone unlisted gets 0; Minecraft's op list matches the profile,
     * and a singleplayer owner gets the owner's level.
     */
    public int getProfilePermissions(GameProfile profile) { return opLevels.getOrDefault(profile.getName(), 0); }
    public void setOpLevel(String name, int level) { opLevels.put(name, level); }
}
