// Stand-in for Minecraft's LivingEntity (plain host for this mod): health and attributes, hurt with
// NeoForge's damage and death events, effects that count down, equipment and item use.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int hurtTime, deathTime;
    protected float lastHurt;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    public boolean swinging;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    public void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }
    public void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) health = tag.getFloat("Health"); }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.getInstance(a); }
    public double getAttributeValue(Holder<Attribute> a) { return attributes.getValue(a); }
    public double getAttributeBaseValue(Holder<Attribute> a) { return attributes.getBaseValue(a); }
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.clamp(h, 0, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * Absorption is never tracked here and is always 0, unlike the game.
     */
    public float getAbsorptionAmount() { return 0; }
    public int getArmorValue() { return (int) Math.floor(attributes.hasAttribute(Attributes.ARMOR) ? getAttributeValue(Attributes.ARMOR) : 0); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; }
    public LivingEntity getKillCredit() { return lastHurtByMob; }

    /**
     * The game's hurt path: invulnerability frames, LivingIncomingDamageEvent (cancel or change the
     * amount), Resistance, the health change, LivingDamageEvent.Post, then death at zero health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        float taken = amount;
        if (invulnerableTime > 10 && !bypass) {
            if (amount <= lastHurt) return false;
            taken = amount - lastHurt;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, taken));
        if (incoming.isCanceled()) return false;
        taken = incoming.getAmount();
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !bypass) taken *= Math.max(0, 1 - 0.2F * (resistance.getAmplifier() + 1));
        if (invulnerableTime <= 10) { lastHurt = amount; invulnerableTime = 20; hurtTime = 10; } else lastHurt = amount;
        if (source.getEntity() instanceof LivingEntity attacker) { setLastHurtByMob(attacker); attacker.setLastHurtMob(this); }
        float before = health;
        // No armor, armor toughness, enchantment protection or absorption is taken off before the
        // health change, unlike the game, which reduces the damage for each of these.
        if (taken > 0) setHealth(health - taken);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, before - health));
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** LivingDeathEvent (cancellable), then the drops and the removal. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (source.getEntity() instanceof net.minecraft.server.level.ServerPlayer killer) killer.getAdvancements().killed(this);
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
        onDeathRemoval();
    }

    /**
     * The entity is removed at once on death, unlike the game, which keeps the body for a death
     * animation (deathTime) before removing it.
     */
    protected void onDeathRemoval() { remove(RemovalReason.KILLED); }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        dropCustomDeathLoot(level, source, drops);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByMob != null)).isCanceled())
            drops.forEach(level::addFreshEntity);
    }

    /** Adds what this entity drops besides its (absent) loot table. */
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, Collection<ItemEntity> drops) {}

    public void knockback(double strength, double x, double z) {
        strength *= 1 - (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE) ? getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) : 0);
        if (strength <= 0) return;
        hurtMarked = true;
        Vec3 away = new Vec3(x, 0, z).normalize().scale(strength), old = getDeltaMovement();
        setDeltaMovement(old.x / 2 - away.x, onGround() ? Math.min(0.4, old.y / 2 + strength) : old.y, old.z / 2 - away.z);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (from.distanceTo(to) > 128) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /**
     * In this stub no NeoForge effect events are posted, and there is no check of whether the
     * entity can take the effect.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null) return old.update(effect);
        effects.put(effect.getEffect(), effect);
        return true;
    }
    public void forceAddEffect(MobEffectInstance effect, Entity source) { effects.put(effect.getEffect(), effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }
    public boolean removeAllEffects() { boolean any = !effects.isEmpty(); effects.clear(); return any; }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return effects; }

    protected void tickEffects() {
        for (var it = effects.values().iterator(); it.hasNext(); ) {
            MobEffectInstance e = it.next();
            int period = 50 >> e.getAmplifier();
            // Only Regeneration acts while it counts down. Poison, Wither and every other effect
            // just lose duration here, unlike the game, which runs each effect's tick behaviour.
            if (e.getEffect() == MobEffects.REGENERATION && (period <= 0 || e.getDuration() % period == 0)) heal(1);
            if (!e.tick()) it.remove();
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> getArmorSlots() { return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS), getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD)); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public void swing(InteractionHand hand) { swinging = true; }
    public void swing(InteractionHand hand, boolean broadcast) { swing(hand); }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack; usedHand = hand; useItemRemaining = stack.getUseDuration(this);
    }
    /** Lets go of the use key: the item's releaseUsing with the ticks left. */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.matches(getItemInHand(usedHand), useItem) && getItemInHand(usedHand) != useItem) { stopUsingItem(); return; }
        useItem.onUseTick(level(), this, --useItemRemaining);
        if (useItemRemaining <= 0) { ItemStack result = useItem.finishUsingItem(level(), this); stopUsingItem(); setItemInHand(usedHand, result); }
    }
    /**
     * Here eating only shrinks the stack by one, with no eating effects and no sound, unlike the
     * game.
     */
    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) { food.shrink(1); return food; }

    @Override
    public void tick() {
        baseTick();
        if (!level().isClientSide) tickEffects();
        updatingUsingItem();
        aiStep();
        if (hurtTime > 0) hurtTime--;
        swinging = false;
    }

    public void aiStep() { move(); }

    /**
     * Slow Falling cuts gravity here even while the entity moves upward, whereas the game applies
     * it only when the entity is falling.
     */
    @Override protected double getDefaultGravity() { return hasEffect(MobEffects.SLOW_FALLING) ? 0.01 : 0.08; }
    public boolean isAffectedByPotions() { return true; }
    /**
     * This stub always returns false, unlike the game, which checks for ladders and other
     * climbable blocks at the entity's position.
     */
    public boolean onClimbable() { return false; }
}
