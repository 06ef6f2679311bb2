// Stand-in for Minecraft's VoxelShape (plain host for this mod): a union of boxes in block space.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
}
