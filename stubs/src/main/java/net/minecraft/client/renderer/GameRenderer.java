// Stand-in for Minecraft's GameRenderer (plain host for this mod): holds the camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }
}
