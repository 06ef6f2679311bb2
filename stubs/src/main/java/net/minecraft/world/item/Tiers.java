// Stand-in for Minecraft's Tiers (plain host for this mod): the vanilla tool material the mod uses.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/**
 * Only NETHERITE exists here, and its repair ingredient matches nothing, whereas vanilla repairs
 * netherite tools with netherite ingots.
 */
public enum Tiers implements Tier {
    NETHERITE(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9.0F, 4.0F, 15);

    private final TagKey<Block> incorrect;
    private final int uses, enchantment;
    private final float speed, damage;

    Tiers(TagKey<Block> incorrect, int uses, float speed, float damage, int enchantment) { this.incorrect = incorrect; this.uses = uses; this.speed = speed; this.damage = damage; this.enchantment = enchantment; }
    public int getUses() { return uses; }
    public float getSpeed() { return speed; }
    public float getAttackDamageBonus() { return damage; }
    public TagKey<Block> getIncorrectBlocksForDrops() { return incorrect; }
    public int getEnchantmentValue() { return enchantment; }
    public Ingredient getRepairIngredient() { return Ingredient.of(); }
}
