package com.belvevan.detour.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;
import com.belvevan.engine.PlaybackState;

import org.junit.Test;

import java.util.Arrays;

public class TourControllerTest extends AppTest {
    private static final String OLD_HARBOUR = "detour://open?action=acquire&tour_id=tour-old-harbour";

    /**
     * Within 150 m of the first stop the tour is near only where it can start (inside the stop's
     * 30 m circle); while it plays it is on site, and leaving then asks first.
     */
    @Test
    public void startFollowsProximityAndLeavingAPlayingTourAsksFirst() {
        host.location(48.501, -3.5); // 111 m north of the harbour gate
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        assertEquals(TourController.TourProximity.OFF_SITE, TourController.INSTANCE.getProximity());
        assertFalse(host.find("@start_tour_button").isEnabled());

        host.location(48.50018, -3.5); // 20 m: inside the gate's circle
        assertEquals(TourController.TourProximity.NEARBY, TourController.INSTANCE.getProximity());
        assertTrue(host.find("@start_tour_button").isEnabled());

        host.tap("@start_tour_button").waitFor("ScenePlayerActivity").back();
        assertEquals(TourController.TourProximity.ON_SITE, TourController.INSTANCE.getProximity());
        assertNull(host.find("@start_tour_button"));

        host.back();
        assertTrue(host.screen(), host.screen().contains("Do you want to end this tour?"));
        host.tap("@button1"); // "End tour", the dialog's positive button (its title says the same)
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        assertNull(TourController.INSTANCE.getScene());
    }

    /** A stop whose media has not arrived waits, saying so, with play and stop hidden; it plays once the files are in. */
    @Test
    public void aStopWaitsForItsMediaThenPlays() {
        host.holdDownloads("fish-market.wav", "fish-market.png");
        host.location(48.5, -3.5);
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        assertTrue(host.screen(), host.screen().contains("Downloading…"));
        host.tap("@start_tour_button").waitFor("ScenePlayerActivity").waitSeconds(5);

        host.location(48.5004, -3.4986); // the fish market
        assertEquals(SegmentWaitState.Local, TourController.INSTANCE.getSegmentWaitState());
        assertEquals(PlaybackState.Paused, TourController.INSTANCE.getScene().getPlaybackState());
        assertEquals(1f, host.find("@waitingMessageContainer").getAlpha(), 0f);
        assertNull(host.find("@hud_play_pause_button"));
        assertEquals(Arrays.asList("welcome.wav"), host.mediaOpened());

        host.releaseDownloads().waitFor("@hud_play_pause_button");
        assertEquals(SegmentWaitState.None, TourController.INSTANCE.getSegmentWaitState());
        assertEquals(PlaybackState.Playing, TourController.INSTANCE.getScene().getPlaybackState());
        assertEquals(Arrays.asList("welcome.wav", "fish-market.wav"), host.mediaOpened());
    }

    /** A stopped tour keeps its place until "Start over", after which it leads to and plays from its first stop again. */
    @Test
    public void startingOverDropsTheSavedPlace() {
        host.location(48.5, -3.5);
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        host.tap("@start_tour_button").waitFor("ScenePlayerActivity").waitSeconds(5);
        host.location(48.5004, -3.4986).press("@hud_stop_button", 1.2).waitFor("Continue where you left off?");
        assertTrue(TourController.INSTANCE.canRestoreScene());

        host.tap("Start over");
        assertFalse(TourController.INSTANCE.canRestoreScene());
        assertFalse(TourController.INSTANCE.isRestoreSceneEnabled());
        host.tap("Map").waitFor("HUDMapActivity");
        assertTrue(host.screen(), host.screen().contains("Harbour Gate"));
        host.back().location(48.5, -3.5).tap("@start_tour_button").waitFor("ScenePlayerActivity");
        assertEquals(Arrays.asList("welcome.wav", "fish-market.wav", "welcome.wav"), host.mediaOpened());
        assertFalse(TourController.INSTANCE.canRestoreScene());
    }
}
