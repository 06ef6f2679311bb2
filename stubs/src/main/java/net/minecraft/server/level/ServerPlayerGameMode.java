// Stand-in for Minecraft's ServerPlayerGameMode (plain host for this mod): the player's game type
// and block breaking, which NeoForge's BlockEvent.BreakEvent may cancel.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType type = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
    public GameType getGameModeForPlayer() { return type; }
    void setGameModeForPlayer(GameType type) { this.type = type; }

    /** Breaks the block at once (the host has no mining time); false if nothing broke. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || type == GameType.SPECTATOR || type == GameType.ADVENTURE) return false;
        // A block with destroy time -1 is unbreakable outside creative.
        if (type != GameType.CREATIVE && state.getDestroySpeed(level, pos) < 0) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        return level.destroyBlock(pos, type != GameType.CREATIVE);
    }
}
