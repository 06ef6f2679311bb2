// Stand-in for Minecraft's Enemy marker (plain host for this mod).
package net.minecraft.world.entity.monster;

public interface Enemy {}
