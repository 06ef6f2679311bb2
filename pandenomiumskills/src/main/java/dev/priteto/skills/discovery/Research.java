/*
 * Keeps each player's research progress as booleans in a compound under pande_discoveries inside
 * their persistent data. HINTS defines both the valid discovery keys and their order. discover
 * records a key once and pays one research fragment, and damage turns player-caused hits into
 * element and training discoveries plus a training report. clone carries progress, familiar data
 * and return-point data over to the new player entity.
 */
package dev.priteto.skills.discovery;

import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class Research {
    public static final String KEY = "pande_discoveries";
    /**
     * LinkedHashMap keeps insertion order, which the journal uses for its page order. discover
     * rejects any key not in this map.
     */
    public static final Map<String, String> HINTS = new LinkedHashMap<>();

    static {
        HINTS.put("dungeon", "Solve an Expanse dungeon trial and collect its altar reward.");
        HINTS.put("ore", "Inspect Priteto Ore with the lens.");
        HINTS.put("crop", "Inspect mature Nightbloom with the lens.");
        HINTS.put("machine", "Inspect an Arcane Forge or Runic Infuser.");
        HINTS.put("training", "Strike a training construct with magic.");
        HINTS.put("fire", "Deal Tensura fire-elemental damage.");
        HINTS.put("ice", "Deal Tensura ice-elemental damage.");
        HINTS.put("light", "Deal Tensura light-elemental damage.");
        HINTS.put("space", "Deal Tensura space-elemental damage.");
        HINTS.put("expanse", "Enter the Unwritten Expanse.");
        HINTS.put("ruin", "Restore a forgotten sanctuary.");
        HINTS.put("weather", "Investigate an active rune storm.");
        HINTS.put("combination", "Trigger an elemental combination.");
    }

    /**
     * Creates the compound on first access. The returned tag is the stored one, so writes to it
     * persist.
     */
    public static CompoundTag data(Player player) {
        if (!player.getPersistentData().contains(KEY)) player.getPersistentData().put(KEY, new CompoundTag());
        return player.getPersistentData().getCompound(KEY);
    }

    public static boolean discover(ServerPlayer player, String key) {
        // Unknown or already recorded keys return false with no reward.
        if (!HINTS.containsKey(key) || data(player).getBoolean(key)) return false;
        data(player).putBoolean(key, true);
        ItemStack reward = new ItemStack(DiscoveryContent.FRAGMENT.get());
        // If the inventory cannot take the fragment, it is dropped at the player instead.
        if (!player.getInventory().add(reward)) player.drop(reward, false);
        player.sendSystemMessage(Component.literal("Discovery recorded: " + key + " \u2014 research fragment earned."));
        return true;
    }

    public static void clone(PlayerEvent.Clone event) {
        // Copies are taken so the old and new player entities never share a tag.
        for (String key : new String[]{"pande_familiar", "pande_return_dimension", "pande_return_pos"})
            if (event.getOriginal().getPersistentData().contains(key))
                event.getEntity().getPersistentData().put(key,
                    event.getOriginal().getPersistentData().get(key).copy());
        if (event.getOriginal().getPersistentData().contains(KEY))
            event.getEntity().getPersistentData().put(KEY,
                event.getOriginal().getPersistentData().getCompound(KEY).copy());
    }

    public static void damage(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Hits reduced to zero damage set up no combinations and earn no element discovery, though
        // a training dummy still records them below.
        if (event.getNewDamage() > 0) SpellCombinations.hit(
            event.getEntity(), player, event.getSource());
        String path = event.getSource().typeHolder().unwrapKey()
            .map(k -> k.location().getPath()).orElse("");
        if (event.getNewDamage() > 0) for (String key : new String[]{"fire", "ice", "light", "space"})
            if (path.contains(key + "_elemental") || path.equals("elemental_" + key)) discover(player, key);
        if (event.getEntity() instanceof TrainingDummy) {
            discover(player, "training");
            String sourceType = event.getSource().typeHolder().unwrapKey()
                .map(k -> k.location().toString()).orElse("unknown");
            String costText = "";
            if (event.getSource() instanceof TensuraDamageSource tensuraSource) {
                var instance = tensuraSource.tensura$getAbilityInstance();
                if (instance != null && instance.getSkill() instanceof TensuraSkill skill)
                    costText = " | listed cast cost: "
                        + (long) skill.getMagiculeCost(player, instance, tensuraSource.tensura$getAbilityMode()) + " MP";
            }
            // Locale.ROOT keeps the decimal point a dot. The reduction is clamped at 0, so
            // incoming 10.0 and dealt 6.5 report 3.5.
            String report = String.format(Locale.ROOT,
                "Training | %s | incoming %.1f | dealt %.1f | reduced %.1f%s", sourceType,
                event.getOriginalDamage(), event.getNewDamage(),
                Math.max(0f, event.getOriginalDamage() - event.getNewDamage()), costText);
            // Saved as last_test, where the journal reads it.
            data(player).putString("last_test", report);
            player.sendSystemMessage(Component.literal(report));
        }
    }
}
