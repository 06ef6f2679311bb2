// Stand-in for Minecraft's GoalSelector (plain host for this mod): goals run by priority; a running
// goal holds its flags, so lower-priority goals needing them wait.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }
    public void removeGoal(Goal goal) { goals.removeIf(w -> { if (w.goal == goal && w.running) goal.stop(); return w.goal == goal; }); }

    /**
     * A running goal is not stopped when a higher-priority goal starts with the same flags, as
     * Minecraft does for interruptible goals.
     */
    public void tick() {
        EnumSet<Goal.Flag> taken = EnumSet.noneOf(Goal.Flag.class);
        for (Wrapped w : List.copyOf(goals)) {
            if (w.running && !w.goal.canContinueToUse()) { w.running = false; w.goal.stop(); }
            boolean free = w.goal.getFlags().stream().noneMatch(taken::contains);
            if (!w.running && free && w.goal.canUse()) { w.running = true; w.goal.start(); }
            if (w.running) { taken.addAll(w.goal.getFlags()); w.goal.tick(); }
        }
    }

    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }
}
