// Stand-in for Cosmic Entropy's EffectKind (plain host for this mod): the effect shapes the mod spawns.
package com.github.wal_bos.cosmicentropy.core;

public enum EffectKind { PORTAL, VORTEX, SHOCKWAVE, SPIRAL }
