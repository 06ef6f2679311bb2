// Stand-in for Minecraft's ArmorItem (plain host for this mod): a piece for one armor slot; using
// it puts it on, swapping with what was worn.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) { super(properties); this.material = material; this.type = type; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand), worn = player.getItemBySlot(type.getSlot());
        // Unlike Minecraft's armor swap, there is no binding-curse check, and in creative mode the
        // held piece is not kept.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        player.setItemSlot(type.getSlot(), held.copy());
        ItemStack back = worn.isEmpty() ? ItemStack.EMPTY : worn.copy();
        player.setItemInHand(hand, back);
        return InteractionResultHolder.sidedSuccess(back, level.isClientSide);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11), CHESTPLATE(EquipmentSlot.CHEST, 16), LEGGINGS(EquipmentSlot.LEGS, 15), BOOTS(EquipmentSlot.FEET, 13), BODY(EquipmentSlot.BODY, 16);

        private final EquipmentSlot slot;
        private final int durability;

        Type(EquipmentSlot slot, int durability) { this.slot = slot; this.durability = durability; }
        public EquipmentSlot getSlot() { return slot; }
        public int getDurability(int multiplier) { return durability * multiplier; }
    }
}
