/*
 * Registers, on the client mod bus, the knight model layer, the knight and bolt renderers, and the
 * skill-copy screen. The layer adds a mantle and circlet to a slightly inflated humanoid mesh;
 * KnightRenderer bakes it and picks a texture from the knight's role and form. Bolts render as a
 * thrown item sprite unless giga, which goes to NovaProjectileRenderer. `open` decodes a
 * server-sent JSON view and shows CopyScreen, which pages through eligible skills and sends a
 * Select packet only after confirmation.
 */
package dev.priteto.skills.legend;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.priteto.core.neoforge.NovaProjectileRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "pandenomiumskills", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LegendClient {
    public static final ModelLayerLocation LAYER =new ModelLayerLocation(LegendService.id("apocalypse_knights"),"main");
    /**
     * Every cube is inflated by 0.1 and the texture is 64x64. The mantle is a 10x15x1 slab behind
     * the body, drawn from offset 32,32; the circlet is a 9x2x9 band at the top of the head, drawn
     * from 0,32.
     */
    @SubscribeEvent public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event){event.registerLayerDefinition(LAYER,()->{var mesh=HumanoidModel.createMesh(new CubeDeformation(.1f),0);
        mesh.getRoot().getChild("body").addOrReplaceChild("mantle",CubeListBuilder.create().texOffs(32,32).addBox(-5,0,2.2f,10,15,1),PartPose.ZERO);
        mesh.getRoot().getChild("head").addOrReplaceChild("circlet",CubeListBuilder.create().texOffs(0,32).addBox(-4.5f,-8.6f,-4.5f,9,2,9),PartPose.ZERO);return LayerDefinition.create(mesh,64,64);});}
   /**
    * Non-giga bolts use the item sprite at scale 1.5, full-bright. Giga bolts are given game time
    * plus partial tick for animation, the charge ticks, and a heading that is the owner's look
    * while charging (the bolt has no motion then) and its own motion afterwards. They also get the
    * vector from the bolt to the camera.
    */
   @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers event){event.registerEntityRenderer(LegendEntities.KNIGHT.get(),KnightRenderer::new);event.registerEntityRenderer(LegendEntities.BOLT.get(),NovaBoltRenderer::new);}  private static final class NovaBoltRenderer extends ThrownItemRenderer<LegendBolt>{NovaBoltRenderer(EntityRendererProvider.Context c){super(c,1.5f,true);} @Override public void render(LegendBolt e,float yaw,float partialTick,PoseStack poseStack,MultiBufferSource buffer,int light){if(!e.isGiga()){super.render(e,yaw,partialTick,poseStack,buffer,light);return;} Vec3 toCamera=Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().subtract(e.getPosition(partialTick));NovaProjectileRenderer.render(poseStack,buffer,e.level().getGameTime()+partialTick,e.chargeTicks(),e.chargeTicks()>0&&e.getOwner()!=null?e.getOwner().getLookAngle():e.getDeltaMovement(),toCamera);}} private static final class KnightRenderer extends HumanoidMobRenderer<Knight, HumanoidModel<Knight>> {
        KnightRenderer(EntityRendererProvider.Context c){super(c,new HumanoidModel<>(c.bakeLayer(LAYER)),.5f);}
        /**
         * Role 0 in form 1 gives textures/entity/legends/knight_0_1.png, so one texture must exist
         * for every role and form pair.
         */
        @Override public ResourceLocation getTextureLocation(Knight k){return LegendService.id("textures/entity/legends/knight_"+k.role()+"_"+k.form()+".png");}
    }

    /**
     * The JSON must decode to a LegendMenu.View; the screen replaces whatever screen is open.
     */
    public static void open(String json) { Minecraft.getInstance().setScreen(new CopyScreen(LegendMenu.JSON.fromJson(json, LegendMenu.View.class))); }
    /**
     * `page` is zero-based and survives the confirm dialog, because "No" returns to this same
     * instance.
     */
    public static final class CopyScreen extends Screen { private final LegendMenu.View view; private int page; public CopyScreen(LegendMenu.View v){super(Component.literal("Excalibur — Skill Copy"));view=v;}
        /**
         * Rows per page are the screen height less 100 pixels for header and footer, divided by 25
         * and never below 1; a height of 300 gives 8 rows. Because `count` follows the height, a
         * resize can shift which skills a page shows. Each row opens a confirm dialog: "yes" sends
         * the skill id and closes, "no" comes back here. Previous stops at page 0, Next moves only
         * if another page starts before the list ends, and both rebuild the buttons.
         */
        private int count(){return Math.max(1,(height-100)/25);} @Override protected void init(){int start=page*count();for(int i=0;i<count()&&start+i<view.skills().size();i++){var r=view.skills().get(start+i);addRenderableWidget(Button.builder(Component.literal(r.name()),b->minecraft.setScreen(new ConfirmScreen(ok->{if(ok){PacketDistributor.sendToServer(new LegendMenu.Select(r.id()));minecraft.setScreen(null);}else minecraft.setScreen(this);},Component.literal("Copy "+r.name()+"?"),Component.literal("Costs the server's configured copy MP. The original owner keeps their skill."))))
        .bounds(20,55+i*25,width-40,22).build());}addRenderableWidget(Button.builder(Component.literal("Previous"),b->{page=Math.max(0,page-1);rebuildWidgets();}).bounds(20,height-30,80,20).build());addRenderableWidget(Button.builder(Component.literal("Next"),b->{if((page+1)*count()<view.skills().size())page++;rebuildWidgets();}).bounds(width-100,height-30,80,20).build());}
        /**
         * The vanilla background is suppressed and an opaque fill drawn instead. The headers and
         * the empty-list notice are drawn before the parent, so the buttons paint on top.
         */
        @Override public void renderBackground(GuiGraphics g,int x,int y,float p){}@Override public void render(GuiGraphics g,int mx,int my,float p){g.fill(0,0,width,height,0xF0101323);g.drawCenteredString(font,title,width/2,12,0xFFE2A7);g.drawCenteredString(font,Component.literal(view.target()+" — "+view.skills().size()+" eligible skills"),width/2,32,0xFFFFFF);if(view.skills().isEmpty())g.drawCenteredString(font,Component.literal("No new eligible skills on this target."),width/2,65,0xFFFFFF);super.render(g,mx,my,p);}
        /**
         * Not pausing keeps a single-player world running while the list is open.
         */
        @Override public boolean isPauseScreen(){return false;}}
}
