/*
 * Spawns and configures training dummies from a block. Server-side use looks for a dummy within 4
 * blocks. If one is found, a non-owner is refused, a crouching owner cycles its defense, and its
 * current defense is reported. If none is found, a new dummy owned by the user is placed centred
 * on top of the block, but only when its space is free. Replacing the pedestal with a different
 * block discards dummies standing above it.
 */
package dev.priteto.skills.discovery;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public final class TrainingPedestal extends Block {
    public TrainingPedestal(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, BlockHitResult hit) {
        // The client only reports success, and all checks and spawning happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        List<TrainingDummy> nearby = level.getEntitiesOfClass(TrainingDummy.class, new AABB(pos).inflate(4.0));
        if (!nearby.isEmpty()) {
            // If several dummies are in range, only the first one returned is handled.
            TrainingDummy dummy = nearby.getFirst();
            if (dummy.owner != null && !dummy.owner.equals(player.getUUID())) {
                player.displayClientMessage(Component.literal("Only the construct's owner can change its defenses."), true);
                return InteractionResult.CONSUME;
            }
            if (player.isShiftKeyDown()) dummy.cycle();
            player.sendSystemMessage(Component.literal(dummy.defenseName() + ". Crouch-use to change defenses."));
            return InteractionResult.CONSUME;
        }

        TrainingDummy dummy = DiscoveryContent.DUMMY.get().create(level);
        dummy.owner = player.getUUID();
        // Centred on the block's top face: x + 0.5, y + 1, z + 0.5.
        dummy.moveTo(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, 0.0F, 0.0F);
        // Tests the dummy's own bounding box. If it is blocked, the created dummy is never added
        // to the level.
        if (!level.noCollision(dummy)) {
            player.displayClientMessage(Component.literal("Clear two blocks above the pedestal."), true);
            return InteractionResult.CONSUME;
        }
        level.addFreshEntity(dummy);
        player.sendSystemMessage(Component.literal("Training construct ready. Cast a spell at it."));
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // A state change within the same block keeps the dummies, and only real removal discards
        // them.
        if (!state.is(next.getBlock())) {
            // The box reaches 2 blocks up and down and 0.75 sideways, which covers a dummy placed
            // on top.
            for (TrainingDummy dummy : level.getEntitiesOfClass(TrainingDummy.class, new AABB(pos).inflate(0.75D, 2.0D, 0.75D))) dummy.discard();
        }
        super.onRemove(state, level, pos, next, moving);
    }
}
