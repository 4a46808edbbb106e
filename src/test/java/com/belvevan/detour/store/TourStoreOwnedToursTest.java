/*
 * Builds two unsaved ownerships, one for a stored tour and one for a copy of it given a venue, and
 * checks which of them TourStore.toursForOwnerships turns into listed tours as the ownership type
 * and two settings change. A second test hands the store a tour whose only revision has a new id
 * and checks that the old revision is gone afterwards.
 */
package com.belvevan.detour.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvevan.detour.apiclient.models.Ownership;
import com.belvevan.detour.apiclient.models.TourMetadata;
import com.belvevan.detour.apiclient.models.TourRevision;
import com.belvevan.detour.apiclient.models.Venue;
import com.belvevan.detour.core.SettingsController;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.model.RealmManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.RealmList;

/** Which owned tours the Library lists (J10): tours in a venue only with the debug setting, or for decentral owners. */
public class TourStoreOwnedToursTest extends AppTest {

    /**
     * Only the SKU and the raw type are set; no id or expiry. The object is never written to
     * Realm, so only the store's filter is exercised.
     */
    private static Ownership owned(String tourId, String type) {
        Ownership ownership = new Ownership();
        ownership.setSku(tourId);
        ownership.setOwnershipTypeRaw(type);
        return ownership;
    }

    /**
     * The assertions compare ordered lists, so the store's result order matters: the old harbour
     * first, then the venue copy.
     */
    private static List<String> listed(String type) {
        List<String> ids = new ArrayList<>();
        for (TourMetadata tour : TourStore.INSTANCE.toursForOwnerships(
                Arrays.asList(owned("tour-old-harbour", type), owned("tour-in-venue", type)))) {
            ids.add(tour.getId());
        }
        return ids;
    }

    @Test
    public void toursInAVenueAreListedOnlyWhenEnabledOrOwnedDecentrally() {
        host.launch(null);
        // copyFromRealm detaches the stored tour so it can be changed and saved under a new id;
        // clearing the revisions means the copy brings none of the original's.
        RealmManager.getRealm().executeTransaction(realm -> {
            TourMetadata inVenue = realm.copyFromRealm(TourStore.INSTANCE.tourForIdentifier("tour-old-harbour"));
            inVenue.setId("tour-in-venue");
            inVenue.setRevisions(new RealmList<>());
            inVenue.getVenues().add(new Venue("venue-harbour-museum", "Harbour Museum", 48.5, -3.5, 0.0, null));
            realm.copyToRealmOrUpdate(inVenue);
        });

        // A permanent owner does not see the venue tour by default; a decentral owner sees both.
        assertEquals(Arrays.asList("tour-old-harbour"), listed("permanent"));
        assertEquals(Arrays.asList("tour-old-harbour", "tour-in-venue"), listed("decentral"));

        // With only the venues setting on, the venue tour still stays out; once testing info is
        // also on, it is listed.
        SettingsController.INSTANCE.setAreToursWithVenuesEnabled(true);
        assertEquals(Arrays.asList("tour-old-harbour"), listed("permanent"));
        SettingsController.INSTANCE.setTestingInfoEnabled(true);
        assertEquals(Arrays.asList("tour-old-harbour", "tour-in-venue"), listed("permanent"));
    }

    /** Saved again without one of its revisions, the tour's dropped revision is deleted. */
    @Test
    public void aRevisionTheServerNoLongerListsIsDeleted() {
        host.launch(null);
        // A one-element array lets the lambda hand the old revision id out of the transaction.
        String[] dropped = new String[1];
        RealmManager.getRealm().executeTransaction(realm -> {
            TourMetadata incoming = realm.copyFromRealm(TourStore.INSTANCE.tourForIdentifier("tour-old-harbour"));
            TourRevision revision = incoming.getRevisions().get(0);
            dropped[0] = revision.getId();
            // Renaming the first revision and keeping only it leaves the stored revision's id
            // absent from the incoming list.
            revision.setId("revision-republished");
            RealmList<TourRevision> revisions = new RealmList<>();
            revisions.add(revision);
            incoming.setRevisions(revisions);
            TourStore.INSTANCE.saveSingleTourWhileInsideTransaction(incoming, realm);
        });
        // The old id must no longer resolve after the save.
        assertNull(TourStore.INSTANCE.tourRevisionForIdentifier(dropped[0]));
    }
}
