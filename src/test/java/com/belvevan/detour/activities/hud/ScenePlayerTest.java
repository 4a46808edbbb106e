/*
 * Tests the scene player of a guided tour. Stops play as the simulated location enters each
 * circle, the HUD and notification controls change playback, fast-forward turns into skip once a
 * stop has ended, and the More sheet offers its actions. startAtTheGate places the walker at the
 * first stop, acquires the tour and starts it. notificationActions gathers the button titles of
 * every posted notification. playStateOnTheServer fetches the user's play states so the test can
 * check completion on the server.
 */
package com.belvevan.detour.activities.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belvevan.detour.apiclient.models.TourPlayState;
import com.belvevan.detour.apiclient.support.APIManager;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.service.TourController;
import com.belvevan.engine.PlaybackState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScenePlayerTest extends AppTest {
    private static final String OLD_HARBOUR = "detour://open?action=acquire&tour_id=tour-old-harbour";

    private void startAtTheGate() {
        // The location is set before launching, so the walker is already at the first stop when
        // the tour starts.
        host.location(48.5, -3.5);
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        host.tap("@start_tour_button").waitFor("ScenePlayerActivity");
    }

    /** The buttons of the media notification EngineService keeps in the foreground. */
    private static List<String> notificationActions() {
        // Robolectric's shadow lists every posted notification; action titles are gathered in
        // order across all of them.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            for (Notification.Action action : notification.actions) titles.add(action.title.toString());
        }
        return titles;
    }

    private TourPlayState playStateOnTheServer() throws IOException {
        // Fetches up to 500 play states from offset 0 for the current user and returns the one for
        // tour-old-harbour, or null when it is missing.
        for (TourPlayState state : APIManager.INSTANCE.getUserService().getTourPlayStates("me", 500, 0).execute().body()) {
            if (state.getTourId().equals("tour-old-harbour")) return state;
        }
        return null;
    }

    /** Each stop plays as the walker enters its circle, and the walk ends marked complete on the server. */
    @Test
    public void guidedTourPlaysEachStopAsTheWalkerReachesIt() throws IOException {
        startAtTheGate();
        String screen = host.screen();
        assertTrue(screen, screen.contains("Harbour Gate"));
        assertTrue(screen, screen.contains("0:05"));
        assertEquals(Arrays.asList("Rewind", "Pause", "Forward"), notificationActions());

        // The five-second wait lets the first stop finish before the walker moves on.
        host.waitSeconds(5).location(48.5002, -3.4993); // on the quay steps, between two stops
        assertTrue(host.screen(), host.screen().contains("Net lofts"));
        host.location(48.5004, -3.4986);
        assertTrue(host.screen(), host.screen().contains("Fish Market"));
        // Reaching the last stop and waiting through the last two files returns the app to
        // TourPlayerActivity.
        host.waitSeconds(4).location(48.5012, -3.4978).waitSeconds(4).waitFor("TourPlayerActivity");

        // Only these four files play; the Net lofts point in between adds no audio.
        assertEquals(Arrays.asList("welcome.wav", "fish-market.wav", "lighthouse-view.wav", "goodbye.wav"), host.mediaOpened());
        assertNull(host.screen(), host.find("Resume"));
        TourPlayState state = playStateOnTheServer();
        // The completion may reach the server after a delay, so this settles and re-reads up to 30
        // times, stopping at the first complete state.
        for (int second = 0; second < 30 && !(state != null && state.isComplete()); second++) {
            host.settle();
            state = playStateOnTheServer();
        }
        assertNotNull(state.getStartedAt());
        assertTrue(state.isComplete());
    }

    /** Play/pause toggles the tour and the notification; stop needs a hold of a second, a tap does not stop. */
    @Test
    public void pauseTogglesAndOnlyAHeldStopStops() {
        startAtTheGate();
        host.tap("@hud_play_pause_button");
        assertEquals(PlaybackState.Paused, TourController.INSTANCE.getScene().getPlaybackState());
        // While paused, fast-forward is disabled, and the notification offers Play in place of
        // Pause.
        assertFalse(host.find("@hud_ff_button").isEnabled());
        assertEquals(Arrays.asList("Rewind", "Play", "Forward"), notificationActions());
        host.tap("@hud_play_pause_button");
        assertEquals(PlaybackState.Playing, TourController.INSTANCE.getScene().getPlaybackState());

        // A 0.2-second press leaves playback running; the 1.2-second hold stops it and returns to
        // the tour player.
        host.press("@hud_stop_button", 0.2);
        assertEquals(PlaybackState.Playing, TourController.INSTANCE.getScene().getPlaybackState());
        host.press("@hud_stop_button", 1.2);
        assertEquals(PlaybackState.Stopped, TourController.INSTANCE.getScene().getPlaybackState());
        assertEquals("TourPlayerActivity", host.top().getClass().getSimpleName());
    }

    /** Five seconds after a stop ends, fast-forward becomes skip: it asks, and "Play now" plays the next stop where the walker is. */
    @Test
    public void fastForwardBecomesSkipOnceAStopHasEnded() {
        startAtTheGate();
        // Five seconds in, the first stop has only just ended, so fast-forward does not ask yet.
        host.waitSeconds(5).tap("@hud_ff_button");
        assertNull(host.find("Skip ahead?"));

        // Five seconds later fast-forward asks; Cancel plays nothing new.
        host.waitSeconds(5).tap("@hud_ff_button").tap("Cancel");
        assertEquals(Arrays.asList("welcome.wav"), host.mediaOpened());
        // Play now opens the next stop's file and shows that stop.
        host.tap("@hud_ff_button").tap("Play now");
        assertEquals(Arrays.asList("welcome.wav", "fish-market.wav"), host.mediaOpened());
        assertTrue(host.screen(), host.screen().contains("Fish Market"));
    }

    /** The HUD's More sheet shares the tour's link, opens directions to its start and shows its tips & hours. */
    @Test
    public void theMoreSheetSharesGivesDirectionsAndShowsTips() {
        startAtTheGate();
        // The result is dropped, so the list compared below holds only the two taps' intents.
        host.events();
        host.tap("@more_actions_button").tap("Share this tour").tap("@more_actions_button").tap("Get directions");
        // The share link uses the store action for this tour; directions run from the walker's
        // point to the tour's start, both 48.5,-3.5, with the comma URL-encoded as %2C.
        assertEquals(Arrays.asList(
                "outside the app: android.intent.action.CHOOSER (android.intent.action.SEND https://links.walkingtours.example/?action=store&tour_id=tour-old-harbour)",
                "outside the app: android.intent.action.VIEW https://www.google.com/maps/dir/?api=1&origin=48.5%2C-3.5&destination=48.5%2C-3.5&travelmode=walking"),
                host.events());
        host.tap("@more_actions_button").tap("Tips & hours");
        // The sheet shows a Close control just above its title.
        assertTrue(host.screen(), host.screen().contains("[Close]\nTips & hours"));
    }
}
