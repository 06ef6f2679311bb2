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
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PayloadCodecTest {
    private static <T> T trip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        T back = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "every byte written is read");
        return back;
    }

    @Test
    void payloadsCarryEveryFieldWithinTheirLimits() {
        List<Object> sent = List.of(new CelestialPayload(3, 5_000_000_000L), new SummonFxPayload(1, 18),
                new ClassNetwork.Request("choose", "holy_1"), new ClassNetwork.View("{\"current\":\"holy_0\"}"),
                new LegendMenu.Select("pandenomiumskills:astran"), new LegendMenu.Message("{}"),
                new ApprovedSkillBridge.EffectCue("pandenomiumskills:starfall", new Vec3(1.5, 64, -2), new Vec3(0, 0, 1), -7L, -1, 900L),
                new GrandCancelPayload(ResourceLocation.parse("minecraft:overworld"), 12, 480L));
        assertEquals(sent.get(0), trip(CelestialPayload.CODEC, (CelestialPayload) sent.get(0)));
        assertEquals(sent.get(1), trip(SummonFxPayload.STREAM_CODEC, (SummonFxPayload) sent.get(1)));
        assertEquals(sent.get(2), trip(ClassNetwork.Request.CODEC, (ClassNetwork.Request) sent.get(2)));
        assertEquals(sent.get(3), trip(ClassNetwork.View.CODEC, (ClassNetwork.View) sent.get(3)));
        assertEquals(sent.get(4), trip(LegendMenu.Select.CODEC, (LegendMenu.Select) sent.get(4)));
        assertEquals(sent.get(5), trip(LegendMenu.Message.CODEC, (LegendMenu.Message) sent.get(5)));
        assertEquals(sent.get(6), trip(ApprovedSkillBridge.EffectCue.STREAM_CODEC, (ApprovedSkillBridge.EffectCue) sent.get(6)));
        assertEquals(sent.get(7), trip(GrandCancelPayload.STREAM_CODEC, (GrandCancelPayload) sent.get(7)));

        // A class request names its class in at most 64 characters, a copy choice in 256.
        assertThrows(RuntimeException.class, () -> trip(ClassNetwork.Request.CODEC, new ClassNetwork.Request("choose", "x".repeat(65))));
        assertThrows(RuntimeException.class, () -> trip(LegendMenu.Select.CODEC, new LegendMenu.Select("x".repeat(257))));
        // At most 64 chanting members travel.
        ChorusPayload chant = new ChorusPayload(ResourceLocation.parse("minecraft:overworld"), 4, 2, 1, new Vec3(0, 64, 0), 100L, 40L, 2.5,
                Collections.nCopies(70, new Vec3(1, 64, 1)));
        ChorusPayload back = trip(ChorusPayload.STREAM_CODEC, chant);
        assertEquals(64, back.members().size());
        assertEquals(new ChorusPayload(chant.dimension(), 4, 2, 1, chant.center(), 100L, 40L, 2.5, chant.members().subList(0, 64)), back);
    }
}
