// Stand-in for Minecraft's LevelRenderer (plain host for this mod): only what the mod's client mixin
// names, the sky's moon texture; this host draws no sky, and mixins are applied by the real loader only.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class LevelRenderer {
    private static final ResourceLocation MOON_LOCATION = ResourceLocation.withDefaultNamespace("textures/environment/moon_phases.png");
}
