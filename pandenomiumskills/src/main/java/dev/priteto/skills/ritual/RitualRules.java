/*
 * Constants and formulas for rituals: how much MP each participant gives per tick, and the damage
 * that gathered energy produces.
 */
package dev.priteto.skills.ritual;

public final class RitualRules {
    public static final int CHANNEL_TICKS = 64, COOLDOWN_TICKS = 800;
    public static final double BASE_COST = 400, MAX_SHARED = 3000, RANGE = 14;
    private RitualRules() {}
    /// Per-tick share: keeps 20% of maximum MP in reserve and respects the per-participant and total caps.
    public static double contribution(double current, double maximum, double initial, double spent, double gathered) {
        if (!Double.isFinite(current) || !Double.isFinite(maximum) || !Double.isFinite(initial) || !Double.isFinite(spent) || !Double.isFinite(gathered)
                || current < 0 || maximum <= 0 || initial < 0 || spent < 0 || gathered < 0) return 0;
        double reserve = maximum * 0.20;
        // The result is the smallest of 50, the MP above the reserve, the personal cap left, and
        // the shared room left, floored at 0. The personal cap is min(500, 10% of initial) minus
        // what was spent. Example: current 1,000, maximum 2,000, initial 1,000, spent 60, gathered
        // 2,980. That gives a reserve of 400 (room 600), a personal cap of 100 - 60 = 40, and
        // shared room of 20, so the result is 20.
        return Math.max(0, Math.min(50, Math.min(current - reserve, Math.min(Math.min(500, initial * 0.10) - spent, MAX_SHARED - gathered))));
    }
    public static double damage(boolean solar, double contributed) {
        if (!Double.isFinite(contributed) || contributed < 0) contributed = 0;
        // The conditional binds looser than the sum, so solar returns a flat 72 no matter what was
        // contributed. Non-solar gives 36 plus 0.024 per point, capped at 3,000 points: 1,000
        // points gives 60, and the most it can give is 108.
        return solar ? 72 : 36 + Math.min(MAX_SHARED, contributed) * 0.024;
    }
}
