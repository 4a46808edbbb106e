package com.belvevan.detour.activities.tourplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.service.TourController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class TourPlayerTest extends AppTest {
    private static final String OLD_HARBOUR = "detour://open?action=acquire&tour_id=tour-old-harbour";

    /** The overview of a tour taken from afar: distance, where to start, chapters, actions; Start opens at the start. */
    @Test
    public void overviewGuidesAWalkerFromAfarToTheStart() {
        host.location(48.509, -3.5); // 1 km north of the harbour gate
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        String screen = host.screen();
        assertTrue(screen, screen.contains("1.0 km away"));
        // The geocoder knows no address there: the start's route step names the place.
        assertTrue(screen, screen.contains("Go to Harbour Gate to start the tour."));
        assertTrue(screen, screen.contains("Walk with friends"));
        assertTrue(screen, screen.contains("The Harbour Gate"));
        assertFalse(host.find("@start_tour_button").isEnabled());
        host.scrollTo("Lighthouse View").scrollTo("Help & feedback");

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("com.belvevan.notification.media_channel", shown.get(0).getChannelId());
        assertTrue((shown.get(0).flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);

        host.location(48.5, -3.5);
        assertTrue(host.screen(), host.screen().contains("You're here"));
        assertTrue(host.find("@start_tour_button").isEnabled());
    }

    /** Opened before the walker's first fix, the overview still finds where to start once the fix comes. */
    @Test
    public void overviewOpenedBeforeTheFirstFixFindsTheStart() {
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        host.location(48.509, -3.5).waitFor("Go to Harbour Gate to start the tour.");
    }

    /** A tour stopped at its second stop offers to continue; "Continue" then plays that stop again. */
    @Test
    public void interruptedTourContinuesWhereItStopped() {
        host.location(48.5, -3.5);
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        host.tap("@start_tour_button").waitFor("ScenePlayerActivity").waitSeconds(5);
        host.location(48.5004, -3.4986).waitSeconds(1).press("@hud_stop_button", 1.2);

        host.waitFor("Continue where you left off?").tap("Continue");
        assertTrue(host.screen(), host.screen().contains("Resume the tour when you're ready."));
        host.tap("@start_tour_button").waitFor("ScenePlayerActivity");
        assertEquals(Arrays.asList("welcome.wav", "fish-market.wav", "fish-market.wav"), host.mediaOpened());
        assertFalse(TourController.INSTANCE.canRestoreScene());
    }

    /** "Take me there" on a chapter makes the tour start at that chapter's stop. */
    @Test
    public void aChapterTakesTheTourToItsStop() {
        host.location(48.5, -3.5);
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        host.tap("The Fish Market");
        assertTrue(host.screen(), host.screen().contains("112 m away. Walk to this stop to hear it."));

        host.tap("Take me there").tap("@start_tour_button").waitFor("ScenePlayerActivity");
        assertTrue(host.screen(), host.screen().contains("Fish Market"));
        host.location(48.5004, -3.4986);
        assertEquals(Arrays.asList("fish-market.wav"), host.mediaOpened());
    }
}
