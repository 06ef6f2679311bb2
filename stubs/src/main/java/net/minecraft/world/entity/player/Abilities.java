// Stand-in for Minecraft's player Abilities (plain host for this mod).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
}
