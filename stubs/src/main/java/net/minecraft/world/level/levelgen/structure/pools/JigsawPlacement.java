// Stand-in for Minecraft's JigsawPlacement (plain host for this mod): assembling pieces is the
// engine's; the host answers with the start position only.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

import java.util.Optional;

public final class JigsawPlacement {
    private JigsawPlacement() {}

    public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context, Holder<StructureTemplatePool> startPool,
            Optional<ResourceLocation> startJigsawName, int maxDepth, BlockPos startPos, boolean useExpansionHack,
            Optional<Heightmap.Types> projectStartToHeightmap, int maxDistanceFromCenter, PoolAliasLookup aliasLookup,
            DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        // Uses only startPos and always succeeds here; Minecraft assembles pool pieces, may
        // project onto the heightmap, and can return empty.
        return Optional.of(new Structure.GenerationStub(startPos));
    }
}
