// Stand-in for Minecraft's FriendlyByteBuf (plain host for this mod): a byte buffer with the
// game's var-int and string encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.resources.ResourceLocation;

import java.nio.charset.StandardCharsets;

/**
 * This wrapper keeps its own read and write indices; Minecraft's forwards each call to the source,
 * moving the source's indices.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends io.netty.buffer.DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public static void writeVarInt(ByteBuf buf, int v) { while ((v & ~0x7F) != 0) { buf.writeByte(v & 0x7F | 0x80); v >>>= 7; } buf.writeByte(v); }
    public static int readVarInt(ByteBuf buf) {
        int v = 0, shift = 0; byte b;
        do { if (shift >= 35) throw new IllegalArgumentException("VarInt too big"); b = buf.readByte(); v |= (b & 0x7F) << shift; shift += 7; } while ((b & 0x80) != 0);
        return v;
    }
    public static void writeVarLong(ByteBuf buf, long v) { while ((v & ~0x7FL) != 0) { buf.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; } buf.writeByte((int) v); }
    public static long readVarLong(ByteBuf buf) {
        long v = 0; int shift = 0; byte b;
        do { if (shift >= 70) throw new IllegalArgumentException("VarLong too big"); b = buf.readByte(); v |= (long) (b & 0x7F) << shift; shift += 7; } while ((b & 0x80) != 0);
        return v;
    }
    /**
     * Only the character count is checked; Minecraft also caps the encoded bytes and throws
     * EncoderException.
     */
    public static void writeUtf(ByteBuf buf, String s, int max) {
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }
    /**
     * Negative lengths fail at allocation; Minecraft throws DecoderException for them and for each
     * check here.
     */
    public static String readUtf(ByteBuf buf, int max) {
        int n = readVarInt(buf);
        if (n > max * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + max * 3 + ")");
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > max) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    public FriendlyByteBuf writeVarInt(int v) { writeVarInt(this, v); return this; }
    public int readVarInt() { return readVarInt(this); }
    public FriendlyByteBuf writeVarLong(long v) { writeVarLong(this, v); return this; }
    public long readVarLong() { return readVarLong(this); }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }
    public FriendlyByteBuf writeUtf(String s, int max) { writeUtf(this, s, max); return this; }
    public String readUtf() { return readUtf(32767); }
    public String readUtf(int max) { return readUtf(this, max); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
}
