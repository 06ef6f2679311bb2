/*
 * The block shared by the four processing stations (forge, infuser, crusher, resonator). It holds an
 * ArcaneStationEntity, whose mode comes from which of the four blocks it sits in, so the block
 * needs no field of its own. The server ticker runs ArcaneStationEntity.tick. Using the block on
 * the server opens the entity's menu. When the block is replaced by a different block, its slots
 * drop into the world. The codec rebuilds the block from its properties.
 */
package dev.priteto.skills.content;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class ArcaneStationBlock extends BaseEntityBlock {
    public static final MapCodec<ArcaneStationBlock> CODEC = simpleCodec(ArcaneStationBlock::new);

    public ArcaneStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to an invisible render shape, so MODEL is needed for the block
        // model to be drawn.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneStationEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Processing runs on the server only; the client reads progress and charge through the
        // menu's data.
        return level.isClientSide ? null : createTickerHelper(type, PandeContent.STATION.get(), ArcaneStationEntity::tick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu. The pattern match skips the call when the position holds
        // no station entity.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ArcaneStationEntity station) {
            player.openMenu(station);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Same pattern as RuneVaultBlock: the same-block check keeps the slots when only the state
        // changes, and items drop before super removes the block entity.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof ArcaneStationEntity station) {
            Containers.dropContents(level, pos, station);
            level.updateNeighbourForOutputSignal(pos, this);
        }
        super.onRemove(state, level, pos, next, moving);
    }
}
