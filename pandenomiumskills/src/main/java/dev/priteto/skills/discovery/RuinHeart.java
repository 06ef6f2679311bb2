/*
 * A block that starts as a ruin and is restored once, by a player who has the "ore" research and
 * pays 8 ingots and 1 fragment, which flips its RESTORED state. A restored heart grants
 * regeneration and a weather reading on every use. Inside the Expanse, when the weather value is
 * 1, it also swaps a held glass bottle for a storm bottle, on a one-minute timer per player kept
 * in research data. consume removes the payment from inventory slots in slot order.
 */
package dev.priteto.skills.discovery;

import dev.priteto.skills.content.PandeContent;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class RuinHeart extends Block {
    /**
     * False in the default state and true after restoration; stored as part of the block state.
     */
    public static final BooleanProperty RESTORED = BooleanProperty.create("restored");

    public RuinHeart(BlockBehaviour.Properties properties) {
        super(properties);
        // stateDefinition already contains RESTORED here because createBlockStateDefinition runs
        // inside the Block constructor.
        registerDefaultState(stateDefinition.any().setValue(RESTORED, false));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RESTORED);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player user,
                                         BlockHitResult hit) {
        // The client copy changes nothing; all checks, items and messages are handled on the
        // server.
        if (!(user instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        if (state.getValue(RESTORED)) {
            // If any condition fails, control falls through to the regeneration branch, so an
            // early or bottle-less use still heals.
            if (level.dimension().equals(Expanse.KEY)
                    && Expanse.weather(player.serverLevel(), pos) == 1
                    && player.getMainHandItem().is(Items.GLASS_BOTTLE)
                    && level.getGameTime() >= Research.data(player).getLong("storm_capture_next")) {
                player.getMainHandItem().shrink(1);
                ItemStack bottle = new ItemStack(Expanse.BOTTLE.get());
                if (!player.getInventory().add(bottle)) {
                    player.drop(bottle, false);
                }
                // The next capture is allowed 1200 ticks later. The key lives in the player's
                // data, not the block, so one timer covers every heart.
                Research.data(player).putLong("storm_capture_next", level.getGameTime() + 20 * 60);
                Research.discover(player, "weather");
                player.sendSystemMessage(Component.literal("Rune storm captured. This sanctuary can attune another bottle for you in one minute."));
                return InteractionResult.CONSUME;
            }
            // 200 ticks is ten seconds of Regeneration I, granted with no cooldown.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
            player.sendSystemMessage(Component.literal("The restored sanctuary offers shelter. Current weather: "
                    + Expanse.weatherName(Expanse.weather(player.serverLevel(), pos))));
            return InteractionResult.CONSUME;
        }
        // All counts are checked before the claim test and before anything is taken, so the
        // consume calls below always find enough.
        if (Research.data(player).getBoolean("ore")
                && player.getInventory().countItem(PandeContent.INGOT.get()) >= 8
                && player.getInventory().countItem(DiscoveryContent.FRAGMENT.get()) >= 1) {
            // In a claim the player may not edit, the use is swallowed without taking items or
            // sending a message.
            if (!ClaimCompat.mayEdit(player, pos)) {
                return InteractionResult.CONSUME;
            }
            consume(player, PandeContent.INGOT.get(), 8);
            consume(player, DiscoveryContent.FRAGMENT.get(), 1);
            // UPDATE_ALL notifies neighbours and sends the new state to clients.
            level.setBlock(pos, state.setValue(RESTORED, true), Block.UPDATE_ALL);
            Research.discover(player, "ruin");
            // Same inventory-or-drop fallback as the capture branch, so a full inventory does not
            // lose the gift.
            ItemStack gift = new ItemStack(Expanse.BOTTLE.get());
            if (!player.getInventory().add(gift)) {
                player.drop(gift, false);
            }
            player.sendSystemMessage(Component.literal("Sanctuary restored. Its heart now offers regeneration and a weather reading."));
            return InteractionResult.CONSUME;
        }
        player.sendSystemMessage(Component.literal("Restore this ruin: investigate ore, then bring 8 Priteto Ingots and 1 Research Fragment."));
        return InteractionResult.CONSUME;
    }

    public static void consume(Player player, Item item, int amount) {
        // Walks the slots from 0 and stops once amount reaches 0; e.g. for 8 ingots held as stacks
        // of 5 and 6, it takes 5 and then 3. If fewer are present, it removes what exists and
        // returns.
        for (int i = 0; i < player.getInventory().getContainerSize() && amount > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                int removed = Math.min(amount, stack.getCount());
                stack.shrink(removed);
                amount -= removed;
            }
        }
    }
}
