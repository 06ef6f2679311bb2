// Stand-in for Minecraft's KeyMapping (plain host for this mod): a named key that counts its clicks
// until the game consumes them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name, category;
    final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) { this.name = name; this.key = key; this.category = category; }

    public String getName() { return name; }
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
    void click() { clickCount++; }
}
