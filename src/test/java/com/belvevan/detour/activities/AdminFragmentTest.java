/*
 * Drives the admin options reached from the tour player. The test owns a purchase and opens a tour
 * from an acquire link, then makes the five-touch gesture on the build footer to reveal Debug
 * options. Each option is then checked where it acts: the Pan to move switch in
 * SettingsController, the send action as an outgoing chooser intent plus the exported Realm file
 * on disk, and the clear action in TestPurchases.
 */
package com.belvevan.detour.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.core.SettingsController;
import com.belvevan.detour.host.AppTest;
import com.belvevan.iab.TestPurchases;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

public class AdminFragmentTest extends AppTest {

    /** A tall screen shows the tour player's whole list, down to the build footer. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void theBuildFooterGestureOpensTheDebugOptions() throws Exception {
        // Owning this purchase first gives Clear Google Play purchases something to remove, which
        // the last assertion checks.
        TestPurchases.own("tour.lighthouse_trail", "com.belvevan.detour");
        host.launch("detour://open?action=acquire&tour_id=tour-old-harbour");
        assertEquals("TourPlayerActivity", host.top().getClass().getSimpleName());
        assertFalse(host.screen().contains("Debug options"));

        // The footer line with version and revision is asserted only after all five touches.
        for (int i = 0; i < 5; i++) host.touch("@testing_recognizer");
        assertTrue(host.screen(), host.screen().contains("App 2.4.2 (126), revision 2"));
        host.tap("Debug options").tap("Pan to move");
        assertTrue(SettingsController.INSTANCE.isPanToMoveEnabled());

        // The result is dropped, so the list compared below holds only what the send tap caused.
        host.events();
        host.tap("Send database file");
        assertEquals("[outside the app: android.intent.action.CHOOSER (android.intent.action.SEND "
                + "content://com.belvevan.detour.provider/realms/export.realm)]", host.events().toString());
        File export = new File(RuntimeEnvironment.getApplication().getFilesDir(), "realms/export.realm");
        assertTrue(new String(Files.readAllBytes(export.toPath()), "UTF-8").contains("tour-old-harbour"));

        host.tap("Clear Google Play purchases");
        assertFalse(TestPurchases.owns("tour.lighthouse_trail"));
    }
}
