// Stand-in for Minecraft's RenderType (plain host for this mod): a named way of drawing vertices.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType("lightning");
    private final String name;

    protected RenderType(String name) { this.name = name; }
    public static RenderType lightning() { return LIGHTNING; }
    @Override public String toString() { return name; }
}
