// Stand-in for Minecraft's Structure (plain host for this mod): compile surface only; world
// generation is the engine's and the host generates no structures.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import java.util.Optional;

public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    protected static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return RecordCodecBuilder.of(s -> ((Structure) s).settings, new MapCodec<>() {});
    }
    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);
    public abstract StructureType<?> type();

    /**
     * Empty here; Minecraft's settings hold biomes, spawn overrides, generation step and terrain
     * adaptation.
     */
    public record StructureSettings() {}
    public record GenerationStub(BlockPos position) {}
    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {}
}
