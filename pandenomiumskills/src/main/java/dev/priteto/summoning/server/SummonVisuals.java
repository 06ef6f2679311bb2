/*
 * Connects summoning moments to HighVfx and to the optional effect mods. When enable_visuals is
 * on, start begins a "player_summoning" effect at the spot with an upward vector and arrival plays
 * its impact. AAA Particles rings (SUMMON, ARRIVAL) and the configured aaa_portal_effect /
 * aaa_arrival_effect follow enableAAA, and Cosmic Entropy portal and arrival effects follow
 * enableCosmicEntropy when that mod is loaded. stop removes the Cosmic Entropy effects start opened.
 */
package dev.priteto.summoning.server;

import com.github.wal_bos.cosmicentropy.core.EffectKind;
import com.github.wal_bos.cosmicentropy.core.EffectSpec;
import com.github.wal_bos.cosmicentropy.platform.neoforge.ServerEffects;

import dev.priteto.skills.vfx.AaaMagicFx;
import dev.priteto.skills.vfx.HighVfx;

import mod.chloeprime.aaaparticles.api.common.AAALevel;
import mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Every member is static, and the SummonSettings flags are read on each call, so a changed setting
 * applies from the next call on.
 */
public final class SummonVisuals {
    private SummonVisuals() {}

    /**
     * start returns this handle and stop takes it back; it keeps the level so the Cosmic Entropy
     * effects are removed from the level they were spawned in.
     */
    public record PortalEffects(ServerLevel level, long outerId, long innerId) {
        /**
         * The handle of a start that opened no Cosmic Entropy effect uses -1 for both ids.
         */
        public static PortalEffects empty(ServerLevel level) { return new PortalEffects(level, -1L, -1L); }
    }

    /**
     * Returns the empty handle when visuals are off, when Cosmic Entropy is disabled or absent, or
     * when its start fails, so stop then does nothing.
     */
    public static PortalEffects start(ServerLevel level, Vec3 center, int durationTicks, long seed) {
        if (SummonSettings.enableVisuals && SummonSettings.enableAAA)
            AaaMagicFx.emit(level, center, "SUMMON", 0, 1.15F);
        PortalEffects effects = PortalEffects.empty(level);
        if (!SummonSettings.enableVisuals) return effects;
        HighVfx.begin(level, center, "player_summoning", new Vec3(0, 1, 0));
        // The mod check comes before any CosmicBridge call, and LinkageError is caught along with
        // runtime errors, so a missing or mismatched Cosmic Entropy API only prints a warning.
        if (SummonSettings.enableCosmicEntropy && ModList.get().isLoaded("cosmicentropy")) {
            try { effects = CosmicBridge.start(level, center, durationTicks, seed); }
            catch (LinkageError | RuntimeException e) { warning("Cosmic Entropy start", e); }
        }
        // aaa checks enableAAA itself, so like the SUMMON ring above, the configured portal effect
        // needs both flags.
        aaa(level, center, SummonSettings.aaaPortalEffect);
        return effects;
    }

    /**
     * Keeps no handle, because the two Cosmic Entropy arrival effects are spawned with fixed
     * lifetimes of 16 and 22 ticks.
     */
    public static void arrival(ServerLevel level, Vec3 center, long seed) {
        if (SummonSettings.enableVisuals && SummonSettings.enableAAA) AaaMagicFx.emit(level, center, "ARRIVAL", 1, 1.15F);
        if (!SummonSettings.enableVisuals) return;
        HighVfx.impact(level, center, "player_summoning");
        if (SummonSettings.enableCosmicEntropy && ModList.get().isLoaded("cosmicentropy")) {
            try { CosmicBridge.arrival(level, center, seed); }
            catch (LinkageError | RuntimeException e) { warning("Cosmic Entropy arrival", e); }
        }
        aaa(level, center, SummonSettings.aaaArrivalEffect);
    }

    public static void stop(PortalEffects effects) {
        // A null handle or a negative outer id, as in the empty handle, means nothing was opened.
        // enableCosmicEntropy is not checked, so effects opened before it was switched off are
        // still removed.
        if (effects == null || effects.outerId() < 0L) return;
        if (!ModList.get().isLoaded("cosmicentropy")) return;
        try { CosmicBridge.stop(effects); }
        catch (LinkageError | RuntimeException e) { warning("Cosmic Entropy cleanup", e); }
    }

    /**
     * A null or blank id switches the configured effect off. tryParse gives null for a malformed
     * id, which is printed and skipped.
     */
    private static void aaa(ServerLevel level, Vec3 center, String id) {
        if (!SummonSettings.enableAAA || id == null || id.isBlank()
            || !ModList.get().isLoaded("aaa_particles")) return;
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null) { System.err.println("[Summoning Magic] Invalid AAA effect ID: " + id); return; }
        try { AaaBridge.emit(level, center, location); }
        catch (LinkageError | RuntimeException e) { warning("AAA Particles effect " + location, e); }
    }

    /**
     * Callers catch the error and pass it here instead of rethrowing, so a failing optional effect
     * does not reach the summoning code.
     */
    private static void warning(String feature, Throwable error) {
        System.err.println("[Summoning Magic] Optional VFX failure (" + feature + "): " + error);
    }

    /**
     * Each effect gets the caller's seed plus a fixed offset, so with seed 100 the vortex uses
     * 117, the shockwave 123 and the spiral 131.
     */
    private static final class CosmicBridge {
        private static PortalEffects start(ServerLevel level, Vec3 center, int durationTicks, long seed) {
            // The outer portal and inner vortex share the upward axis and last durationTicks + 6
            // ticks, so 40 gives 46.
            EffectSpec outer = ServerEffects.spawn(level,
                EffectKind.PORTAL, center, new Vec3(0, 1, 0), durationTicks + 6,
                seed, 1.8F, 0.95F, 0.85F, 0.3F);
            EffectSpec inner = ServerEffects.spawn(level,
                EffectKind.VORTEX, center, new Vec3(0, 1, 0), durationTicks + 6,
                seed + 17L, 1.25F, 0.75F, 1.2F, 0.25F);
            return new PortalEffects(level, outer.id(), inner.id());
        }

        private static void arrival(ServerLevel level, Vec3 center, long seed) {
            ServerEffects.spawn(level,
                EffectKind.SHOCKWAVE, center, new Vec3(0, 1, 0), 16,
                seed + 23L, 2.6F, 1.0F, 1.8F, 0.25F);
            ServerEffects.spawn(level,
                EffectKind.SPIRAL, center, new Vec3(0, 1, 0), 22,
                seed + 31L, 1.6F, 0.65F, 0.8F, 0.2F);
        }

        /**
         * The caller has already checked that outerId is not negative. The inner effect is removed
         * only when its id is not -1.
         */
        private static void stop(PortalEffects fx) {
            ServerEffects.remove(fx.level(), fx.outerId());
            if (fx.innerId() != -1L)
                ServerEffects.remove(fx.level(), fx.innerId());
        }
    }

    /**
     * Used only after aaa has checked that AAA Particles is loaded. Every configured effect is
     * drawn at 1.6 times scale.
     */
    private static final class AaaBridge {
        private static void emit(ServerLevel level, Vec3 center, ResourceLocation id) {
            AAALevel.addParticle(level,
                ParticleEmitterInfo.create(level, id)
                    .position(center).scale(1.6F));
        }
    }
}
