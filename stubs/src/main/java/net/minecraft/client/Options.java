// Stand-in for Minecraft's Options (plain host for this mod): the key mappings the game knows.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
