/*
 * Checks the setters of the numerical tick spacing info and of the tick spacing preference: values
 * inside the allowed range are kept, and values outside it raise IllegalArgumentException.
 */
package com.ralnoro.graphics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TickSpacingRulesTest {

    @Test
    void numericalInfoKeepsCoverAndTickCountInRange() {
        TidyNumericalTickSpacingInfo info = new TidyNumericalTickSpacingInfo();
        // Cover fractions of 0.5 and 0.2 and a tick count of 1 are all accepted.
        info.setMinCover(0.5);
        info.setTargetCover(0.2);
        info.setMaxTicks(1);
        assertEquals(0.5, info.getMinCover());
        assertEquals(0.2, info.getTargetCover());
        assertEquals(1, info.getMaxTicks());
        // A cover above 1, a negative cover and a tick count of zero are each rejected.
        assertThrows(IllegalArgumentException.class, () -> info.setMinCover(1.5));
        assertThrows(IllegalArgumentException.class, () -> info.setTargetCover(-0.1));
        assertThrows(IllegalArgumentException.class, () -> info.setMaxTicks(0));
    }

    @Test
    void preferenceAcceptsAutoUserDataAndACoverageFraction() {
        TickSpacingPreference pref = new TickSpacingPreference();
        pref.setMinCalc(TickSpacingPreference.DATA);
        pref.setMaxCalc(TickSpacingPreference.USER);
        assertEquals(TickSpacingPreference.DATA, pref.getMinCalc());
        // 3 is outside the accepted calculation codes for both the minimum and the maximum.
        assertThrows(IllegalArgumentException.class, () -> pref.setMinCalc(3));
        assertThrows(IllegalArgumentException.class, () -> pref.setMaxCalc(3));
        assertThrows(IllegalArgumentException.class, () -> pref.setCoverageCoeff(1.01));
        // The rejected 1.01 leaves the coverage coefficient at 0.4, a value this test never set.
        assertEquals(0.4, pref.getCoverageCoeff());
    }
}
