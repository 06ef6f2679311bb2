// Stand-in for Minecraft's CubeListBuilder (plain host for this mod): the boxes of one model part
// (nothing is drawn, so they are not kept).
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
    public static CubeListBuilder create() { return new CubeListBuilder(); }
    public CubeListBuilder texOffs(int u, int v) { return this; }
    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) { return this; }
}
