// Stand-in for the ManasCore mod entry (plain host for this mod): the loader constructs it before
// the mods that use it. Each server tick it ticks every skill storage (holds, skill ticks, cooldowns
// each second); on incoming damage it asks the attacker's and the victim's skills (onTouchEntity,
// onDamageEntity, onTakenDamage); a respawned player keeps its skills and race.
package io.github.manasmods.manascore;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import java.util.List;

public final class ManasCore {
    private ManasCore() {}

    public static void init(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post e) -> {
            if (e.getEntity() instanceof LivingEntity living && !living.level().isClientSide && living.hostData.get(SkillStorage.class) instanceof SkillStorage storage) storage.tick();
        });
        NeoForge.EVENT_BUS.addListener(ManasCore::damage);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> {
            if (e.getOriginal().hostData.get(SkillStorage.class) instanceof SkillStorage storage) storage.moveTo(e.getEntity());
            if (e.getOriginal().hostData.get(Races.class) instanceof Races races) e.getEntity().hostData.put(Races.class, races);
        });
    }

    private static void damage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        Changeable<Float> amount = Changeable.of(event.getAmount());
        if (source.getEntity() instanceof LivingEntity attacker && attacker.hostData.get(SkillStorage.class) instanceof SkillStorage storage) {
            for (ManasSkillInstance instance : List.copyOf(storage.getLearnedSkills())) {
                if (source.getDirectEntity() == attacker && !instance.onTouchEntity(attacker, target, source, amount)
                        || !instance.onDamageEntity(attacker, target, source, amount)) { event.setCanceled(true); return; }
            }
        }
        if (target.hostData.get(SkillStorage.class) instanceof SkillStorage storage) {
            for (ManasSkillInstance instance : List.copyOf(storage.getLearnedSkills())) {
                if (!instance.onTakenDamage(target, source, amount)) { event.setCanceled(true); return; }
            }
        }
        event.setAmount(amount.get());
    }
}
