// Stand-in for Minecraft's HoeItem (plain host for this mod).
package net.minecraft.world.item;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, Properties properties) { super(tier, properties); }
}
