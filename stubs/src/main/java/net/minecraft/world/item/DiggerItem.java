// Stand-in for Minecraft's DiggerItem (plain host for this mod): a tiered tool with the same
// main-hand attack attributes as a sword.
package net.minecraft.world.item;

import net.minecraft.world.item.component.ItemAttributeModifiers;

public class DiggerItem extends TieredItem {
    public DiggerItem(Tier tier, Properties properties) { super(tier, properties); }

    public static ItemAttributeModifiers createAttributes(Tier tier, float damage, float speed) { return SwordItem.createAttributes(tier, damage, speed); }
}
