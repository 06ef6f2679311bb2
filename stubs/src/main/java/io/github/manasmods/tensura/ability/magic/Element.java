// Stand-in for Tensura's Element (plain host for this mod).
package io.github.manasmods.tensura.ability.magic;

public enum Element { FLAME, WATER, WIND, EARTH, SPACE, DARKNESS, LIGHT, HOLY, UNIDENTIFIED }
