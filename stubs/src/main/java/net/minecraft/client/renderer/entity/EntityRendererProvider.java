// Stand-in for Minecraft's EntityRendererProvider (plain host for this mod): makes an entity's renderer
// when the client loads its resources.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        /** Bakes a registered layer; vanilla layers always exist, any other must have been registered. */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            Supplier<LayerDefinition> definition = EntityRenderers.LAYERS.get(layer);
            if (definition != null) definition.get();
            else if (!layer.model().getNamespace().equals("minecraft")) throw new IllegalArgumentException("No model for layer " + layer);
            return new ModelPart();
        }
    }
}
