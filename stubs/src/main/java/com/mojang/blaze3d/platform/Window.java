// Stand-in for Mojang's Blaze3D Window (plain host for this mod): a window of fixed gui-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;

    public Window(int width, int height) { this.width = width; this.height = height; }
    public int getGuiScaledWidth() { return width; }
    public int getGuiScaledHeight() { return height; }
}
