/*
 * Lets the celestial moons show in the sky. Every texture the vanilla sky renderer binds goes
 * through CelestialClient.moon, which swaps only the moon-phase sheet, and only while a special
 * moon is active, for the blood, azure or eclipse moon texture; the sun and the rest pass unchanged.
 */
package dev.priteto.skills.mixin;

import dev.priteto.skills.celestial.CelestialClient;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = LevelRenderer.class, remap = false)
public abstract class CelestialMoonMixin {
    @ModifyArg(method = "renderSky", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/resources/ResourceLocation;)V"), index = 1)
    private ResourceLocation pande$moon(ResourceLocation texture) {
        return CelestialClient.moon(texture);
    }
}
