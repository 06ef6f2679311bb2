// Stand-in for Minecraft's ModelPart (plain host for this mod): a baked model layer; nothing is drawn.
package net.minecraft.client.model.geom;

public class ModelPart {}
