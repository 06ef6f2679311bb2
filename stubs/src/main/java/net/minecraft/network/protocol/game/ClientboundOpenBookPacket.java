// Stand-in for Minecraft's ClientboundOpenBookPacket (plain host for this mod): tells the client to
// open the written book held in a hand.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public class ClientboundOpenBookPacket implements Packet<Object> {
    private final InteractionHand hand;

    public ClientboundOpenBookPacket(InteractionHand hand) { this.hand = hand; }
    public InteractionHand getHand() { return hand; }
}
