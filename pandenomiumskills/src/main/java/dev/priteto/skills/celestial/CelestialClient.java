/*
 * Keeps the client's copy of the special moon that the server announced, and uses it to swap the
 * vanilla moon texture and add ambient particles and sounds. accept stores a clamped kind together
 * with the day index it belongs to. active combines that pair with the local level's clock, so the
 * effect shows only in the overworld, at night, on that exact night. moon and tick both read
 * active. Logging out resets both fields, so the previous server's moon is not carried over.
 */
package dev.priteto.skills.celestial;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "pandenomiumskills", value = Dist.CLIENT)
public final class CelestialClient {
    /**
     * Moon kind from 0 to 3, where 0 means none. It means something only together with night.
     */
    private static int kind;
    /**
     * Day index (dayTime floor-divided by 24000) that kind applies to. MIN_VALUE matches no real
     * day, so nothing shows before the first payload arrives.
     */
    private static long night = Long.MIN_VALUE;
    /**
     * Slot 0 is null and is never read, because moon returns the original texture whenever active
     * is 0.
     */
    private static final ResourceLocation[] MOONS = {null, texture("blood"), texture("azure"), texture("eclipse")};

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills",
                "textures/environment/" + name + "_moon.png");
    }

    public static void accept(CelestialPayload payload) {
        // Clamped so MOONS can never be indexed out of range; for example, 7 becomes 3 and -1
        // becomes 0.
        kind = Math.max(0, Math.min(3, payload.kind()));
        night = payload.night();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        kind = 0;
        night = Long.MIN_VALUE;
    }

    public static int active() {
        ClientLevel level = Minecraft.getInstance().level;
        // Yields kind only when every check passes. For example, dayTime 37000 is day 1, tick
        // 13000 of that day, which is night, so kind shows only if night == 1. Comparing the day
        // index lets an old payload lapse at dawn without a new packet.
        return level == null || !level.dimension().equals(Level.OVERWORLD) || !CelestialEvents.night(level.getDayTime())
                || Math.floorDiv(level.getDayTime(), Level.TICKS_PER_DAY) != night ? 0 : kind;
    }

    public static ResourceLocation moon(ResourceLocation original) {
        int k = active();
        // Only the vanilla moon-phase sheet is replaced; every other texture passes through
        // unchanged.
        return k == 0 || !original.equals(ResourceLocation.withDefaultNamespace("textures/environment/moon_phases.png"))
                ? original : MOONS[k];
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        int k = active();
        // active returns 0 when there is no level, so level is non-null past this point.
        if (k == 0 || mc.player == null || mc.isPaused()) return;
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (!level.canSeeSky(player.blockPosition())) return;
        long t = level.getGameTime();
        // Every 8 game ticks, spawns two dust particles at random in a 20×20 area, 2 to 9 blocks
        // above the player, drifting slowly upward.
        if (t % 8 == 0) {
            Vector3f color = switch (k) {
                case 1 -> new Vector3f(1.0F, 0.13F, 0.18F);
                case 2 -> new Vector3f(0.25F, 0.7F, 1.0F);
                default -> new Vector3f(0.7F, 0.3F, 1.0F);
            };
            for (int i = 0; i < 2; i++) {
                level.addParticle(new DustParticleOptions(color, 0.8F),
                        player.getX() + level.random.nextDouble() * 20 - 10,
                        player.getY() + 2 + level.random.nextDouble() * 7,
                        player.getZ() + level.random.nextDouble() * 20 - 10, 0, 0.015, 0);
            }
        }
        // Every 240 game ticks plays a quiet ambient sound at the player. The sound and pitch are
        // chosen per kind.
        if (t % 240 == 0) {
            level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                    k == 3 ? SoundEvents.BEACON_AMBIENT : SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.AMBIENT,
                    0.18F, k == 1 ? 0.65F : k == 2 ? 1.25F : 0.5F, false);
        }
    }
}
