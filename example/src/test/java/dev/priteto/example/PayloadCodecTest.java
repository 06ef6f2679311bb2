/*
 * The payload codecs the jobs' network traffic rests on: every field survives the trip, and the
 * limits written into the codecs (text lengths, the chorus member cap) hold.
 */
package dev.priteto.example;

import dev.priteto.core.neoforge.ApprovedSkillBridge;
import dev.priteto.core.neoforge.ChorusPayload;
import dev.priteto.core.neoforge.GrandCancelPayload;
import dev.priteto.skills.celestial.CelestialPayload;
import dev.priteto.skills.classes.ClassNetwork;
import dev.priteto.skills.legend.LegendMenu;
import dev.priteto.summoning.net.SummonFxPayload;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PayloadCodecTest {
    /** Encodes the payload and decodes it again; nothing may be left over. */
    private static <T> T trip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        // A fresh growable heap buffer is used for each trip, so no bytes from an earlier payload
        // can be read back.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        // Decoding reads from the same buffer the encoder just wrote, in the order written.
        T back = codec.decode(buf);
        // A leftover byte means the decoder reads fewer bytes than the encoder writes, so the next
        // payload on the wire would start misaligned.
        assertEquals(0, buf.readableBytes(), "every byte written is read");
        return back;
    }

    private static <T> void same(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        // The check relies on the payload's equals to compare every field after the trip.
        assertEquals(value, trip(codec, value));
    }

    @Test
    void payloadsCarryEveryFieldWithinTheirLimits() {
        // 5,000,000,000 is above the int range, so the second field must come back whole as a
        // long.
        same(CelestialPayload.CODEC, new CelestialPayload(3, 5_000_000_000L));
        same(SummonFxPayload.STREAM_CODEC, new SummonFxPayload(1, 18));
        same(ClassNetwork.Request.CODEC, new ClassNetwork.Request("choose", "holy_1"));
        same(ClassNetwork.View.CODEC, new ClassNetwork.View("{\"current\":\"holy_0\"}"));
        same(LegendMenu.Select.CODEC, new LegendMenu.Select("pandenomiumskills:astran"));
        same(LegendMenu.Message.CODEC, new LegendMenu.Message("{}"));
        same(ApprovedSkillBridge.EffectCue.STREAM_CODEC,
                new ApprovedSkillBridge.EffectCue("pandenomiumskills:starfall", new Vec3(1.5, 64, -2), new Vec3(0, 0, 1), -7L, -1, 900L));
        same(GrandCancelPayload.STREAM_CODEC, new GrandCancelPayload(ResourceLocation.parse("minecraft:overworld"), 12, 480L));

        // A class request names its class in at most 64 characters, a copy choice in 256.
        assertThrows(RuntimeException.class, () -> trip(ClassNetwork.Request.CODEC, new ClassNetwork.Request("choose", "x".repeat(65))));
        // 257 characters is one over the 256 allowed, and the trip must throw rather than send the
        // oversized text.
        assertThrows(RuntimeException.class, () -> trip(LegendMenu.Select.CODEC, new LegendMenu.Select("x".repeat(257))));
        // At most 64 chanting members travel.
        ChorusPayload chant = new ChorusPayload(ResourceLocation.parse("minecraft:overworld"), 4, 2, 1, new Vec3(0, 64, 0), 100L, 40L, 2.5,
                Collections.nCopies(70, new Vec3(1, 64, 1)));
        // Seventy members are encoded, six more than the cap.
        ChorusPayload back = trip(ChorusPayload.STREAM_CODEC, chant);
        assertEquals(64, back.members().size());
        // The 64 that arrive are the first 64 in order, and every other field is unchanged.
        assertEquals(new ChorusPayload(chant.dimension(), 4, 2, 1, chant.center(), 100L, 40L, 2.5, chant.members().subList(0, 64)), back);
    }
}
