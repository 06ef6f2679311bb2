/*
 * Wires the legend commands and the skill-copy menu between server and client. The /pandelegends
 * command lets a player learn astran, arthur or acnologia for MP, and lets operators reload
 * LegendConfig. openCopy finds the entity the player is aiming at, lists that entity's copyable
 * skills, remembers the target in the player's legend data, and sends the list to the client as
 * JSON in a Message. The client replies with a Select carrying one skill ID, and copy re-checks
 * every condition on the server before granting the skill and charging MP.
 */
package dev.priteto.skills.legend;

import com.google.gson.Gson;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.priteto.skills.classes.ClassService;
import dev.priteto.skills.classes.ClassSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class LegendMenu {
    public static final Gson JSON = new Gson();

    public static void init(IEventBus bus) {
        bus.addListener((RegisterPayloadHandlersEvent event) -> {
            // "1" is the protocol version both sides must share for these payloads.
            PayloadRegistrar registrar = event.registrar("1");
            // Packet handlers run off the main thread, so the copy is queued onto the server
            // thread before touching entities or data.
            registrar.playToServer(Select.TYPE, Select.CODEC, (payload, context) -> context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) copy(player, payload.id);
            }));
            registrar.playToClient(Message.TYPE, Message.CODEC, (payload, context) -> context.enqueueWork(() -> LegendClient.open(payload.text)));
        });
        NeoForge.EVENT_BUS.addListener(LegendMenu::commands);
    }

    private static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("pandelegends")
            .then(Commands.literal("learn").then(Commands.argument("skill", StringArgumentType.word())
                .suggests((c, b) -> { for (String s : List.of("astran", "arthur", "acnologia")) b.suggest(s); return b.buildFuture(); })
                .executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    String name = StringArgumentType.getString(c, "skill");
                    // The name is checked against the fixed list first, so the cast below only
                    // sees IDs of registered legend skills.
                    if (!List.of("astran", "arthur", "acnologia").contains(name)) return 0;
                    LegendSkill skill = (LegendSkill) SkillAPI.getSkillRegistry().get(LegendService.id(name));
                    // An existing instance or unmet requirements stop the command before any MP
                    // check.
                    if (LegendService.instance(p, name) != null || !skill.checkAcquiringRequirement(p, 1)) { LegendService.tell(p, "Already learned, or acquisition requirements are unmet."); return 0; }
                    double cost = skill.getDefaultAcquiringMagiculeCost();
                    IExistence ex = TensuraStorages.getExistenceFrom(p);
                    if (ex == null || ex.getMagicule() < cost) { LegendService.tell(p, "Requires " + (long) cost + " MP."); return 0; }
                    // The skill is granted before MP is paid, so a failed grant costs nothing.
                    if (!LegendService.grant(p, skill.createDefaultInstance())) return 0;
                    LegendService.pay(p, cost);
                    return 1;
                })))
            .then(Commands.literal("reload").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(c -> {
                try { LegendConfig.load(); c.getSource().sendSuccess(() -> Component.literal("Legend settings reloaded."), true); return 1; }
                catch (Exception x) { c.getSource().sendFailure(Component.literal("Config rejected: " + x.getMessage())); return 0; }
            })));
    }

    public static void openCopy(ServerPlayer player) {
        // Among nearby living entities other than the player, it keeps those whose box, grown by
        // 0.45 on each side, is hit by a 16-block ray from the eyes, then picks the closest.
        var target = ClassSkills.around(player, 16).stream().filter(candidate -> candidate != player && candidate.isAlive()
            && candidate.getBoundingBox().inflate(0.45).clip(player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(16))).isPresent())
            .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (target == null) { LegendService.tell(player, "Aim at a visible target within 16 blocks."); return; }
        // Without the arthur skill this filter drops every entry, so the client receives an empty
        // list; skills the player already owns are excluded, and the list is capped at 1024 rows.
        List<Row> rows = SkillAPI.getSkillsFrom(target).getLearnedSkills().stream().filter(LegendMenu::eligible)
            .filter(i -> LegendService.instance(player, "arthur") != null && SkillAPI.getSkillsFrom(player).getSkill(i.getSkillId()).isEmpty())
            .limit(1024).map(i -> new Row(i.getSkillId().toString(), i.getSkill().getName().getString())).toList();
        // Remember the aimed target for 30 seconds so the client's selection can be checked against it.
        CompoundTag data = LegendService.data(player);
        // Storing the target's UUID lets copy work only against the entity actually aimed at here,
        // not any ID the client sends.
        data.putUUID("copy_target", target.getUUID());
        data.putLong("copy_until", player.server.overworld().getGameTime() + 600);
        // The View is serialized to JSON and sent whole as the Message text.
        PacketDistributor.sendToPlayer(player, new Message(JSON.toJson(new View(target.getName().getString(), rows))));
    }

    /**
     * Copyable skills need non-negative mastery and must not be temporary, class-bound, a
     * KnightSkill, or a Tensura Skill of ULTIMATE type; skills that are not Skill instances pass
     * the last test.
     */
    public static boolean eligible(ManasSkillInstance i) {
        return i.getMastery() >= 0 && !i.isTemporarySkill() && !ClassService.bound(i) && !(i.getSkill() instanceof KnightSkill)
            && (!(i.getSkill() instanceof Skill s) || s.getType() != Skill.SkillType.ULTIMATE);
    }

    /**
     * Returns false without a message on any failed check; true only after the skill is granted,
     * MP paid and cooldown set.
     */
    public static boolean copy(ServerPlayer player, String value) {
        CompoundTag data = LegendService.data(player);
        ManasSkillInstance arthur = LegendService.instance(player, "arthur");
        ResourceLocation id = ResourceLocation.tryParse(value);
        // The arthur cooldown in mode 1, Excalibur in the main hand, and an unexpired stored
        // target are all required before the target is even looked up.
        if (!player.isAlive() || player.isSpectator() || id == null || arthur == null || arthur.onCoolDown(1) || !Excalibur.valid(player, player.getMainHandItem())
            || !data.hasUUID("copy_target") || data.getLong("copy_until") <= player.server.overworld().getGameTime()) return false;
        Entity entity = player.serverLevel().getEntity(data.getUUID("copy_target"));
        // 256 is 16 squared, matching the 16-block aim range in openCopy; line of sight is checked
        // again at selection time.
        if (!(entity instanceof LivingEntity target) || !target.isAlive() || player.distanceToSqr(target) > 256 || !player.hasLineOfSight(target)) return false;
        ManasSkillInstance candidate = SkillAPI.getSkillsFrom(target).getSkill(id).orElse(null);
        if (candidate == null || !eligible(candidate) || SkillAPI.getSkillsFrom(player).getSkill(id).isPresent()) return false;
        // Copying Acnologia still demands its own acquiring requirement, so copying cannot bypass
        // it.
        if (candidate.getSkill() instanceof Acnologia a && !a.checkAcquiringRequirement(player, 1)) return false;
        IExistence energy = TensuraStorages.getExistenceFrom(player);
        if (energy == null || energy.getMagicule() < LegendConfig.current.copyMp) return false;
        ManasSkillInstance copy = candidate.getSkill().createDefaultInstance();
        // As in the learn command, a failed grant leaves MP and cooldown untouched.
        if (!LegendService.grant(player, copy)) return false;
        LegendService.pay(player, LegendConfig.current.copyMp);
        arthur.setCoolDown(LegendConfig.current.copyCooldown, 1);
        // Removing the target makes one menu good for one copy; a second Select then fails the
        // hasUUID check.
        data.remove("copy_target");
        LegendService.tell(player, "Copied " + candidate.getSkill().getName().getString() + " permanently.");
        return true;
    }

    public record Row(String id, String name) {}
    public record View(String target, List<Row> skills) {}
    public record Select(String id) implements CustomPacketPayload {
        public static final Type<Select> TYPE = new Type<>(LegendService.id("legend_copy"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Select> CODEC = new StreamCodec<>() {
            // Incoming IDs are capped at 256 characters when read.
            public Select decode(RegistryFriendlyByteBuf b) { return new Select(b.readUtf(256)); }
            public void encode(RegistryFriendlyByteBuf b, Select p) { b.writeUtf(p.id, 256); }
        };
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    public record Message(String text) implements CustomPacketPayload {
        public static final Type<Message> TYPE = new Type<>(LegendService.id("legend_menu"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Message> CODEC = new StreamCodec<>() {
            // The menu JSON may be up to 131072 characters.
            public Message decode(RegistryFriendlyByteBuf b) { return new Message(b.readUtf(131072)); }
            public void encode(RegistryFriendlyByteBuf b, Message p) { b.writeUtf(p.text, 131072); }
        };
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
