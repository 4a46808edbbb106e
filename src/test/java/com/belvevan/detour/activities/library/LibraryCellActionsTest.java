/*
 * Drives the Library cell's overflow menu through the app host and checks both the screen and the
 * app's files. One test takes the free tour, downloads it and removes the download, reading the
 * tour's media folder under the app's files directory after each action. The other starts from
 * LibraryScreen's setup of a free tour plus a saved trial and checks sharing and removal. Cells
 * are found and tapped through LibraryScreen, which reads only the visible tab.
 */
package com.belvevan.detour.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** J11: the actions of a Library cell's menu. */
public class LibraryCellActionsTest extends AppTest {

    /**
     * This is the folder the download writes to; the first test reads it after each menu action.
     */
    private final File tourMedia = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Media/tour-old-harbour");

    @Test
    public void aTourIsDownloadedForOfflineUseAndRemoved() {
        host.launch(null);
        host.tap("Old Harbour Walk");
        host.tap("Free");
        host.back();
        host.tap("Library");

        LibraryScreen.tapInCell(host, "Old Harbour Walk", "more_button");
        host.tap("Download");
        // "[Downloaded]" is the cell's content description, which LibraryScreen.shownTab writes in
        // brackets.
        assertTrue(LibraryScreen.shownTab(host).contains("[Downloaded]"));
        // list() gives null when the folder is absent, so a failed download ends here with an
        // exception rather than a failed assertion.
        List<String> files = Arrays.asList(tourMedia.list());
        assertTrue(files.toString(), files.containsAll(Arrays.asList("welcome.wav", "harbour-gate.png", "goodbye.wav")));

        LibraryScreen.tapInCell(host, "Old Harbour Walk", "more_button");
        host.tap("Remove download");
        assertTrue(LibraryScreen.shownTab(host).contains("[Download]"));
        // This passes whether removing the download deletes the folder or only empties it.
        assertFalse(tourMedia.exists() && tourMedia.list().length > 0);
    }

    @Test
    public void onlyATrialCanBeRemovedFromTheLibraryAndEachTourShared() {
        LibraryScreen.ownTheFreeTourAndATrialOfThePaidOne(host);

        LibraryScreen.tapInCell(host, "Old Harbour Walk", "more_button");
        // The free tour is owned outright, so its menu offers no removal.
        assertNull(host.find("Remove from library"));
        host.tap("Share this tour");
        assertTrue(host.events().stream().anyMatch(e -> e.startsWith("outside the app: android.intent.action.CHOOSER ")));

        LibraryScreen.tapInCell(host, "Lighthouse Trail", "more_button");
        // Only the trial can be removed, and the free tour must stay listed.
        host.tap("Remove from library");
        String all = LibraryScreen.shownTab(host);
        assertFalse(all, all.contains("Lighthouse Trail"));
        assertTrue(all, all.contains("Old Harbour Walk"));
    }
}
