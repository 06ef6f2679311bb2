// Stand-in for Minecraft's SoundEvent (plain host for this mod).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    public static SoundEvent createVariableRangeEvent(ResourceLocation id) { return new SoundEvent(id); }
    public ResourceLocation getLocation() { return location; }
}
