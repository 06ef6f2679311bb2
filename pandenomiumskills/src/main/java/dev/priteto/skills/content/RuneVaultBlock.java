/*
 * A storage block backed by RuneVaultEntity. Using it on the server opens the entity as a menu.
 * Comparators read the entity container's fill level. When the block is replaced by a different
 * block, its contents drop into the world. The codec rebuilds the block from its properties.
 */
package dev.priteto.skills.content;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class RuneVaultBlock extends BaseEntityBlock {
    public static final MapCodec<RuneVaultBlock> CODEC = simpleCodec(RuneVaultBlock::new);

    public RuneVaultBlock(BlockBehaviour.Properties properties) {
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
        return new RuneVaultEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu. The pattern match skips the call when the position holds
        // no vault entity.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RuneVaultEntity vault) {
            player.openMenu(vault);
        }
        // Returns SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Signal strength comes from how full the block entity's container is. A position with no
        // container gives 0.
        return AbstractContainerMenu.getRedstoneSignalFromBlockEntity(level.getBlockEntity(pos));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // The same-block check keeps the contents when only the state changes. Items are dropped
        // and comparators are updated before super removes the block entity.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof RuneVaultEntity vault) {
            Containers.dropContents(level, pos, vault);
            level.updateNeighbourForOutputSignal(pos, this);
        }
        super.onRemove(state, level, pos, next, moving);
    }
}
