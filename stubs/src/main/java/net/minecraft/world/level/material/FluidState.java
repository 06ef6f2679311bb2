// Stand-in for Minecraft's FluidState (plain host for this mod): the host's world holds no fluids.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {}
    public boolean isEmpty() { return true; }
    public boolean isSource() { return false; }
}
