// Stand-in for Minecraft's FeatureFlags (plain host for this mod).
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();
    public static final FeatureFlagSet VANILLA_SET = DEFAULT_FLAGS;

    private FeatureFlags() {}
}
