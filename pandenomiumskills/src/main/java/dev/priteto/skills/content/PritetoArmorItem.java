/*
 * Armor piece built on the shared priteto material. Its durability scales by slot, and its
 * tooltip describes the set bonus applied by PritetoArmor. The tooltip lines are fixed text
 * and are not read from the material or the bonus code.
 */
package dev.priteto.skills.content;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class PritetoArmorItem extends ArmorItem {
    public PritetoArmorItem(Type type) {
        // Durability is the slot's base multiplier times 36: helmet 11 × 36 = 396, chestplate 16 ×
        // 36 = 576, leggings 15 × 36 = 540, boots 13 × 36 = 468.
        super(PandeContent.ARMOR_MATERIAL, type, new Item.Properties().durability(type.getDurability(36)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);

        lines.add(Component.literal("Full set: Resistance I + Water Breathing"));
        lines.add(Component.literal("Consumes 100 MP every 5 seconds while worn"));
        lines.add(Component.literal("Bonus stops refreshing without enough MP"));
        lines.add(Component.literal("Repair with Attuned Priteto Ingots"));
    }
}
