// Stand-in for Minecraft's FloatGoal (plain host for this mod): keeps a mob afloat in water; the host
// has no fluids, so it never runs.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; setFlags(java.util.EnumSet.of(Flag.JUMP)); }
    public boolean canUse() { return mob.isInWater(); }
}
