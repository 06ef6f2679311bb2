/*
 * Runs a summoned companion mob that walks after one player and, every few seconds, harvests and
 * replants a single mature Nightbloom near itself, handing the drops to that player. The link has
 * two halves, and both must match. The entity stores the owner's UUID in its own save data, and
 * the player's persistent data stores the entity's UUID under the pande_familiar key. The nested
 * Seal item is the only shown code that writes both halves. Crouch-using the entity or the seal,
 * or the entity dying, clears the player's half. Any entity whose UUID no longer matches that half
 * discards itself on its next server tick, so at most one familiar per owner keeps working.
 */
package dev.priteto.skills.discovery;

import dev.priteto.skills.content.NightbloomCrop;
import dev.priteto.skills.content.PandeContent;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Archive Familiar: a summoned companion that follows its owner and every 100 ticks harvests and
 * replants one mature Nightbloom near itself. It is linked to its owner through the
 * {@code pande_familiar} persistent-data entry and discards itself when that link no longer points
 * at it; the familiar seal summons or recalls it.
 */
public final class ArchiveFamiliar extends PathfinderMob {

    /**
     * Set by Seal before spawning and restored from the Owner save tag. While it is null, aiStep
     * does nothing beyond the vanilla tick, and die leaves every player's data alone.
     */
    public UUID owner;

    public ArchiveFamiliar(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the familiar from despawning
        // while its owner is away.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        // DiscoveryContent.init hands this builder to the attribute creation event for the
        // FAMILIAR type.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 40).add(Attributes.MOVEMENT_SPEED, 0.26);
    }

    @Override
    protected void registerGoals() {
        // no idle AI — it only follows and harvests
    }

    @Override
    public void aiStep() {
        // The vanilla tick runs first, so movement and physics continue even when the checks below
        // return early.
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || owner == null) return;
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        // Owner offline or in another dimension: wait idle until they return.
        if (player == null || player.serverLevel() != level) return;
        // The entity drops itself when the owner's link is missing or names another entity. That
        // happens after a recall, or after a newer familiar was summoned.
        if (!(player.getPersistentData().hasUUID("pande_familiar") && player.getPersistentData().getUUID("pande_familiar").equals(getUUID()))) {
            discard();
            return;
        }
        // The familiar re-paths once a second, and only between 3 and 32 blocks away, because the
        // squared bounds are 9 and 1024. At 10 blocks (100) it moves; at 40 blocks (1600) it stays
        // put.
        if (tickCount % 20 == 0 && distanceToSqr(player) > 9 && distanceToSqr(player) < 1024) getNavigation().moveTo(player, 1.1);
        // Every 5 seconds it tries one harvest, but only while the owner is within 16 blocks (256
        // squared).
        if (tickCount % 100 == 0 && distanceToSqr(player) < 256) harvest(level, player);
    }

    /**
     * Scans a 7×3×7 box of 147 positions centred on the familiar and returns true after the first
     * successful harvest, so each call takes at most one crop. A crop is skipped if it is not
     * mature, if the claim check denies the owner, or if a BreakEvent posted in the owner's name
     * is cancelled.
     */
    public boolean harvest(ServerLevel level, ServerPlayer player) {
        for (BlockPos pos : BlockPos.betweenClosed(blockPosition().offset(-3, -1, -3), blockPosition().offset(3, 1, 3))) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(PandeContent.NIGHTBLOOM.get())) continue;
            if (!PandeContent.NIGHTBLOOM.get().isMaxAge(state)) continue;
            if (!ClaimCompat.mayEdit(player, pos)) continue;
            if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) continue;
            // Drops are computed as if the owner broke the block with an empty hand.
            List<ItemStack> drops = Block.getDrops(state, level, pos, null, player, ItemStack.EMPTY);
            boolean seed = false;
            // Exactly one seed is taken from the first non-empty seed stack to pay for the
            // replant. A crop whose drops hold no seed is left standing.
            for (ItemStack stack : drops) if (!seed && stack.is(PandeContent.SEEDS.get()) && !stack.isEmpty()) { stack.shrink(1); seed = true; }
            if (!seed) continue;
            // The crop is replaced in place with the block's default state rather than broken.
            level.setBlock(pos, PandeContent.NIGHTBLOOM.get().defaultBlockState(), Block.UPDATE_ALL);
            // Whatever does not fit in the owner's inventory is dropped at the owner.
            for (ItemStack stack : drops) if (!player.getInventory().add(stack)) player.drop(stack, false);
            return true;
        }
        return false;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only a crouching owner recalls it. Any other interaction still returns success, so the
        // click is consumed without effect.
        if (!level().isClientSide && player.getUUID().equals(owner) && player.isShiftKeyDown()) {
            player.getPersistentData().remove("pande_familiar");
            discard();
            player.sendSystemMessage(Component.literal("Familiar recalled. Use its seal to summon it again."));
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public void die(DamageSource source) {
        // The link is cleared only when the owner is online when the familiar dies.
        if (level() instanceof ServerLevel level && owner != null) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            if (player != null) player.getPersistentData().remove("pande_familiar");
        }
        super.die(source);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save without an Owner tag loads an unowned familiar that stays idle.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    /** Familiar seal: summon (or recall) the construct. */
    public static final class Seal extends Item {

        public Seal() {
            super(new Properties().stacksTo(1));
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // Only the server branch changes state. The client just reports sidedSuccess at the
            // end.
            if (player instanceof ServerPlayer serverPlayer) {
                if (serverPlayer.getPersistentData().hasUUID("pande_familiar") && serverPlayer.isShiftKeyDown()) {
                    // The lookup covers only the player's current level. A familiar left in
                    // another dimension is not discarded here. Once the link is removed, though,
                    // it discards itself the first time it ticks in the same level as its owner.
                    Entity existing = serverPlayer.serverLevel().getEntity(serverPlayer.getPersistentData().getUUID("pande_familiar"));
                    if (existing instanceof ArchiveFamiliar) existing.discard();
                    serverPlayer.getPersistentData().remove("pande_familiar");
                    serverPlayer.sendSystemMessage(Component.literal("Familiar recalled. Use again to summon."));
                    return InteractionResultHolder.success(serverPlayer.getItemInHand(hand));
                }
                if (serverPlayer.getPersistentData().hasUUID("pande_familiar")) {
                    serverPlayer.sendSystemMessage(Component.literal("Your familiar is already summoned. Crouch-use it to recall it."));
                    return InteractionResultHolder.fail(serverPlayer.getItemInHand(hand));
                }
                // The owner is set before the entity is added, so its first server tick already
                // knows who to follow.
                ArchiveFamiliar familiar = DiscoveryContent.FAMILIAR.get().create(level);
                familiar.owner = serverPlayer.getUUID();
                // The spawn spot is one block along +X from the player. If that spot collides,
                // nothing is spawned and no link is written.
                familiar.moveTo(serverPlayer.getX() + 1, serverPlayer.getY(), serverPlayer.getZ(), 0, 0);
                if (!level.noCollision(familiar)) {
                    serverPlayer.sendSystemMessage(Component.literal("Make room beside you first."));
                    return InteractionResultHolder.fail(serverPlayer.getItemInHand(hand));
                }
                level.addFreshEntity(familiar);
                // The link is written after the entity is added. The familiar's UUID exists from
                // construction, so the aiStep check will match it.
                serverPlayer.getPersistentData().putUUID("pande_familiar", familiar.getUUID());
                serverPlayer.sendSystemMessage(Component.literal("Archive familiar summoned. It follows you and harvests mature Nightbloom nearby."));
            }
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
        }
    }
}
