// Stand-in for Minecraft's PoolAliasLookup (plain host for this mod).
package net.minecraft.world.level.levelgen.structure.pools.alias;

public interface PoolAliasLookup {
    PoolAliasLookup EMPTY = new PoolAliasLookup() {};
}
