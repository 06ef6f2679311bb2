// Stand-in for Minecraft's ItemCooldowns (plain host for this mod): per-item cooldowns that count
// down with the player's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0) > 0; }
    public float getCooldownPercent(Item item, float partial) {
        int[] c = cooldowns.get(item);
        return c == null ? 0 : Math.clamp((c[1] - (tickCount + partial)) / (float) (c[1] - c[0]), 0, 1);
    }
    public void addCooldown(Item item, int ticks) { cooldowns.put(item, new int[]{tickCount, tickCount + ticks}); }
    public void removeCooldown(Item item) { cooldowns.remove(item); }
    public void tick() { tickCount++; cooldowns.values().removeIf(c -> c[1] <= tickCount); }
}
