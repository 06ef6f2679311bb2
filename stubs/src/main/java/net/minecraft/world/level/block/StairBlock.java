// Stand-in for Minecraft's StairBlock (plain host for this mod): a plain block with its base state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class StairBlock extends Block {
    protected final BlockState baseState;

    public StairBlock(BlockState baseState, Properties properties) { super(properties); this.baseState = baseState; }
}
