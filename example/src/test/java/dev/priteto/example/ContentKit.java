/*
 * Small shared steps of the content and discovery tests: reach a logged-in player, give and
 * select an item, find where an item sits (for `quick N` in an open menu), read status numbers and
 * block entities, and count the item entities lying near a spot.
 */
package dev.priteto.example;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;

final class ContentKit {
    private ContentKit() {}

    static MinecraftServer server() { return Minecraft.getInstance().serverPlayer().getServer(); }

    static ServerPlayer player(String name) { return server().getPlayerList().getPlayerByName(name); }

    /** By id; a bare id is the mod's when the mod has it, else vanilla's (as the example reads it). */
    static Item item(String id) {
        if (id.contains(":")) return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        ResourceLocation own = ResourceLocation.fromNamespaceAndPath("pandenomiumskills", id);
        return BuiltInRegistries.ITEM.get(BuiltInRegistries.ITEM.containsKey(own) ? own : ResourceLocation.withDefaultNamespace(id));
    }

    /** The first inventory slot (0-35) holding the item. */
    static int slotOf(String player, String id) {
        for (int i = 0; i < 36; i++) if (player(player).getInventory().getItem(i).is(item(id))) return i;
        throw new AssertionError(player + " holds no " + id);
    }

    /** Gives the item, selects its hotbar slot, then runs the lines; returns what all printed. */
    static String hold(String player, String id, String... then) {
        String given = Host.as(player, "give " + id);
        int slot = slotOf(player, id.split(" ")[0]);
        if (slot > 8) throw new AssertionError(id + " is not on the hotbar");
        String[] lines = new String[then.length + 1];
        lines[0] = "slot " + slot;
        System.arraycopy(then, 0, lines, 1, then.length);
        return given + Host.as(player, lines);
    }

    /** The magicules and the health a status line shows. */
    static double mp(String status) { return number(status, " mp ", "/"); }
    static double hp(String status) { return number(status, " hp ", "/"); }
    private static double number(String text, String after, String until) {
        int at = text.indexOf(after) + after.length();
        return Double.parseDouble(text.substring(at, text.indexOf(until, at)));
    }

    /** The example line that shift-clicks the item's stack in an open station or chest menu with `first` own slots. */
    static String quick(String player, String id, int first) {
        int slot = slotOf(player, id);
        return "quick " + (slot < 9 ? first + 27 + slot : first + slot - 9);
    }

    @SuppressWarnings("unchecked")
    static <T> T blockEntity(String player, int x, int y, int z) { return (T) player(player).serverLevel().getBlockEntity(new BlockPos(x, y, z)); }

    /** How many of the item lie as item entities within 2 blocks of the block. */
    static int dropped(String player, int x, int y, int z, String id) {
        return player(player).serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(x, y, z)).inflate(2), e -> e.getItem().is(item(id)))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }
}
