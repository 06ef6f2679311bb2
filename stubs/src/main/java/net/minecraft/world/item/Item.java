// Stand-in for Minecraft's Item (plain host for this mod), with the NeoForge item hooks the mod
// overrides. Default components come from the properties.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Item implements ItemLike {
    /** The item of each block that has one (BlockItem adds itself). */
    public static final Map<net.minecraft.world.level.block.Block, Item> BY_BLOCK = new HashMap<>();
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) { components = Map.copyOf(properties.components); }

    public Item asItem() { return this; }
    public Map<DataComponentType<?>, Object> defaultComponents() { return components; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public String getDescriptionId() { return getOrCreateDescriptionId(); }
    protected String getOrCreateDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : id.toLanguageKey("item");
    }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }
    public MutableComponent getDescription() { return Component.translatable(getDescriptionId()); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && player.canEat(food.canAlwaysEat())) { player.startUsingItem(hand); return InteractionResultHolder.consume(stack); }
        return InteractionResultHolder.pass(stack);
    }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public int getUseDuration(ItemStack stack, LivingEntity user) { FoodProperties f = stack.get(DataComponents.FOOD); return f == null ? 0 : f.eatDurationTicks(); }
    public UseAnim getUseAnimation(ItemStack stack) { return stack.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE; }
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {}
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int remaining) {}
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food == null ? stack : user.eat(level, stack, food);
    }
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {}
    /**
     * Always false here, while Minecraft's Item glints when the stack is enchanted.
     */
    public boolean isFoil(ItemStack stack) { return false; }
    /** NeoForge hook: true stops the default item-entity update. */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) { return false; }
    /** NeoForge hook: true cancels the player's attack on the entity. */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); return id == null ? "unregistered_item" : id.toString(); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        /**
         * Only stack size and rarity by default, while Minecraft's properties also give empty
         * lore, enchantments and attribute modifiers and a zero repair cost.
         */
        final Map<DataComponentType<?>, Object> components = new HashMap<>(Map.of(DataComponents.MAX_STACK_SIZE, 64, DataComponents.RARITY, Rarity.COMMON));

        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
        public Properties stacksTo(int n) { return component(DataComponents.MAX_STACK_SIZE, n); }
        public Properties durability(int d) { component(DataComponents.MAX_DAMAGE, d); component(DataComponents.DAMAGE, 0); return stacksTo(1); }
        public Properties rarity(Rarity r) { return component(DataComponents.RARITY, r); }
        public Properties fireResistant() { return component(DataComponents.FIRE_RESISTANT, true); }
        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }
        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }
    }
}
