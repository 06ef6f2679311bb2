/*
 * Draws the effect cues ApprovedSkillBridge sends, in their plainest form: vanilla particles added
 * to the client level. receive stores the cue in CinematicCueService and draws its first beat at
 * once; each client tick draws every fifth tick's beat of the cues whose timeline is still running
 * (CinematicCueService.length) and lets the others lapse. What a beat looks like is keyed by the
 * id: a dust ring in the id's colour with the id's companion particle at the centre, turning with
 * the cue's age. Beams (ids ending in _beam) draw a line from the point along the facing instead.
 * grand_ ids take their Grand Art's radius; other radii come from the seed when its high 32 bits
 * are a float between 0.5 and 64 (rune and Expansion 7 seeds carry it there), else 1.5. The rune
 * ids of the legends and RitualSignals' tether_beam / release_beam carry an RGB colour in the
 * seed's low bits, used when nonzero.
 */
package dev.priteto.core.neoforge;

import dev.priteto.core.CinematicCueService;
import dev.priteto.core.GrandArts;

import java.util.Set;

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
public final class EffectCueClient {
    private EffectCueClient() {}

    /** The ids LegendVfx.rune and RitualSignals emit; their seed's low 24 bits are the colour. */
    private static final Set<String> COLOURED = Set.of("arthur", "acnologia", "legend_sigils",
            "gawain_unique", "percival_unique", "tristan_unique", "lancelot_unique", "tether_beam", "release_beam");

    static void receive(ApprovedSkillBridge.EffectCue cue) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        CinematicCueService.Cue running = new CinematicCueService.Cue(cue.id(), level.dimension().location(),
                cue.at(), cue.facing(), cue.seed(), cue.caster(), cue.gameTime());
        if (CinematicCueService.length(cue.id()) > 1) CinematicCueService.start(running);
        draw(level, running, 0);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        long now = level.getGameTime();
        for (CinematicCueService.Cue cue : CinematicCueService.running(level.dimension().location(), now)) {
            long age = now - cue.start();
            if (age > 0 && age % 5 == 0) draw(level, cue, (int) age);
        }
    }

    private static void draw(ClientLevel level, CinematicCueService.Cue cue, int age) {
        String id = cue.id();
        Vec3 at = cue.at();
        ParticleOptions dust = new DustParticleOptions(colour(id, cue.seed()), 1.2F);
        if (id.endsWith("_beam")) {
            int n = (int) Math.clamp(cue.facing().length(), 2, 48);
            for (int i = 0; i <= n; i++) {
                Vec3 p = at.add(cue.facing().scale(i / (double) n));
                level.addParticle(dust, p.x, p.y, p.z, 0, 0, 0);
            }
            return;
        }
        double radius = radius(id, cue.seed());
        int n = (int) Math.clamp(radius * 2, 8, 24);
        for (int i = 0; i < n; i++) {
            double a = i * 2 * Math.PI / n + age * 0.1;
            level.addParticle(dust, at.x + Math.cos(a) * radius, at.y + 0.1, at.z + Math.sin(a) * radius, 0, 0.02, 0);
        }
        level.addParticle(companion(id), at.x, at.y + 0.5, at.z, 0, 0.05, 0);
    }

    private static double radius(String id, long seed) {
        for (GrandArts.Art a : GrandArts.Art.values()) if (a.id().equals(id)) return a.radius;
        float r = Float.intBitsToFloat((int) (seed >>> 32));
        return r >= 0.5F && r <= 64F ? r : 1.5;
    }

    private static Vector3f colour(String id, long seed) {
        int rgb = COLOURED.contains(id) && (seed & 0xFFFFFF) != 0 ? (int) seed & 0xFFFFFF
            : has(id, "solar", "sun", "flare", "fire", "crucible", "comet") ? 0xFFA640
            : has(id, "lunar", "moon", "frost", "ice", "azure") ? 0x8CC8FF
            : has(id, "abyss", "void", "chaos", "eclipse", "rift", "shadow") ? 0x9A4DFF
            : has(id, "storm", "lightning", "thunder") ? 0xFFF06A
            : has(id, "renewal", "heal", "sanctuary", "bastion", "life") ? 0x7DFF9A
            : 0xFFFFFF & (id.hashCode() | 0x404040);
        return new Vector3f((rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F);
    }

    private static ParticleOptions companion(String id) {
        return has(id, "solar", "sun", "flare", "fire", "crucible", "comet") ? ParticleTypes.FLAME
            : has(id, "lunar", "moon", "frost", "ice") ? ParticleTypes.SNOWFLAKE
            : has(id, "abyss", "void", "chaos", "eclipse", "rift", "summon") ? ParticleTypes.PORTAL
            : has(id, "storm", "lightning", "thunder") ? ParticleTypes.ELECTRIC_SPARK
            : has(id, "renewal", "heal") ? ParticleTypes.HAPPY_VILLAGER
            : ParticleTypes.END_ROD;
    }

    private static boolean has(String id, String... words) {
        for (String w : words) if (id.contains(w)) return true;
        return false;
    }
}
