// Stand-in for Minecraft's ItemStack (plain host for this mod): item, count and components over the
// item's defaults.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, null); }
    public ItemStack(Holder<Item> item) { this(item.value()); }
    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components != null ? components : item == null ? new HashMap<>() : new HashMap<>(item.components);
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(Holder<Item> other) { return getItem() == other.value(); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { if (this != EMPTY) count = n; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components)); }
    public ItemStack copyWithCount(int n) { ItemStack c = copy(); c.setCount(n); return c; }
    public ItemStack split(int n) { int taken = Math.min(n, count); ItemStack out = copyWithCount(taken); shrink(taken); return out; }
    public void limitSize(int max) { if (!isEmpty() && count > max) count = max; }
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public boolean isStackable() { return getMaxStackSize() > 1; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v == null ? fallback : v; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    public <T> T set(DataComponentType<? super T> type, T value) { return this == EMPTY ? null : uncheckedPut(type, value); }
    @SuppressWarnings("unchecked")
    private <T> T uncheckedPut(DataComponentType<? super T> type, T value) { return value == null ? (T) components.remove(type) : (T) components.put(type, value); }
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> change) { return set(type, change.apply(getOrDefault(type, fallback))); }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }
    public void setDamageValue(int d) { set(DataComponents.DAMAGE, Math.clamp(d, 0, getMaxDamage())); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    /** Wears the stack; it breaks (shrinks by one) when the damage reaches the maximum. */
    public void hurtAndBreak(int amount, LivingEntity user, EquipmentSlot slot) {
        // Unlike Minecraft, there is no Unbreaking or unbreakable check and no break callback, and
        // damage applies on either side.
        if (!isDamageableItem() || user instanceof Player p && p.getAbilities().instabuild) return;
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) { shrink(1); setDamageValue(0); } else setDamageValue(damage);
    }

    /**
     * A custom name is ignored here, while Minecraft's stack shows its CUSTOM_NAME component
     * first.
     */
    public Component getHoverName() { return getItem().getName(this); }
    /**
     * Enchanted stacks are not raised here, while in Minecraft an enchanted stack's rarity goes up
     * one step.
     */
    public Rarity getRarity() { return getOrDefault(DataComponents.RARITY, Rarity.COMMON); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public int getUseDuration(LivingEntity user) { return getItem().getUseDuration(this, user); }
    public void releaseUsing(Level level, LivingEntity user, int remaining) { getItem().releaseUsing(this, level, user, remaining); }
    public void onUseTick(Level level, LivingEntity user, int remaining) { getItem().onUseTick(level, user, this, remaining); }
    public ItemStack finishUsingItem(Level level, LivingEntity user) { return getItem().finishUsingItem(this, level, user); }
    public void inventoryTick(Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) { if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.isEmpty() && b.isEmpty() || isSameItem(a, b) && Objects.equals(a.components, b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
