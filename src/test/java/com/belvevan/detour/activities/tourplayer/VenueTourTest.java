/*
 * Walks the museum guide from a fix at the museum. The first test opens a gallery listing and
 * plays its scene; the scene's audio file sits in the app's files directory while the mini bar
 * shows it. Leaving the scene removes the bar and the file and sets the scene's download progress
 * back to zero. The second test checks the featured pager before and after the tour starts.
 * assertShows reads the screen once and prints all of it when a text is missing.
 */
package com.belvevan.detour.activities.tourplayer;

import static com.belvevan.detour.activities.tourplayer.MuseumGuide.openTheMuseumGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvevan.detour.download.DownloadManager;
import com.belvevan.detour.download.SceneDownloadJob;
import com.belvevan.detour.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The museum guide (a tour of several scenes): its categories, listings, featured pages and the mini player bar. */
public class VenueTourTest extends AppTest {
    /**
     * The fix at which both tests open the guide.
     */
    private static final double MUSEUM_LATITUDE = 48.62050;
    private static final double MUSEUM_LONGITUDE = -3.29950;

    @Test
    public void aListingOfACategoryPlaysItsSceneUnderTheMiniBarAndItsMediaGoesWhenItEnds() {
        host.location(MUSEUM_LATITUDE, MUSEUM_LONGITUDE);
        openTheMuseumGuide(host);
        host.tap("Galleries");
        assertShows("The Ships Gallery", "The Lighthouse Lens", "Old Charts");

        host.tap("The Lighthouse Lens").tap("@call_to_action_button");
        assertEquals("ScenePlayerActivity", host.top().getClass().getSimpleName());
        assertShows("Lens Room");
        // The scene's audio is stored under Media/<tour id>/ in the files directory. Its presence
        // shows the scene was fetched before it played.
        File sceneAudio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Media/tour-maritime-museum/lens-intro.wav");
        assertTrue(sceneAudio.exists());

        // Going back leaves the scene playing under the listing's mini bar, and touching the bar's
        // container reopens the player.
        host.back();
        assertEquals("TourListingActivity", host.top().getClass().getSimpleName());
        assertEquals("The Lighthouse Lens", ((TextView) host.find("@mini_transport_title")).getText().toString());
        host.touch("@transport_container").waitSeconds(1);
        assertEquals("ScenePlayerActivity", host.top().getClass().getSimpleName());

        host.back();
        // Polls for up to 30 s because the bar goes away only after the scene ends. The assert
        // that follows reports the failure if it never does.
        for (int second = 0; second < 30 && host.find("@mini_transport_title") != null; second++) host.waitSeconds(1);
        assertNull(host.find("@mini_transport_title"));
        assertFalse(sceneAudio.exists());
        // Finds the lens scene's download job by its name; get() throws and fails the test if
        // there is no such job. Its progress must drop to zero once the media is deleted, polled
        // for up to 10 s.
        SceneDownloadJob lensJob = DownloadManager.INSTANCE.allSceneDownloadJobs().stream()
                .filter(job -> job.getScene().name.equals("The Lighthouse Lens")).findFirst().get();
        for (int second = 0; second < 10 && lensJob.getProgress() > 0; second++) host.waitSeconds(1);
        assertEquals(0f, lensJob.getProgress(), 0f);
    }

    @Test
    public void theFeaturedPagerShowsTheTourUntilTheVisitIsUnderwayThenTheFeaturedListings() {
        host.location(MUSEUM_LATITUDE, MUSEUM_LONGITUDE);
        openTheMuseumGuide(host);
        // Before the tour starts, the pager shows the tour itself and its publisher and has no
        // preview button.
        host.waitSeconds(2);
        assertShows("Maritime Museum", "Coastline Audio");
        assertNull(host.find("Play preview"));

        host.tap("@start_tour_button").back().waitSeconds(2);
        // Featured order, then name: the film room and the ships gallery share the first place.
        assertShows("The Film Room", "The Ships Gallery");
        // With equal featured order, the name decides, and "The Film Room" sorts before "The Ships
        // Gallery".
        assertTrue(host.screen().indexOf("The Film Room") < host.screen().indexOf("The Ships Gallery"));
        assertNull(host.find("Maritime Museum"));

        host.tap("Play preview");
        assertNotNull(host.find("Stop preview"));
        // The preview ends within the 3 s wait, and the button goes back to Play preview.
        host.waitSeconds(3);
        assertNotNull(host.find("Play preview"));

        host.tap("The Film Room");
        assertEquals("TourListingActivity", host.top().getClass().getSimpleName());
        assertShows("Watch video", "Second floor");
    }

    private void assertShows(String... texts) {
        String screen = host.screen();
        for (String text : texts) assertTrue(text + " not in\n" + screen, screen.contains(text));
    }
}
