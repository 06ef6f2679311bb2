// Stand-in for Minecraft's Mob (plain host for this mod): goals, target, navigation and look, melee.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector(), targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean noAi, persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16).add(Attributes.ATTACK_KNOCKBACK); }
    protected void registerGoals() {}
    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean v) { noAi = v; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean removeWhenFarAway(double distance) { return true; }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }
    public boolean isAggressive() { return target != null; }

    /** A melee hit with the mob's attack damage. */
    public boolean doHurtTarget(Entity target) {
        // Only the attack damage is dealt here, with no attack knockback, fire aspect or other
        // enchantment effects, unlike the game.
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 0;
        swing(InteractionHand.MAIN_HAND);
        return target.hurt(damageSources().mobAttack(this), damage);
    }

    /** A player's right click on the mob. */
    public final InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (noAi || level().isClientSide) return;
        targetSelector.tick();
        goalSelector.tick();
        // Look, move and jump controls are not ticked here, unlike the game's server AI step.
        navigation.tick();
        if (target != null && !target.isAlive()) target = null;
    }
}
