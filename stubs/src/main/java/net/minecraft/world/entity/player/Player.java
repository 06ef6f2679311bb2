// Stand-in for Minecraft's Player (plain host for this mod): inventory-backed equipment, abilities,
// item cooldowns, a game profile, melee attack and item drops.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

import java.util.OptionalInt;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile profile;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    /** The open menu; the player's own inventory menu when no other is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_KNOCKBACK);
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public GameProfile getGameProfile() { return profile; }
    @Override public Component getName() { return Component.literal(profile.getName()); }
    @Override public String getScoreboardName() { return profile.getName(); }
    public abstract boolean isCreative();
    @Override public abstract boolean isSpectator();
    public void sendSystemMessage(Component message) {}
    public void displayClientMessage(Component message, boolean actionBar) {}
    public void onUpdateAbilities() {}
    public boolean hasPermissions(int level) { return false; }
    /**
     * Always true here; Minecraft allows eating only when hungry, when alwaysEdible is set or when
     * invulnerable.
     */
    public boolean canEat(boolean alwaysEdible) { return true; }
    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }
    public void closeContainer() { containerMenu = inventoryMenu; }

    /** PvP between two players: teammates without friendly fire cannot harm each other. */
    public boolean canHarmPlayer(Player other) {
        PlayerTeam mine = getTeam(), theirs = other.getTeam();
        return mine == null || mine != theirs || mine.isAllowFriendlyFire();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            case BODY -> {}
        }
    }

    /** Drops the stack in front of the player. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        // Ignores throwRandomly and adds no random spread; Minecraft throws in a random direction
        // when it is set.
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    /** A melee hit with the held item: the item's NeoForge hook may cancel it. */
    public void attack(Entity target) {
        ItemStack held = getMainHandItem();
        if (!held.isEmpty() && held.getItem().onLeftClickEntity(held, this, target)) return;
        // Uses the attribute value with no attack-strength scaling, critical hits, sweeping or
        // knockback, all of which Minecraft's attack applies.
        double damage = getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Counts only the held item's flat attack-damage bonuses; Minecraft applies its modifiers
        // of every operation.
        for (ItemAttributeModifiers.Entry e : held.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers())
            if (e.attribute() == Attributes.ATTACK_DAMAGE && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE && e.slot().test(EquipmentSlot.MAINHAND)) damage += e.modifier().amount();
        if (target.hurt(damageSources().playerAttack(this), (float) damage) && target instanceof LivingEntity living && !held.isEmpty())
            held.getItem().hurtEnemy(held, living, this);
        setLastHurtMob(target);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        inventory.tick();
    }

    @Override protected double getDefaultGravity() { return abilities.flying ? 0 : super.getDefaultGravity(); }
}
