// Stand-in for ManasCore's skill key handling (plain host for this mod): what the skill keys do for
// a learned skill. A press calls onPressed and, as the key comes up, onRelease(0). A hold calls
// onPressed, then onHeld once per tick from heldTicks 0 (the storage's tick drives it) and onRelease
// after the given ticks or at getMaxHeldTime; if onHeld answers false the hold ends, with onRelease
// only when shouldTriggerReleaseOnHeldInterrupt says so. Presses and holds need a living caster on
// the server and the mode off cooldown. The mode is the one given, or the selected one (cycleMode).
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillInput {
    /** The key number passed to the hooks: the first skill key. */
    private static final int KEY = 0;

    private SkillInput() {}

    static final class Hold {
        final ManasSkillInstance instance;
        final int mode, releaseAt;
        int held;

        Hold(ManasSkillInstance instance, int mode, int releaseAt) { this.instance = instance; this.mode = mode; this.releaseAt = releaseAt; }
    }

    /** mode < 0 uses the selected mode. False when the skill cannot be used now. */
    public static boolean press(LivingEntity entity, ResourceLocation id, int mode) {
        ManasSkillInstance instance = usable(entity, id);
        int m = mode(entity, id, mode);
        if (instance == null || instance.onCoolDown(m)) return false;
        instance.onPressed(entity, KEY, m);
        instance.onRelease(entity, 0, KEY, m);
        return true;
    }

    public static boolean hold(LivingEntity entity, ResourceLocation id, int mode, int ticks) {
        ManasSkillInstance instance = usable(entity, id);
        SkillStorage storage = SkillStorage.of(entity);
        int m = mode(entity, id, mode);
        if (instance == null || storage.hold != null || instance.onCoolDown(m)) return false;
        instance.onPressed(entity, KEY, m);
        storage.hold = new Hold(instance, m, ticks);
        return true;
    }

    public static boolean isHolding(LivingEntity entity) { return SkillStorage.of(entity).hold != null; }

    public static boolean toggle(LivingEntity entity, ResourceLocation id) {
        ManasSkillInstance instance = usable(entity, id);
        if (instance == null || !instance.canBeToggled(entity)) return false;
        instance.setToggled(!instance.isToggled());
        if (instance.isToggled()) instance.onToggleOn(entity); else instance.onToggleOff(entity);
        instance.markDirty();
        return true;
    }

    /** Selects the skill's next (or previous) mode and returns it. */
    public static int cycleMode(LivingEntity entity, ResourceLocation id, boolean backwards) {
        ManasSkillInstance instance = SkillStorage.of(entity).getSkill(id).orElse(null);
        if (instance == null) return -1;
        int next = instance.getSkill().nextMode(entity, instance, mode(entity, id, -1), backwards);
        SkillStorage.of(entity).selectedModes.put(id, next);
        return next;
    }

    public static int mode(LivingEntity entity, ResourceLocation id, int mode) {
        return mode >= 0 ? mode : SkillStorage.of(entity).selectedModes.getOrDefault(id, 0);
    }

    private static ManasSkillInstance usable(LivingEntity entity, ResourceLocation id) {
        if (entity.level().isClientSide || !entity.isAlive()) return null;
        return SkillStorage.of(entity).getSkill(id).orElse(null);
    }

    /** One tick of a running hold. */
    static void step(SkillStorage storage) {
        Hold hold = storage.hold;
        LivingEntity entity = storage.getOwner();
        ManasSkillInstance instance = hold.instance;
        boolean learned = instance.getOwningStorage() == storage;
        boolean going = learned && entity.isAlive() && instance.onHeld(entity, hold.held, hold.mode);
        hold.held++;
        if (storage.hold != hold) return;
        if (!going) {
            storage.hold = null;
            if (learned && instance.getSkill().shouldTriggerReleaseOnHeldInterrupt(instance, entity, hold.held, hold.mode))
                instance.onRelease(entity, hold.held, KEY, hold.mode);
        } else if (hold.held >= hold.releaseAt || hold.held >= instance.getSkill().getMaxHeldTime(instance, entity)) {
            storage.hold = null;
            instance.onRelease(entity, hold.held, KEY, hold.mode);
        }
    }
}
