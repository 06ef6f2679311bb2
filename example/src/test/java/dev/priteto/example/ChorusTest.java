/*
 * J26-J28: group chants. A chant's menu opens from the skill, chanters join and pay each tick, the
 * release damages, burns, binds, heals or carves a Worldforge crater; the refusals and a leader
 * running dry end or refuse a chant. Astral Extinction changes the world column by column and
 * Stellar Reversal rolls it back except player edits. Abyssal Advent brings the Unbound, which
 * awakens, strikes, shows its boss bar and sends its payloads. Menus reach only the host's client
 * player, so Dev leads those chants. Ground: x 41000-44100.
 */
package dev.priteto.example;

import dev.priteto.skills.discovery.Research;
import dev.priteto.skills.ritual.GreatEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static dev.priteto.example.RitualTest.count;
import static dev.priteto.example.RitualTest.dev;
import static dev.priteto.example.RitualTest.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every test here starts from the Dev state that freshDev sets up; other player names are separate
 * players that Host.as logs in on first use and that keep their state between tests.
 */
class ChorusTest {
    /**
     * Each id names a persistent-data key "priteto_chorus_next_<id>" that freshDev removes from
     * Dev, so no chant starts a test on a cooldown left by an earlier test; a chant id left out of
     * this list would keep its cooldown.
     */
    private static final String[] SPELLS = {"chorus_judgment", "sunfall", "moon_prison", "astral_sanctuary", "worldforge",
        "abyssal_advent", "worldbreaker_deluge", "astral_extinction", "worldmend", "stellar_reversal"};

    @BeforeEach
    void freshDev() {
        // Tests change Dev's game mode, weather, time and difficulty and end with Dev still
        // chanting or sneaking, and several refusals below depend on those settings, so each test
        // starts from survival, normal difficulty, a clear sky and full EP and MP pools.
        Host.as("Dev", "/pandechant leave", "close", "sneak off", "gamemode survival", "difficulty normal", "weather clear",
            "/pandechant learn", "ep 200000000", "mp 100000000");
        for (String spell : SPELLS) dev().getPersistentData().remove("priteto_chorus_next_" + spell);
        // Role 0 is the role the messages below show as paying 5000 MP a tick; resetting it keeps
        // "Chant begun: 5000 MP/tick." and the paid totals the same whatever an earlier test
        // selected.
        Research.data(dev()).putInt("ritual_role", 0);
    }

    /** The named zombie, under Resistance V so that it outlives a release. */
    private static LivingEntity sturdy(String name) {
        LivingEntity e = named(name);
        // Amplifier 4 is level V, and at 20% per level that cancels all damage, so the target
        // stays alive and its fire or Slowness can still be read after the release.
        e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1000, 4));
        return e;
    }

    /**
     * Compares by the state's printed form, so a block with properties would print them after the
     * id and fail the exact "Block{...}" matches below.
     */
    private static String block(int x, int y, int z) { return dev().serverLevel().getBlockState(new BlockPos(x, y, z)).toString(); }

    /**
     * Joiner learns the chant before Dev begins, so joining later is accepted and Joiner pays
     * pulses too.
     */
    @Test
    void j26JudgmentMenuOpensFromTheSkillAndTheChantTrapsThenReleasesWithAJoiner() {
        Host.as("Joiner", "tp 41002 64 2", "learn chorus_judgment", "ep 200000000", "mp 100000000");
        // Yaw -90 faces +x, so Judged stands 12 blocks ahead of Dev and a little to the side.
        String begun = Host.as("Dev", "tp 41000.5 64 0.5 -90 0", "time day", "spawn zombie 41012.5 64 3.5 Judged",
            "hold chorus_judgment 12", "screen", "button BEGIN CHANT", "screen");
        assertTrue(begun.contains("screen: Chorus Judgment (CoreGuiScreen)"), begun);
        assertTrue(begun.contains("Chant begun: 5000 MP/tick."), begun);
        assertTrue(Host.as("Joiner", "/pandechant join Dev").contains("[chat Joiner] Joined:"));
        // The first release comes after only 5 ticks and is refused; the next 20 ticks pass the
        // one-second floor, and the Slowness and the bar on the joiner show the trap while the
        // chant continues.
        String chant = Host.as("Dev", "tick 5", "/pandechant release", "tick 20", "status Judged");
        assertTrue(chant.contains("Chant for at least one second before release."), chant);
        assertTrue(chant.contains("[minecraft:slowness x 6"), chant);
        assertTrue(chant.contains("[bar Joiner] Chorus Judgment | "), chant);
        String released = Host.as("Dev", "/pandechant release");
        // 255000 is what both chanters paid: Joiner went from 100,000,000 to 99,875,000 MP, 125000
        // or 25 pulses of 5000, so Dev paid the other 130000.
        assertTrue(released.contains("[chat Dev] Chorus Judgment released: 255000 paid MP, 0 celestial energy."), released);
        // Judged had no Resistance, so the release kills it and the name lookup finds nothing.
        assertNull(named("Judged"));
        assertTrue(Host.as("Joiner", "status").contains("mp 99875000/"));
    }

    @Test
    void sunfallBurnsMoonPrisonBindsAndSanctuaryHealsItsChantersOnly() {
        // Sunfall needs a clear daytime sky, which is why the time is set to day here and to night
        // before Moon Prison.
        Host.as("Dev", "tp 41100.5 64 0.5 -90 0", "time day", "spawn zombie 41112.5 64 2.5 SunTarget");
        LivingEntity sun = sturdy("SunTarget");
        assertTrue(Host.as("Dev", "/pandechant sunfall", "button BEGIN CHANT", "tick 21", "/pandechant release")
            .contains("Sunfall Cathedral released: "));
        assertTrue(sun.isOnFire());
        Host.as("Dev", "tp 41200.5 64 0.5 -90 0", "time night", "spawn zombie 41212.5 64 2.5 MoonTarget");
        LivingEntity moon = sturdy("MoonTarget");
        // The 15 ticks after the release let the chant's short Slowness VI run out before the
        // effect is read.
        assertTrue(Host.as("Dev", "/pandechant moon_prison", "button BEGIN CHANT", "tick 21", "/pandechant release", "tick 15")
            .contains("Moon Prison released: "));
        // The chant's short Slowness VI ran out; the release's Slowness IV lasts.
        MobEffectInstance bound = moon.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // Amplifier 3 is Slowness IV, and the duration check keeps it from being a leftover of the
        // chant.
        assertEquals(3, bound.getAmplifier());
        assertTrue(bound.getDuration() > 150);
        // Bystander stands 5 blocks from Dev and loses 10 health as Dev does, but never chants, so
        // it must stay at 10 while Dev is healed back to 20.
        Host.as("Bystander", "tp 41305 64 5", "hurt Bystander 10");
        assertTrue(Host.as("Dev", "tp 41300.5 64 0.5 -90 0", "hurt Dev 10", "/pandechant astral_sanctuary", "button BEGIN CHANT",
            "tick 21", "/pandechant release").contains("Astral Sanctuary released: "));
        assertEquals(20, dev().getHealth());
        assertEquals(10, dev().getServer().getPlayerList().getPlayerByName("Bystander").getHealth());
    }

    @Test
    void chantRefusalsAndALeaderRunningDry() {
        // Each command meets a different refusal: two unlearned chants, worldmend learned while no
        // catastrophe is active here, and a release with no chant led.
        String stranger = Host.as("Stranger", "tp 41400 64 30", "/pandechant chorus_judgment", "/pandechant worldbreaker_deluge",
            "learn worldmend", "/pandechant worldmend", "/pandechant release");
        for (String refusal : new String[]{"Learn this ritual first.", "Learn this magic first.",
                "The matching catastrophe is not active here.", "You are not leading a chant."})
            assertTrue(stranger.contains("[chat Stranger] " + refusal), stranger);
        // With only 1000 MP, each begin is refused for one cause: sunfall at night, Moon Prison by
        // day, Abyssal Advent on Peaceful and Chorus Judgment below the role's 5000 minimum; the
        // final "mp 1000/" shows that none of them took MP.
        String menu = Host.as("Dev", "tp 41400.5 64 0.5 -90 0", "mp 1000", "time night", "/pandechant sunfall",
            "button BEGIN CHANT", "screen", "time day", "/pandechant moon_prison", "button BEGIN CHANT", "screen",
            "time night", "difficulty peaceful", "/pandechant abyssal_advent", "button BEGIN DANGEROUS RITUAL", "screen",
            "difficulty normal", "/pandechant chorus_judgment", "button BEGIN CHANT", "screen", "status");
        for (String refusal : new String[]{"Needs clear daytime sky.", "Needs clear nighttime sky.",
                "The Great Entity requires a non-Peaceful world.", "You need at least 5000 magicules for your selected role.", "mp 1000/"})
            assertTrue(menu.contains(refusal), refusal + "\n" + menu);
        // About 25 ticks at 5000 a tick is far short of Worldforge's 500,000, so the release
        // fails, and the following begin reports a cooldown even though that release failed.
        String forge = Host.as("Dev", "mp 100000000", "time day", "/pandechant worldforge", "button BEGIN DANGEROUS RITUAL",
            "tick 25", "/pandechant release", "button BEGIN DANGEROUS RITUAL", "screen");
        assertTrue(forge.contains("[chat Dev] Not enough paid energy: Worldforge needs 500,000 MP"), forge);
        assertTrue(forge.contains("Worldforge Apocalypse is cooling down;"), forge);
        // A Supplier (7,500 a tick) leader left with 6,000 MP after pulse 20: the chant ends once.
        String dry = Host.as("DryLeader", "tp 41420 64 30 -90 30", "learn worldbreaker_deluge", "ep 400000", "mp 193500",
            "give chorus_focus", "use", "/pandechant worldbreaker_deluge", "tick 30");
        assertTrue(dry.contains("Chorus role: Supplier | 7500 MP per tick."), dry);
        assertTrue(dry.contains("Chant begun: 7500 MP/tick."), dry);
        // Exactly one end message proves that the chant stops at once rather than sending the
        // message on every later pulse.
        assertEquals(1, count(dry, "[chat DryLeader] Insufficient paid energy. The chant ends; spent MP dissipates."), dry);
        assertFalse(dry.contains("This magic needs"), dry);
        // 50000 MP covers only 10 pulses at 5000, so the money runs out inside the 12 ticks and
        // the chant never forms.
        String early = Host.as("EarlyLeader", "tp 41440 64 30 -90 30", "learn worldbreaker_deluge", "ep 400000", "mp 50000",
            "/pandechant worldbreaker_deluge", "tick 12");
        assertTrue(early.contains("[chat EarlyLeader] The chant ran out of energy before it could form."), early);
    }

    @Test
    void worldforgeCarvesAnObsidianBowlUnderAStorm() {
        // The release starts a storm, which the test checks, and the finally block clears it so
        // that later clear-sky chants are not refused.
        try {
            String out = Host.as("Dev", "tp 43000.5 64 0.5 0 30", "time day", "/pandechant worldforge", "button BEGIN DANGEROUS RITUAL",
                "tick 100", "/pandechant release", "tick 60");
            // 505000 is 101 pulses of 5000, so Worldforge's 500,000 floor was passed during the
            // 100 ticks before the release.
            assertTrue(out.contains("[chat Dev] Worldforge Apocalypse released: 505000 paid MP"), out);
            assertTrue(dev().serverLevel().isRaining());
            // Aim point 43000 64 3: floor 8 deep at the centre, 5 deep at radius 7.
            assertEquals("Block{minecraft:crying_obsidian}", block(43000, 56, 3));
            assertEquals("Block{minecraft:air}", block(43000, 63, 3));
            assertEquals("Block{minecraft:obsidian}", block(43005, 59, 8));
            assertEquals("Block{minecraft:air}", block(43005, 60, 8));
            assertEquals("Block{minecraft:stone}", block(43005, 58, 8));
            assertEquals("Block{minecraft:stone}", block(43030, 63, 3));
        } finally {
            Host.as("Dev", "weather clear");
        }
    }

    /**
     * Returns true while any loaded chunk in any level still carries a "priteto_world_journal"
     * entry in the world_journal attachment, which the reversal test reads as its restoration
     * still running.
     */
    private static boolean journalsLeft() {
        AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "world_journal"));
        for (ServerLevel level : dev().getServer().getAllLevels())
            for (LevelChunk chunk : level.loadedChunks())
                if (((CompoundTag) chunk.getData(type)).contains("priteto_world_journal")) return true;
        return false;
    }

    @Test
    void j27ExtinctionCratersTheWorldAndReversalRestoresAllButPlayerEdits() {
        // 42000 48 is a crater centre of the 96-block grid, column 0 of its chunk: 12 deep.
        String begun = Host.as("StarCaster", "tp 42000.5 64 80.5 0 30", "learn astral_extinction", "learn stellar_reversal",
            "ep 200000000", "mp 100000000", "/pandechant stellar_reversal", "/pandechant astral_extinction", "tick 400");
        assertTrue(begun.contains("The matching catastrophe is not active here."), begun);
        assertTrue(begun.contains("[chat StarCaster] A star implodes. Astral Extinction has begun."), begun);
        // The crater is carved column by column, so the test polls in 2-tick steps, for at most
        // 120 ticks, until this column's surface turns to air.
        for (int i = 0; i < 60 && !block(42000, 63, 48).contains("air"); i++) Host.as("StarCaster", "tick 2");
        // 12 deep from a surface at 64 leaves air at 52 and the obsidian floor at 51, which the
        // combined string asserts further down.
        String carved = block(42000, 63, 48) + block(42000, 52, 48) + block(42000, 51, 48);
        // Breaking the floor block is a player edit, which the reversal must leave as air.
        String edited = Host.as("StarCaster", "click 42000 51 48");
        // A second caster 30 blocks away is refused while the first transformation is still
        // active.
        String second = Host.as("SecondCaster", "tp 42030 64 80 0 30", "learn astral_extinction", "ep 200000000", "mp 100000000",
            "/pandechant astral_extinction");
        String restore = Host.as("StarCaster", "/pandechant stellar_reversal", "tick 20", "/pandechant stellar_reversal");
        // Waits up to 1000 ticks in 10-tick steps for every journal to be cleared before the
        // restored blocks are checked.
        for (int i = 0; i < 100 && journalsLeft(); i++) Host.as("StarCaster", "tick 10");
        assertFalse(journalsLeft());
        assertEquals("Block{minecraft:air}Block{minecraft:air}Block{minecraft:obsidian}", carved);
        assertTrue(edited.contains("broke 42000, 51, 48"), edited);
        assertTrue(second.contains("A world transformation is active. Cast its restoration magic first."), second);
        assertTrue(restore.contains("[chat StarCaster] Catastrophe stopped."), restore);
        assertEquals("Block{minecraft:stone}", block(42000, 63, 48));
        assertEquals("Block{minecraft:stone}", block(42000, 52, 48));
        assertEquals("Block{minecraft:air}", block(42000, 51, 48));
    }

    @Test
    void j28AdventBringsTheUnboundThatAwakensStrikesAndBlocksCatastrophicRituals() {
        try {
            // Creative mode keeps Dev alive through the Unbound's strikes, and the health check at
            // the end confirms that Dev took no damage.
            String arrived = Host.as("Dev", "tp 44000.5 64 0.5 -90 30", "time night", "gamemode creative",
                "/pandechant abyssal_advent", "button BEGIN DANGEROUS RITUAL", "tick 400");
            assertTrue(arrived.contains("[chat Dev] The Unbound has arrived."), arrived);
            assertTrue(arrived.contains("[boss Dev] The Unbound"), arrived);
            // Worldforge is refused while a Great Entity exists; the time goes back to night
            // afterwards, as it was when the Unbound came.
            String blocked = Host.as("Dev", "time day", "/pandechant worldforge", "button BEGIN DANGEROUS RITUAL", "screen", "time night");
            assertTrue(blocked.contains("An existing Great Entity destabilizes this ritual."), blocked);
            String awake = Host.as("Dev", "tick 200", "entities 40");
            assertTrue(awake.contains("| AWAKENING") && awake.contains("| UNSTABLE"), awake);
            assertTrue(awake.contains("'The Unbound' at 44003.2 65.1 0.5 hp 100000000.0/100000000.0"), awake);
            // Verbose logging is turned on only for these 60 ticks, so the output records the
            // chorus payload sent to the client while the Unbound kills Prey.
            String struck = Host.as("Dev", "spawn zombie 44008 64 6 Prey", "verbose on", "tick 60", "verbose off");
            assertTrue(struck.contains("[payload] pandenomiumskills:chorus to client"), struck);
            assertNull(named("Prey"));
            assertEquals(20, dev().getHealth());
        } finally {
            // Every Great Entity near the ground is discarded whatever the asserts found, so the
            // boss and its boss bar do not carry into other tests.
            for (GreatEntity boss : dev().serverLevel().getEntitiesOfClass(GreatEntity.class, new AABB(43800, 0, -200, 44200, 320, 200)))
                boss.discard();
            Host.as("Dev", "gamemode survival", "verbose off");
        }
    }
}
