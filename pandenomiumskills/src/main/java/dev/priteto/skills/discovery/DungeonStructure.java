/*
 * Builds a dungeon structure type from one jigsaw start pool, read through CODEC along with the
 * standard structure settings. For each candidate chunk, findGenerationPoint samples the
 * world-generation surface height at the chunk's centre. It rejects the chunk when that height is
 * too close to the bottom of the world, and otherwise starts the jigsaw assembly a fixed depth
 * below the surface.
 */
package dev.priteto.skills.discovery;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

/**
 * Dungeon structure: a jigsaw assembly grown from its start pool, anchored just below the surface
 * of the chunk.
 */
public final class DungeonStructure extends Structure {

    /**
     * The start_pool field is the only addition to the standard structure settings.
     */
    public static final MapCodec<DungeonStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(s -> s.pool)
    ).apply(i, DungeonStructure::new));

    private final Holder<StructureTemplatePool> pool;

    public DungeonStructure(StructureSettings settings, Holder<StructureTemplatePool> pool) {
        super(settings);
        this.pool = pool;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMinBlockX();
        int z = context.chunkPos().getMinBlockZ();
        // The height is sampled at the chunk centre, 8 blocks in from the minimum corner, but the
        // assembly later starts at the corner itself.
        int surface = context.chunkGenerator().getFirstFreeHeight(x + 8, z + 8, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        int min = context.heightAccessor().getMinBuildHeight();
        int max = context.heightAccessor().getMaxBuildHeight();
        // The surface must be at least 24 blocks above the world floor. With a minimum build
        // height of -64, a surface below -40 rejects the chunk.
        if (surface < min + 24) return Optional.empty();
        // Start 12 blocks below the surface, kept away from the bottom and top of the build limit.
        int y = Math.clamp(surface - 12, min + 2, max - 30);
        // The call passes no start jigsaw name and depth 1, so only pieces one jigsaw step from
        // the start are added. It also passes no expansion hack and no heightmap projection, so
        // the computed y is used as-is, and allows pieces up to 128 blocks from the start.
        return JigsawPlacement.addPieces(context, pool, Optional.empty(), 1,
                new BlockPos(x, y, z), false, Optional.empty(), 128, PoolAliasLookup.EMPTY,
                JigsawStructure.DEFAULT_DIMENSION_PADDING, JigsawStructure.DEFAULT_LIQUID_SETTINGS);
    }

    @Override
    public StructureType<?> type() {
        // The type comes from the Dungeons registration, so that must be registered before any
        // instance is serialised.
        return Dungeons.STRUCTURE.get();
    }
}
