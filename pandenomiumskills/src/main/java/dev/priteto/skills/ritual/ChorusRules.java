/*
 * Numeric limits and energy arithmetic for chorus rituals: the minimum payment, the damage that
 * paid energy yields, and the capped energy total.
 */
package dev.priteto.skills.ritual;

public final class ChorusRules {
    public static final int DRAIN = 5_000, MIN_TICKS = 20, MAX_TICKS = 400, MAX_MEMBERS = 16, MAX_RITUALS = 4;
    public static final double MAX_ENERGY = 32_000_000.0;
    private ChorusRules() {}
    public static boolean canPay(double mp) { return Double.isFinite(mp) && mp >= DRAIN; }
    /**
     * Paid energy is clamped to MAX_ENERGY and then divided by 50. So 1,000,000 gives 20,000, and
     * anything from 32,000,000 up gives 640,000. NaN, infinite and non-positive input give 0.
     */
    public static double damage(double paid) { return Double.isFinite(paid) && paid > 0.0 ? Math.min(paid, MAX_ENERGY) / 50.0 : 0; }
    /// Adds ritual energy, capped at MAX_ENERGY; rejects negative or non-finite values.
    public static double add(double total, double amount) {
        if (!Double.isFinite(total) || !Double.isFinite(amount) || total < 0 || amount < 0)
            throw new IllegalArgumentException("Invalid ritual energy");
        // For example, adding 1,000 to 31,999,500 returns 32,000,000, not 32,000,500.
        return Math.min(MAX_ENERGY, total + amount);
    }
}
