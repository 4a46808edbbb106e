package com.belvevan.detour.activities.hud;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.belvevan.detour.core.DurationFormatter;
import com.belvevan.detour.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HudTimeTextsTest extends AppTest {

    /** The time left is stretched by a tenth, then rounded to 5 s, whole minutes, 5 or 15 minutes as it grows. */
    @Test
    public void timeLeftIsRoundedCoarserAsItGrows() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("10 seconds", DurationFormatter.INSTANCE.formatFuzzyDuration(res, 9, false).toString());
        assertEquals("1 minute", DurationFormatter.INSTANCE.formatFuzzyDuration(res, 55, false).toString());
        assertEquals("20 minutes", DurationFormatter.INSTANCE.formatFuzzyDuration(res, 1000, false).toString());
        assertEquals("1 hour", DurationFormatter.INSTANCE.formatFuzzyDuration(res, 3600, false).toString());
        assertEquals("1h 2m 5s", DurationFormatter.INSTANCE.formatDuration(res, 3725, true).toString());
        assertEquals("", DurationFormatter.INSTANCE.formatDuration(res, 0, false).toString());
    }
}
