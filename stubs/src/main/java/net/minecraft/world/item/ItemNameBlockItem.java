// Stand-in for Minecraft's ItemNameBlockItem (plain host for this mod): a block item named by its
// own item id rather than the block's.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) { super(block, properties); }

    @Override public String getDescriptionId() { return getOrCreateDescriptionId(); }
}
