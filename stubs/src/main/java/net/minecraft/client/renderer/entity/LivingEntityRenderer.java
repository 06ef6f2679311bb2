// Stand-in for Minecraft's LivingEntityRenderer (plain host for this mod): drawn with a model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) { super(context); }

    protected void scale(T entity, PoseStack pose, float partial) {}
}
