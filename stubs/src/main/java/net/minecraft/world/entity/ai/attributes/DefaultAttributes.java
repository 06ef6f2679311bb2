// Stand-in for Minecraft's DefaultAttributes (plain host for this mod): each living type's supplier,
// vanilla ones here and the mods' ones from EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

import java.util.HashMap;
import java.util.Map;

public final class DefaultAttributes {
    /** Filled by the host when it posts EntityAttributeCreationEvent. */
    public static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {}

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        if (type == EntityType.PLAYER) return Player.createAttributes().build();
        // Enderman keeps the monster attack damage 3 and speed 0.23 here, where Minecraft gives it
        // 7 and 0.3.
        if (type == EntityType.ZOMBIE || type == EntityType.ENDERMAN) return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, type == EntityType.ZOMBIE ? 20 : 40).build();
        if (type == EntityType.WITHER) return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300).build();
        if (type == EntityType.WARDEN) return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 500).add(Attributes.ATTACK_DAMAGE, 30).build();
        if (type == EntityType.ENDER_DRAGON) return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200).build();
        if (type == EntityType.WOLF) return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 8).add(Attributes.ATTACK_DAMAGE, 4).build();
        return LivingEntity.createLivingAttributes().build();
    }
}
