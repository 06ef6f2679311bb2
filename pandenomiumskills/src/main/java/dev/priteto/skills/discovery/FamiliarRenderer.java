/*
 * Draws the archive familiar on the client using the zombie-shaped humanoid model, shrunk to 0.4
 * on every axis, with a 0.2 shadow and one fixed texture. The client-only mod-bus subscriber
 * registers this renderer for DiscoveryContent.FAMILIAR when entity renderers are registered.
 */
package dev.priteto.skills.discovery;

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
public final class FamiliarRenderer extends MobRenderer<ArchiveFamiliar, HumanoidModel<ArchiveFamiliar>> {
    public FamiliarRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.2f);
    }

    @Override protected void scale(ArchiveFamiliar e, PoseStack pose, float partial) { pose.scale(0.4f, 0.4f, 0.4f); }
    @Override public ResourceLocation getTextureLocation(ArchiveFamiliar e) {
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/entity/archive_familiar.png");
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference serves as the renderer factory.
        event.registerEntityRenderer(DiscoveryContent.FAMILIAR.get(), FamiliarRenderer::new);
    }
}
