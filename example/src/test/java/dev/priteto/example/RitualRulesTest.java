/*
 * The ritual and chorus arithmetic J25 and J26 rest on: each donor's per-tick share with its reserve
 * and caps, the beam damage, the chorus payment floor, its damage and the capped energy total.
 */
package dev.priteto.example;

import dev.priteto.skills.ritual.ChorusRules;
import dev.priteto.skills.ritual.RitualRules;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RitualRulesTest {
    @Test
    void confluenceSharesKeepTheReserveAndEveryCap() {
        // With all three MP values at 10,000 and nothing given yet, the share is held at 50 a
        // tick.
        assertEquals(50, RitualRules.contribution(10_000, 10_000, 10_000, 0, 0), "at most 50 a tick");
        // 20% of the 2,000 maximum is 400, so an MP of 430 can give only 30.
        assertEquals(30, RitualRules.contribution(430, 2_000, 10_000, 0, 0), "20% of the maximum stays");
        // At 300, below the 400 reserve, the share is 0 and never negative.
        assertEquals(0, RitualRules.contribution(300, 2_000, 10_000, 0, 0), "below the reserve nothing, never less");
        // 10% of the starting 1,000 is 100. With 60 already given, 40 remain.
        assertEquals(40, RitualRules.contribution(1_000, 2_000, 1_000, 60, 0), "10% of the starting MP per donor");
        // 10% of the starting 100,000 would be 10,000, but the 500 per-donor cap with 480 given
        // leaves 20.
        assertEquals(20, RitualRules.contribution(100_000, 100_000, 100_000, 480, 0), "and never more than 500");
        // 2,980 shared in all leaves 20 before the 3,000 total is reached, which is less than the
        // donor's own 40.
        assertEquals(20, RitualRules.contribution(1_000, 2_000, 1_000, 60, 2_980), "3000 shared in all");
        // A NaN MP or a zero maximum gives nothing.
        assertEquals(0, RitualRules.contribution(Double.NaN, 2_000, 1_000, 0, 0));
        assertEquals(0, RitualRules.contribution(1_000, 0, 1_000, 0, 0));
        assertEquals(72, RitualRules.damage(true, 1_000));
        // Unlike the solar value, the confluence damage depends on the energy: 60 at 1,000 and 108
        // at 10,000. NaN energy falls back to 36.
        assertEquals(60, RitualRules.damage(false, 1_000), 1e-9);
        assertEquals(108, RitualRules.damage(false, 10_000), 1e-9);
        assertEquals(36, RitualRules.damage(false, Double.NaN));
    }

    @Test
    void chorusPaysAtLeastTheDrainAndCapsItsEnergy() {
        // The payment floor is exactly 5,000, so 4,999.9 and NaN are refused.
        assertTrue(ChorusRules.canPay(5_000));
        assertFalse(ChorusRules.canPay(4_999.9));
        assertFalse(ChorusRules.canPay(Double.NaN));
        // 20,000 is 2% of 1,000,000. 640,000 matches 2% of the 32,000,000 cap, so 40,000,000 does
        // not yield 800,000.
        assertEquals(20_000, ChorusRules.damage(1_000_000));
        assertEquals(640_000, ChorusRules.damage(40_000_000));
        // A negative or infinite energy gives 0 damage.
        assertEquals(0, ChorusRules.damage(-1));
        assertEquals(0, ChorusRules.damage(Double.POSITIVE_INFINITY));
        // 31,999,500 + 1,000 would be 32,000,500, but the total is held at the 32,000,000 cap.
        assertEquals(32_000_000, ChorusRules.add(31_999_500, 1_000));
        // A negative total or a NaN addition throws instead of being clamped.
        assertThrows(IllegalArgumentException.class, () -> ChorusRules.add(-1, 0));
        assertThrows(IllegalArgumentException.class, () -> ChorusRules.add(0, Double.NaN));
    }
}
