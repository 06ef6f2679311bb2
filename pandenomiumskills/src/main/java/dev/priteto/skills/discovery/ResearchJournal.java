/*
 * Rebuilds the Research Journal's pages from the player's current research data each time it is
 * used, and shows them as a written book. pages assembles an introduction, one page per HINTS
 * entry marked discovered or not, the stored training report in 180-character chunks, fixed guide
 * pages and a closing training page. use writes that content onto the held stack, syncs it and
 * asks the client to open the book.
 */
package dev.priteto.skills.discovery;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;

public final class ResearchJournal extends WrittenBookItem {
    public ResearchJournal(Item.Properties properties) { super(properties); }

    public static WrittenBookContent pages(Player player) {
        List<Filterable<Component>> pages = new ArrayList<>();
        pages.add(Filterable.passThrough(Component.literal("Priteto Research\n\nExplore, investigate and experiment. Each new discovery awards one fragment.\n\nUse a lens on magical blocks. Train against a construct. Progress is personal and survives death.")));
        // Follows HINTS insertion order, so adding a hint adds a page in the same position. A key
        // absent from the data reads as false and shows as undiscovered.
        Research.HINTS.forEach((key, hint) -> pages.add(Filterable.passThrough(Component.literal(
            (Research.data(player).getBoolean(key) ? "DISCOVERED: " : "UNDISCOVERED: ") + key + "\n\n" + hint
                + "\n\nReward: 1 research fragment (once)."))));
        // getString yields an empty string when no training report has been stored yet.
        String last = Research.data(player).getString("last_test");
        // Splits the report every 180 characters, so a 400-character report gives pages of 180,
        // 180 and 40 characters. Math.max(1, ...) guarantees one page even for an empty report,
        // which then shows only the heading.
        for (int i = 0; i < Math.max(1, last.length()); i += 180) pages.add(Filterable.passThrough(
            Component.literal("Latest training result\n\n" + last.substring(i, Math.min(last.length(), i + 180)))));
        // Guide pages are fixed text and do not depend on the player's progress.
        for (String guide : new String[]{
            "Dungeon trials\n\nGrand dungeons have two floors and three wings. Follow the signs from the central hall. Use each altar for its clue, then touch the Sun, Moon and Star runes. Sneak across unstable floor tiles.",
            "Trial rewards\n\nThe upper trial at the end of each wing grants a Sanctum Sigil when you collect its reward. Bring three sigils to the keystone upstairs in the central hall. Follow upper galleries to return. Each altar pays only once.",
            "Connected workshop\n\nFill a Magicule Relay with crystals. Connect it to machines using conduits. Each crystal gives 1,600 charge. Relays work while their owner is online in the dimension. Breaking one loses its stored charge.",
            "Elemental combinations\n\nWithin five seconds:\nWater then ice: deep slow.\nDarkness then light: reveal.\nGravity then lightning: slow and weaken.\n\nSix-second cooldown per target. Fully resisted hits do not set up combinations.",
            "Chorus roles\n\nUse a Chorus Focus to cycle roles. Supplier: 7,500 MP/tick. Others: 5,000. Warden shields nearby allies. Stabilizer can move four blocks from the chanting point. Roles apply to cooperative Chorus spells.",
            "Archive familiar\n\nUse its seal to summon a small companion. It follows nearby and harvests mature Nightbloom, returning produce and replanting. Crouch-use the seal to recall, even if it is lost. Use again to summon.",
            "Unwritten Expanse\n\nRight-click a Threshold Key to form a portal, then walk through. Use it in the Expanse to open a return portal. Arrival grants Slow Falling. Three regions have different weather phases. Find ruins and restore their hearts with 8 ingots and a research fragment after investigating ore.",
            "Rune storms\n\nInvestigate with your lens. Use a glass bottle on a restored ruin heart during a storm to capture its power. One capture per minute. Craft the bottle with a Magicule Crystal to obtain four charged crystals.",
        }) pages.add(Filterable.passThrough(Component.literal(guide)));
        pages.add(Filterable.passThrough(Component.literal("Training\n\nUse the pedestal to summon a construct. Crouch-use the pedestal to cycle its defenses. Hit it with your spells.\n\nThe damage report measures the hit after defenses. Listed MP cost is per cast, not per hit.")));
        // Title, author, generation 0 and the pages. Resolved is true, so the components are not
        // resolved again when the book opens.
        return new WrittenBookContent(Filterable.passThrough("Research Journal"), "Priteto", 0, pages, true);
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Replaces the component on the held stack, so the stored book reflects progress as of
            // the latest use.
            player.getItemInHand(hand).set(DataComponents.WRITTEN_BOOK_CONTENT, pages(player));
            // Sync the rewritten pages to the client before the book screen opens.
            serverPlayer.containerMenu.broadcastChanges();
            // Sent after the sync, so the client opens the book for that hand with the new pages
            // already in place.
            serverPlayer.connection.send(new ClientboundOpenBookPacket(hand));
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
