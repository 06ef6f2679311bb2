// Stand-in for the Tensura mod entry (plain host for this mod): the loader constructs it before the
// mods that use it. It registers Tensura's attributes, skills (the uniques, and eye_of_truth,
// danger_sense and magic_jamming as plain toggle skills), the predator mist and the reincarnation
// config; it applies the resistance attributes to incoming damage and keeps a respawned player's
// existence.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.util.Set;

public final class Tensura {
    private Tensura() {}

    public static void init(IEventBus modBus) {
        TensuraAttributes.init();
        UniqueSkills.init();
        for (String path : new String[]{"eye_of_truth", "danger_sense", "magic_jamming"})
            SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", path), () -> new Skill(Skill.SkillType.EXTRA) {
                @Override public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }
            });
        MiscEntityTypes.init(modBus);
        ConfigRegistry.register(new ReincarnationConfig());
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, Tensura::resist);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone e) -> {
            if (e.getOriginal().hostData.get(IExistence.class) instanceof IExistence existence) e.getEntity().hostData.put(IExistence.class, existence);
        });
    }

    /** The strongest matching resistance takes its share off the hit, less the source's bypass. */
    private static void resist(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        String path = source.typeHolder().unwrapKey().map(k -> k.location().getPath()).orElse("");
        Element element = source.tensura$getElement();
        double resistance = 0;
        if (source.tensura$getMagicType() != null || Set.of("magic_generic", "bullet_magic", "magic", "indirect_magic").contains(path))
            resistance = value(target, TensuraAttributes.MAGIC_RESISTANCE);
        if (element == Element.FLAME || path.equals("fire_elemental") || path.equals("black_flame") || source.is(DamageTypeTags.IS_FIRE))
            resistance = Math.max(resistance, value(target, TensuraAttributes.FLAME_RESISTANCE));
        if (element == Element.WATER || path.equals("water_elemental"))
            resistance = Math.max(resistance, value(target, TensuraAttributes.WATER_RESISTANCE));
        if (element == Element.SPACE || path.equals("space_elemental"))
            resistance = Math.max(resistance, value(target, TensuraAttributes.SPACE_RESISTANCE));
        if (resistance > 0)
            event.setAmount((float) (event.getAmount() * (1 - Math.min(1, resistance) * (1 - Math.clamp(source.tensura$getResistanceBypassLevel(), 0, 1)))));
    }

    private static double value(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }
}
