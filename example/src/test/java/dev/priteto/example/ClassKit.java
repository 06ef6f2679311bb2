/*
 * Small shared steps of the class, moon and ultimate tests: reach a logged-in player, read its
 * magicules and skills, spawn a mob with more health, and run a body with the class settings lowered
 * (no EP, mastery or quests needed) so that every tier can be chosen, restoring the file afterwards.
 */
package dev.priteto.example;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.priteto.skills.classes.ClassConfig;
import dev.priteto.skills.classes.ClassService;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

final class ClassKit {
    static final Path CLASSES = Host.DIR.resolve("config/priteto-classes.json");
    static final Path MOBS = Host.DIR.resolve("config/priteto-mob-skills.json");

    private ClassKit() {}

    interface Body { void run() throws Exception; }

    static MinecraftServer server() { return Minecraft.getInstance().serverPlayer().server; }

    /** Logs the player in, moves it to (x, 64, 0) facing +z and returns it. */
    static ServerPlayer at(String name, int x) {
        Host.as(name, "tp " + x + ".5 64 0.5 0 0");
        return server().getPlayerList().getPlayerByName(name);
    }

    static double mp(ServerPlayer p) { return TensuraStorages.getExistenceFrom(p).getMagicule(); }

    static ManasSkillInstance skill(ServerPlayer p, String id) {
        return SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse(id.contains(":") ? id : "pandenomiumskills:" + id)).orElse(null);
    }

    /** A mob of the type at the player's position plus (dx, 0, dz), with the given health. */
    static <T extends Mob> T spawn(ServerPlayer near, EntityType<T> type, double dx, double dz, float health) {
        T mob = type.create(near.serverLevel());
        mob.moveTo(near.getX() + dx, near.getY(), near.getZ() + dz, 0, 0);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        mob.setHealth(health);
        mob.setNoAi(true);
        near.serverLevel().addFreshEntity(mob);
        return mob;
    }

    /** Chooses each class in turn through the class service (the menu's choose request). */
    static void choose(ServerPlayer p, String... classes) {
        for (String id : classes) assertTrue(ClassService.select(p, id), id);
    }

    /** Runs body with every class open to everyone, then puts the settings back. */
    static void lowered(Body body) throws Exception {
        String original = Files.readString(CLASSES);
        JsonObject doc = JsonParser.parseString(original).getAsJsonObject();
        for (JsonElement c : doc.getAsJsonArray("classes")) {
            c.getAsJsonObject().addProperty("ep", 0);
            c.getAsJsonObject().addProperty("mastery", 0);
            c.getAsJsonObject().add("quests", new JsonArray());
        }
        try {
            Files.writeString(CLASSES, doc.toString());
            ClassConfig.load();
            body.run();
        } finally {
            Files.writeString(CLASSES, original);
            ClassConfig.load();
        }
    }
}
