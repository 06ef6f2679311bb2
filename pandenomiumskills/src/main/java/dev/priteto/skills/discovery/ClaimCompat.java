/*
 * Answers claim and team questions through FTB Chunks and FTB Teams by reflection, so this class
 * compiles and loads without either mod. Each method first checks whether the mod is loaded. If it
 * is, it looks up the mod's API entry point, manager and methods by name on every call, with no
 * caching. Any reflective or linkage failure returns false, which denies an edit, treats a chunk
 * as claimed and treats players as non-teammates.
 */
package dev.priteto.skills.discovery;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Soft FTB Chunks / FTB Teams compatibility — reflective and load-guarded so Priteto works
 * whether or not those mods are present.
 *
 * <p>Three questions: (1) is a position in <b>unclaimed</b> land, (2) may this player <b>edit</b>
 * at a position, and (3) are two players <b>teammates</b>. Without FTB Chunks everything is
 * unclaimed and editable; without FTB Teams, nobody is a teammate but themselves.
 */
public final class ClaimCompat {

    /** True if the chunk at {@code pos} is unclaimed per FTB Chunks (always true without the mod). */
    public static boolean unclaimed(Level level, BlockPos pos) {
        if (!ModList.get().isLoaded("ftbchunks")) return true;
        try {
            Object api = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI").getMethod("api").invoke(null);
            Class<?> apiType = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI$API");
            // If the claim manager is not loaded yet, the chunk is reported as claimed, not
            // unclaimed.
            if (!(Boolean) apiType.getMethod("isManagerLoaded").invoke(api)) return false;
            Object manager = apiType.getMethod("getManager").invoke(api);
            Class<?> chunkDimPos = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
            Object chunkDim = chunkDimPos.getConstructor(Level.class, BlockPos.class).newInstance(level, pos);
            Object chunk = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunkManager")
                    .getMethod("getChunk", chunkDimPos).invoke(manager, chunkDim);
            // No claimed-chunk record at that chunk position means the land is unclaimed.
            return chunk == null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * True if the player may edit at {@code pos}: editable without FTB Chunks, otherwise consults
     * FTB Chunks' land protection. Failing closed — a lookup error denies the edit.
     */
    public static boolean mayEdit(ServerPlayer player, BlockPos pos) {
        if (!ModList.get().isLoaded("ftbchunks")) return true;
        try {
            Object api = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI").getMethod("api").invoke(null);
            Class<?> apiType = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI$API");
            if (!(Boolean) apiType.getMethod("isManagerLoaded").invoke(api)) return false;
            Object manager = apiType.getMethod("getManager").invoke(api);
            Class<?> protection = Class.forName("dev.ftb.mods.ftbchunks.api.Protection");
            Object editBlock = protection.getField("EDIT_BLOCK").get(null);
            Method prevent = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunkManager")
                    .getMethod("shouldPreventInteraction", Entity.class,
                            InteractionHand.class, BlockPos.class, protection, Entity.class);
            // The interaction check uses the main hand, the EDIT_BLOCK protection and a null final
            // entity argument, and its answer is negated. ArchiveFamiliar.harvest relies on this
            // before touching each crop.
            return !(Boolean) prevent.invoke(manager, player, InteractionHand.MAIN_HAND, pos, editBlock, null);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    /** True if the two players are teammates per FTB Teams (a player is always their own teammate). */
    public static boolean teammates(ServerPlayer a, ServerPlayer b) {
        // This self-check runs before the mod check, so a player counts as their own teammate even
        // without FTB Teams.
        if (a.getUUID().equals(b.getUUID())) return true;
        if (!ModList.get().isLoaded("ftbteams")) return false;
        try {
            Object api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI").getMethod("api").invoke(null);
            Object manager = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API").getMethod("getManager").invoke(api);
            // The boolean result comes straight from the team manager's same-team lookup on the
            // two UUIDs.
            return (Boolean) Class.forName("dev.ftb.mods.ftbteams.api.TeamManager")
                    .getMethod("arePlayersInSameTeam", UUID.class, UUID.class)
                    .invoke(manager, a.getUUID(), b.getUUID());
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }
}
