// Stand-in for Minecraft's MobEffectInstance (plain host for this mod): an effect with a duration
// that counts down, keeping a weaker but longer instance of the same effect hidden until it ends.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private final boolean ambient, visible;
    private MobEffectInstance hidden;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean isInfiniteDuration() { return duration == -1; }
    public boolean endsWithin(int ticks) { return !isInfiniteDuration() && duration <= ticks; }
    private boolean shorterThan(MobEffectInstance o) { return !isInfiniteDuration() && (duration < o.duration || o.isInfiniteDuration()); }
    /** Merges a new instance of this effect: a stronger one takes over (this one hidden beneath it when it lasts longer),
     *  a longer one of the same strength extends it, a weaker but longer one waits hidden. True when this one changed. */
    public boolean update(MobEffectInstance o) {
        if (o.amplifier > amplifier) {
            if (o.shorterThan(this)) { MobEffectInstance old = hidden; hidden = new MobEffectInstance(effect, duration, amplifier, ambient, visible); hidden.hidden = old; }
            amplifier = o.amplifier; duration = o.duration; return true;
        }
        if (!shorterThan(o)) return false;
        if (o.amplifier == amplifier) { duration = o.duration; return true; }
        if (hidden == null) hidden = new MobEffectInstance(effect, o.duration, o.amplifier, o.ambient, o.visible); else hidden.update(o);
        return false;
    }
    /** Counts one tick down (the hidden ones too), then a hidden one takes over; false once the effect has run out. */
    public boolean tick() {
        if (hidden != null) hidden.tick();
        if (!isInfiniteDuration()) duration--;
        if (duration <= 0 && hidden != null) { duration = hidden.duration; amplifier = hidden.amplifier; hidden = hidden.hidden; }
        return isInfiniteDuration() || duration > 0;
    }
    @Override public String toString() { return effect.getRegisteredName() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
