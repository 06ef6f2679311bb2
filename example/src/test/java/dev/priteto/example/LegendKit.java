/*
 * Small shared steps of the legend tests: reach a logged-in player, spawn a mob beside it and
 * give a mob more health, so the tests can set up what no command of the example reaches.
 */
package dev.priteto.example;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

final class LegendKit {
    private LegendKit() {}

    static MinecraftServer server() { return Minecraft.getInstance().serverPlayer().server; }

    static ServerPlayer player(String name) { return server().getPlayerList().getPlayerByName(name); }

    /** A mob of the type at the player's position plus (dx, 0, dz), with the given health. */
    static <T extends Mob> T spawn(ServerPlayer near, EntityType<T> type, double dx, double dz, float health) {
        T mob = type.create(near.serverLevel());
        mob.moveTo(near.getX() + dx, near.getY(), near.getZ() + dz, 0, 0);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        mob.setHealth(health);
        near.serverLevel().addFreshEntity(mob);
        return mob;
    }
}
