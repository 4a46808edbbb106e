/*
 * Opens a tour's store page to check its header, its buttons and its share action. It then plays
 * the audio and video previews and waits for each to end.
 */
package com.belvevan.detour.activities.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

/** J7: a tour's page in the store. */
public class TourDetailTest extends AppTest {

    @Test
    public void aTourPageShowsTheTourAndShares() {
        host.location(48.5, -3.5);
        host.launch(null);
        host.tap("Lighthouse Trail");
        String screen = host.screen();
        // The location fix gives the 341 m distance line.
        assertTrue(screen, screen.contains("Eastharbour\nLighthouse Trail\n5 minutes\n341 m away\n"));
        assertTrue(screen, screen.contains("[Save]\n[€3.99]\n"));

        // The list read here is dropped; only events read after the share tap are checked.
        host.events();
        host.tap("@share_icon");
        assertTrue(host.events().stream().anyMatch(e -> e.startsWith("outside the app: android.intent.action.CHOOSER ")));
    }

    @Test
    public void previewsPlayToTheirEnd() {
        host.launch(null);
        host.tap("Lighthouse Trail").tap("Play preview");
        assertTrue(host.screen(), host.screen().contains("Stop preview"));
        // Within four seconds the preview must end and its label return.
        host.waitSeconds(4);
        assertTrue(host.screen(), host.screen().contains("Play preview"));
        host.back();

        host.tap("Old Harbour Walk").tap("Watch preview");
        // While the video preview plays, its label is gone from the screen.
        assertFalse(host.screen(), host.screen().contains("Watch preview"));
        host.waitSeconds(4);
        assertTrue(host.screen(), host.screen().contains("Watch preview"));
    }
}
