package com.belvevan.detour.core;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The distances and durations the store, the library and the player show. */
public class FormatterTest extends AppTest {

    @Test
    public void distancesInMetresThenKilometres() {
        assertEquals("3 m", DistanceFormatter.INSTANCE.format(3));
        assertEquals("999 m", DistanceFormatter.INSTANCE.format(999));
        assertEquals("1.0 km", DistanceFormatter.INSTANCE.format(1000));
        assertEquals("12.3 km", DistanceFormatter.INSTANCE.format(12345));
    }

    /** A tour's length is stretched by a tenth, then rounded to 5 s, 1 min, 5 min or 15 min steps. */
    @Test
    public void fuzzyDurationsRoundToCoarserStepsAsTheyGrow() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("35 seconds", fuzzy(res, 30));
        assertEquals("4 minutes", fuzzy(res, 200));
        assertEquals("55 minutes", fuzzy(res, 3000));
        assertEquals("1 hour", fuzzy(res, 3600));
        assertEquals("1h 15m", DurationFormatter.INSTANCE.formatFuzzyDuration(res, 4000, true).toString());
    }

    /** A listing's length in short units, every part that is not zero. */
    @Test
    public void durationsInShortUnits() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("1h 2m 5s", DurationFormatter.INSTANCE.formatDuration(res, 3725, true).toString());
    }

    private static String fuzzy(Resources res, double seconds) {
        return DurationFormatter.INSTANCE.formatFuzzyDuration(res, seconds, false).toString();
    }
}
