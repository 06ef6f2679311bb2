// Stand-in for Minecraft's StructureTemplatePool (plain host for this mod): a jigsaw pool, named by
// data; the host loads no pools.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;

public class StructureTemplatePool {
    public static final Codec<Holder<StructureTemplatePool>> CODEC = new Codec<>() {};
}
