// Stand-in for Minecraft's MeshDefinition (plain host for this mod): a tree of model parts.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition();

    public PartDefinition getRoot() { return root; }
}
