/*
 * The start: does the loader's part (buses, the @EventBusSubscriber scan, the host mods, the mod,
 * the setup events, the server with its config folder under the game directory) and the player's
 * part (one command per line, from standard input or a test, printing what the players see).
 */
package dev.priteto.example;

import com.mojang.authlib.GameProfile;
import dev.priteto.skills.PritetoSkills;
import io.github.manasmods.manascore.ManasCore;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillInput;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds one server and the player whom every command acts for. main and the tests drive it through
 * exec, and run() additionally captures what a batch of lines prints.
 */
public final class Example {
    /**
     * Created together with the instance, but started only by start(), after the mod and its
     * registries are loaded.
     */
    private final MinecraftServer server = new MinecraftServer();
    /**
     * Set by login and "as". Logout may set it to null when no player is left. Commands that then
     * touch it throw NullPointerException, which exec reports as an error line.
     */
    private ServerPlayer player;

    private Example() {}

    public static void main(String[] args) throws Exception {
        // An empty path resolves against the working directory, so the config folder ends up under
        // wherever the program is run from.
        Example example = start(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at end of input or at a "quit" line. The server is stopped in either case.
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines and lines starting with '#' are skipped without an echo, so input files
            // can carry comments.
            if (line.isBlank() || line.startsWith("#")) continue;
            // Each line is echoed with "> " before it runs, so a transcript shows every command
            // above its output.
            System.out.println("> " + line);
            if (line.trim().equals("quit")) break;
            example.exec(line.trim());
        }
        example.server.stop();
    }

    /** Loads the mod into a new host whose game directory (and config folder) is gameDir. */
    public static Example start(Path gameDir) throws Exception {
        // This has to come before anything logs, because log4j reads this property only when its
        // logger context is first created.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // Set before any mod is initialised, so config paths that the mods resolve land under
        // gameDir.
        FMLPaths.setGameDir(gameDir);
        IEventBus modBus = BusBuilder.builder().build();
        // The host mods are initialised on the same bus before this mod's subscribers are
        // registered and its constructor runs.
        ManasCore.init(modBus);
        Tensura.init(modBus);
        // Only classes whose @EventBusSubscriber names this mod's id are registered. The MOD bus
        // goes to modBus and any other bus value goes to the game bus. Registering a class
        // attaches its static handlers.
        for (Class<?> type : modClasses()) {
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub != null && sub.modid().equals(PritetoSkills.MODID))
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        new PritetoSkills(modBus);
        // One RegisterEvent is posted per key, in exactly this listed order. A registry whose key
        // is not in this list never receives a registration event here.
        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.ATTRIBUTE,
                Registries.ARMOR_MATERIAL, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE,
                Registries.MENU, Registries.CREATIVE_MODE_TAB, Registries.STRUCTURE_TYPE, NeoForgeRegistries.Keys.ATTACHMENT_TYPES))
            modBus.post(new RegisterEvent(key));
        // Posted after ENTITY_TYPE registration above, so the mod's entity types exist when their
        // attributes are added.
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        modBus.post(new RegisterPayloadHandlersEvent());
        // The client side gets the same bus only after every registration event has been posted.
        Minecraft.getInstance().setUp(modBus);
        Example example = new Example();
        example.server.start();
        // Tab contents are built after the server has started. The true flag also asks for
        // operator-only entries.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB)
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true), modBus);
        // Level 4 is the highest vanilla permission level, so slash commands run as Dev pass
        // permission checks. It is set before Dev logs in.
        example.server.setOpLevel("Dev", 4);
        // login also makes Dev the current player and, as the first player, the one the client
        // connects to.
        example.login("Dev");
        return example;
    }

    /** Every class of the mod (a classes folder, or its jar in a reactor build), loaded without running its static initialiser. */
    private static List<Class<?>> modClasses() throws URISyntaxException, java.io.IOException, ClassNotFoundException {
        // This is the folder or jar that PritetoSkills was loaded from, so only this mod's own
        // classes are found.
        Path location = Path.of(PritetoSkills.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // A jar is opened as a zip file system and walked from its root "/".
        Path root = Files.isDirectory(location) ? location : java.nio.file.FileSystems.newFileSystem(location).getPath("/");
        List<Class<?>> out = new ArrayList<>();
        try (var files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // For example, "dev/priteto/skills/PritetoSkills.class" relative to the root.
                String name = root.relativize(p).toString();
                // Dropping the 6 characters of ".class" and turning '/' into '.' gives
                // "dev.priteto.skills.PritetoSkills". Nested classes keep their '$' binary names.
                // Passing false loads each class without running static initialisers.
                if (name.endsWith(".class")) out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Example.class.getClassLoader()));
            }
        }
        return out;
    }

    /** Runs the lines and returns what they printed (it is printed as well). */
    public String run(String... lines) {
        // System.out is swapped for a buffer so that everything printed while the lines run,
        // including say() output, is captured.
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) exec(line);
        } finally {
            // Restored in finally, so an Error escaping exec cannot leave System.out pointing at
            // the buffer.
            System.setOut(old);
        }
        String text = buffer.toString(StandardCharsets.UTF_8);
        // The captured text is replayed to the real output, so a test run still shows the
        // transcript.
        old.print(text);
        return text;
    }

    public void exec(String line) {
        // Whitespace splitting assumes no leading blank; main trims lines first. A missing
        // argument raises ArrayIndexOutOfBoundsException and a bad number raises
        // NumberFormatException, and the catch below reports both.
        String[] a = line.split("\\s+");
        try {
            // Slash lines go whole to the command dispatcher as the current player, and the switch
            // is skipped.
            if (line.startsWith("/")) { server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), line); return; }
            switch (a[0]) {
                case "login" -> login(a[1]);
                case "logout" -> logout(a[1]);
                case "as" -> { ServerPlayer p = server.getPlayerList().getPlayerByName(a[1]); if (p == null) say("no player " + a[1]); else player = p; }
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                // Yaw and pitch are taken only when both are given (six tokens). With five tokens
                // the fourth number is ignored and the current rotation kept. The empty flag set
                // makes all values absolute.
                case "tp" -> player.teleportTo(player.serverLevel(), d(a[1]), d(a[2]), d(a[3]), java.util.Set.of(),
                        a.length > 5 ? (float) d(a[4]) : player.getYRot(), a.length > 5 ? (float) d(a[5]) : player.getXRot());
                case "look" -> { player.setYRot((float) d(a[1])); player.setXRot((float) d(a[2])); }
                case "sneak" -> player.setShiftKeyDown(a[1].equals("on"));
                case "gamemode" -> player.setGameMode(GameType.byName(a[1]));
                // "day" maps to 1000, "night" to 18000, and anything else is parsed as a tick
                // count. Every level is set, not just the player's.
                case "time" -> { long t = a[1].equals("day") ? 1000 : a[1].equals("night") ? 18000 : Long.parseLong(a[1]); server.getAllLevels().forEach(l -> l.setDayTime(t)); }
                // "rain" starts rain; any other word clears it. Thunder is always off and both
                // durations are 0.
                case "weather" -> server.getAllLevels().forEach(l -> l.setWeatherParameters(0, 0, a[1].equals("rain"), false));
                case "difficulty" -> server.getAllLevels().forEach(l -> l.setDifficulty(Difficulty.byName(a[1])));
                case "mp" -> existence().setMagicule(d(a[1]));
                case "ep" -> existence().setEP(d(a[1]));
                case "learn" -> say(SkillAPI.getSkillsFrom(player).learnSkill(skill(a[1])) ? "learned " + a[1] : "could not learn " + a[1]);
                case "skills" -> skills();
                // Setting mastery on a skill that is not learned is reported instead of throwing.
                case "mastery" -> { var learned = SkillAPI.getSkillsFrom(player).getSkill(skill(a[1])); if (learned.isEmpty()) say(a[1] + " is not learned"); else learned.get().setMastery(d(a[2])); }
                // The first id is the race and any further tokens become the list of ids passed
                // with it.
                case "race" -> RaceAPI.getRaceFrom(player).setRace(new ManasRaceInstance(ResourceLocation.parse(a[1]), java.util.Arrays.stream(a, 2, a.length).map(ResourceLocation::parse).toList()));
                // The mode defaults to -1 when no second argument is given. A false result from
                // SkillInput is reported.
                case "press" -> { if (!SkillInput.press(player, id(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : -1)) say("cannot use " + a[1] + " now"); }
                case "hold" -> hold(a[1], Integer.parseInt(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : -1);
                case "toggle" -> { if (!SkillInput.toggle(player, id(a[1]))) say("cannot toggle " + a[1]); }
                case "give" -> { ItemStack s = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1); if (!player.getInventory().add(s)) say("inventory full"); }
                // The hotbar index is written directly, with no range check.
                case "slot" -> player.getInventory().selected = Integer.parseInt(a[1]);
                // Only "use off" picks the off hand. A plain use passes 0 ticks, so use() decides
                // how long to hold.
                case "use" -> use(a.length > 1 && a[1].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, 0);
                case "charge" -> use(InteractionHand.MAIN_HAND, Integer.parseInt(a[1]));
                case "useon" -> useOn(pos(a, 1));
                // The position is recomputed from the same tokens for the message.
                case "click" -> say(player.gameMode.destroyBlock(pos(a, 1)) ? "broke " + pos(a, 1).toShortString() : "could not break " + pos(a, 1).toShortString());
                case "attack" -> player.attack(entity(a[1]));
                // The state text follows state(), for example "oak_stairs[facing=east]", and
                // UPDATE_ALL notifies neighbours and clients.
                case "setblock" -> player.serverLevel().setBlock(pos(a, 1), state(a[4]), Block.UPDATE_ALL);
                case "spawn" -> spawn(a);
                case "hurt" -> entity(a[1]).hurt(player.serverLevel().damageSources().generic(), (float) d(a[2]));
                case "status" -> status(a.length > 1 ? entity(a[1]) : player);
                case "entities" -> entities(a.length > 1 ? d(a[1]) : 32);
                case "block" -> { BlockState s = player.serverLevel().getBlockState(pos(a, 1)); say(pos(a, 1).toShortString() + " = " + s); }
                case "key" -> say(Minecraft.getInstance().pressKey(a[1]));
                case "screen" -> say(Minecraft.getInstance().describeScreen());
                // Seven characters ("button ") are cut off, so the label keeps its spaces and
                // commas, as in "button Astran, the Eclipse Hunter".
                case "button" -> say(Minecraft.getInstance().pressButton(line.substring(7)));
                case "scroll" -> say(Minecraft.getInstance().scrollScreen(d(a[1])));
                case "quick" -> say("moved " + player.containerMenu.quickMoveStack(player, Integer.parseInt(a[1])));
                case "close" -> Minecraft.getInstance().closeScreen();
                case "hud" -> say(Minecraft.getInstance().renderHud());
                // Anything other than "on" turns verbose output off.
                case "verbose" -> MinecraftServer.verbose = a[1].equals("on");
                default -> say("unknown command: " + a[0]);
            }
        } catch (RuntimeException e) {
            say("error: " + e);
        }
    }

    /**
     * The "[host]" prefix marks lines written by this driver, apart from what the game itself
     * prints.
     */
    private static void say(String text) { System.out.println("[host] " + text); }
    private static double d(String s) { return Double.parseDouble(s); }
    /**
     * containing() floors each coordinate, so "-0.5 64 2.9" gives -1 64 2.
     */
    private static BlockPos pos(String[] a, int from) { return BlockPos.containing(d(a[from]), d(a[from + 1]), d(a[from + 2])); }

    /** A bare id is looked up in the mod's namespace first, then in the vanilla one. */
    private static ResourceLocation id(String text) {
        // A namespaced id is used as written. A bare one becomes the mod's id only if that id
        // names a skill, item, block or entity type; otherwise it becomes minecraft:text, so
        // "diamond" gives minecraft:diamond.
        if (text.contains(":")) return ResourceLocation.parse(text);
        ResourceLocation own = ResourceLocation.fromNamespaceAndPath(PritetoSkills.MODID, text);
        return SkillAPI.getSkillRegistry().get(own) != null || BuiltInRegistries.ITEM.containsKey(own) || BuiltInRegistries.BLOCK.containsKey(own)
                || BuiltInRegistries.ENTITY_TYPE.containsKey(own) ? own : ResourceLocation.withDefaultNamespace(text);
    }
    /**
     * The lookup failures below throw IllegalArgumentException, which exec turns into an "error:"
     * line.
     */
    private static ManasSkill skill(String text) { ManasSkill s = SkillAPI.getSkillRegistry().get(id(text)); if (s == null) throw new IllegalArgumentException("no skill " + text); return s; }
    private static Item item(String text) { if (!BuiltInRegistries.ITEM.containsKey(id(text))) throw new IllegalArgumentException("no item " + text); return BuiltInRegistries.ITEM.get(id(text)); }
    private static Block block(String text) { if (!BuiltInRegistries.BLOCK.containsKey(id(text))) throw new IllegalArgumentException("no block " + text); return BuiltInRegistries.BLOCK.get(id(text)); }
    /** BLOCK or BLOCK[property=value,...]. */
    private static BlockState state(String text) {
        int open = text.indexOf('[');
        BlockState s = block(open < 0 ? text : text.substring(0, open)).defaultBlockState();
        if (open < 0) return s;
        // The text between '[' and the last character is read, so the closing ']' must end the
        // token. "facing=east,half=top" is split into pairs, and an unknown property name throws.
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=");
            s = with(s, s.getBlock().getStateDefinition().getProperties().stream().filter(p -> p.getName().equals(kv[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no property " + kv[0])), kv[1]);
        }
        return s;
    }

    /**
     * The type parameter ties the property to its own value type so setValue compiles. A value
     * matches when its toString equals the text, and a value that is not allowed throws.
     */
    private static <T extends Comparable<T>> BlockState with(BlockState s, net.minecraft.world.level.block.state.properties.Property<T> p, String value) {
        return s.setValue(p, p.getPossibleValues().stream().filter(v -> v.toString().equals(value)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("bad value " + value)));
    }

    private IExistence existence() { return TensuraStorages.getExistenceFrom(player); }

    private void login(String name) {
        ServerLevel level = server.overworld();
        // A name-based UUID from "OfflinePlayer:" plus the name gives the same UUID for the same
        // name on every run.
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        // New players stand at 0.5 64 0.5 facing yaw 0, pitch 0, and are marked on ground before
        // being placed.
        p.moveTo(0.5, 64, 0.5, 0, 0);
        p.setOnGround(true);
        // The client connects only to the first player logged in. Later logins are server-side
        // only.
        if (Minecraft.getInstance().player == null) Minecraft.getInstance().connect(p);
        server.getPlayerList().placeNewPlayer(p);
        player = p;
    }

    private void logout(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) { say("no player " + name); return; }
        Minecraft.getInstance().disconnect(p);
        server.getPlayerList().remove(p);
        // When the current player leaves, the first remaining player takes over, or null if none
        // is left.
        if (p == player) player = server.getPlayerList().getPlayers().stream().findFirst().orElse(null);
    }

    /**
     * Each step ticks the server once and then the client once, in that order.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
            // If the current player object was removed, the player list's object under the same
            // UUID replaces it; this may be null.
            if (player != null && player.isRemoved()) player = server.getPlayerList().getPlayer(player.getUUID());
        }
    }

    private void hold(String skill, int ticks, int mode) {
        if (!SkillInput.hold(player, id(skill), mode, ticks)) { say("cannot use " + skill + " now"); return; }
        // The loop runs at most ticks + 1 single ticks and stops early once the hold ends; for
        // example, hold with 20 ticks advances 21 ticks at most.
        for (int i = 0; i <= ticks && SkillInput.isHolding(player); i++) tick(1);
    }

    /** Right click with the hand's item; with ticks > 0 the use key is held that long, then let go. */
    private void use(InteractionHand hand, int ticks) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = stack.use(player.serverLevel(), player, hand).getResult();
        if (!player.isUsingItem()) { say("use: " + result); return; }
        // Explicit ticks win. Otherwise a use of at most 100 remaining ticks, such as 32 for
        // eating, runs to the end. A longer one, such as a bow's 72000, gets 0 ticks and is let go
        // at once.
        int limit = ticks > 0 ? ticks : player.getUseItemRemainingTicks() <= 100 ? player.getUseItemRemainingTicks() : 0;
        for (int i = 0; i < limit && player.isUsingItem(); i++) tick(1);
        if (player.isUsingItem()) player.releaseUsingItem();
        say("use: " + result);
    }

    private void useOn(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        // The hit is on the top face: the block centre raised by 0.5 is the middle of its upper
        // surface.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        InteractionResult result = InteractionResult.PASS;
        // The block's own interaction is skipped only while sneaking with something in the main
        // hand. If the block did not consume the action, the main-hand item's useOn is tried next.
        if (!player.isShiftKeyDown() || player.getMainHandItem().isEmpty()) result = level.getBlockState(pos).useWithoutItem(level, player, hit);
        if (!result.consumesAction()) result = player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        say("useon: " + result);
    }

    private void spawn(String[] a) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(a[1]));
        Entity e = type == null ? null : type.create(player.serverLevel());
        // Both an unresolved type and a failed create() are reported the same way.
        if (e == null) { say("cannot spawn " + a[1]); return; }
        e.moveTo(d(a[2]), d(a[3]), d(a[4]), 0, 0);
        // The sixth token, if present, becomes the custom name, so spawned entities can be found
        // by name later.
        if (a.length > 5) e.setCustomName(net.minecraft.network.chat.Component.literal(a[5]));
        say(player.serverLevel().addFreshEntity(e) ? "spawned " + describe(e) : "spawn of " + a[1] + " was refused");
    }

    /** A player by name, an entity by custom name or #id, else the nearest of that type. */
    private Entity entity(String name) {
        // The lookup order is player name, then a "#id" or exact custom-name match among all
        // entities in the current player's level, then the nearest entity of a type.
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p != null) return p;
        List<Entity> all = player.serverLevel().getAllEntities();
        for (Entity e : all)
            if (name.startsWith("#") ? e.getId() == Integer.parseInt(name.substring(1)) : e.hasCustomName() && e.getCustomName().getString().equals(name)) return e;
        // A name that is not a valid resource location, such as one with capitals like "Bob",
        // fails here instead of being treated as a type.
        if (ResourceLocation.tryParse(name) == null) throw new IllegalArgumentException("no entity " + name);
        ResourceLocation type = id(name);
        // For a type, the nearest entity wins by squared distance to the current player. None of
        // that type throws.
        return all.stream().filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(type))
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player))).orElseThrow(() -> new IllegalArgumentException("no entity " + name));
    }

    private static String describe(Entity e) {
        // A line looks like "#12 minecraft:zombie 'Zombie' at 0.5 64.0 6.5", with " hp 20.0/20.0"
        // added for living entities. Locale.ROOT keeps '.' as the decimal point.
        String s = "#" + e.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " '" + e.getName().getString() + "' at "
                + String.format(Locale.ROOT, "%.1f %.1f %.1f", e.getX(), e.getY(), e.getZ());
        return e instanceof LivingEntity l ? s + String.format(Locale.ROOT, " hp %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : s;
    }

    private void status(Entity e) {
        StringBuilder out = new StringBuilder(describe(e));
        if (e instanceof LivingEntity l) {
            IExistence x = TensuraStorages.getExistenceFrom(l);
            // Living entities add magicule over its maximum and EP, each rounded to whole numbers.
            out.append(String.format(Locale.ROOT, " mp %.0f/%.0f ep %.0f", x.getMagicule(), EnergyHelper.getMaxMagicule(l), x.getEP()));
            for (MobEffectInstance m : l.getActiveEffects()) out.append(" [").append(m).append(']');
            if (!l.getMainHandItem().isEmpty()) out.append(" holding ").append(l.getMainHandItem());
        }
        // Players add their game mode, then "mayfly" and "flying" when those abilities are set.
        if (e instanceof ServerPlayer p) out.append(" mode ").append(p.gameMode.getGameModeForPlayer().getName()).append(p.getAbilities().mayfly ? " mayfly" : "").append(p.getAbilities().flying ? " flying" : "");
        say(out.toString());
    }

    private void entities(double r) {
        // The search area is the player's bounding box grown by r on every side, so it is a box,
        // not a sphere, and the player is included.
        player.serverLevel().getEntities(null, player.getBoundingBox().inflate(r)).forEach(e -> say(describe(e)));
    }

    private void skills() {
        // Each learned skill gets one line: its mastery, " on" when toggled, and its cooldown
        // list.
        for (ManasSkillInstance i : SkillAPI.getSkillsFrom(player).getLearnedSkills())
            say(i.getSkillId() + " mastery " + i.getMastery() + (i.isToggled() ? " on" : "") + " cooldowns " + i.getCooldownList());
    }
}
