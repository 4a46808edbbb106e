/*
 * Routes Realm's per-class operations for nineteen model classes to the matching proxy classes in
 * the io.realm package. Most public methods compare a Class against the nineteen models with
 * equals and forward the call to that model's proxy: to a static method of the same purpose, or,
 * in newInstance, to its constructor. When nothing matches, they throw the exception built by
 * getMissingProxyClassException. Methods that take a Class first pass it through the inherited
 * checkClass. Methods that take an object derive the class from it, using the superclass when the
 * object is a proxy. The class has no instance fields; its one static field is the unmodifiable
 * MODEL_CLASSES set, and newInstance uses a shared object context that is filled before a proxy is
 * built and cleared afterwards.
 */
package io.realm;

import android.util.JsonReader;

import com.belvevan.detour.apiclient.models.Category;
import com.belvevan.detour.apiclient.models.Contents;
import com.belvevan.detour.apiclient.models.Listing;
import com.belvevan.detour.apiclient.models.Market;
import com.belvevan.detour.apiclient.models.OpeningHoursSpan;
import com.belvevan.detour.apiclient.models.Ownership;
import com.belvevan.detour.apiclient.models.PathPoint;
import com.belvevan.detour.apiclient.models.Publisher;
import com.belvevan.detour.apiclient.models.RealmString;
import com.belvevan.detour.apiclient.models.SceneAnalysis;
import com.belvevan.detour.apiclient.models.TourActionItem;
import com.belvevan.detour.apiclient.models.TourCollection;
import com.belvevan.detour.apiclient.models.TourMetadata;
import com.belvevan.detour.apiclient.models.TourPlayState;
import com.belvevan.detour.apiclient.models.TourRevision;
import com.belvevan.detour.apiclient.models.TourSummary;
import com.belvevan.detour.apiclient.models.Venue;
import com.belvevan.detour.iab.Product;
import com.belvevan.detour.model.SceneRestoration;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The models this mediator serves are written out separately in MODEL_CLASSES, in the schema map
 * and in every dispatch chain below. A model added to only some of these lists would be reported
 * by one method yet throw from another, so all of them have to name the same classes.
 */
@RealmModule
class ApiRealmModuleMediator extends RealmProxyMediator {

    /**
     * Holds the nineteen model classes, built once during class initialisation and shared by every
     * caller of getModelClasses. The same nineteen classes appear as the branches of each dispatch
     * chain below.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // An initial capacity of 19 gives the HashSet a table of 32 slots with a resize threshold
        // of 24 at the default 0.75 load factor, so all nineteen adds fit without rehashing.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(19);
        // Because the set is a HashSet, its iteration order follows hashing, not the order of
        // these add calls; nothing in this class depends on that order.
        modelClasses.add(OpeningHoursSpan.class);
        modelClasses.add(SceneRestoration.class);
        // Product and SceneRestoration are imported from packages other than the api client
        // models; membership here depends only on these add calls, not on the package a class
        // lives in.
        modelClasses.add(Product.class);
        modelClasses.add(SceneAnalysis.class);
        modelClasses.add(TourRevision.class);
        modelClasses.add(Venue.class);
        modelClasses.add(TourCollection.class);
        modelClasses.add(Contents.class);
        modelClasses.add(Category.class);
        modelClasses.add(Listing.class);
        // RealmString is listed like any other model, so it gets the same dispatch in every method
        // below.
        modelClasses.add(RealmString.class);
        modelClasses.add(TourPlayState.class);
        modelClasses.add(Market.class);
        modelClasses.add(TourSummary.class);
        modelClasses.add(PathPoint.class);
        modelClasses.add(Ownership.class);
        modelClasses.add(Publisher.class);
        modelClasses.add(TourActionItem.class);
        modelClasses.add(TourMetadata.class);
        // The wrapper makes the shared static view read-only: add or remove on the set returned by
        // getModelClasses throws UnsupportedOperationException. The backing HashSet is reachable
        // only through this initializer's local variable, so nothing can change it after
        // initialisation.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on every call, pairing each of the nineteen model classes with the schema
     * description its proxy reports. A caller may therefore modify the returned map without
     * affecting later results. No checkClass call is needed, since every key it puts is one of the
     * nineteen fixed classes.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A HashMap capacity of 19 likewise rounds up to 32 buckets with a threshold of 24, so the
        // nineteen puts never trigger a resize.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(19);
        // Each key is the model class itself, not its proxy class, which is the same form the
        // equals chains in the other methods compare against.
        infoMap.put(OpeningHoursSpan.class, io.realm.OpeningHoursSpanRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(SceneRestoration.class, io.realm.SceneRestorationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Product.class, io.realm.ProductRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(SceneAnalysis.class, io.realm.SceneAnalysisRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TourRevision.class, io.realm.TourRevisionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Venue.class, io.realm.VenueRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TourCollection.class, io.realm.TourCollectionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Contents.class, io.realm.ContentsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Category.class, io.realm.CategoryRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Listing.class, io.realm.ListingRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(RealmString.class, io.realm.RealmStringRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TourPlayState.class, io.realm.TourPlayStateRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Market.class, io.realm.MarketRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TourSummary.class, io.realm.TourSummaryRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(PathPoint.class, io.realm.PathPointRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Ownership.class, io.realm.OwnershipRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Publisher.class, io.realm.PublisherRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TourActionItem.class, io.realm.TourActionItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TourMetadata.class, io.realm.TourMetadataRealmProxy.getExpectedObjectSchemaInfo());
        // The map is not wrapped, unlike MODEL_CLASSES, so the caller receives a mutable map of
        // its own.
        return infoMap;
    }

    /**
     * Returns the column lookup for one model by delegating to its proxy's createColumnInfo with
     * the supplied schema information. Matching is by exact class equality. A subclass of a model,
     * or a proxy class passed in directly, therefore matches no branch and ends in the thrown
     * exception once it has passed checkClass.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs before any branch, so a class rejected by the inherited check never reaches the
        // comparisons or any proxy.
        checkClass(clazz);

        // The branches test distinct classes, so their order affects only how many comparisons
        // run, never which proxy is chosen. For example, the last listed class, TourMetadata, is
        // reached only after nineteen equals calls, counting its own.
        if (clazz.equals(OpeningHoursSpan.class)) {
            return io.realm.OpeningHoursSpanRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(SceneRestoration.class)) {
            return io.realm.SceneRestorationRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Product.class)) {
            return io.realm.ProductRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(SceneAnalysis.class)) {
            return io.realm.SceneAnalysisRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TourRevision.class)) {
            return io.realm.TourRevisionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Venue.class)) {
            return io.realm.VenueRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TourCollection.class)) {
            return io.realm.TourCollectionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Contents.class)) {
            return io.realm.ContentsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Category.class)) {
            return io.realm.CategoryRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Listing.class)) {
            return io.realm.ListingRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(RealmString.class)) {
            return io.realm.RealmStringRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TourPlayState.class)) {
            return io.realm.TourPlayStateRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Market.class)) {
            return io.realm.MarketRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TourSummary.class)) {
            return io.realm.TourSummaryRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(PathPoint.class)) {
            return io.realm.PathPointRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Ownership.class)) {
            return io.realm.OwnershipRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Publisher.class)) {
            return io.realm.PublisherRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TourActionItem.class)) {
            return io.realm.TourActionItemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TourMetadata.class)) {
            return io.realm.TourMetadataRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // getMissingProxyClassException builds the exception rather than throwing it, so this
            // throw is what ends the call. It is reached for any class that passes checkClass yet
            // equals none of the nineteen models.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field names that the model's proxy reports, chosen by the same exact-class chain
     * as createColumnInfo. The list comes straight from the proxy, so whether it may be modified
     * is decided there, not here.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // Each branch calls a static, argument-free getFieldNames on the proxy, so the answer
        // depends only on the class, never on a realm or row.
        if (clazz.equals(OpeningHoursSpan.class)) {
            return io.realm.OpeningHoursSpanRealmProxy.getFieldNames();
        } else if (clazz.equals(SceneRestoration.class)) {
            return io.realm.SceneRestorationRealmProxy.getFieldNames();
        } else if (clazz.equals(Product.class)) {
            return io.realm.ProductRealmProxy.getFieldNames();
        } else if (clazz.equals(SceneAnalysis.class)) {
            return io.realm.SceneAnalysisRealmProxy.getFieldNames();
        } else if (clazz.equals(TourRevision.class)) {
            return io.realm.TourRevisionRealmProxy.getFieldNames();
        } else if (clazz.equals(Venue.class)) {
            return io.realm.VenueRealmProxy.getFieldNames();
        } else if (clazz.equals(TourCollection.class)) {
            return io.realm.TourCollectionRealmProxy.getFieldNames();
        } else if (clazz.equals(Contents.class)) {
            return io.realm.ContentsRealmProxy.getFieldNames();
        } else if (clazz.equals(Category.class)) {
            return io.realm.CategoryRealmProxy.getFieldNames();
        } else if (clazz.equals(Listing.class)) {
            return io.realm.ListingRealmProxy.getFieldNames();
        } else if (clazz.equals(RealmString.class)) {
            return io.realm.RealmStringRealmProxy.getFieldNames();
        } else if (clazz.equals(TourPlayState.class)) {
            return io.realm.TourPlayStateRealmProxy.getFieldNames();
        } else if (clazz.equals(Market.class)) {
            return io.realm.MarketRealmProxy.getFieldNames();
        } else if (clazz.equals(TourSummary.class)) {
            return io.realm.TourSummaryRealmProxy.getFieldNames();
        } else if (clazz.equals(PathPoint.class)) {
            return io.realm.PathPointRealmProxy.getFieldNames();
        } else if (clazz.equals(Ownership.class)) {
            return io.realm.OwnershipRealmProxy.getFieldNames();
        } else if (clazz.equals(Publisher.class)) {
            return io.realm.PublisherRealmProxy.getFieldNames();
        } else if (clazz.equals(TourActionItem.class)) {
            return io.realm.TourActionItemRealmProxy.getFieldNames();
        } else if (clazz.equals(TourMetadata.class)) {
            return io.realm.TourMetadataRealmProxy.getFieldNames();
        } else {
            // An unmatched class throws here after passing checkClass, exactly as in
            // createColumnInfo.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Resolves the name a model class is known by, asking the proxy's getSimpleClassName. The
     * result comes from the proxy, not from calling Class.getSimpleName on clazz.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // As in the methods above, the argument is compared with the model class, so passing a
        // proxy class such as VenueRealmProxy.class does not match the Venue branch.
        if (clazz.equals(OpeningHoursSpan.class)) {
            return io.realm.OpeningHoursSpanRealmProxy.getSimpleClassName();
        } else if (clazz.equals(SceneRestoration.class)) {
            return io.realm.SceneRestorationRealmProxy.getSimpleClassName();
        } else if (clazz.equals(Product.class)) {
            return io.realm.ProductRealmProxy.getSimpleClassName();
        } else if (clazz.equals(SceneAnalysis.class)) {
            return io.realm.SceneAnalysisRealmProxy.getSimpleClassName();
        } else if (clazz.equals(TourRevision.class)) {
            return io.realm.TourRevisionRealmProxy.getSimpleClassName();
        } else if (clazz.equals(Venue.class)) {
            return io.realm.VenueRealmProxy.getSimpleClassName();
        } else if (clazz.equals(TourCollection.class)) {
            return io.realm.TourCollectionRealmProxy.getSimpleClassName();
        } else if (clazz.equals(Contents.class)) {
            return io.realm.ContentsRealmProxy.getSimpleClassName();
        } else if (clazz.equals(Category.class)) {
            return io.realm.CategoryRealmProxy.getSimpleClassName();
        } else if (clazz.equals(Listing.class)) {
            return io.realm.ListingRealmProxy.getSimpleClassName();
        } else if (clazz.equals(RealmString.class)) {
            return io.realm.RealmStringRealmProxy.getSimpleClassName();
        } else if (clazz.equals(TourPlayState.class)) {
            return io.realm.TourPlayStateRealmProxy.getSimpleClassName();
        } else if (clazz.equals(Market.class)) {
            return io.realm.MarketRealmProxy.getSimpleClassName();
        } else if (clazz.equals(TourSummary.class)) {
            return io.realm.TourSummaryRealmProxy.getSimpleClassName();
        } else if (clazz.equals(PathPoint.class)) {
            return io.realm.PathPointRealmProxy.getSimpleClassName();
        } else if (clazz.equals(Ownership.class)) {
            return io.realm.OwnershipRealmProxy.getSimpleClassName();
        } else if (clazz.equals(Publisher.class)) {
            return io.realm.PublisherRealmProxy.getSimpleClassName();
        } else if (clazz.equals(TourActionItem.class)) {
            return io.realm.TourActionItemRealmProxy.getSimpleClassName();
        } else if (clazz.equals(TourMetadata.class)) {
            return io.realm.TourMetadataRealmProxy.getSimpleClassName();
        } else {
            // Reached for a class that passes checkClass but equals none of the nineteen models;
            // no name is returned in that case.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a proxy object bound to a given row. The proxies are created with no-argument
     * constructors, so the realm, row, column info, default-value flag and excluded field list can
     * reach them only through the shared object context. That context is filled just before
     * construction and emptied in the finally block, whatever the outcome.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched once and used for both set and clear, so the finally block
        // empties the same context that was filled.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm arrives typed as Object and is cast here. A value that is not a BaseRealm
            // throws ClassCastException before set runs, and because this is inside the try, clear
            // still runs afterwards.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Done after the context is filled and inside the try, so if the check throws, the
            // finally block still clears the values just set.
            checkClass(clazz);

            if (clazz.equals(OpeningHoursSpan.class)) {
                // clazz.cast checks at run time that the new proxy is an instance of the requested
                // model class, and returns it typed as E without an unchecked cast.
                return clazz.cast(new io.realm.OpeningHoursSpanRealmProxy());
            } else if (clazz.equals(SceneRestoration.class)) {
                return clazz.cast(new io.realm.SceneRestorationRealmProxy());
            } else if (clazz.equals(Product.class)) {
                return clazz.cast(new io.realm.ProductRealmProxy());
            } else if (clazz.equals(SceneAnalysis.class)) {
                return clazz.cast(new io.realm.SceneAnalysisRealmProxy());
            } else if (clazz.equals(TourRevision.class)) {
                return clazz.cast(new io.realm.TourRevisionRealmProxy());
            } else if (clazz.equals(Venue.class)) {
                // For a Venue request, the context is filled with the caller's row and column info
                // first, then the VenueRealmProxy is constructed, then the context is cleared on
                // return.
                return clazz.cast(new io.realm.VenueRealmProxy());
            } else if (clazz.equals(TourCollection.class)) {
                return clazz.cast(new io.realm.TourCollectionRealmProxy());
            } else if (clazz.equals(Contents.class)) {
                return clazz.cast(new io.realm.ContentsRealmProxy());
            } else if (clazz.equals(Category.class)) {
                return clazz.cast(new io.realm.CategoryRealmProxy());
            } else if (clazz.equals(Listing.class)) {
                return clazz.cast(new io.realm.ListingRealmProxy());
            } else if (clazz.equals(RealmString.class)) {
                return clazz.cast(new io.realm.RealmStringRealmProxy());
            } else if (clazz.equals(TourPlayState.class)) {
                return clazz.cast(new io.realm.TourPlayStateRealmProxy());
            } else if (clazz.equals(Market.class)) {
                return clazz.cast(new io.realm.MarketRealmProxy());
            } else if (clazz.equals(TourSummary.class)) {
                return clazz.cast(new io.realm.TourSummaryRealmProxy());
            } else if (clazz.equals(PathPoint.class)) {
                return clazz.cast(new io.realm.PathPointRealmProxy());
            } else if (clazz.equals(Ownership.class)) {
                return clazz.cast(new io.realm.OwnershipRealmProxy());
            } else if (clazz.equals(Publisher.class)) {
                return clazz.cast(new io.realm.PublisherRealmProxy());
            } else if (clazz.equals(TourActionItem.class)) {
                return clazz.cast(new io.realm.TourActionItemRealmProxy());
            } else if (clazz.equals(TourMetadata.class)) {
                return clazz.cast(new io.realm.TourMetadataRealmProxy());
            } else {
                // An unknown class throws here while still inside the try, so the context is
                // cleared on this path as well.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing on every exit means the values set for this call do not remain in the
            // shared context after it returns or throws. Without the finally block, an exception
            // in any branch would leave them in place.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself, not a copy, so every caller sees the same
     * instance and none can change it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the realm, or updates an existing one when update is true, by handing
     * the object, the flag and the cache to its model's proxy. There is no checkClass call here;
     * the class is inferred from obj. A null obj therefore fails with NullPointerException at
     * getClass before any branch is tested.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A proxy instance reports its proxy class, so its superclass is taken to reach the model
        // class; any other object is taken as its own class. For example, a RealmObjectProxy whose
        // superclass is Venue takes the Venue branch, and a plain Venue instance takes it as well.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // The cache map from the caller is handed on to the proxy as is, so one map can span
        // several calls the caller makes.
        if (clazz.equals(OpeningHoursSpan.class)) {
            return clazz.cast(io.realm.OpeningHoursSpanRealmProxy.copyOrUpdate(realm, (OpeningHoursSpan) obj, update, cache));
        } else if (clazz.equals(SceneRestoration.class)) {
            return clazz.cast(io.realm.SceneRestorationRealmProxy.copyOrUpdate(realm, (SceneRestoration) obj, update, cache));
        } else if (clazz.equals(Product.class)) {
            return clazz.cast(io.realm.ProductRealmProxy.copyOrUpdate(realm, (Product) obj, update, cache));
        } else if (clazz.equals(SceneAnalysis.class)) {
            return clazz.cast(io.realm.SceneAnalysisRealmProxy.copyOrUpdate(realm, (SceneAnalysis) obj, update, cache));
        } else if (clazz.equals(TourRevision.class)) {
            return clazz.cast(io.realm.TourRevisionRealmProxy.copyOrUpdate(realm, (TourRevision) obj, update, cache));
        } else if (clazz.equals(Venue.class)) {
            return clazz.cast(io.realm.VenueRealmProxy.copyOrUpdate(realm, (Venue) obj, update, cache));
        } else if (clazz.equals(TourCollection.class)) {
            return clazz.cast(io.realm.TourCollectionRealmProxy.copyOrUpdate(realm, (TourCollection) obj, update, cache));
        } else if (clazz.equals(Contents.class)) {
            return clazz.cast(io.realm.ContentsRealmProxy.copyOrUpdate(realm, (Contents) obj, update, cache));
        } else if (clazz.equals(Category.class)) {
            return clazz.cast(io.realm.CategoryRealmProxy.copyOrUpdate(realm, (Category) obj, update, cache));
        } else if (clazz.equals(Listing.class)) {
            return clazz.cast(io.realm.ListingRealmProxy.copyOrUpdate(realm, (Listing) obj, update, cache));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(io.realm.RealmStringRealmProxy.copyOrUpdate(realm, (RealmString) obj, update, cache));
        } else if (clazz.equals(TourPlayState.class)) {
            return clazz.cast(io.realm.TourPlayStateRealmProxy.copyOrUpdate(realm, (TourPlayState) obj, update, cache));
        } else if (clazz.equals(Market.class)) {
            return clazz.cast(io.realm.MarketRealmProxy.copyOrUpdate(realm, (Market) obj, update, cache));
        } else if (clazz.equals(TourSummary.class)) {
            return clazz.cast(io.realm.TourSummaryRealmProxy.copyOrUpdate(realm, (TourSummary) obj, update, cache));
        } else if (clazz.equals(PathPoint.class)) {
            return clazz.cast(io.realm.PathPointRealmProxy.copyOrUpdate(realm, (PathPoint) obj, update, cache));
        } else if (clazz.equals(Ownership.class)) {
            return clazz.cast(io.realm.OwnershipRealmProxy.copyOrUpdate(realm, (Ownership) obj, update, cache));
        } else if (clazz.equals(Publisher.class)) {
            return clazz.cast(io.realm.PublisherRealmProxy.copyOrUpdate(realm, (Publisher) obj, update, cache));
        } else if (clazz.equals(TourActionItem.class)) {
            return clazz.cast(io.realm.TourActionItemRealmProxy.copyOrUpdate(realm, (TourActionItem) obj, update, cache));
        } else if (clazz.equals(TourMetadata.class)) {
            return clazz.cast(io.realm.TourMetadataRealmProxy.copyOrUpdate(realm, (TourMetadata) obj, update, cache));
        } else {
            // An object whose resolved class is not one of the nineteen models throws here without
            // any proxy being called.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes a single object through its proxy's insert. The model class is inferred from the
     * object the same way as in copyOrUpdate, and the caller-supplied cache, keyed by object with
     * Long values, goes straight to the proxy.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Declared as a raw Class, so the comparisons below need no unchecked cast. It holds the
        // model class for both proxy and plain instances, and a null object fails here at
        // getClass.
        Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(OpeningHoursSpan.class)) {
            io.realm.OpeningHoursSpanRealmProxy.insert(realm, (OpeningHoursSpan) object, cache);
        } else if (clazz.equals(SceneRestoration.class)) {
            io.realm.SceneRestorationRealmProxy.insert(realm, (SceneRestoration) object, cache);
        } else if (clazz.equals(Product.class)) {
            io.realm.ProductRealmProxy.insert(realm, (Product) object, cache);
        } else if (clazz.equals(SceneAnalysis.class)) {
            io.realm.SceneAnalysisRealmProxy.insert(realm, (SceneAnalysis) object, cache);
        } else if (clazz.equals(TourRevision.class)) {
            io.realm.TourRevisionRealmProxy.insert(realm, (TourRevision) object, cache);
        } else if (clazz.equals(Venue.class)) {
            io.realm.VenueRealmProxy.insert(realm, (Venue) object, cache);
        } else if (clazz.equals(TourCollection.class)) {
            io.realm.TourCollectionRealmProxy.insert(realm, (TourCollection) object, cache);
        } else if (clazz.equals(Contents.class)) {
            io.realm.ContentsRealmProxy.insert(realm, (Contents) object, cache);
        } else if (clazz.equals(Category.class)) {
            io.realm.CategoryRealmProxy.insert(realm, (Category) object, cache);
        } else if (clazz.equals(Listing.class)) {
            io.realm.ListingRealmProxy.insert(realm, (Listing) object, cache);
        } else if (clazz.equals(RealmString.class)) {
            io.realm.RealmStringRealmProxy.insert(realm, (RealmString) object, cache);
        } else if (clazz.equals(TourPlayState.class)) {
            io.realm.TourPlayStateRealmProxy.insert(realm, (TourPlayState) object, cache);
        } else if (clazz.equals(Market.class)) {
            io.realm.MarketRealmProxy.insert(realm, (Market) object, cache);
        } else if (clazz.equals(TourSummary.class)) {
            io.realm.TourSummaryRealmProxy.insert(realm, (TourSummary) object, cache);
        } else if (clazz.equals(PathPoint.class)) {
            io.realm.PathPointRealmProxy.insert(realm, (PathPoint) object, cache);
        } else if (clazz.equals(Ownership.class)) {
            io.realm.OwnershipRealmProxy.insert(realm, (Ownership) object, cache);
        } else if (clazz.equals(Publisher.class)) {
            io.realm.PublisherRealmProxy.insert(realm, (Publisher) object, cache);
        } else if (clazz.equals(TourActionItem.class)) {
            io.realm.TourActionItemRealmProxy.insert(realm, (TourActionItem) object, cache);
        } else if (clazz.equals(TourMetadata.class)) {
            io.realm.TourMetadataRealmProxy.insert(realm, (TourMetadata) object, cache);
        } else {
            // Reached only after all nineteen comparisons fail; nothing has been written at that
            // point.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes a whole collection by routing on the class of the first element. That element goes
     * through the proxy's single-object insert, and every remaining element goes through the same
     * proxy's iterator-based insert. For three TourSummary objects, the first goes to
     * TourSummaryRealmProxy.insert, then the iterator, now positioned at the second, is handed
     * over for the second and third.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // A null collection fails with NullPointerException here; only an empty collection is
        // handled gracefully below.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // A fresh cache sized to the collection is shared by both proxy calls below. For a
        // collection of 500 objects, HashMap rounds the requested capacity of 500 up to a table of
        // 512.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips the whole block, so the method returns without calling any
        // proxy and without throwing.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element is dispatched on its own because it had to be read from the
            // iterator to learn the class, and it can no longer be handed to the iterator form.
            if (clazz.equals(OpeningHoursSpan.class)) {
                io.realm.OpeningHoursSpanRealmProxy.insert(realm, (OpeningHoursSpan) object, cache);
            } else if (clazz.equals(SceneRestoration.class)) {
                io.realm.SceneRestorationRealmProxy.insert(realm, (SceneRestoration) object, cache);
            } else if (clazz.equals(Product.class)) {
                io.realm.ProductRealmProxy.insert(realm, (Product) object, cache);
            } else if (clazz.equals(SceneAnalysis.class)) {
                io.realm.SceneAnalysisRealmProxy.insert(realm, (SceneAnalysis) object, cache);
            } else if (clazz.equals(TourRevision.class)) {
                io.realm.TourRevisionRealmProxy.insert(realm, (TourRevision) object, cache);
            } else if (clazz.equals(Venue.class)) {
                io.realm.VenueRealmProxy.insert(realm, (Venue) object, cache);
            } else if (clazz.equals(TourCollection.class)) {
                io.realm.TourCollectionRealmProxy.insert(realm, (TourCollection) object, cache);
            } else if (clazz.equals(Contents.class)) {
                io.realm.ContentsRealmProxy.insert(realm, (Contents) object, cache);
            } else if (clazz.equals(Category.class)) {
                io.realm.CategoryRealmProxy.insert(realm, (Category) object, cache);
            } else if (clazz.equals(Listing.class)) {
                io.realm.ListingRealmProxy.insert(realm, (Listing) object, cache);
            } else if (clazz.equals(RealmString.class)) {
                io.realm.RealmStringRealmProxy.insert(realm, (RealmString) object, cache);
            } else if (clazz.equals(TourPlayState.class)) {
                io.realm.TourPlayStateRealmProxy.insert(realm, (TourPlayState) object, cache);
            } else if (clazz.equals(Market.class)) {
                io.realm.MarketRealmProxy.insert(realm, (Market) object, cache);
            } else if (clazz.equals(TourSummary.class)) {
                io.realm.TourSummaryRealmProxy.insert(realm, (TourSummary) object, cache);
            } else if (clazz.equals(PathPoint.class)) {
                io.realm.PathPointRealmProxy.insert(realm, (PathPoint) object, cache);
            } else if (clazz.equals(Ownership.class)) {
                io.realm.OwnershipRealmProxy.insert(realm, (Ownership) object, cache);
            } else if (clazz.equals(Publisher.class)) {
                io.realm.PublisherRealmProxy.insert(realm, (Publisher) object, cache);
            } else if (clazz.equals(TourActionItem.class)) {
                io.realm.TourActionItemRealmProxy.insert(realm, (TourActionItem) object, cache);
            } else if (clazz.equals(TourMetadata.class)) {
                io.realm.TourMetadataRealmProxy.insert(realm, (TourMetadata) object, cache);
            } else {
                // If the first element's class is unknown, the call ends here, so none of the
                // remaining elements is written.
                throw getMissingProxyClassException(clazz);
            }
            // The class chosen from the first element decides the proxy for all the others, which
            // are not inspected here. For a one-element collection this step is skipped.
            if (iterator.hasNext()) {
                // The iterator has already moved past the first element, so the proxy receives
                // only the rest. Passing the same cache map ties both calls to one map for this
                // whole collection.
                if (clazz.equals(OpeningHoursSpan.class)) {
                    io.realm.OpeningHoursSpanRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SceneRestoration.class)) {
                    io.realm.SceneRestorationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Product.class)) {
                    io.realm.ProductRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SceneAnalysis.class)) {
                    io.realm.SceneAnalysisRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TourRevision.class)) {
                    io.realm.TourRevisionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Venue.class)) {
                    io.realm.VenueRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TourCollection.class)) {
                    io.realm.TourCollectionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Contents.class)) {
                    io.realm.ContentsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Category.class)) {
                    io.realm.CategoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Listing.class)) {
                    io.realm.ListingRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RealmString.class)) {
                    io.realm.RealmStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TourPlayState.class)) {
                    io.realm.TourPlayStateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Market.class)) {
                    io.realm.MarketRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TourSummary.class)) {
                    io.realm.TourSummaryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PathPoint.class)) {
                    io.realm.PathPointRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Ownership.class)) {
                    io.realm.OwnershipRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Publisher.class)) {
                    io.realm.PublisherRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TourActionItem.class)) {
                    io.realm.TourActionItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TourMetadata.class)) {
                    io.realm.TourMetadataRealmProxy.insert(realm, iterator, cache);
                } else {
                    // This branch is never reached: any unmatched class already threw at the
                    // first-element dispatch above, before the iterator was checked again.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Inserts or overwrites one object through its proxy's insertOrUpdate, inferring the class
     * exactly as the single-object insert does and passing the caller's cache through. A null obj
     * fails with NullPointerException at getClass.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // The same proxy-unwrapping rule as copyOrUpdate applies: a RealmObjectProxy resolves to
        // its superclass, and anything else to its own class.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(OpeningHoursSpan.class)) {
            io.realm.OpeningHoursSpanRealmProxy.insertOrUpdate(realm, (OpeningHoursSpan) obj, cache);
        } else if (clazz.equals(SceneRestoration.class)) {
            io.realm.SceneRestorationRealmProxy.insertOrUpdate(realm, (SceneRestoration) obj, cache);
        } else if (clazz.equals(Product.class)) {
            io.realm.ProductRealmProxy.insertOrUpdate(realm, (Product) obj, cache);
        } else if (clazz.equals(SceneAnalysis.class)) {
            io.realm.SceneAnalysisRealmProxy.insertOrUpdate(realm, (SceneAnalysis) obj, cache);
        } else if (clazz.equals(TourRevision.class)) {
            io.realm.TourRevisionRealmProxy.insertOrUpdate(realm, (TourRevision) obj, cache);
        } else if (clazz.equals(Venue.class)) {
            io.realm.VenueRealmProxy.insertOrUpdate(realm, (Venue) obj, cache);
        } else if (clazz.equals(TourCollection.class)) {
            io.realm.TourCollectionRealmProxy.insertOrUpdate(realm, (TourCollection) obj, cache);
        } else if (clazz.equals(Contents.class)) {
            io.realm.ContentsRealmProxy.insertOrUpdate(realm, (Contents) obj, cache);
        } else if (clazz.equals(Category.class)) {
            io.realm.CategoryRealmProxy.insertOrUpdate(realm, (Category) obj, cache);
        } else if (clazz.equals(Listing.class)) {
            io.realm.ListingRealmProxy.insertOrUpdate(realm, (Listing) obj, cache);
        } else if (clazz.equals(RealmString.class)) {
            io.realm.RealmStringRealmProxy.insertOrUpdate(realm, (RealmString) obj, cache);
        } else if (clazz.equals(TourPlayState.class)) {
            io.realm.TourPlayStateRealmProxy.insertOrUpdate(realm, (TourPlayState) obj, cache);
        } else if (clazz.equals(Market.class)) {
            io.realm.MarketRealmProxy.insertOrUpdate(realm, (Market) obj, cache);
        } else if (clazz.equals(TourSummary.class)) {
            io.realm.TourSummaryRealmProxy.insertOrUpdate(realm, (TourSummary) obj, cache);
        } else if (clazz.equals(PathPoint.class)) {
            io.realm.PathPointRealmProxy.insertOrUpdate(realm, (PathPoint) obj, cache);
        } else if (clazz.equals(Ownership.class)) {
            io.realm.OwnershipRealmProxy.insertOrUpdate(realm, (Ownership) obj, cache);
        } else if (clazz.equals(Publisher.class)) {
            io.realm.PublisherRealmProxy.insertOrUpdate(realm, (Publisher) obj, cache);
        } else if (clazz.equals(TourActionItem.class)) {
            io.realm.TourActionItemRealmProxy.insertOrUpdate(realm, (TourActionItem) obj, cache);
        } else if (clazz.equals(TourMetadata.class)) {
            io.realm.TourMetadataRealmProxy.insertOrUpdate(realm, (TourMetadata) obj, cache);
        } else {
            // No proxy is called for an unknown class; the exception ends the call before anything
            // is written.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk counterpart of insertOrUpdate, with the same first-element routing as the bulk insert:
     * the first object decides the proxy, the rest follow through the iterator, and an empty
     * collection writes nothing.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache spans the whole collection, created per call and sized to it; it is never
        // exposed to the caller.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first object goes through the single-object insertOrUpdate, since it has already
            // been taken from the iterator.
            if (clazz.equals(OpeningHoursSpan.class)) {
                io.realm.OpeningHoursSpanRealmProxy.insertOrUpdate(realm, (OpeningHoursSpan) object, cache);
            } else if (clazz.equals(SceneRestoration.class)) {
                io.realm.SceneRestorationRealmProxy.insertOrUpdate(realm, (SceneRestoration) object, cache);
            } else if (clazz.equals(Product.class)) {
                io.realm.ProductRealmProxy.insertOrUpdate(realm, (Product) object, cache);
            } else if (clazz.equals(SceneAnalysis.class)) {
                io.realm.SceneAnalysisRealmProxy.insertOrUpdate(realm, (SceneAnalysis) object, cache);
            } else if (clazz.equals(TourRevision.class)) {
                io.realm.TourRevisionRealmProxy.insertOrUpdate(realm, (TourRevision) object, cache);
            } else if (clazz.equals(Venue.class)) {
                io.realm.VenueRealmProxy.insertOrUpdate(realm, (Venue) object, cache);
            } else if (clazz.equals(TourCollection.class)) {
                io.realm.TourCollectionRealmProxy.insertOrUpdate(realm, (TourCollection) object, cache);
            } else if (clazz.equals(Contents.class)) {
                io.realm.ContentsRealmProxy.insertOrUpdate(realm, (Contents) object, cache);
            } else if (clazz.equals(Category.class)) {
                io.realm.CategoryRealmProxy.insertOrUpdate(realm, (Category) object, cache);
            } else if (clazz.equals(Listing.class)) {
                io.realm.ListingRealmProxy.insertOrUpdate(realm, (Listing) object, cache);
            } else if (clazz.equals(RealmString.class)) {
                io.realm.RealmStringRealmProxy.insertOrUpdate(realm, (RealmString) object, cache);
            } else if (clazz.equals(TourPlayState.class)) {
                io.realm.TourPlayStateRealmProxy.insertOrUpdate(realm, (TourPlayState) object, cache);
            } else if (clazz.equals(Market.class)) {
                io.realm.MarketRealmProxy.insertOrUpdate(realm, (Market) object, cache);
            } else if (clazz.equals(TourSummary.class)) {
                io.realm.TourSummaryRealmProxy.insertOrUpdate(realm, (TourSummary) object, cache);
            } else if (clazz.equals(PathPoint.class)) {
                io.realm.PathPointRealmProxy.insertOrUpdate(realm, (PathPoint) object, cache);
            } else if (clazz.equals(Ownership.class)) {
                io.realm.OwnershipRealmProxy.insertOrUpdate(realm, (Ownership) object, cache);
            } else if (clazz.equals(Publisher.class)) {
                io.realm.PublisherRealmProxy.insertOrUpdate(realm, (Publisher) object, cache);
            } else if (clazz.equals(TourActionItem.class)) {
                io.realm.TourActionItemRealmProxy.insertOrUpdate(realm, (TourActionItem) object, cache);
            } else if (clazz.equals(TourMetadata.class)) {
                io.realm.TourMetadataRealmProxy.insertOrUpdate(realm, (TourMetadata) object, cache);
            } else {
                // An unmatched first element stops the whole call here, before any of the others
                // are written.
                throw getMissingProxyClassException(clazz);
            }
            // For a single-element collection this is false, and the method finishes after the
            // first write.
            if (iterator.hasNext()) {
                // Every remaining element goes to the proxy chosen for the first one; the mediator
                // does not check their classes itself.
                if (clazz.equals(OpeningHoursSpan.class)) {
                    io.realm.OpeningHoursSpanRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SceneRestoration.class)) {
                    io.realm.SceneRestorationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Product.class)) {
                    io.realm.ProductRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SceneAnalysis.class)) {
                    io.realm.SceneAnalysisRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TourRevision.class)) {
                    io.realm.TourRevisionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Venue.class)) {
                    io.realm.VenueRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TourCollection.class)) {
                    io.realm.TourCollectionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Contents.class)) {
                    io.realm.ContentsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Category.class)) {
                    io.realm.CategoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Listing.class)) {
                    io.realm.ListingRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RealmString.class)) {
                    io.realm.RealmStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TourPlayState.class)) {
                    io.realm.TourPlayStateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Market.class)) {
                    io.realm.MarketRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TourSummary.class)) {
                    io.realm.TourSummaryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PathPoint.class)) {
                    io.realm.PathPointRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Ownership.class)) {
                    io.realm.OwnershipRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Publisher.class)) {
                    io.realm.PublisherRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TourActionItem.class)) {
                    io.realm.TourActionItemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TourMetadata.class)) {
                    io.realm.TourMetadataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    // Unreachable for the same reason as in the bulk insert: an unknown class
                    // already threw at the first-element dispatch.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates one object of the requested class from a JSONObject by delegating to the
     * proxy's parser, passing the update flag on. A JSONException raised during parsing propagates
     * to the caller unchanged.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Here the class comes from the caller rather than from an object, so it is checked before
        // the JSON is handed to any proxy.
        checkClass(clazz);

        // The returned object comes from the proxy and is cast back to E, so a mismatch between
        // the proxy's result and the requested class would surface as ClassCastException.
        if (clazz.equals(OpeningHoursSpan.class)) {
            return clazz.cast(io.realm.OpeningHoursSpanRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SceneRestoration.class)) {
            return clazz.cast(io.realm.SceneRestorationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Product.class)) {
            return clazz.cast(io.realm.ProductRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SceneAnalysis.class)) {
            return clazz.cast(io.realm.SceneAnalysisRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TourRevision.class)) {
            return clazz.cast(io.realm.TourRevisionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Venue.class)) {
            return clazz.cast(io.realm.VenueRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TourCollection.class)) {
            return clazz.cast(io.realm.TourCollectionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Contents.class)) {
            return clazz.cast(io.realm.ContentsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Category.class)) {
            return clazz.cast(io.realm.CategoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Listing.class)) {
            return clazz.cast(io.realm.ListingRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(io.realm.RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TourPlayState.class)) {
            return clazz.cast(io.realm.TourPlayStateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Market.class)) {
            return clazz.cast(io.realm.MarketRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TourSummary.class)) {
            return clazz.cast(io.realm.TourSummaryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(PathPoint.class)) {
            return clazz.cast(io.realm.PathPointRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Ownership.class)) {
            return clazz.cast(io.realm.OwnershipRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Publisher.class)) {
            return clazz.cast(io.realm.PublisherRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TourActionItem.class)) {
            return clazz.cast(io.realm.TourActionItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TourMetadata.class)) {
            return clazz.cast(io.realm.TourMetadataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of the requested class from an android.util.JsonReader supplied by the
     * caller. Unlike the JSONObject path there is no update flag. An IOException from the reader
     * or the proxy propagates unchanged.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // The class is validated before the reader is touched, so a rejected class leaves the
        // stream position unchanged.
        checkClass(clazz);

        if (clazz.equals(OpeningHoursSpan.class)) {
            return clazz.cast(io.realm.OpeningHoursSpanRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SceneRestoration.class)) {
            return clazz.cast(io.realm.SceneRestorationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Product.class)) {
            return clazz.cast(io.realm.ProductRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SceneAnalysis.class)) {
            return clazz.cast(io.realm.SceneAnalysisRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TourRevision.class)) {
            return clazz.cast(io.realm.TourRevisionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Venue.class)) {
            return clazz.cast(io.realm.VenueRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TourCollection.class)) {
            return clazz.cast(io.realm.TourCollectionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Contents.class)) {
            return clazz.cast(io.realm.ContentsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Category.class)) {
            return clazz.cast(io.realm.CategoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Listing.class)) {
            return clazz.cast(io.realm.ListingRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(io.realm.RealmStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TourPlayState.class)) {
            return clazz.cast(io.realm.TourPlayStateRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Market.class)) {
            return clazz.cast(io.realm.MarketRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TourSummary.class)) {
            return clazz.cast(io.realm.TourSummaryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(PathPoint.class)) {
            return clazz.cast(io.realm.PathPointRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Ownership.class)) {
            return clazz.cast(io.realm.OwnershipRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Publisher.class)) {
            return clazz.cast(io.realm.PublisherRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TourActionItem.class)) {
            return clazz.cast(io.realm.TourActionItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TourMetadata.class)) {
            return clazz.cast(io.realm.TourMetadataRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes a detached copy of an object, delegating to its proxy with a starting depth of 0 and
     * the caller's maxDepth and cache. Unlike the other object-based methods it always takes the
     * superclass, so it expects a proxy. A plain model instance resolves to whatever class it
     * extends, and matches a branch only if that is one of the nineteen models.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // There is no checkClass call; a null realmObject fails with NullPointerException at
        // getClass before any branch runs.
        if (clazz.equals(OpeningHoursSpan.class)) {
            // The literal 0 is passed as the starting depth for realmObject itself, and maxDepth
            // and the cache are forwarded unchanged, so the same values apply for every model.
            return clazz.cast(io.realm.OpeningHoursSpanRealmProxy.createDetachedCopy((OpeningHoursSpan) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(SceneRestoration.class)) {
            return clazz.cast(io.realm.SceneRestorationRealmProxy.createDetachedCopy((SceneRestoration) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Product.class)) {
            return clazz.cast(io.realm.ProductRealmProxy.createDetachedCopy((Product) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(SceneAnalysis.class)) {
            return clazz.cast(io.realm.SceneAnalysisRealmProxy.createDetachedCopy((SceneAnalysis) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TourRevision.class)) {
            return clazz.cast(io.realm.TourRevisionRealmProxy.createDetachedCopy((TourRevision) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Venue.class)) {
            return clazz.cast(io.realm.VenueRealmProxy.createDetachedCopy((Venue) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TourCollection.class)) {
            return clazz.cast(io.realm.TourCollectionRealmProxy.createDetachedCopy((TourCollection) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Contents.class)) {
            return clazz.cast(io.realm.ContentsRealmProxy.createDetachedCopy((Contents) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Category.class)) {
            return clazz.cast(io.realm.CategoryRealmProxy.createDetachedCopy((Category) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Listing.class)) {
            return clazz.cast(io.realm.ListingRealmProxy.createDetachedCopy((Listing) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(io.realm.RealmStringRealmProxy.createDetachedCopy((RealmString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TourPlayState.class)) {
            return clazz.cast(io.realm.TourPlayStateRealmProxy.createDetachedCopy((TourPlayState) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Market.class)) {
            return clazz.cast(io.realm.MarketRealmProxy.createDetachedCopy((Market) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TourSummary.class)) {
            return clazz.cast(io.realm.TourSummaryRealmProxy.createDetachedCopy((TourSummary) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(PathPoint.class)) {
            return clazz.cast(io.realm.PathPointRealmProxy.createDetachedCopy((PathPoint) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Ownership.class)) {
            return clazz.cast(io.realm.OwnershipRealmProxy.createDetachedCopy((Ownership) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Publisher.class)) {
            return clazz.cast(io.realm.PublisherRealmProxy.createDetachedCopy((Publisher) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TourActionItem.class)) {
            return clazz.cast(io.realm.TourActionItemRealmProxy.createDetachedCopy((TourActionItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TourMetadata.class)) {
            return clazz.cast(io.realm.TourMetadataRealmProxy.createDetachedCopy((TourMetadata) realmObject, 0, maxDepth, cache));
        } else {
            // A realmObject whose superclass matches none of the nineteen models throws here
            // without any copy being made.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns a constant true, independent of any model class or realm state.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
