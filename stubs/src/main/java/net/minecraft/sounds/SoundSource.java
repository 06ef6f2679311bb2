// Stand-in for Minecraft's SoundSource (plain host for this mod).
package net.minecraft.sounds;

public enum SoundSource { MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE }
