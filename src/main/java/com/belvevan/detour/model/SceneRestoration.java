/*
 * Realm record, keyed by scene identifier, that keeps a scene's SyncState as a JSON string.
 * Callers look one up with findForSceneIdentifier or make one with createForSceneIdentifier, store
 * state with updateWithSyncState, read it back with syncState, and drop it with
 * deleteForSceneIdentifier. All of these go through the RealmManager singleton, which must already
 * exist.
 */
package com.belvevan.detour.model;

import android.util.Log;

import com.belvevan.engine.SyncState;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.HashMap;
import java.util.Map;

public class SceneRestoration extends RealmObject {
    @PrimaryKey @Required
    String identifier;

    private void setIdentifier(String identifier) { this.identifier = identifier; }

    static Map<String, SceneRestoration> map = new HashMap<>();

    String syncStateJSON;
    public SceneRestoration() {
        this.identifier = null;
        this.syncStateJSON = null;
    }

    public static SceneRestoration findForSceneIdentifier(String identifier) {
        RealmResults<SceneRestoration> results = RealmManager.get().findObjects(SceneRestoration.class,
                "identifier", identifier);
        // identifier is the primary key, so at most one row matches. Returns it, or null when
        // there is none.
        if (results.size() > 0) return results.get(0);
        return null;
    }

    public static SceneRestoration createForSceneIdentifier(String identifier) {
        SceneRestoration sceneRestoration = new SceneRestoration();
        sceneRestoration.setIdentifier(identifier);
        RealmManager.get().saveObject(sceneRestoration);
        // Returns the unmanaged instance that was saved, not the managed copy Realm holds.
        return sceneRestoration;
    }

    public void updateWithSyncState(SyncState syncState) {
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        // The JSON is set and upserted by identifier within one transaction.
        this.syncStateJSON = syncState.JSONString();
        realm.copyToRealmOrUpdate(this);
        realm.commitTransaction();
    }

    public static boolean deleteForSceneIdentifier(String identifier) {
        return RealmManager.get().removeObjects(SceneRestoration.class, "identifier", identifier);
    }

    public SyncState syncState() {
        try {
            // A null return means the stored JSON could not be turned into a SyncState.
            return new SyncState(syncStateJSON);
        } catch (Exception ex) {
            Log.e("Detour", "Invalid sync state for SceneRestoration.", ex);
            return null;
        }
    }
}
