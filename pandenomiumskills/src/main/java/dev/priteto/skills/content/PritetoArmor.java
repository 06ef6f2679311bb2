package dev.priteto.skills.content;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class PritetoArmor {
    public static boolean fullSet(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(PandeContent.HELMET.get())
            && player.getItemBySlot(EquipmentSlot.CHEST).is(PandeContent.CHESTPLATE.get())
            && player.getItemBySlot(EquipmentSlot.LEGS).is(PandeContent.LEGGINGS.get())
            && player.getItemBySlot(EquipmentSlot.FEET).is(PandeContent.BOOTS.get());
    }

    public static boolean pulse(Player player) {
        // Player tick events also fire on the client, so the client side returns here and magicule
        // is only spent on the server.
        if (player.level().isClientSide || player.isSpectator() || !fullSet(player)) {
            return false;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Rejects NaN or infinite values. Below 100 nothing is spent and the effects simply run
        // out.
        if (existence == null || !Double.isFinite(existence.getMagicule()) || existence.getMagicule() < 100.0) {
            return false;
        }
        existence.setMagicule(existence.getMagicule() - 100.0);
        // Flags the changed magicule value so the storage is saved or synced.
        existence.markDirty();
        // Amplifier 0 is level I, ambient is true and particles are hidden.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 0, true, false));
        player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 120, 0, true, false));
        return true;
    }

    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Each player's own tick counter sets the timing, so players pulse at different moments.
        if (player.tickCount % 100 == 0) {
            pulse(player);
        }
    }
}
