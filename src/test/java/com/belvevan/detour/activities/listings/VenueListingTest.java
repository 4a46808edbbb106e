/*
 * Opens the museum guide through MuseumGuide and taps listings to check what their call-to-action
 * button does. Each listing type is matched to the label it shows and the effect of a tap: a
 * toast, an outside VIEW intent or the video activity. A playlist shows no button; instead its
 * ordered items each open the scene player. Two tests set a location first, and the third sets
 * none and checks which buttons stay enabled. assertShows fails with the whole screen in its
 * message.
 */
package com.belvevan.detour.activities.listings;

import static com.belvevan.detour.activities.tourplayer.MuseumGuide.openTheMuseumGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.ui.TextureVideoView;

import org.junit.Test;

import java.util.List;

/** What a listing's button does, by the listing's type, and where the visitor must be for it. */
public class VenueListingTest extends AppTest {

    @Test
    public void eachListingTypeOpensWhatItNames() {
        // This is the same fix VenueVideoTest uses; with it the café's button is tappable, unlike
        // in the last test here, which sets no location.
        host.location(48.62050, -3.29950);
        openTheMuseumGuide(host);
        host.scrollTo("Visitor information").tap("Visitor information");

        host.tap("Museum Café");
        assertShows("Guide me");
        // The list read here is dropped; the assertion below relies on the events read after the
        // tap.
        host.events();
        host.tap("@call_to_action_button");
        assertTrue(host.events().contains("toast: Please go to the 0 floor"));

        host.back().tap("Museum Website");
        assertShows("Open website");
        host.tap("@call_to_action_button");
        // The website button hands the listing's address to an outside app rather than opening a
        // screen of its own.
        assertTrue(host.events().contains("outside the app: android.intent.action.VIEW https://www.northfield-maritime-museum.example/visit"));

        host.back().back().tap("Highlights").scrollTo("Restoring the Lens").tap("Restoring the Lens");
        assertShows("Watch video");
        host.tap("@call_to_action_button");
        assertEquals("VideoPlayerActivity", host.top().getClass().getSimpleName());
        TextureVideoView video = (TextureVideoView) host.find("@video_view");
        // Only the file name of the data source is checked, not the folder it is read from.
        assertTrue(video.getDataSource().getPath().endsWith("/lens-restoration.mp4"));
    }

    @Test
    public void aPlaylistListsItsListingsInOrderAndEachPlaysItsScene() {
        host.location(48.62050, -3.29950);
        openTheMuseumGuide(host);
        host.scrollTo("Highlights").tap("Highlights").scrollTo("Highlights in Ten Minutes").tap("Highlights in Ten Minutes");
        // A playlist offers no button of its own; its items are tapped instead.
        assertNull(host.find("@call_to_action_button"));
        String screen = host.scrollTo("Old Charts").screen();
        // lastIndexOf returns -1 for a missing title, which the 0 < ships check catches; the chain
        // of comparisons then proves the listed order.
        int ships = screen.lastIndexOf("The Ships Gallery"), lens = screen.lastIndexOf("The Lighthouse Lens"), charts = screen.lastIndexOf("Old Charts");
        assertTrue(screen, 0 < ships && ships < lens && lens < charts);

        host.tap("The Lighthouse Lens");
        assertEquals("ScenePlayerActivity", host.top().getClass().getSimpleName());
        assertShows("Lens Room");
    }

    @Test
    public void awayFromTheMuseumOnlyWebAndVideoListingsCanBeOpened() {
        openTheMuseumGuide(host);
        host.tap("Galleries").tap("The Ships Gallery");
        // With no location fix, the gallery's and the café's buttons are disabled while the
        // website's stays enabled.
        assertFalse(host.find("@call_to_action_button").isEnabled());
        host.back().back().scrollTo("Visitor information").tap("Visitor information").tap("Museum Café");
        assertFalse(host.find("@call_to_action_button").isEnabled());
        host.back().tap("Museum Website");
        assertTrue(host.find("@call_to_action_button").isEnabled());
    }

    private void assertShows(String... texts) {
        String screen = host.screen();
        for (String text : texts) assertTrue(text + " not in\n" + screen, screen.contains(text));
    }
}
