/*
 * Carries the class menu between client and server. The client sends a Request, and the server
 * answers with a View whose JSON is a serialised Snapshot. Requests are rate-limited per player by
 * server tick and handled on the main thread through enqueueWork. "choose" tries
 * ClassService.select and then resends the menu with a note, "open" only resends it, and any other
 * action gets no reply. snapshot builds the rows from the current config, keeping
 * abyssal_sovereign hidden until the player's data marks it revealed, and send refuses to send
 * JSON that is too long.
 */
package dev.priteto.skills.classes;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClassNetwork {
    /**
     * Holds the tick of each player's last accepted request, keyed by UUID. Entries stay until
     * clear is called.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();

    public static void clear() { LAST.clear(); }

    public static void init(IEventBus bus) {
        bus.addListener((RegisterPayloadHandlersEvent e) -> {
            // "1" is the protocol version string for both payloads.
            PayloadRegistrar r = e.registrar("1");
            r.playToServer(Request.TYPE, Request.CODEC, (payload, context) -> context.enqueueWork(() -> {
                if (!(context.player() instanceof ServerPlayer p)) return;
                // Ignore requests arriving within 5 ticks of the previous one
                long now = p.getServer().getTickCount();
                // The default of -100 lets a first request through. If the last accepted request
                // was at tick 100, one at 104 is dropped and one at 105 is accepted; dropped
                // requests do not update the map.
                if (now - LAST.getOrDefault(p.getUUID(), -100L) < 5) return;
                LAST.put(p.getUUID(), now);
                String note = "";
                // An unknown action has already used up the rate-limit slot but returns without
                // sending a reply.
                if (payload.action.equals("choose")) {
                    note = ClassService.select(p, payload.id) ? "Class updated." : "Requirements changed or choice rejected.";
                } else if (!payload.action.equals("open")) return;
                send(p, note);
            }));
            r.playToClient(View.TYPE, View.CODEC, (payload, context) -> context.enqueueWork(() ->
                    ClassClient.receive(payload.json)));
        });
    }

    public record Request(String action, String id) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "class_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC =
                StreamCodec.of((b, p) -> { b.writeUtf(p.action, 16); b.writeUtf(p.id, 64); },
                        b -> new Request(b.readUtf(16), b.readUtf(64)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record View(String json) implements CustomPacketPayload {
        public static final Type<View> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pandenomiumskills", "class_view"));
        public static final StreamCodec<RegistryFriendlyByteBuf, View> CODEC =
                StreamCodec.of((b, p) -> b.writeUtf(p.json, 262_144), b -> new View(b.readUtf(262_144)));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Serialised by Gson into View.json, which the client passes to ClassClient.receive.
     */
    public record Snapshot(String current, String message, List<Row> classes, List<QuestRow> quests) {}
    public record Row(String id, String name, String skill, String description, int tier, String parent,
                      boolean eligible, List<String> missing, String requirements) {}
    public record QuestRow(String name, int progress, int goal) {}

    /**
     * A class is eligible exactly when ClassService.missing returns an empty list for it.
     */
    public static Snapshot snapshot(ServerPlayer p, String message) {
        Set<String> shownQuests = new HashSet<>(), hiddenQuests = new HashSet<>();
        List<Row> rows = new ArrayList<>();
        for (ClassConfig.Definition c : ClassConfig.current.classes()) {
            List<String> missing = ClassService.missing(p, c);
            // The hidden class and its quests stay concealed until the player qualifies for or holds it
            if (c.id().equals("abyssal_sovereign")) {
                var progress = ClassService.data(p);
                // The reveal flag is written into the player's data and is never cleared here, so
                // the class stays visible even if its requirements later lapse.
                if (missing.isEmpty() || c.id().equals(progress.getString("class"))) {
                    progress.putBoolean("revealed_abyssal_sovereign", true);
                }
                if (!progress.getBoolean("revealed_abyssal_sovereign")) {
                    // These quests are skipped below only when no visible class also lists them.
                    hiddenQuests.addAll(c.quests());
                    continue;
                }
            }
            shownQuests.addAll(c.quests());
            // validate already made sure the id parses; if the skill cannot be found, the row
            // shows the raw id instead of its name.
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(c.skill()));
            // EP is cut to a long and mastery to an int for display, so 250,000.0 and 100.0 appear
            // as "EP 250000 | mastery 100".
            String requirements = "EP " + (long) c.ep() + " | mastery " + (int) c.mastery()
                    + " | distinct player kills " + c.playerKills() + " | quests " + String.join(", ", c.quests())
                    + " | skills " + String.join(", ", c.requiredSkills());
            rows.add(new Row(c.id(), c.name(), skill == null ? c.skill() : skill.getName().getString(),
                    c.description(), c.tier(), c.parent(), missing.isEmpty(), missing, requirements));
        }
        List<QuestRow> quests = new ArrayList<>();
        for (ClassConfig.Quest q : ClassConfig.current.quests()) {
            if (hiddenQuests.contains(q.id()) && !shownQuests.contains(q.id())) continue;
            quests.add(new QuestRow(q.name(), ClassService.progress(p, q), q.count()));
        }
        return new Snapshot(ClassService.data(p).getString("class"), message, rows, quests);
    }

    public static void send(ServerPlayer p, String message) {
        String json = ClassConfig.JSON.toJson(snapshot(p, message));
        // Uses the same character limit as the View codec. When it is exceeded, the player gets a
        // chat message instead of the menu.
        if (json.length() > 262_144) {
            p.sendSystemMessage(Component.literal("Class configuration is too large for the menu."));
            return;
        }
        PacketDistributor.sendToPlayer(p, new View(json));
    }
}
