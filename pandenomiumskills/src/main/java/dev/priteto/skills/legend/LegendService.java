/*
 * Registers the legend skills and the module's event hooks, and provides the shared helpers those
 * skills and the roster call. Per-player state lives in one "pande_legends" compound in persistent
 * data, and it is copied across player clones. Other helpers pay magicule costs, apply keyed
 * attribute modifiers, and pick targets along the look direction. The rest build tagged damage
 * sources and apply enemy-filtered single or area damage. Every attack path goes through enemy(),
 * so damage lands only on targets ClassSkills treats as hostile.
 */
package dev.priteto.skills.legend;

import dev.priteto.skills.balance.SkillBalance;
import dev.priteto.skills.classes.ClassSkills;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class LegendService {
    public static final String DATA = "pande_legends";

    public static ResourceLocation id(String path) {
        // All skill, texture and modifier ids share the "pandenomiumskills" namespace.
        return ResourceLocation.fromNamespaceAndPath("pandenomiumskills", path);
    }

    public static void init(IEventBus bus) {
        SkillRegistry.SKILLS.register(id("astran"), Astran::new);
        SkillRegistry.SKILLS.register(id("arthur"), Arthur::new);
        SkillRegistry.SKILLS.register(id("acnologia"), Acnologia::new);
        for (int i = 0; i < 4; i++) {
            // Copies the loop index so each supplier captures its own role from 0 to 3, named from
            // Knight.NAMES.
            int role = i;
            SkillRegistry.SKILLS.register(id(Knight.NAMES[i].toLowerCase(Locale.ROOT) + "_unique"), () -> new KnightSkill(role));
        }
        LegendEntities.init(bus);
        LegendMenu.init(bus);
        LegendRoster.init();
        LegendCombat.init();
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent ignored) -> {
            try {
                // Config is reloaded on each server start; on failure only the message is printed
                // and LegendConfig.current stays as it was.
                LegendConfig.load();
            } catch (Exception exception) {
                System.err.println("[Priteto Legends] " + exception.getMessage());
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone event) -> {
            // Copies the legend data onto the new player object on respawn or clone, so skill
            // state survives death.
            if (event.getOriginal().getPersistentData().contains(DATA)) {
                event.getEntity().getPersistentData().put(DATA, event.getOriginal().getPersistentData().getCompound(DATA).copy());
            }
        });
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post event) -> {
            // Reconciles each player's legend skills once per second rather than every tick.
            if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) {
                Astran.reconcile(player);
                Acnologia.reconcile(player);
                Arthur.reconcile(player);
            }
        });
    }

    /**
     * Creates the compound on first use; the returned tag is the stored one, so callers' writes
     * persist.
     */
    public static CompoundTag data(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (!tag.contains(DATA)) {
            tag.put(DATA, new CompoundTag());
        }
        return tag.getCompound(DATA);
    }

    public static ManasSkillInstance instance(LivingEntity entity, String name) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Returns null when the entity has no skill storage or lacks the skill.
        return skills == null ? null : skills.getSkill(id(name)).orElse(null);
    }

    public static boolean slotted(LivingEntity entity, String name) {
        ManasSkillInstance instance = instance(entity, name);
        // Counts only a learned legend skill with non-negative mastery that its own isInSlot
        // reports as equipped.
        return instance != null && instance.getMastery() >= 0 && instance.getSkill() instanceof LegendSkill skill && skill.isInSlot(entity, instance);
    }

    public static boolean enemy(LivingEntity owner, LivingEntity target) {
        // Attacks by a Knight with a king are judged from the king's side.
        return ClassSkills.enemy(owner instanceof Knight knight && knight.king() != null ? knight.king() : owner, target);
    }

    public static boolean pay(LivingEntity entity, double magicule) {
        IExistence storage = TensuraStorages.getExistenceFrom(entity);
        // Fails on a missing storage, a non-finite pool or too little magicule; for example, 300
        // MP against a cost of 500 shows "Requires 500 MP." and spends nothing.
        if (storage == null || !Double.isFinite(storage.getMagicule()) || storage.getMagicule() < magicule) {
            tell(entity, "Requires " + (long) magicule + " MP.");
            return false;
        }
        storage.setMagicule(storage.getMagicule() - magicule);
        storage.markDirty();
        return true;
    }

    public static void tell(LivingEntity entity, String text) {
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal(text), true);
        }
    }

    public static boolean finalRace(LivingEntity entity) {
        Races storage = RaceAPI.getRaceFrom(entity);
        if (storage == null) {
            return false;
        }
        ManasRaceInstance race = storage.getRace().orElse(null);
        if (race == null) {
            return false;
        }
        String id = race.getRaceId().toString();
        LegendConfig config = LegendConfig.current;
        // An excluded race is never final; otherwise it is final if listed as additional or if it
        // has no further evolutions.
        return !config.excludedFinalRaces.contains(id) && (config.additionalFinalRaces.contains(id) || race.getNextEvolutions(entity).isEmpty());
    }

    public static LivingEntity target(LivingEntity owner, double range) {
        // Among nearby enemies, keeps those whose box, grown by 0.45, is hit by the ray from the
        // eye along the look direction for range blocks, and returns the nearest, or null.
        return ClassSkills.around(owner, range).stream()
                .filter(candidate -> ClassSkills.enemy(owner, candidate)
                        && candidate.getBoundingBox().inflate(0.45).clip(owner.getEyePosition(), owner.getEyePosition().add(owner.getLookAngle().scale(range))).isPresent())
                .min(Comparator.comparingDouble(owner::distanceToSqr))
                .orElse(null);
    }

    public static void attribute(LivingEntity entity, Holder<Attribute> attribute, String key, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        ResourceLocation id = id(key);
        AttributeModifier old = instance.getModifier(id);
        // Skips identical amounts so repeated reconcile calls do not churn modifiers.
        if (old != null && old.amount() == amount) {
            return;
        }
        instance.removeModifier(id);
        // An amount of zero just removes the modifier.
        if (amount != 0) {
            instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
        // Lowering max health clamps current health; for example, removing a +20 bonus from max 40
        // with health 35 leaves health at 20.
        if (attribute == Attributes.MAX_HEALTH && entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
    }

    public static DamageSource source(LivingEntity owner, String skill, int mode, ResourceKey<DamageType> type, boolean spiritual, float bypass) {
        ManasSkillInstance instance = instance(owner, skill);
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(owner.level(), type, owner);
        if (source instanceof TensuraDamageSource marked) {
            marked.tensura$setSkillType(Skill.SkillType.UNIQUE);
            marked.tensura$setAbilityMode(mode);
            // Light maps to LIGHT; space, gravity and severance map to SPACE; black flame maps to
            // FLAME; every other type is UNIDENTIFIED.
            marked.tensura$setElement(type == TensuraDamageTypes.LIGHT_ELEMENTAL ? Element.LIGHT : type == TensuraDamageTypes.SPACE_ELEMENTAL || type == TensuraDamageTypes.GRAVITY_ELEMENTAL || type == TensuraDamageTypes.SEVERANCE ? Element.SPACE : type == TensuraDamageTypes.BLACK_FLAME ? Element.FLAME : Element.UNIDENTIFIED);
            if (instance != null) {
                marked.tensura$setAbilityInstance(instance);
            }
            if (spiritual) {
                marked.tensura$setSpiritual();
            }
            marked.tensura$setResistanceBypassLevel(bypass);
        }
        // Tagging for SkillBalance runs even when the source is not a TensuraDamageSource.
        return SkillBalance.tag(source, skill, mode);
    }

    public static boolean hurt(LivingEntity target, LivingEntity owner, String skill, int mode, ResourceKey<DamageType> type, float damage, boolean spiritual, float bypass) {
        if (!enemy(owner, target)) {
            return false;
        }
        return target.hurt(source(owner, skill, mode, type, spiritual, bypass), damage);
    }

    public static boolean grant(LivingEntity entity, ManasSkillInstance instance) {
        // The skill is flagged to need no magicule before it is learned.
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        return SkillHelper.learnSkill(entity, instance);
    }

    public static void burst(LivingEntity owner, Vec3 position, double radius, String skill, int mode, ResourceKey<DamageType> type, float damage, float bypass) {
        if (!(owner.level() instanceof ServerLevel level)) {
            return;
        }
        // The box query is a cube; the distance test trims it to a sphere of the radius, keeping
        // only enemies.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(position, position).inflate(radius),
                entity -> entity.position().distanceToSqr(position) <= radius * radius && ClassSkills.enemy(owner, entity))) {
            hurt(target, owner, skill, mode, type, damage, false, bypass);
        }
        // The rune is drawn even when nothing was hit.
        LegendVfx.rune(skill, level, position, radius, skill.equals("acnologia") ? 0x53BFFF : 0xE9BCFF);
    }
}
