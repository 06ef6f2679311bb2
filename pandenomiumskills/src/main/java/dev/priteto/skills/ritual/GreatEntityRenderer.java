/*
 * A client-only renderer that draws the entity with the zombie humanoid model, one fixed texture
 * and a shadow radius of 2.4. The static register method, found through the mod-bus annotation,
 * binds this renderer to the registered entity type.
 */
package dev.priteto.skills.ritual;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "pandenomiumskills", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GreatEntityRenderer extends MobRenderer<GreatEntity, HumanoidModel<GreatEntity>> {
    public GreatEntityRenderer(EntityRendererProvider.Context context) { super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 2.4F); }
    @Override public ResourceLocation getTextureLocation(GreatEntity entity) { return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/entity/the_unbound.png"); }
    /**
     * A uniform 8x scale on all axes. It is visual only, since the hitbox comes from the size set
     * on the entity type.
     */
    @Override protected void scale(GreatEntity entity, PoseStack poses, float partial) { poses.scale(8.0F, 8.0F, 8.0F); }
    /**
     * TYPE.get() resolves only after the entity type registration has run, so this renderer
     * binding depends on that registration happening first.
     */
    @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers e) { e.registerEntityRenderer(GreatEntityRegistry.TYPE.get(), GreatEntityRenderer::new); }
}
