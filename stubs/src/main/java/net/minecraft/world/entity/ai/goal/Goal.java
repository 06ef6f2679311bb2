// Stand-in for Minecraft's Goal (plain host for this mod).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Unlike Minecraft's Goal, this stub has no isInterruptable or adjustedTickDelay methods.
 */
public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();
    public boolean canContinueToUse() { return canUse(); }
    public void start() {}
    public void stop() {}
    public void tick() {}
    public boolean requiresUpdateEveryTick() { return false; }
    public void setFlags(EnumSet<Flag> flags) { this.flags = EnumSet.copyOf(flags); }
    public EnumSet<Flag> getFlags() { return flags; }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
