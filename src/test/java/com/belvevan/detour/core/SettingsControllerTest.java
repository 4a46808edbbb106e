/*
 * Stores six debug flags as true in Prefs and reads them through the shared SettingsController
 * twice: with testing info off, debug is unavailable and every flag reads false; after only
 * testing info is switched on, all six read true.
 */
package com.belvevan.detour.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;

public class SettingsControllerTest extends AppTest {

    /** The debug settings count only while testing info is on; what is stored stays for next time. */
    @Test
    public void debugSettingsHoldOnlyWithTestingInfo() {
        SettingsController settings = SettingsController.INSTANCE;
        for (String key : new String[]{"settings_pan_to_move", "settings_move_to_scene", "settings_show_trigger",
                "settings_show_detected_location", "settings_play_sound_at_pins", "settings_enable_tour_with_venues"}) {
            // Each flag is stored before testing info is on, so the second check shows these
            // stored values were kept, not written again.
            Prefs.putBoolean(key, true);
        }
        assertFalse(settings.isDebugAvailable());
        // The six getters are or-ed together, so any one of them reading true fails the check.
        assertFalse(settings.isPanToMoveEnabled() || settings.isMoveToSceneEnabled() || settings.getShowTriggers()
                || settings.getShowDetectedLocation() || settings.getPlaySoundAtPins() || settings.getAreToursWithVenuesEnabled());

        // This is the only change between the two checks.
        settings.setTestingInfoEnabled(true);
        assertTrue(settings.isDebugAvailable());
        assertTrue(settings.isPanToMoveEnabled() && settings.isMoveToSceneEnabled() && settings.getShowTriggers()
                && settings.getShowDetectedLocation() && settings.getPlaySoundAtPins() && settings.getAreToursWithVenuesEnabled());
    }
}
