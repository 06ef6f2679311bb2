// Stand-in for Mojang's Blaze3D InputConstants (plain host for this mod): the kind of input a key mapping is bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM }
}
