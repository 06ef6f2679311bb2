// Stand-in for Minecraft's SoundEvents (plain host for this mod): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these vanilla sounds are registered in this stub, unlike Minecraft's SoundEvents, which
 * registers every vanilla sound, so any other one is absent from the sound registry here.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime").value();
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("block.amethyst_block.resonate").value();
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = register("item.armor.equip_netherite");
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate").value();
    public static final SoundEvent BEACON_AMBIENT = register("block.beacon.ambient").value();
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select").value();
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport").value();
    public static final SoundEvent ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl").value();
    public static final SoundEvent END_PORTAL_SPAWN = register("block.end_portal.spawn").value();
    public static final SoundEvent FIREWORK_ROCKET_BLAST = register("entity.firework_rocket.blast").value();
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = register("entity.firework_rocket.launch").value();
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder").value();
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep").value();
    public static final SoundEvent PORTAL_AMBIENT = register("block.portal.ambient").value();
    public static final SoundEvent PORTAL_TRIGGER = register("block.portal.trigger").value();
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = register("entity.generic.explode");
    public static final Holder.Reference<SoundEvent> RESPAWN_ANCHOR_DEPLETE = register("block.respawn_anchor.deplete");

    private SoundEvents() {}

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.registerForHolder(id, SoundEvent.createVariableRangeEvent(id));
    }
}
