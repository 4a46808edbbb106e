/*
 * Checks that opening a nearby video from the tour player stops the scene that was playing and
 * returns to the player when the video ends. The test starts and pauses a scene so the mini player
 * bar shows, then goes up a floor to reach the video listing. It opens the video and waits for the
 * video activity to leave the top of the stack.
 */
package com.belvevan.detour.activities.listings;

import static com.belvevan.detour.activities.tourplayer.MuseumGuide.openTheMuseumGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.service.TourController;
import com.belvevan.detour.ui.TextureVideoView;

import org.junit.Test;

public class VenueVideoTest extends AppTest {

    @Test
    public void aNearbyVideoStopsThePlayingSceneAndPlaysToItsEnd() {
        host.location(48.62050, -3.29950);
        openTheMuseumGuide(host);
        // The first gallery's scene plays; paused, it waits under the mini player bar.
        host.tap("@start_tour_button").tap("Play").back();
        assertNotNull(host.find("@mini_transport_title"));

        host.tap("Up");
        host.tap("@nearby_art_image");
        assertEquals("VideoPlayerActivity", host.top().getClass().getSimpleName());
        TextureVideoView video = (TextureVideoView) host.find("@video_view");
        assertTrue(video.getDataSource().getPath(), video.getDataSource().getPath().endsWith("/film-room.mp4"));
        // The scene must already have stopped by the time the video activity is on top.
        assertFalse(TourController.INSTANCE.isPlayingScene());

        // Polls one second at a time for at most 10 seconds, and also stops if no activity is on
        // top.
        for (int second = 0; second < 10 && host.top() != null && host.top().getClass() == VideoPlayerActivity.class; second++) host.waitSeconds(1);
        assertEquals("TourPlayerActivity", host.top().getClass().getSimpleName());
        // The bar is gone because the scene was stopped, not just paused.
        assertNull(host.find("@mini_transport_title"));
    }
}
