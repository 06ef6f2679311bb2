// Stand-in for Minecraft's ClipContext (plain host for this mod): a block ray from one point to
// another.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 getFrom, Vec3 getTo, Block block, Fluid fluid, Entity entity) {
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, net.minecraft.world.phys.shapes.CollisionContext context) { this(from, to, block, fluid, (Entity) null); }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
