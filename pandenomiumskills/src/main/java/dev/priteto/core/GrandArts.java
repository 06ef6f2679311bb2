/*
 * The ten Grand Arts: five Grand Magics (magic true, charged AspectualMagic skills) and five Grand
 * Unique Skills. Each art carries its display title, magicule cost, cooldown in ticks, strike
 * radius in blocks and damage per strike; GrandCombat reads these and owns the timing. Costs,
 * cooldowns and damage sit above the sovereign ultimates (640-982 MP, 340-502 ticks, at most 95
 * per beat) and the expansion magics (up to 300 per beat), because every art needs a 3 s buildup
 * and one cast at a time. Pulse arts strike three times, so their damage per strike is lower.
 */
package dev.priteto.core;

import java.util.Locale;

public final class GrandArts {
    private GrandArts() {}

    public enum Art {
        SOLSTICE_CRUCIBLE(true, "Solstice Crucible", 4000, 2400, 14D, 420D, false, false),
        LUNAR_REQUIEM(true, "Lunar Requiem", 4000, 2400, 16D, 160D, false, true),
        ABYSSAL_SINGULARITY(true, "Abyssal Singularity", 4500, 2600, 18D, 380D, false, false),
        ASTRAL_TRIBUNAL(true, "Astral Tribunal", 5000, 2800, 20D, 180D, false, true),
        CELESTIAL_SPIRE(true, "Celestial Spire", 5500, 3000, 12D, 520D, false, false),
        STARWEAVER(false, "Starweaver", 3000, 1800, 16D, 140D, false, true),
        // Centered on the caster; each pulse also renews the caster's resistance.
        ECLIPSE_MANTLE(false, "Eclipse Mantle", 3500, 2000, 12D, 150D, true, true),
        // Heals and shields allies only, so its damage is never dealt.
        RUNIC_BASTION(false, "Runic Bastion", 3000, 2400, 16D, 0D, true, false),
        COMET_CROWN(false, "Comet Crown", 4000, 2200, 10D, 460D, false, false),
        // Starts at the caster and sweeps its own 64-block band; each target is struck once.
        HORIZON_CLEAVER(false, "Horizon Cleaver", 4500, 2400, 18D, 480D, true, false);

        public final boolean magic;
        public final String title;
        /** Magicules charged once the cast passes its checks. */
        public final int cost;
        /** Base cooldown in ticks, before SkillBalance adjusts it. */
        public final int cooldown;
        public final double radius;
        public final double damage;
        private final boolean centered;
        private final boolean pulse;

        Art(boolean magic, String title, int cost, int cooldown, double radius, double damage, boolean centered, boolean pulse) {
            this.magic = magic; this.title = title; this.cost = cost; this.cooldown = cooldown;
            this.radius = radius; this.damage = damage; this.centered = centered; this.pulse = pulse;
        }

        /** Skill path and balance key, for example grand_solstice_crucible. */
        public String id() { return "grand_" + name().toLowerCase(Locale.ROOT); }
        /** True when the art is cast at the caster instead of at the aimed point. */
        public boolean centered() { return centered; }
        /** True when the art strikes at ages 60, 80 and 100 instead of only at 60. */
        public boolean pulse() { return pulse; }
    }
}
