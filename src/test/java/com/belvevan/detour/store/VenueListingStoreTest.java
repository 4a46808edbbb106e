/*
 * Opens tours through the acquire deep link, then calls ListingStore.loadListingsForTour and
 * checks what a reload keeps and what it drops. The first test plants a listing and a category
 * that the server does not send and expects both to be removed, with the tour back to eight
 * listings and three categories. The second loads the museum tour's action items first and checks
 * that loading the harbour tour's items does not delete them. Each wait polls once a second up to
 * a bound instead of failing at once.
 */
package com.belvevan.detour.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.activities.tourplayer.TourPlayerActivity;
import com.belvevan.detour.apiclient.models.Category;
import com.belvevan.detour.apiclient.models.Listing;
import com.belvevan.detour.apiclient.models.TourActionItem;
import com.belvevan.detour.apiclient.models.TourMetadata;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.model.RealmManager;

import io.realm.Realm;

import org.junit.Test;

public class VenueListingStoreTest extends AppTest {
    private static final String MUSEUM = "tour-maritime-museum";
    private static final String HARBOUR = "tour-old-harbour";

    @Test
    public void aReloadDropsTheListingsAndCategoriesTheServerNoLongerHas() {
        host.launch("detour://open?action=acquire&tour_id=" + MUSEUM);
        // Polls for up to 30 s for the tour player to come to the front, which the test takes as
        // the sign that the tour has loaded.
        for (int second = 0; second < 30 && !(host.top() instanceof TourPlayerActivity); second++) host.waitSeconds(1);
        TourMetadata tour = TourStore.INSTANCE.tourForIdentifier(MUSEUM);
        assertNotNull(ListingStore.INSTANCE.listingForIdentifier("listing-charts"));

        // Manual begin and commit on the shared Realm; the planted records exist only locally.
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        Listing retired = new Listing();
        retired.setId("listing-retired");
        retired.setTourId(MUSEUM);
        retired.setTour(tour);
        realm.copyToRealmOrUpdate(retired);
        Category closed = new Category();
        closed.setId("category-closed");
        closed.setTourId(MUSEUM);
        realm.copyToRealmOrUpdate(closed);
        realm.commitTransaction();

        // The reload finishes later, so the loop waits up to 10 s for the planted listing to
        // vanish.
        ListingStore.INSTANCE.loadListingsForTour(MUSEUM);
        for (int second = 0; second < 10 && ListingStore.INSTANCE.listingForIdentifier("listing-retired") != null; second++) host.waitSeconds(1);

        assertNull(ListingStore.INSTANCE.listingForIdentifier("listing-retired"));
        assertNull(ListingStore.INSTANCE.categoryForIdentifier("category-closed"));
        // These counts are read through the tour fetched before the reload, so the test relies on
        // that Realm object showing the later changes.
        assertEquals(8, tour.getListings().size());
        assertEquals(3, tour.getCategories().size());
        assertEquals(3, ListingStore.INSTANCE.categoryForIdentifier("category-galleries").getListings().size());
        assertTrue(ListingStore.INSTANCE.listingForIdentifier("listing-charts").getCategories().size() == 1);
    }

    @Test
    public void actionItemsLoadedForAnotherTourKeepThisTours() {
        host.launch("detour://open?action=acquire&tour_id=" + MUSEUM);
        // Waits until the museum's action item is stored before opening the second tour, so the
        // final count checks that the item survived the harbour load.
        for (int second = 0; second < 30 && RealmManager.getRealm().where(TourActionItem.class).equalTo("id", "action-museum-hours").findFirst() == null; second++) host.waitSeconds(1);
        host.launch("detour://open?action=acquire&tour_id=" + HARBOUR);
        for (int second = 0; second < 30 && TourStore.INSTANCE.tourForIdentifier(HARBOUR) == null; second++) host.waitSeconds(1);

        ListingStore.INSTANCE.loadListingsForTour(HARBOUR);
        // Waits up to 10 s for the harbour tour's action item list to become non-empty.
        for (int second = 0; second < 10 && TourStore.INSTANCE.tourForIdentifier(HARBOUR).getActionItems().isEmpty(); second++) host.waitSeconds(1);

        assertEquals("Tide times", TourStore.INSTANCE.tourForIdentifier(HARBOUR).getActionItems().get(0).getTitle());
        // Both museum action items must still exist after the harbour load.
        assertEquals(2, RealmManager.getRealm().where(TourActionItem.class).in("id", new String[] { "action-museum-hours", "action-museum-tickets" }).findAll().size());
    }
}
