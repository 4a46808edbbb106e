/*
 * Writes ownerships of one tour straight into Realm, each ranked higher than the last, and after
 * each write checks which one OwnershipStore reports for the tour's SKU. The helper writes each
 * ownership in its own transaction and reads it back by id, so a null read-back shows the store
 * does not report that record. The expired one is counted only by allOwnerships(true), not by
 * allOwnerships(false).
 */
package com.belvevan.detour.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.apiclient.models.Ownership;
import com.belvevan.detour.apiclient.models.Ownership.OwnershipType;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.model.RealmManager;

import org.junit.Test;

import java.util.Date;

/** Which of a user's ownerships of a tour counts: the highest type among those not expired. */
public class OwnershipStoreTest extends AppTest {

    private static final String TOUR = "tour-lighthouse-trail";

    /**
     * Returns what ownershipForId gives for the new id rather than the object built here, so
     * callers see the store's view, which is null for an expired record.
     */
    private static Ownership store(String id, String type, Date expiresAt) {
        Ownership ownership = new Ownership();
        ownership.setId(id);
        ownership.setSku(TOUR);
        ownership.setOwnershipTypeRaw(type);
        ownership.setExpiresAt(expiresAt);
        RealmManager.getRealm().executeTransaction(realm -> realm.insertOrUpdate(ownership));
        return OwnershipStore.INSTANCE.ownershipForId(id);
    }

    @Test
    public void theHighestOwnershipNotExpiredCounts() {
        host.launch(null);
        // Expiry times sit an hour either side of now, so the outcome does not depend on how long
        // the test takes to run.
        Date hourAgo = new Date(System.currentTimeMillis() - 3_600_000L);
        Date inAnHour = new Date(System.currentTimeMillis() + 3_600_000L);

        assertNull(store("expired", "permanent", hourAgo));
        assertNull(OwnershipStore.INSTANCE.ownershipForSKU(TOUR));
        assertFalse(OwnershipStore.INSTANCE.hasOwnershipForSKUOfType(TOUR, OwnershipType.PERMANENT));
        assertEquals(0, OwnershipStore.INSTANCE.allOwnerships(false).size());
        assertEquals(1, OwnershipStore.INSTANCE.allOwnerships(true).size());

        // Trial has no expiry (null) and is the only unexpired ownership so far, so it counts.
        Ownership trial = store("trial", "trial", null);
        assertEquals(OwnershipType.TRIAL, OwnershipStore.INSTANCE.ownershipForSKU(TOUR).getOwnershipType());
        assertTrue(trial.isUserDeletable());
        // Sync, expiring in an hour, outranks trial, so the winner changes even though trial is
        // still valid.
        store("sync", "sync", inAnHour);
        assertEquals(OwnershipType.SYNC, OwnershipStore.INSTANCE.ownershipForSKU(TOUR).getOwnershipType());
        Ownership permanent = store("permanent", "permanent", null);
        assertEquals(OwnershipType.PERMANENT, OwnershipStore.INSTANCE.ownershipForSKU(TOUR).getOwnershipType());
        assertFalse(permanent.isUserDeletable());
        // Three unexpired ownerships: trial, sync and permanent; the expired one stays out.
        assertEquals(3, OwnershipStore.INSTANCE.allOwnerships(false).size());
    }
}
