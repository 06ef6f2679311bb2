/*
 * J37: a cast sends its effect cue to the client near it, which keeps and draws it for its
 * timeline until a Grand Art cancel stops it; an art far from every player falls back to
 * signature-art display entities that expire; the Giga Flare bolt's renderer draws the nova.
 */
package dev.priteto.example;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.priteto.core.CinematicCueService;
import dev.priteto.skills.legend.LegendBolt;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the game through Host.as command scripts and checks three things: the text it returns,
 * the client's list of running cues, and the vertices a renderer emits. running asks
 * CinematicCueService which cues are active in the client level's dimension at that level's
 * current game time. displays counts output lines that name an item_display entity. Each test puts
 * its player at its own x coordinate. The first test restores Dev's position and survival mode in
 * a finally block, so later tests start from the origin even if an assertion fails.
 */
class EffectCueTest {
    private static boolean running(String id) {
        Level level = Minecraft.getInstance().level;
        // Reads Minecraft.getInstance().level, so this reflects what the client holds, not what
        // the server scheduled.
        return CinematicCueService.running(level.dimension().location(), level.getGameTime()).stream().anyMatch(c -> c.id().equals(id));
    }

    /**
     * Counts matching lines, not occurrences, so a line naming item_display twice still adds one.
     */
    private static long displays(String text) { return text.lines().filter(l -> l.contains("minecraft:item_display")).count(); }

    @Test
    void j37CuesReachTheClientUntilAGrandCancel() {
        try {
            Host.as("Dev", "tp 12600.5 64 0.5 0 20", "gamemode creative", "mp 50000", "time day", "weather clear", "/pandegrand learn");
            // The verbose on/off pair brackets only the cast, so the returned text carries just
            // this cast's payload and particle lines.
            String cast = Host.as("Dev", "verbose on", "/pandegrand comet_crown", "verbose off");
            assertTrue(cast.contains("[payload] pandenomiumskills:effect_cue to client\n") && cast.contains("1 minecraft:dust at"), cast);
            Host.as("Dev", "tick 20");
            // Twenty ticks after the cast the cue must still be listed on the client.
            assertTrue(running("grand_comet_crown"), "kept for its 160-tick timeline");
            assertTrue(Host.as("Dev", "verbose on", "/pandegrand cancel", "verbose off").contains("[payload] pandenomiumskills:grand_cancel to client"));
            assertFalse(running("grand_comet_crown"));
        } finally {
            Host.as("Dev", "tp 0.5 64 0.5", "gamemode survival");
        }
    }

    @Test
    void artsFarFromEveryPlayerFallBackToDisplayEntities() {
        Host.as("FarCaster", "tp 19700.5 64 0.5 0 30", "gamemode creative", "ep 100000", "mp 50000");
        Host.as("Dev", "/pandemagic grant FarCaster astral_starfall");
        // The first cast must leave zero item displays within the 40 query.
        assertEquals(0, displays(Host.as("FarCaster", "hold astral_starfall 20", "tick 20", "entities 40")), "a client was near");
        // The second cast starts, then the caster moves 400 blocks back along x, and 18 ticks
        // pass.
        Host.as("FarCaster", "tick 400", "hold astral_starfall 20", "tp 19300.5 64 0.5", "tick 18");
        // The 450 query still reaches the cast point 400 blocks behind the caster.
        assertEquals(4, displays(Host.as("FarCaster", "entities 450")), "the first meteor's four layers");
        // Fifty-two more ticks, 70 after the move, and every display is gone.
        assertEquals(0, displays(Host.as("FarCaster", "tick 52", "entities 450")), "expired");
    }

    @Test
    void gigaFlareBoltDrawsTheNova() {
        Host.as("NovaCaster", "tp 12800.5 64 0.5 0 0", "gamemode creative", "ep 30000000", "mp 20000000", "learn acnologia",
                "press acnologia 1", "press acnologia 1");
        List<LegendBolt> bolts = Minecraft.getInstance().level.getEntitiesOfClass(LegendBolt.class, new AABB(12790, 60, -10, 12810, 70, 10));
        assertEquals(1, bolts.size());
        LegendBolt bolt = bolts.getFirst();
        @SuppressWarnings("unchecked")
        EntityRenderer<LegendBolt> renderer = (EntityRenderer<LegendBolt>) EntityRenderers.PROVIDERS.get(bolt.getType()).create(new EntityRendererProvider.Context());
        int[] vertices = {0};
        VertexConsumer counter = new VertexConsumer() {
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { vertices[0]++; return this; }
            public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        };
        // Every render type maps to the same counter, so the total covers all layers drawn in one
        // frame.
        renderer.render(bolt, 0, 0, new PoseStack(), type -> counter, 0);
        // 3 quads x 4 vertices = 12.
        assertEquals(3 * 4, vertices[0], "charging: three halo quads");
        Host.as("NovaCaster", "tick 13");
        // The counter is shared across both renders, so it must be reset before the second one.
        vertices[0] = 0;
        renderer.render(bolt, 0, 0, new PoseStack(), type -> counter, 0);
        // 6 quads x 4 vertices = 24.
        assertEquals(6 * 4, vertices[0], "launched: the orb and three tail quads");
    }
}
