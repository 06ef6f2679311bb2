// Stand-in for Minecraft's AdvancementProgress (plain host for this mod): one player's progress, done or not.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() { return done; }
    public boolean grantProgress(String criterion) { if (done) return false; done = true; return true; }
}
