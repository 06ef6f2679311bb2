/*
 * Keeps and draws, on the client, the chants, Great Entities and catastrophes that ChorusPayload
 * reports, in their plainest form: vanilla particles added to the client level. Entries are keyed
 * by the payload's id; payloads for another dimension are ignored, a phase 2 payload removes its
 * entry, and any other payload replaces it. A phase 1 payload (a release or an ambient pulse)
 * bursts once on arrival. Every fifth client tick each entry draws a turning dust ring in its
 * spell's colour, a column at the centre that grows with its power, and a line from each chanter's
 * anchor to the centre. Nothing tells the client when a Great Entity dies, so entries lapse by
 * themselves: 60 ticks after their last update, or 40 after a pulse.
 */
package dev.priteto.core.neoforge;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "pandenomiumskills", value = Dist.CLIENT)
public final class ChorusClient {
    private ChorusClient() {}

    /** By spell ordinal: Judgment, Sunfall, Moon Prison, Sanctuary, Worldforge, Advent, Deluge, Extinction, Worldmend, Reversal. */
    private static final int[] COLOUR = {0xFFF4B0, 0xFFA640, 0x8CC8FF, 0x7DFF9A, 0xFF5A1E, 0x9A4DFF, 0x3A7BFF, 0xFFE0FF, 0x7DFF9A, 0xC8B4FF};
    private static final double[] RADIUS = {8, 16, 8, 24, 16, 12, 24, 24, 8, 8};
    private static final ParticleOptions[] COMPANION = {ParticleTypes.END_ROD, ParticleTypes.FLAME, ParticleTypes.SNOWFLAKE,
        ParticleTypes.HAPPY_VILLAGER, ParticleTypes.SOUL_FIRE_FLAME, ParticleTypes.PORTAL, ParticleTypes.SMOKE,
        ParticleTypes.END_ROD, ParticleTypes.HAPPY_VILLAGER, ParticleTypes.REVERSE_PORTAL};
    /** Oldest first; at most 64, the oldest dropped first. */
    private static final Map<Integer, ChorusPayload> ACTIVE = new LinkedHashMap<>();

    static void receive(ChorusPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !payload.dimension().equals(level.dimension().location())) return;
        ACTIVE.remove(payload.id());
        if (payload.phase() == 2) return;
        if (ACTIVE.size() >= 64) ACTIVE.remove(ACTIVE.keySet().iterator().next());
        ACTIVE.put(payload.id(), payload);
        if (payload.phase() == 1) burst(level, payload);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) { ACTIVE.clear(); return; }
        long now = level.getGameTime();
        ACTIVE.values().removeIf(p -> !p.dimension().equals(level.dimension().location()) || now - p.gameTime() > (p.phase() == 1 ? 40 : 60));
        if (now % 5 == 0) for (ChorusPayload p : ACTIVE.values()) draw(level, p, now - p.startTime());
    }

    private static int index(ChorusPayload p) { return p.spell() >= 0 && p.spell() < COLOUR.length ? p.spell() : 0; }

    private static ParticleOptions dust(ChorusPayload p) {
        int rgb = COLOUR[index(p)];
        return new DustParticleOptions(new Vector3f((rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F), 1.5F);
    }

    private static void ring(ClientLevel level, ParticleOptions dust, Vec3 c, double radius, double y, double turn) {
        int n = (int) Math.clamp(radius * 4, 16, 96);
        for (int i = 0; i < n; i++) {
            double a = i * 2 * Math.PI / n + turn;
            level.addParticle(dust, c.x + Math.cos(a) * radius, c.y + y, c.z + Math.sin(a) * radius, 0, 0.02, 0);
        }
    }

    private static void draw(ClientLevel level, ChorusPayload p, long age) {
        ParticleOptions dust = dust(p);
        Vec3 c = p.center();
        ring(level, dust, c, RADIUS[index(p)], 0.1, age * 0.05);
        int column = (int) Math.clamp(Math.log10(Math.max(1, p.power())) * 2, 1, 16);
        for (int y = 0; y < column; y++) level.addParticle(COMPANION[index(p)], c.x, c.y + y, c.z, 0, 0.05, 0);
        for (Vec3 m : p.members()) {
            Vec3 step = c.subtract(m).scale(0.25);
            for (int i = 0; i < 4; i++) level.addParticle(dust, m.x + step.x * i, m.y + 1 + step.y * i, m.z + step.z * i, 0, 0, 0);
        }
    }

    private static void burst(ClientLevel level, ChorusPayload p) {
        ParticleOptions dust = dust(p);
        double radius = RADIUS[index(p)];
        for (int k = 0; k < 3; k++) ring(level, dust, p.center(), radius * (1 - k * 0.3), k * radius / 3, k);
        for (int i = 0; i < 32; i++) {
            double a = i * 2 * Math.PI / 32;
            level.addParticle(COMPANION[index(p)], p.center().x, p.center().y + 1, p.center().z, Math.cos(a) * 0.5, 0.3, Math.sin(a) * 0.5);
        }
    }
}
