// Stand-in for Minecraft's ClientLevel (plain host for this mod): the integrated client's view of a
// server level, sharing its state (blocks, entities, time, weather, sound and particle counts).
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level.State shared) { super(shared, true); }

    @Override public MinecraftServer getServer() { return null; }
}
