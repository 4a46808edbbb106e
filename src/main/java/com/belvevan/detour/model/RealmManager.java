/*
 * Holds the app's single Realm database handle and wraps common reads, writes and JSON copies of
 * Realm objects. The constructor must run once, with a Context, before get or getRealm return
 * anything usable. It configures Realm, opens the instance and publishes itself as the singleton.
 * Every query and write method goes through getRealm, so they all share that one Realm. serialize,
 * deserialize and deepCopy round-trip objects through a Gson built with the API model adapters.
 */
package com.belvevan.detour.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belvevan.detour.apiclient.models.Contents;
import com.belvevan.detour.apiclient.models.PathPoint;
import com.belvevan.detour.apiclient.models.RealmString;
import com.belvevan.detour.apiclient.support.ApiRealmModule;
import com.belvevan.detour.apiclient.support.GsonRealmExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class RealmManager {
    /**
     * Opened once in the constructor. Realm instances are confined to the thread that opened them,
     * so calls must come from that thread.
     */
    private final Realm realm;

    private static RealmManager instance;
    /**
     * Returns null until the constructor has run.
     */
    public static RealmManager get() { return instance; }

    public static Realm getRealm() {
        return get().realm;
    }

    public RealmManager(Context context) {
        // A second construction fails rather than replacing the singleton.
        if (instance != null)
            throw new AssertionError("RealmManager already instantiated");

        Realm.init(context);

        // Uses schema version 10 with a matching migration. deleteRealmIfMigrationNeeded makes
        // Realm clear and recreate the stored file instead of throwing when a migration is needed.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .modules(Realm.getDefaultModule(), new ApiRealmModule())
                .schemaVersion(10)
                .migration(new ModelMigration(10))
                .deleteRealmIfMigrationNeeded()
                .build();
        // Also set as the default, so Realm.getDefaultInstance elsewhere opens this same
        // configuration.
        Realm.setDefaultConfiguration(realmConfig);

        realm = Realm.getInstance(realmConfig);

        // Published only after the Realm has opened, so a failed open leaves get returning null.
        instance = this;
    }

    public void saveObject(RealmObject object) {
        getRealm().beginTransaction();
        // Inserts or overwrites by primary key. Realm rejects classes that have no primary key
        // here.
        getRealm().copyToRealmOrUpdate(object);
        getRealm().commitTransaction();
    }

    public <T extends RealmObject> T findObject(Class<T> objectClass,
                                                String keyName, String keyValue) {
        RealmResults<T> results = getRealm().where(objectClass)
                .equalTo(keyName, keyValue)
                .findAll();
        // Zero matches give null, one match gives the object, and two or more throw. For example,
        // a keyValue matching 3 rows throws AssertionError.
        if (results.size() == 0) return null;
        if (results.size() == 1) return results.get(0);
        throw new AssertionError("More than one object found with " +
                keyName + "=" + keyValue);
    }

    public <T extends RealmObject> RealmResults<T> findObjects(Class<T> objectClass,
                                                               String keyName, String keyValue) {
        RealmResults<T> results = getRealm().where(objectClass)
                .equalTo(keyName, keyValue)
                .findAll();
        // Returns live Realm results, not a copy.
        return results;
    }

    public <T extends RealmObject> RealmResults<T> findObjects(Class<T> objectClass) {
        RealmResults<T> results = getRealm().where(objectClass)
                .findAll();
        return results;
    }

    <T extends RealmObject> boolean removeObjects(Class<T> objectClass,
                                                  String keyName, String keyValue) {
        // Returns true only when at least one match was deleted. When nothing matches, no
        // transaction is opened.
        RealmResults<T> results = getRealm().where(objectClass)
                .equalTo(keyName, keyValue).findAll();
        if (results.size() > 0) {
            getRealm().beginTransaction();
            results.deleteAllFromRealm();
            getRealm().commitTransaction();
            return true;
        } else return false;
    }

    public <T extends RealmObject> String serialize(T object) {
        T realmObject = object;
        // A valid managed object is copied out of Realm first, so Gson reads plain field values.
        if (realmObject.isManaged() && realmObject.isValid()) realmObject = getRealm().copyFromRealm(object);
        // Unmanaged or invalid objects are handed to Gson as they are.
        return getGson().toJson(realmObject);
    }

    public <T extends RealmObject> T deserialize(String s, Class<T> type) {
        return getGson().fromJson(s, type);
    }

    public <T extends RealmObject> T deepCopy(T source, Class<T> type) {
        // Round-trips through JSON, so the result is a new Gson-built object, detached from Realm,
        // that holds only the fields the Gson setup writes.
        return deserialize(serialize(source), type);
    }

    @NonNull
    private static Gson getGson() {
        // Builds a fresh Gson on each call. The exclusion strategy and the RealmString, PathPoint
        // list and Contents adapters decide how model fields are written and read.
        return new GsonBuilder()
                .setExclusionStrategies(new GsonRealmExclusionStrategy())
                .registerTypeAdapter(RealmString.Companion.getType(), RealmString.Companion.getTypeAdapter())
                .registerTypeAdapter(RealmString.Companion.getListType(), RealmString.Companion.getListTypeAdapter())
                .registerTypeAdapter(PathPoint.Companion.getListType(), PathPoint.Companion.getListTypeAdapter())
                .registerTypeAdapter(Contents.class, Contents.Companion.getTypeAdapter())
                .create();
    }
}
