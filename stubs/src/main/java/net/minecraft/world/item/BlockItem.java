// Stand-in for Minecraft's BlockItem (plain host for this mod): named after its block; places it
// against the clicked face, unless a BlockEvent.EntityPlaceEvent listener cancels it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }
    /** A block item shows its block's name. */
    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        BlockPos pos = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(context.getClickedFace());
        if (!level.getBlockState(pos).canBeReplaced() || level.isOutsideBuildHeight(pos)) return InteractionResult.FAIL;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Always the block's default state here, while Minecraft's BlockItem asks the block for
        // its placement state from the context.
        BlockState old = level.getBlockState(pos), placed = block.defaultBlockState();
        if (!placed.canSurvive(level, pos)) return InteractionResult.FAIL;
        level.setBlock(pos, placed, Block.UPDATE_ALL);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, context.getPlayer())).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
            return InteractionResult.FAIL;
        }
        if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
