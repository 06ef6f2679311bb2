// Stand-in for Minecraft's PickaxeItem (plain host for this mod).
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, Properties properties) { super(tier, properties); }
}
