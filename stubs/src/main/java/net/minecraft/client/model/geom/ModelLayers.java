// Stand-in for Minecraft's ModelLayers (plain host for this mod): the vanilla layers the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation ZOMBIE = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("zombie"), "main");

    private ModelLayers() {}
}
