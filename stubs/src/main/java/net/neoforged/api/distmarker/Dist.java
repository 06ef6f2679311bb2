// Stand-in for NeoForge's Dist (plain host for this mod).
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
