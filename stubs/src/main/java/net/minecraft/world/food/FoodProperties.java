// Stand-in for Minecraft's FoodProperties (plain host for this mod).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds) {
    public int eatDurationTicks() { return (int) (eatSeconds * 20); }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean alwaysEdible;

        public Builder nutrition(int n) { nutrition = n; return this; }
        public Builder saturationModifier(float s) { saturationModifier = s; return this; }
        public Builder alwaysEdible() { alwaysEdible = true; return this; }
        /**
         * The stub builder always uses 1.6 seconds and keeps no effects, unlike Minecraft's
         * builder.
         */
        public FoodProperties build() { return new FoodProperties(nutrition, nutrition * saturationModifier * 2, alwaysEdible, 1.6F); }
    }
}
