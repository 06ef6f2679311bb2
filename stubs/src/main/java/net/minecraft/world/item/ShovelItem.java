// Stand-in for Minecraft's ShovelItem (plain host for this mod).
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, Properties properties) { super(tier, properties); }
}
