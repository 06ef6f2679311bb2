// Stand-in for Minecraft's PartDefinition (plain host for this mod): a model part with named children.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

import java.util.LinkedHashMap;
import java.util.Map;

public class PartDefinition {
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition();
        children.put(name, child);
        return child;
    }
    public PartDefinition getChild(String name) { return children.get(name); }
}
