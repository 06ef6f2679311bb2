// Stand-in for Minecraft's MobEffectCategory (plain host for this mod).
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
