// Stand-in for Minecraft's CollisionContext (plain host for this mod).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() {}; }
}
