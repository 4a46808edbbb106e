/*
 * Downloads two tours from the Library, then manages them from the profile's Downloads screen. It
 * checks the listed sizes and the total. It removes one tour with a swipe and the other with the
 * Remove all action and its confirmation. After each removal it checks the Media folder on disk.
 */
package com.belvevan.detour.activities.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.activities.library.LibraryScreen;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J23: the tours downloaded for offline use, managed from the profile. */
public class TourDownloadsTest extends AppTest {

    /**
     * This is the parent of each tour's folder; the last assertion expects it to remain but be
     * empty.
     */
    private final File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Media");

    @Test
    public void downloadedToursAreListedWithTheirSizesAndRemoved() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.tap("Store");
        host.tap("Old Harbour Walk");
        host.tap("Free");
        host.back();
        host.tap("Lighthouse Trail");
        // The paid tour reads Free here because the logged-in account's tour credit pays for it,
        // as TourAcquisitionTest shows.
        host.tap("Free");
        host.back();
        host.tap("Library");
        LibraryScreen.tapInCell(host, "Old Harbour Walk", "more_button");
        host.tap("Download");
        LibraryScreen.tapInCell(host, "Lighthouse Trail", "more_button");
        host.tap("Download");

        host.tap("Profile");
        host.tap("Downloads");
        String list = host.screen();
        // The total is the sum of the rows: 127 KB + 127 KB = 254 KB.
        assertTrue(list, list.contains("Old Harbour Walk\n127 KB\nLighthouse Trail\n127 KB\nTotal downloaded\n254 KB"));

        host.swipeLeft("Old Harbour Walk");
        list = host.screen();
        assertTrue(list, list.contains("Downloads\nLighthouse Trail\n127 KB\nTotal downloaded\n127 KB"));
        // A swipe deletes the tour's folder as well as its row.
        assertFalse(new File(media, "tour-old-harbour").exists());

        host.tap("Remove all downloads");
        host.tap("Remove");
        assertTrue(host.screen().contains("No downloads"));
        // A deleted Media folder would make list() return null and fail this check, so the folder
        // must exist and be empty.
        assertArrayEquals(new String[0], media.list());
    }
}
