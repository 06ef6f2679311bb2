/*
 * Registers a conduit block and a relay block with its block entity, and moves charge from relays
 * to workstations. Using a relay with a crystal adds 1600 charge, up to 32000, and claims the
 * relay for that player. Every 20 game ticks the server ticker, if its owner is online in the same
 * level, walks breadth-first from the relay through adjacent conduits. It pushes charge into
 * ArcaneStationEntity workstations at positions the owner may edit. init registers the block items
 * and must be called alongside the other registrations.
 */
package dev.priteto.skills.discovery;

import com.mojang.serialization.MapCodec;

import dev.priteto.skills.content.ArcaneStationEntity;
import dev.priteto.skills.content.PandeContent;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class Workshop {
    /**
     * Plain block with light level 4 that only serves as a path for transfer's search.
     */
    public static final DeferredBlock<Block> CONDUIT = PandeContent.BLOCKS.register("magicule_conduit",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(3.0F).lightLevel(s -> 4)));
    public static final DeferredBlock<RelayBlock> RELAY = PandeContent.BLOCKS.register("magicule_relay",
            () -> new RelayBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).strength(5.0F)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<Relay>> ENTITY =
            PandeContent.ENTITIES.register("magicule_relay", () -> BlockEntityType.Builder.of(Relay::new, RELAY.get()).build(null));

    public static void init() {
        PandeContent.ITEMS.registerSimpleBlockItem("magicule_conduit", CONDUIT);
        PandeContent.ITEMS.registerSimpleBlockItem("magicule_relay", RELAY);
    }

    public static final class Relay extends BlockEntity {
        /**
         * Kept within 0..32000 by the fill threshold and the clamp on load.
         */
        public int charge;
        /**
         * Set on the first crystal fill. While it is null, the ticker never transfers.
         */
        public UUID owner;

        public Relay(BlockPos pos, BlockState state) {
            super(ENTITY.get(), pos, state);
        }

        public static void tick(Level level, BlockPos pos, BlockState state, Relay relay) {
            // Runs at most once per 20 game ticks, only on the server, and only when the relay has
            // both charge and an owner.
            if (level.getGameTime() % 20L != 0L || relay.charge <= 0 || !(level instanceof ServerLevel serverLevel) || relay.owner == null) return;
            ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(relay.owner);
            // An offline owner, or one in another level, leaves the charge untouched until a later
            // tick.
            if (owner == null || owner.serverLevel() != serverLevel) return;
            transfer(serverLevel, pos, relay, owner);
        }

        // Spreads charge through connected conduits to nearby workstations the owner may edit.
        public static void transfer(ServerLevel level, BlockPos origin, Relay relay, ServerPlayer owner) {
            // Breadth-first queue. Positions can be queued more than once, and visited filters the
            // repeats when they are dequeued.
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            HashSet<BlockPos> visited = new HashSet<>();
            queue.add(origin);
            int sent = 0;
            // Each run is bounded to 128 distinct positions and 400 charge sent, and it stops
            // early once the relay is empty.
            while (!queue.isEmpty() && visited.size() < 128 && sent < 400 && relay.charge > 0) {
                BlockPos pos = queue.remove();
                // Skips repeats, unloaded chunks, anything more than 24 blocks Manhattan distance
                // from the relay, and positions the owner may not edit under ClaimCompat.
                if (!visited.add(pos) || !level.hasChunkAt(pos) || pos.distManhattan(origin) > 24 || !ClaimCompat.mayEdit(owner, pos)) continue;
                if (level.getBlockEntity(pos) instanceof ArcaneStationEntity station) {
                    // Offers the smallest of 100, the relay's charge and the budget left. For
                    // example, with charge 250 and sent 350 this offers min(100, min(250, 50)) =
                    // 50. The return value of receiveCharge is what gets deducted.
                    int moved = station.receiveCharge(Math.min(100, Math.min(relay.charge, 400 - sent)));
                    relay.charge -= moved;
                    sent += moved;
                }
                // Only the relay itself and conduits spread further. A workstation receives
                // charge, but its neighbours are not queued.
                if (!pos.equals(origin) && !level.getBlockState(pos).is(CONDUIT.get())) continue;
                // Queues all six neighbours, and duplicates are dropped when they are dequeued.
                for (Direction direction : Direction.values()) queue.add(pos.relative(direction));
            }
            // Marks the relay dirty only when its charge actually changed.
            if (sent > 0) relay.setChanged();
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.saveAdditional(tag, registries);
            tag.putInt("Charge", charge);
            if (owner != null) tag.putUUID("Owner", owner);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            super.loadAdditional(tag, registries);
            // Clamps a stored value into 0..32000, and a missing tag reads 0.
            charge = Math.clamp(tag.getInt("Charge"), 0, 32000);
            owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        }
    }

    public static final class RelayBlock extends BaseEntityBlock {
        public RelayBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends BaseEntityBlock> codec() {
            return simpleCodec(RelayBlock::new);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Relay(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // No ticker on the client, so transfers happen only on the server.
            return level.isClientSide ? null : createTickerHelper(type, ENTITY.get(), (tickLevel, tickPos, tickState, tickEntity) -> Relay.tick(tickLevel, tickPos, tickState, tickEntity));
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // On the client, or if no relay is present, this returns without changing anything.
            if (!(level.getBlockEntity(pos) instanceof Relay relay) || level.isClientSide) return InteractionResult.sidedSuccess(level.isClientSide);
            if (relay.owner != null && !relay.owner.equals(player.getUUID())) {
                player.displayClientMessage(Component.literal("This relay belongs to another player."), true);
                return InteractionResult.CONSUME;
            }
            ItemStack held = player.getMainHandItem();
            // The 30400 threshold keeps charge at or below 32000: 30400 + 1600 = 32000, and 30401
            // is refused.
            if (held.is(PandeContent.CRYSTAL.get()) && relay.charge <= 30400) {
                held.shrink(1);
                relay.charge += 1600;
                // Claims an unowned relay. An owned relay reaches this line only for its owner, so
                // the value does not change.
                relay.owner = player.getUUID();
                relay.setChanged();
            }
            // The status message is sent whether or not a crystal was used.
            player.sendSystemMessage(Component.literal("Relay: " + relay.charge + " / 32000 charge. Use a Magicule Crystal to fill. Connect conduits to workstations."));
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }
}
