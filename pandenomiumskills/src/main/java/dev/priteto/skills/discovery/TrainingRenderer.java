/*
 * Draws the training dummy on the client using the humanoid model baked from the zombie layer and
 * one fixed texture. The static register method is subscribed on the mod event bus for the client
 * side only, and it binds this renderer's constructor to the dummy entity type.
 */
package dev.priteto.skills.discovery;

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
public final class TrainingRenderer extends MobRenderer<TrainingDummy, HumanoidModel<TrainingDummy>> {
    public TrainingRenderer(EntityRendererProvider.Context context) {
        // The final argument is the shadow radius of 0.4 blocks.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.4F);
    }

    @Override
    public ResourceLocation getTextureLocation(TrainingDummy entity) {
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "textures/entity/training_construct.png");
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The entity type is resolved when the event fires, so it must already be registered by
        // then.
        event.registerEntityRenderer(DiscoveryContent.DUMMY.get(), TrainingRenderer::new);
    }
}
