/*
 * Backs the Listing model with a Realm table row: each realmGet$/realmSet$ accessor reads or
 * writes one column of the row held in ProxyState, using column indices resolved once in
 * ListingColumnInfo. Static methods move data between the database and other forms: JSON objects
 * and streams, unmanaged Listing graphs (copyOrUpdate, copy, update), native bulk writes (insert,
 * insertOrUpdate) and detached copies (createDetachedCopy). Links to RealmString and TourMetadata,
 * and the Listing and Category lists, recurse into the matching proxy classes. A cache is shared
 * across those calls so a source object met twice maps to one result. Accessors need
 * realm$injectObjectContext to have run first.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.belvevan.detour.apiclient.models.Category;
import com.belvevan.detour.apiclient.models.Listing;
import com.belvevan.detour.apiclient.models.RealmString;
import com.belvevan.detour.apiclient.models.TourMetadata;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclassing Listing lets a managed object be used wherever a Listing is expected, while its data
 * lives in the row instead of in Java fields. Instance state is limited to the ProxyState, the
 * column indices and two lazily built list wrappers. No property values are cached, so every
 * getter reads the row at the moment of the call.
 */
public class ListingRealmProxy extends Listing implements RealmObjectProxy, ListingRealmProxyInterface {

    /**
     * Maps each of the 29 persisted Listing properties to its column index, found by name in the
     * live "Listing" object schema, so accessors can address columns by number. Proxies take an
     * instance from the object context instead of building their own. The base class uses the copy
     * methods to duplicate it with a chosen mutability.
     */
    static final class ListingColumnInfo extends ColumnInfo {
        /**
         * The index fields mirror FIELD_NAMES and createExpectedObjectSchemaInfo entry for entry.
         * Adding a property means adding a field here and a line in the schema constructor, in
         * copy(src, dst), in the field list and in the schema builder; otherwise the new index
         * stays unset.
         */
        long idIndex;
        long audioPreviewUrlStringIndex;
        long createdAtIndex;
        long durationIndex;
        long featuredSortOrderIndex;
        long highlightSortOrderIndex;
        long floorIndex;
        long heroImageUrlStringIndex;
        long latitudeIndex;
        long listingTypeRawIndex;
        long longitudeIndex;
        long nameIndex;
        long nearbyEnabledIndex;
        long nearbyRegionDataIndex;
        long publishedAtIndex;
        long publishedUntilIndex;
        long isArchivedIndex;
        long videoUrlStringIndex;
        long webUrlStringIndex;
        long childListingsIndex;
        long sceneIdIndex;
        long tourIdIndex;
        long tourIndex;
        long categoriesIndex;
        long localeRawIndex;
        long descriptionLongIndex;
        long descriptionShortIndex;
        long descriptionLocationIndex;
        long transcriptIndex;

        ListingColumnInfo(OsSchemaInfo schemaInfo) {
            // The 29 passed up is the count of addColumnDetails calls that follow and of
            // properties in the schema builder.
            super(29);
            // Every lookup below reads from this one object schema, so all indices refer to the
            // same table layout.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Listing");
            this.idIndex = addColumnDetails("id", objectSchemaInfo);
            this.audioPreviewUrlStringIndex = addColumnDetails("audioPreviewUrlString", objectSchemaInfo);
            this.createdAtIndex = addColumnDetails("createdAt", objectSchemaInfo);
            this.durationIndex = addColumnDetails("duration", objectSchemaInfo);
            this.featuredSortOrderIndex = addColumnDetails("featuredSortOrder", objectSchemaInfo);
            this.highlightSortOrderIndex = addColumnDetails("highlightSortOrder", objectSchemaInfo);
            this.floorIndex = addColumnDetails("floor", objectSchemaInfo);
            this.heroImageUrlStringIndex = addColumnDetails("heroImageUrlString", objectSchemaInfo);
            this.latitudeIndex = addColumnDetails("latitude", objectSchemaInfo);
            this.listingTypeRawIndex = addColumnDetails("listingTypeRaw", objectSchemaInfo);
            this.longitudeIndex = addColumnDetails("longitude", objectSchemaInfo);
            this.nameIndex = addColumnDetails("name", objectSchemaInfo);
            this.nearbyEnabledIndex = addColumnDetails("nearbyEnabled", objectSchemaInfo);
            this.nearbyRegionDataIndex = addColumnDetails("nearbyRegionData", objectSchemaInfo);
            this.publishedAtIndex = addColumnDetails("publishedAt", objectSchemaInfo);
            this.publishedUntilIndex = addColumnDetails("publishedUntil", objectSchemaInfo);
            this.isArchivedIndex = addColumnDetails("isArchived", objectSchemaInfo);
            this.videoUrlStringIndex = addColumnDetails("videoUrlString", objectSchemaInfo);
            this.webUrlStringIndex = addColumnDetails("webUrlString", objectSchemaInfo);
            this.childListingsIndex = addColumnDetails("childListings", objectSchemaInfo);
            this.sceneIdIndex = addColumnDetails("sceneId", objectSchemaInfo);
            this.tourIdIndex = addColumnDetails("tourId", objectSchemaInfo);
            this.tourIndex = addColumnDetails("tour", objectSchemaInfo);
            this.categoriesIndex = addColumnDetails("categories", objectSchemaInfo);
            this.localeRawIndex = addColumnDetails("localeRaw", objectSchemaInfo);
            this.descriptionLongIndex = addColumnDetails("descriptionLong", objectSchemaInfo);
            this.descriptionShortIndex = addColumnDetails("descriptionShort", objectSchemaInfo);
            this.descriptionLocationIndex = addColumnDetails("descriptionLocation", objectSchemaInfo);
            this.transcriptIndex = addColumnDetails("transcript", objectSchemaInfo);
        }

        /**
         * Copy constructor behind copy(boolean): the base class records the mutability flag, then
         * copy(src, this) transfers all 29 indices, so the result starts out equal to src.
         */
        ListingColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Produces a duplicate with the requested mutability through the copy constructor; it
         * carries the same 29 indices.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ListingColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to ListingColumnInfo, so passing another ColumnInfo subclass
         * throws ClassCastException. A field left out of this list keeps its previous value in
         * dst, which for a fresh copy from the copy constructor is 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ListingColumnInfo src = (ListingColumnInfo) rawSrc;
            final ListingColumnInfo dst = (ListingColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.audioPreviewUrlStringIndex = src.audioPreviewUrlStringIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.durationIndex = src.durationIndex;
            dst.featuredSortOrderIndex = src.featuredSortOrderIndex;
            dst.highlightSortOrderIndex = src.highlightSortOrderIndex;
            dst.floorIndex = src.floorIndex;
            dst.heroImageUrlStringIndex = src.heroImageUrlStringIndex;
            dst.latitudeIndex = src.latitudeIndex;
            dst.listingTypeRawIndex = src.listingTypeRawIndex;
            dst.longitudeIndex = src.longitudeIndex;
            dst.nameIndex = src.nameIndex;
            dst.nearbyEnabledIndex = src.nearbyEnabledIndex;
            dst.nearbyRegionDataIndex = src.nearbyRegionDataIndex;
            dst.publishedAtIndex = src.publishedAtIndex;
            dst.publishedUntilIndex = src.publishedUntilIndex;
            dst.isArchivedIndex = src.isArchivedIndex;
            dst.videoUrlStringIndex = src.videoUrlStringIndex;
            dst.webUrlStringIndex = src.webUrlStringIndex;
            dst.childListingsIndex = src.childListingsIndex;
            dst.sceneIdIndex = src.sceneIdIndex;
            dst.tourIdIndex = src.tourIdIndex;
            dst.tourIndex = src.tourIndex;
            dst.categoriesIndex = src.categoriesIndex;
            dst.localeRawIndex = src.localeRawIndex;
            dst.descriptionLongIndex = src.descriptionLongIndex;
            dst.descriptionShortIndex = src.descriptionShortIndex;
            dst.descriptionLocationIndex = src.descriptionLocationIndex;
            dst.transcriptIndex = src.transcriptIndex;
        }
    }

    /**
     * Built once when the class loads. createExpectedObjectSchemaInfo does not read FIELD_NAMES,
     * so it does not matter that this initializer runs before the static block below.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Property names in column order, shared by all callers of getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Names are added in the same order as the column-info fields and the schema builder, 29
        // in total. The result is wrapped unmodifiable so callers cannot alter the shared list.
        List<String> fieldNames = new ArrayList<String>(29);
        fieldNames.add("id");
        fieldNames.add("audioPreviewUrlString");
        fieldNames.add("createdAt");
        fieldNames.add("duration");
        fieldNames.add("featuredSortOrder");
        fieldNames.add("highlightSortOrder");
        fieldNames.add("floor");
        fieldNames.add("heroImageUrlString");
        fieldNames.add("latitude");
        fieldNames.add("listingTypeRaw");
        fieldNames.add("longitude");
        fieldNames.add("name");
        fieldNames.add("nearbyEnabled");
        fieldNames.add("nearbyRegionData");
        fieldNames.add("publishedAt");
        fieldNames.add("publishedUntil");
        fieldNames.add("isArchived");
        fieldNames.add("videoUrlString");
        fieldNames.add("webUrlString");
        fieldNames.add("childListings");
        fieldNames.add("sceneId");
        fieldNames.add("tourId");
        fieldNames.add("tour");
        fieldNames.add("categories");
        fieldNames.add("localeRaw");
        fieldNames.add("descriptionLong");
        fieldNames.add("descriptionShort");
        fieldNames.add("descriptionLocation");
        fieldNames.add("transcript");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Set once by realm$injectObjectContext and read by every accessor; null before injection.
     */
    private ListingColumnInfo columnInfo;
    /**
     * Holds this proxy's Realm, row, default-value flag, excluded field names and the construction
     * flag that the setters branch on.
     */
    private ProxyState<Listing> proxyState;
    /**
     * Created on the first realmGet$categories call and reused afterwards, so repeated calls
     * return the same RealmList instance over the row's link list.
     */
    private RealmList<Category> categoriesRealmList;
    /**
     * Same lazy caching, for realmGet$childListings.
     */
    private RealmList<Listing> childListingsRealmList;

    /**
     * The body relies on proxyState already being set. Since realm$injectObjectContext is the only
     * place that assigns it, that can only have happened while the Listing superclass constructor
     * ran. If it was not called, this line throws NullPointerException.
     */
    ListingRealmProxy() {
        // Ends the construction window: from here on setters write normally, and realmSet$id
        // throws instead of ignoring its argument.
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the Realm, row, column info, default-value flag and excluded fields out of
     * BaseRealm.objectContext. Callers fill that context with set(...) right before constructing a
     * proxy and clear() it right after, as createOrUpdateUsingJsonObject and copyOrUpdate do.
     */
    @Override
    public void realm$injectObjectContext() {
        // Injection happens only once; a second call returns here, so an injected proxy is never
        // rebound to another row.
        if (this.proxyState != null) {
            return;
        }

        // The context must be filled before the constructor runs. The (ListingColumnInfo) cast
        // assumes it was set with the column info of the Listing class.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ListingColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Listing>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Every getter starts with checkIfValid, so a closed or invalid Realm raises an exception
     * before the row is read. The id is returned exactly as stored; it is the column that
     * findFirstString searches when an existing Listing is looked up by key elsewhere in this
     * class.
     */
    @SuppressWarnings("cast")
    public String realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    /**
     * The id can only be given when the row is created, since createObjectInternal receives it.
     * During construction a value passed here is therefore dropped, so an id assigned while
     * building the object does not fail. After construction every call throws, even when the value
     * equals the stored one. checkIfValid runs first, so a closed Realm reports that instead.
     */
    public void realmSet$id(String value) {
        // Primary keys are not supposed to be changed.
        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    /**
     * Plain nullable string column. Neither this accessor nor the JSON paths of this class convert
     * or validate the URL text.
     */
    @SuppressWarnings("cast")
    public String realmGet$audioPreviewUrlString() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.audioPreviewUrlStringIndex);
    }

    /**
     * Setters work in two modes. While the proxy is being constructed, they act only if the
     * creator asked for default values, and then write through the Table with a final true flag
     * that marks the value as a default. Otherwise the assignment is dropped and the row keeps
     * what the creator put there. Once construction is over, they validate the Realm and write
     * through the Row. The scalar setters below repeat this scheme with the write call matching
     * their column type.
     */
    public void realmSet$audioPreviewUrlString(String value) {
        if (proxyState.isUnderConstruction()) {
            // acceptDefaultValue is false when a proxy is bound to an existing row
            // (createOrUpdateUsingJsonObject and copyOrUpdate pass false there). Constructing such
            // a proxy therefore never overwrites stored data.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction, writes go through the row's table, passing the row index and a
            // true default flag.
            final Row row = proxyState.getRow$realm();
            // A null argument clears the column in both modes; no setter in this class stores an
            // empty string in place of null.
            if (value == null) {
                row.getTable().setNull(columnInfo.audioPreviewUrlStringIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.audioPreviewUrlStringIndex, row.getIndex(), value, true);
            }
            return;
        }

        // After construction, checkIfValid throws for a closed Realm, so no write reaches an
        // invalid row.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.audioPreviewUrlStringIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.audioPreviewUrlStringIndex, value);
        }
    }

    /**
     * Nullable columns are tested with isNull before reading, so a missing date comes back as Java
     * null. The stored timestamp is turned into a java.util.Date by getDate.
     */
    @SuppressWarnings("cast")
    public Date realmGet$createdAt() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.createdAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.createdAtIndex);
    }

    /**
     * Same two-mode write, using setDate; null clears the column.
     */
    public void realmSet$createdAt(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.createdAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.createdAtIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.createdAtIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.createdAtIndex, value);
        }
    }

    /**
     * Integer columns are 64-bit, and the (int) cast keeps only the low 32 bits. A stored
     * 2147483648 therefore reads back as -2147483648, and 4294967297 as 1. Values written through
     * realmSet$duration always fit, because it takes an Integer.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$duration() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.durationIndex)) {
            return null;
        }
        // The isNull test above is required because getLong returns a primitive; without it a null
        // column would come back as a number instead of null.
        return (int) proxyState.getRow$realm().getLong(columnInfo.durationIndex);
    }

    /**
     * The Integer is unboxed and widened to long, so every int round-trips exactly through
     * realmGet$duration. Null clears the column rather than storing 0.
     */
    public void realmSet$duration(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.durationIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.durationIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.durationIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.durationIndex, value);
        }
    }

    /**
     * Same nullable-integer read as realmGet$duration: null stays null, and any other value is
     * narrowed to int.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$featuredSortOrder() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.featuredSortOrderIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.featuredSortOrderIndex);
    }

    /**
     * Storing null keeps "no value" distinct from 0; realmGet$featuredSortOrder then returns null,
     * not 0.
     */
    public void realmSet$featuredSortOrder(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.featuredSortOrderIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.featuredSortOrderIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.featuredSortOrderIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.featuredSortOrderIndex, value);
        }
    }

    /**
     * Same read as featuredSortOrder against its own column; the two sort orders are stored and
     * changed independently.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$highlightSortOrder() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.highlightSortOrderIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.highlightSortOrderIndex);
    }

    /**
     * Writes highlightSortOrder only; no setter here touches the other sort column.
     */
    public void realmSet$highlightSortOrder(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.highlightSortOrderIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.highlightSortOrderIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.highlightSortOrderIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.highlightSortOrderIndex, value);
        }
    }

    /**
     * The int cast preserves the sign, so a stored -2 reads back as -2; only values outside the
     * int range change.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$floor() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.floorIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.floorIndex);
    }

    /**
     * Same two-mode integer write; floor has no bounds check.
     */
    public void realmSet$floor(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.floorIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.floorIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.floorIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.floorIndex, value);
        }
    }

    /**
     * String columns are read without an isNull test; the value from getString is returned as is.
     */
    @SuppressWarnings("cast")
    public String realmGet$heroImageUrlString() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.heroImageUrlStringIndex);
    }

    /**
     * Same two-mode write for a string column, with null clearing it.
     */
    public void realmSet$heroImageUrlString(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.heroImageUrlStringIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.heroImageUrlStringIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.heroImageUrlStringIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.heroImageUrlStringIndex, value);
        }
    }

    /**
     * Doubles are boxed after the isNull test, so a null latitude and 0.0 remain distinguishable.
     */
    @SuppressWarnings("cast")
    public Double realmGet$latitude() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.latitudeIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.latitudeIndex);
    }

    /**
     * No range check is applied, so 123.4 is stored as given. Latitude and longitude are separate
     * columns, so one may be null while the other holds a value.
     */
    public void realmSet$latitude(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.latitudeIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.latitudeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.latitudeIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.latitudeIndex, value);
        }
    }

    /**
     * Returns the stored text unchanged; this class does no parsing or mapping of it.
     */
    @SuppressWarnings("cast")
    public String realmGet$listingTypeRaw() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.listingTypeRawIndex);
    }

    /**
     * Any string is accepted; this class does not restrict the values.
     */
    public void realmSet$listingTypeRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.listingTypeRawIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.listingTypeRawIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.listingTypeRawIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.listingTypeRawIndex, value);
        }
    }

    /**
     * Read exactly like latitude, against its own column.
     */
    @SuppressWarnings("cast")
    public Double realmGet$longitude() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.longitudeIndex)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.longitudeIndex);
    }

    /**
     * Writes longitude only; realmSet$latitude must be called separately to keep a coordinate pair
     * complete.
     */
    public void realmSet$longitude(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.longitudeIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.longitudeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.longitudeIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.longitudeIndex, value);
        }
    }

    /**
     * Nullable string read; null is a legal stored value for name.
     */
    @SuppressWarnings("cast")
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    /**
     * Same two-mode string write.
     */
    public void realmSet$name(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
        }
    }

    /**
     * The column has three states: null, true and false. The isNull test keeps null from being
     * reported as false.
     */
    @SuppressWarnings("cast")
    public Boolean realmGet$nearbyEnabled() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.nearbyEnabledIndex)) {
            return null;
        }
        // The primitive from getBoolean is boxed back into a Boolean on return.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.nearbyEnabledIndex);
    }

    /**
     * Same two-mode write, using setBoolean; null clears the column rather than storing false.
     */
    public void realmSet$nearbyEnabled(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nearbyEnabledIndex, row.getIndex(), true);
            } else {
                row.getTable().setBoolean(columnInfo.nearbyEnabledIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nearbyEnabledIndex);
        } else {
            proxyState.getRow$realm().setBoolean(columnInfo.nearbyEnabledIndex, value);
        }
    }

    /**
     * Link columns are tested with isNullLink rather than isNull. When a target exists, realm.get
     * builds a RealmString for the linked row index, with default values off and no excluded
     * fields, so the linked row is read as stored.
     */
    @SuppressWarnings("cast")
    public RealmString realmGet$nearbyRegionData() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.nearbyRegionDataIndex)) {
            return null;
        }
        // getLink yields the target's row index in the RealmString table, which realm.get turns
        // back into an object.
        return proxyState.getRealm$realm().get(RealmString.class, proxyState.getRow$realm().getLink(columnInfo.nearbyRegionDataIndex), false, Collections.<String>emptyList());
    }

    /**
     * Link setters follow the two-mode scheme but add two steps during construction. The field can
     * be excluded, and an unmanaged value is copied into the Realm before linking, because only a
     * managed row has an index to link to.
     */
    public void realmSet$nearbyRegionData(RealmString value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject lists a link field here when the JSON carries it. An
            // assignment made while the object is built then does not create a RealmString row
            // that the JSON value would replace at once.
            if (proxyState.getExcludeFields$realm().contains("nearbyRegionData")) {
                return;
            }
            // copyToRealm makes a managed copy. The caller's object stays unmanaged, and later
            // edits to it do not reach the database.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // null removes the link from this row.
                row.nullifyLink(columnInfo.nearbyRegionDataIndex);
            } else {
                // The value is checked before its row index is read; the final true flag marks the
                // link as a default value.
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.nearbyRegionDataIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // After construction no copy is made, so the value must already be a managed object;
        // checkValidObject runs on it as given.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.nearbyRegionDataIndex);
        } else {
            proxyState.checkValidObject(value);
            // The link stores the target's row index, taken from the value's own ProxyState.
            proxyState.getRow$realm().setLink(columnInfo.nearbyRegionDataIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Same nullable date read as createdAt, against the publishedAt column.
     */
    @SuppressWarnings("cast")
    public Date realmGet$publishedAt() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.publishedAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.publishedAtIndex);
    }

    /**
     * Same two-mode date write. publishedAt and publishedUntil are independent columns, and
     * nothing here checks how they relate.
     */
    public void realmSet$publishedAt(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.publishedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.publishedAtIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.publishedAtIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.publishedAtIndex, value);
        }
    }

    /**
     * Nullable date read from the publishedUntil column.
     */
    @SuppressWarnings("cast")
    public Date realmGet$publishedUntil() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.publishedUntilIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.publishedUntilIndex);
    }

    /**
     * Same two-mode date write.
     */
    public void realmSet$publishedUntil(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.publishedUntilIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.publishedUntilIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.publishedUntilIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.publishedUntilIndex, value);
        }
    }

    /**
     * A three-state Boolean like nearbyEnabled: null, true or false.
     */
    @SuppressWarnings("cast")
    public Boolean realmGet$isArchived() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.isArchivedIndex)) {
            return null;
        }
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isArchivedIndex);
    }

    /**
     * null clears the column, leaving isArchived neither true nor false.
     */
    public void realmSet$isArchived(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.isArchivedIndex, row.getIndex(), true);
            } else {
                row.getTable().setBoolean(columnInfo.isArchivedIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.isArchivedIndex);
        } else {
            proxyState.getRow$realm().setBoolean(columnInfo.isArchivedIndex, value);
        }
    }

    /**
     * Nullable string read.
     */
    @SuppressWarnings("cast")
    public String realmGet$videoUrlString() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.videoUrlStringIndex);
    }

    /**
     * Same two-mode string write.
     */
    public void realmSet$videoUrlString(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.videoUrlStringIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.videoUrlStringIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.videoUrlStringIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.videoUrlStringIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$webUrlString() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.webUrlStringIndex);
    }

    /**
     * Same two-mode string write; the URL text is stored without checks.
     */
    public void realmSet$webUrlString(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.webUrlStringIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.webUrlStringIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.webUrlStringIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.webUrlStringIndex, value);
        }
    }

    /**
     * The RealmList is built on first use from the row's OsList and cached in
     * childListingsRealmList. A managed RealmList is a live view of the link list, so reusing it
     * does not serve stale contents.
     */
    @SuppressWarnings("cast")
    public RealmList<Listing> realmGet$childListings() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (childListingsRealmList != null) {
            return childListingsRealmList;
        } else {
            // getModelList returns the native list behind the childListings column. Listing.class
            // fixes the element type to this same model, so a listing can contain other listings.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.childListingsIndex);
            childListingsRealmList = new RealmList<Listing>(Listing.class, osList, proxyState.getRealm$realm());
            return childListingsRealmList;
        }
    }

    /**
     * Replaces the whole childListings link list. During construction, the branch below may return
     * early or swap an unmanaged list for a managed one. It does not return after that swap, so
     * the list is still written by the code after the if. After construction the value is written
     * as given, so its items must already be managed objects.
     */
    public void realmSet$childListings(RealmList<Listing> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("childListings")) {
                return;
            }
            // An unmanaged list is rebuilt into a fresh RealmList: null items and managed items
            // are kept as they are, and unmanaged items are replaced by their copyToRealm copies.
            // The caller's list is left unchanged.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Listing> original = value;
                value = new RealmList<Listing>();
                for (Listing item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Both modes reach this point; checkIfValid guards the list writes that follow.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.childListingsIndex);
        // Null counts as an empty list for the size comparison.
        int objs = (value != null) ? value.size() : 0;
        // When the sizes match, each position is overwritten in place with setRow; otherwise the
        // native list is emptied and refilled. For example, with 3 stored links, a new list of 3
        // rewrites positions 0 to 2, while a new list of 2 clears the list and appends both.
        if (objs == osList.size()) {
            for (int i = 0; i < objs; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Reached for a size change, or for null when the stored list is not empty; with null
            // the list stays empty after removeAll. A null value over an empty stored list takes
            // the in-place branch with zero iterations, which also leaves it empty.
            osList.removeAll();
            if (value == null) {
                return;
            }
            objs = value.size();
            for (int i = 0; i < objs; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Nullable string read.
     */
    @SuppressWarnings("cast")
    public String realmGet$sceneId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sceneIdIndex);
    }

    /**
     * Same two-mode string write.
     */
    public void realmSet$sceneId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sceneIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.sceneIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sceneIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sceneIdIndex, value);
        }
    }

    /**
     * Reads the tourId string column, which is stored independently of the tour link.
     */
    @SuppressWarnings("cast")
    public String realmGet$tourId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tourIdIndex);
    }

    /**
     * Setting tourId does not change the tour link, and realmSet$tour does not change tourId;
     * keeping them in agreement is up to the caller.
     */
    public void realmSet$tourId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tourIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.tourIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tourIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.tourIdIndex, value);
        }
    }

    /**
     * Link read like nearbyRegionData, resolving the target row in the TourMetadata table.
     */
    @SuppressWarnings("cast")
    public TourMetadata realmGet$tour() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.tourIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(TourMetadata.class, proxyState.getRow$realm().getLink(columnInfo.tourIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same link-setter rules as realmSet$nearbyRegionData. The field is excluded during JSON
     * creation when the JSON has a "tour" key, an unmanaged value is copied in during
     * construction, and managed values are required afterwards.
     */
    public void realmSet$tour(TourMetadata value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("tour")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.tourIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.tourIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.tourIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.tourIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Lazily built, cached view over the categories link list, as in realmGet$childListings.
     */
    @SuppressWarnings("cast")
    public RealmList<Category> realmGet$categories() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (categoriesRealmList != null) {
            return categoriesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.categoriesIndex);
            categoriesRealmList = new RealmList<Category>(Category.class, osList, proxyState.getRealm$realm());
            return categoriesRealmList;
        }
    }

    /**
     * Same replacement logic as realmSet$childListings, for Category items.
     */
    public void realmSet$categories(RealmList<Category> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("categories")) {
                return;
            }
            // Only unmanaged items are copied into the Realm; null and managed items go into the
            // rebuilt list as they are.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Category> original = value;
                value = new RealmList<Category>();
                for (Category item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Same size-based choice as for childListings: in-place setRow when lengths match,
        // otherwise removeAll followed by addRow.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.categoriesIndex);
        int objs = (value != null) ? value.size() : 0;
        if (objs == osList.size()) {
            for (int i = 0; i < objs; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            objs = value.size();
            for (int i = 0; i < objs; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * The stored text is returned without being parsed into a locale object.
     */
    @SuppressWarnings("cast")
    public String realmGet$localeRaw() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.localeRawIndex);
    }

    /**
     * Same two-mode string write.
     */
    public void realmSet$localeRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.localeRawIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.localeRawIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.localeRawIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.localeRawIndex, value);
        }
    }

    /**
     * Nullable string read; this class applies no length limit.
     */
    @SuppressWarnings("cast")
    public String realmGet$descriptionLong() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.descriptionLongIndex);
    }

    /**
     * Same two-mode write. descriptionLong, descriptionShort and descriptionLocation are three
     * separate columns, each written independently.
     */
    public void realmSet$descriptionLong(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descriptionLongIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.descriptionLongIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descriptionLongIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.descriptionLongIndex, value);
        }
    }

    /**
     * Nullable string read from its own column.
     */
    @SuppressWarnings("cast")
    public String realmGet$descriptionShort() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.descriptionShortIndex);
    }

    /**
     * Same two-mode string write.
     */
    public void realmSet$descriptionShort(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descriptionShortIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.descriptionShortIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descriptionShortIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.descriptionShortIndex, value);
        }
    }

    /**
     * Nullable string read.
     */
    @SuppressWarnings("cast")
    public String realmGet$descriptionLocation() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.descriptionLocationIndex);
    }

    /**
     * Same two-mode string write.
     */
    public void realmSet$descriptionLocation(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descriptionLocationIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.descriptionLocationIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descriptionLocationIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.descriptionLocationIndex, value);
        }
    }

    /**
     * transcript comes last in all three ordered lists: the column info, FIELD_NAMES and the
     * schema builder.
     */
    @SuppressWarnings("cast")
    public String realmGet$transcript() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.transcriptIndex);
    }

    /**
     * Same two-mode string write.
     */
    public void realmSet$transcript(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.transcriptIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.transcriptIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.transcriptIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.transcriptIndex, value);
        }
    }

    /**
     * Describes the table this class expects: 29 persisted properties and no computed ones, in the
     * same order as FIELD_NAMES. Scalar properties use addPersistedProperty with a field type and
     * three flags; only id has all three set, which marks it as the primary key. Link properties
     * name their target class: RealmString and TourMetadata for single links, Listing and Category
     * for lists.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // "Listing" is the class name, 29 the persisted property count and 0 the computed property
        // count.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Listing", 29, 0);
        // id is a string primary key. createOrUpdateUsingJsonObject, copyOrUpdate, insert and
        // insertOrUpdate all search this column to match existing rows.
        builder.addPersistedProperty("id", RealmFieldType.STRING, true, true, true);
        // Every other scalar property passes false for all three flags.
        builder.addPersistedProperty("audioPreviewUrlString", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("createdAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("duration", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("featuredSortOrder", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("highlightSortOrder", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("floor", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("heroImageUrlString", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("latitude", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("listingTypeRaw", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("longitude", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("nearbyEnabled", RealmFieldType.BOOLEAN, false, false, false);
        // A single link to one RealmString row; null is allowed, as the nullifyLink calls in
        // realmSet$nearbyRegionData show.
        builder.addPersistedLinkProperty("nearbyRegionData", RealmFieldType.OBJECT, "RealmString");
        builder.addPersistedProperty("publishedAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("publishedUntil", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("isArchived", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("videoUrlString", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("webUrlString", RealmFieldType.STRING, false, false, false);
        // The element class is Listing itself, so listings can nest. The copy and insert methods
        // follow these links with a cache, so a listing reached twice maps to one row.
        builder.addPersistedLinkProperty("childListings", RealmFieldType.LIST, "Listing");
        builder.addPersistedProperty("sceneId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("tourId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("tour", RealmFieldType.OBJECT, "TourMetadata");
        // A list of links to Category rows.
        builder.addPersistedLinkProperty("categories", RealmFieldType.LIST, "Category");
        builder.addPersistedProperty("localeRaw", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("descriptionLong", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("descriptionShort", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("descriptionLocation", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("transcript", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the instance built once at class load; every caller gets the same object.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh column info by looking up every index in the given schema.
     */
    public static ListingColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ListingColumnInfo(schemaInfo);
    }

    /**
     * The class name used in the schema, matching the name given to the schema builder and looked
     * up by ListingColumnInfo.
     */
    public static String getSimpleClassName() {
        return "Listing";
    }

    /**
     * Returns the shared unmodifiable list; attempts to change it throw
     * UnsupportedOperationException.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Applies a JSON object to a managed Listing. With update set, a row whose id matches is
     * reused; otherwise a new row is created with the JSON id as primary key. Keys present in the
     * JSON are then written one by one, explicit nulls clear the field, and keys missing from the
     * JSON leave the field as it was. Nested objects and list elements recurse with the same
     * update flag, so a whole tree is created or updated in one call. Row writes need an open
     * write transaction.
     */
    @SuppressWarnings("cast")
    public static Listing createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Collects the link and list fields the JSON will set, so creation skips assigning them
        // during construction; it stays empty on the update path.
        final List<String> excludeFields = new ArrayList<String>(4);
        ListingRealmProxy obj = null;
        // Update path: look for an existing row whose primary key equals the JSON id.
        if (update) {
            Table table = realm.getTable(Listing.class);
            ListingColumnInfo columnInfo = (ListingColumnInfo) realm.getSchema().getColumnInfo(Listing.class);
            long pkColumnIndex = columnInfo.idIndex;
            // Without a match, rowIndex stays at NO_MATCH and the code falls through to creating a
            // new row.
            long rowIndex = Table.NO_MATCH;
            // json.isNull is true both for a missing "id" key and for an explicit null, and
            // neither is searched; a missing key then fails in the creation path.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
            }
            // The context is filled just long enough for the constructor to pick it up through
            // realm$injectObjectContext.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                // The set(...) arguments are the Realm, the matched row, the Listing column info,
                // default values off and no excluded fields. With defaults off, building the proxy
                // does not overwrite the stored row.
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(Listing.class), false, Collections.<String> emptyList());
                    obj = new io.realm.ListingRealmProxy();
                } finally {
                    // clear() in finally means a failed construction does not leave a stale
                    // context for the next proxy.
                    objectContext.clear();
                }
            }
        }
        // Creation path, taken when update is false or no row matched.
        if (obj == null) {
            // Each link or list key present in the JSON is excluded from construction defaults.
            // Keys absent from the JSON are not excluded, so any defaults for them still apply.
            if (json.has("nearbyRegionData")) {
                excludeFields.add("nearbyRegionData");
            }
            if (json.has("childListings")) {
                excludeFields.add("childListings");
            }
            if (json.has("tour")) {
                excludeFields.add("tour");
            }
            if (json.has("categories")) {
                excludeFields.add("categories");
            }
            // The id key is mandatory even when update is true. A JSON object without it throws
            // IllegalArgumentException before any row is created.
            if (!json.has("id")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
            // An explicit "id": null is passed through as a null primary key instead of being read
            // as a string.
            if (json.isNull("id")) {
                obj = (io.realm.ListingRealmProxy) realm.createObjectInternal(Listing.class, null, true, excludeFields);
            } else {
                obj = (io.realm.ListingRealmProxy) realm.createObjectInternal(Listing.class, json.getString("id"), true, excludeFields);
            }
        }
        // From here on both paths work on a finished proxy, so each realmSet$ call below writes
        // straight to the row.
        final ListingRealmProxyInterface objProxy = (ListingRealmProxyInterface) obj;
        // Pattern for every scalar key: skip it if absent, clear the field if the value is JSON
        // null, otherwise read it with the typed getter. A value that getter cannot convert throws
        // JSONException partway through, after earlier fields were already written.
        if (json.has("audioPreviewUrlString")) {
            if (json.isNull("audioPreviewUrlString")) {
                objProxy.realmSet$audioPreviewUrlString(null);
            } else {
                objProxy.realmSet$audioPreviewUrlString((String) json.getString("audioPreviewUrlString"));
            }
        }
        if (json.has("createdAt")) {
            if (json.isNull("createdAt")) {
                objProxy.realmSet$createdAt(null);
            } else {
                // Dates accept two shapes. A string is parsed by JsonUtils.stringToDate; a number
                // is taken as milliseconds since the epoch, so 1000 becomes one second after it.
                Object timestamp = json.get("createdAt");
                if (timestamp instanceof String) {
                    objProxy.realmSet$createdAt(JsonUtils.stringToDate((String) timestamp));
                } else {
                    // Any non-string value goes to getLong, which throws JSONException for values
                    // such as booleans or objects.
                    objProxy.realmSet$createdAt(new Date(json.getLong("createdAt")));
                }
            }
        }
        if (json.has("duration")) {
            if (json.isNull("duration")) {
                objProxy.realmSet$duration(null);
            } else {
                // getInt truncates a fractional JSON number, so 12.9 is stored as 12.
                objProxy.realmSet$duration((int) json.getInt("duration"));
            }
        }
        if (json.has("featuredSortOrder")) {
            if (json.isNull("featuredSortOrder")) {
                objProxy.realmSet$featuredSortOrder(null);
            } else {
                objProxy.realmSet$featuredSortOrder((int) json.getInt("featuredSortOrder"));
            }
        }
        if (json.has("highlightSortOrder")) {
            if (json.isNull("highlightSortOrder")) {
                objProxy.realmSet$highlightSortOrder(null);
            } else {
                objProxy.realmSet$highlightSortOrder((int) json.getInt("highlightSortOrder"));
            }
        }
        if (json.has("floor")) {
            if (json.isNull("floor")) {
                objProxy.realmSet$floor(null);
            } else {
                objProxy.realmSet$floor((int) json.getInt("floor"));
            }
        }
        if (json.has("heroImageUrlString")) {
            if (json.isNull("heroImageUrlString")) {
                objProxy.realmSet$heroImageUrlString(null);
            } else {
                objProxy.realmSet$heroImageUrlString((String) json.getString("heroImageUrlString"));
            }
        }
        if (json.has("latitude")) {
            if (json.isNull("latitude")) {
                objProxy.realmSet$latitude(null);
            } else {
                // getDouble also accepts numeric strings, so "48.1" is stored as 48.1.
                objProxy.realmSet$latitude((double) json.getDouble("latitude"));
            }
        }
        if (json.has("listingTypeRaw")) {
            if (json.isNull("listingTypeRaw")) {
                objProxy.realmSet$listingTypeRaw(null);
            } else {
                objProxy.realmSet$listingTypeRaw((String) json.getString("listingTypeRaw"));
            }
        }
        if (json.has("longitude")) {
            if (json.isNull("longitude")) {
                objProxy.realmSet$longitude(null);
            } else {
                objProxy.realmSet$longitude((double) json.getDouble("longitude"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                objProxy.realmSet$name(null);
            } else {
                objProxy.realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("nearbyEnabled")) {
            if (json.isNull("nearbyEnabled")) {
                objProxy.realmSet$nearbyEnabled(null);
            } else {
                objProxy.realmSet$nearbyEnabled((boolean) json.getBoolean("nearbyEnabled"));
            }
        }
        if (json.has("nearbyRegionData")) {
            if (json.isNull("nearbyRegionData")) {
                objProxy.realmSet$nearbyRegionData(null);
            } else {
                // The nested object is created or updated through the RealmString proxy with the
                // same update flag, and the returned object is linked.
                RealmString nearbyRegionDataObj = RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("nearbyRegionData"), update);
                objProxy.realmSet$nearbyRegionData(nearbyRegionDataObj);
            }
        }
        if (json.has("publishedAt")) {
            if (json.isNull("publishedAt")) {
                objProxy.realmSet$publishedAt(null);
            } else {
                Object timestamp = json.get("publishedAt");
                if (timestamp instanceof String) {
                    objProxy.realmSet$publishedAt(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$publishedAt(new Date(json.getLong("publishedAt")));
                }
            }
        }
        if (json.has("publishedUntil")) {
            if (json.isNull("publishedUntil")) {
                objProxy.realmSet$publishedUntil(null);
            } else {
                Object timestamp = json.get("publishedUntil");
                if (timestamp instanceof String) {
                    objProxy.realmSet$publishedUntil(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$publishedUntil(new Date(json.getLong("publishedUntil")));
                }
            }
        }
        if (json.has("isArchived")) {
            if (json.isNull("isArchived")) {
                objProxy.realmSet$isArchived(null);
            } else {
                objProxy.realmSet$isArchived((boolean) json.getBoolean("isArchived"));
            }
        }
        if (json.has("videoUrlString")) {
            if (json.isNull("videoUrlString")) {
                objProxy.realmSet$videoUrlString(null);
            } else {
                objProxy.realmSet$videoUrlString((String) json.getString("videoUrlString"));
            }
        }
        if (json.has("webUrlString")) {
            if (json.isNull("webUrlString")) {
                objProxy.realmSet$webUrlString(null);
            } else {
                objProxy.realmSet$webUrlString((String) json.getString("webUrlString"));
            }
        }
        // A JSON null empties the list through realmSet$childListings(null); an array replaces the
        // contents.
        if (json.has("childListings")) {
            if (json.isNull("childListings")) {
                objProxy.realmSet$childListings(null);
            } else {
                // The managed list is cleared first, so stored children missing from the array are
                // unlinked, and the array order becomes the list order.
                objProxy.realmGet$childListings().clear();
                JSONArray array = json.getJSONArray("childListings");
                for (int i = 0; i < array.length(); i++) {
                    // Each element recurses into this method, so a child may carry its own
                    // childListings. A child without an id throws and stops the import after the
                    // earlier writes.
                    Listing item = ListingRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$childListings().add(item);
                }
            }
        }
        if (json.has("sceneId")) {
            if (json.isNull("sceneId")) {
                objProxy.realmSet$sceneId(null);
            } else {
                objProxy.realmSet$sceneId((String) json.getString("sceneId"));
            }
        }
        if (json.has("tourId")) {
            if (json.isNull("tourId")) {
                objProxy.realmSet$tourId(null);
            } else {
                objProxy.realmSet$tourId((String) json.getString("tourId"));
            }
        }
        if (json.has("tour")) {
            if (json.isNull("tour")) {
                objProxy.realmSet$tour(null);
            } else {
                // tour is created or updated as its own object; the tourId string is only set from
                // the "tourId" key, never derived from this object.
                TourMetadata tourObj = TourMetadataRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("tour"), update);
                objProxy.realmSet$tour(tourObj);
            }
        }
        if (json.has("categories")) {
            if (json.isNull("categories")) {
                objProxy.realmSet$categories(null);
            } else {
                // Same clear-then-append rule as childListings, with items built by
                // CategoryRealmProxy.
                objProxy.realmGet$categories().clear();
                JSONArray array = json.getJSONArray("categories");
                for (int i = 0; i < array.length(); i++) {
                    Category item = CategoryRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$categories().add(item);
                }
            }
        }
        if (json.has("localeRaw")) {
            if (json.isNull("localeRaw")) {
                objProxy.realmSet$localeRaw(null);
            } else {
                objProxy.realmSet$localeRaw((String) json.getString("localeRaw"));
            }
        }
        if (json.has("descriptionLong")) {
            if (json.isNull("descriptionLong")) {
                objProxy.realmSet$descriptionLong(null);
            } else {
                objProxy.realmSet$descriptionLong((String) json.getString("descriptionLong"));
            }
        }
        if (json.has("descriptionShort")) {
            if (json.isNull("descriptionShort")) {
                objProxy.realmSet$descriptionShort(null);
            } else {
                objProxy.realmSet$descriptionShort((String) json.getString("descriptionShort"));
            }
        }
        if (json.has("descriptionLocation")) {
            if (json.isNull("descriptionLocation")) {
                objProxy.realmSet$descriptionLocation(null);
            } else {
                objProxy.realmSet$descriptionLocation((String) json.getString("descriptionLocation"));
            }
        }
        if (json.has("transcript")) {
            if (json.isNull("transcript")) {
                objProxy.realmSet$transcript(null);
            } else {
                objProxy.realmSet$transcript((String) json.getString("transcript"));
            }
        }
        // The managed proxy is returned both for a reused row and for a newly created one.
        return obj;
    }

    /**
     * Reads one JSON object from a stream into an unmanaged Listing, then copies the result into
     * the Realm. Unlike createOrUpdateUsingJsonObject, it never looks up an existing row;
     * copyToRealm determines what happens when the id is already stored. Unknown keys are skipped,
     * and a missing id is detected only after the whole object has been read.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("cast")
    public static Listing createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        // A plain Listing, so every realmSet$ call below stores into the unmanaged object rather
        // than a row.
        Listing obj = new Listing();
        final ListingRealmProxyInterface objProxy = (ListingRealmProxyInterface) obj;
        boolean hasPrimaryKey = false;
        // The reader must be positioned at the start of an object; beginObject throws otherwise.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // Null values are consumed with skipValue before moving on, so the next nextName
                // call does not meet an unread null.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$id((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$id(null);
                }
                // Set whether the id was a string or null, so an explicit null passes the
                // primary-key check at the end.
                hasPrimaryKey = true;
            } else if (name.equals("audioPreviewUrlString")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$audioPreviewUrlString((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$audioPreviewUrlString(null);
                }
            } else if (name.equals("createdAt")) {
                // Dates accept null, a number of milliseconds, or a string parsed by
                // JsonUtils.stringToDate.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$createdAt(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // Only timestamps of 0 or more are applied. A negative number such as -5 is
                    // read and dropped, leaving createdAt as the new object had it.
                    if (timestamp > -1) {
                        objProxy.realmSet$createdAt(new Date(timestamp));
                    }
                } else {
                    // Any other token type goes to nextString, which throws IllegalStateException
                    // for objects, arrays or booleans.
                    objProxy.realmSet$createdAt(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("duration")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$duration((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$duration(null);
                }
            } else if (name.equals("featuredSortOrder")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$featuredSortOrder((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$featuredSortOrder(null);
                }
            } else if (name.equals("highlightSortOrder")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$highlightSortOrder((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$highlightSortOrder(null);
                }
            } else if (name.equals("floor")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$floor((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$floor(null);
                }
            } else if (name.equals("heroImageUrlString")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$heroImageUrlString((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$heroImageUrlString(null);
                }
            } else if (name.equals("latitude")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$latitude((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$latitude(null);
                }
            } else if (name.equals("listingTypeRaw")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$listingTypeRaw((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$listingTypeRaw(null);
                }
            } else if (name.equals("longitude")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$longitude((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$longitude(null);
                }
            } else if (name.equals("name")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$name((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$name(null);
                }
            } else if (name.equals("nearbyEnabled")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$nearbyEnabled((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$nearbyEnabled(null);
                }
            } else if (name.equals("nearbyRegionData")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$nearbyRegionData(null);
                } else {
                    // The RealmString proxy reads the nested value from the same reader; the loop
                    // then continues with this object's next name.
                    RealmString nearbyRegionDataObj = RealmStringRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$nearbyRegionData(nearbyRegionDataObj);
                }
            } else if (name.equals("publishedAt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$publishedAt(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$publishedAt(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$publishedAt(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("publishedUntil")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$publishedUntil(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$publishedUntil(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$publishedUntil(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("isArchived")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isArchived((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$isArchived(null);
                }
            } else if (name.equals("videoUrlString")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$videoUrlString((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$videoUrlString(null);
                }
            } else if (name.equals("webUrlString")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$webUrlString((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$webUrlString(null);
                }
            } else if (name.equals("childListings")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$childListings(null);
                } else {
                    // A fresh unmanaged list is installed first, so the appends below go into the
                    // unmanaged object's own list.
                    objProxy.realmSet$childListings(new RealmList<Listing>());
                    reader.beginArray();
                    // Elements are read until hasNext is false; endArray then consumes the closing
                    // bracket.
                    while (reader.hasNext()) {
                        // Each child is read recursively and comes back managed, since this method
                        // ends with copyToRealm. The parent's final copyToRealm therefore meets
                        // children that are already managed.
                        Listing item = ListingRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$childListings().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("sceneId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$sceneId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$sceneId(null);
                }
            } else if (name.equals("tourId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$tourId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$tourId(null);
                }
            } else if (name.equals("tour")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$tour(null);
                } else {
                    TourMetadata tourObj = TourMetadataRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$tour(tourObj);
                }
            } else if (name.equals("categories")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$categories(null);
                } else {
                    objProxy.realmSet$categories(new RealmList<Category>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Category item = CategoryRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$categories().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("localeRaw")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$localeRaw((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$localeRaw(null);
                }
            } else if (name.equals("descriptionLong")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$descriptionLong((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$descriptionLong(null);
                }
            } else if (name.equals("descriptionShort")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$descriptionShort((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$descriptionShort(null);
                }
            } else if (name.equals("descriptionLocation")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$descriptionLocation((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$descriptionLocation(null);
                }
            } else if (name.equals("transcript")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$transcript((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$transcript(null);
                }
            } else {
                // Unknown names are skipped together with their whole value, nested objects
                // included.
                reader.skipValue();
            }
        }
        reader.endObject();
        // A missing id throws only after endObject, so the whole object has been consumed, and any
        // children have already been copied into the Realm.
        if (!hasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // The unmanaged object is copied in, and the managed copy is returned, not obj.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed Listing for object. Managed objects of the same Realm file are returned
     * unchanged, and managed objects of a Realm on another thread are rejected. Otherwise, with
     * update set and a stored row whose id matches, that row is bound and overwritten by update();
     * in every other case copy() creates a new row. cache maps source objects to their managed
     * results and is shared across the recursive calls for links and lists.
     */
    public static Listing copyOrUpdate(Realm realm, Listing object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // A managed object from another thread's Realm is rejected before anything is
                // written.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // A matching path means the object already lives in this database file. It is
                // returned as is, with no copy and no update, even when update is true.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        // Fetched before the cache check so the update branch can bind a proxy to the found row.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source already handled in this operation returns its managed result at once; together
        // with the early cache.put calls, this stops cycles among childListings from recursing
        // forever.
        RealmModel cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Listing) cachedRealmObject;
        } else {
            Listing realmObject = null;
            boolean canUpdate = update;
            // Only the update case looks up the key. With update false, an unmanaged object always
            // goes to copy(), even if its id is already stored.
            if (canUpdate) {
                Table table = realm.getTable(Listing.class);
                ListingColumnInfo columnInfo = (ListingColumnInfo) realm.getSchema().getColumnInfo(Listing.class);
                long pkColumnIndex = columnInfo.idIndex;
                String value = ((ListingRealmProxyInterface) object).realmGet$id();
                // Reads the id from the source object and searches the primary-key column for it.
                long rowIndex = table.findFirstString(pkColumnIndex, value);
                // No stored row has that id, so the code falls back to copy(), which creates one.
                if (rowIndex == Table.NO_MATCH) {
                    canUpdate = false;
                } else {
                    // The proxy is bound to the found row with default values off, so constructing
                    // it does not change the row.
                    try {
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(Listing.class), false, Collections.<String> emptyList());
                        realmObject = new io.realm.ListingRealmProxy();
                        // Cached before update() runs, so a child list that refers back to this
                        // listing resolves to the same row instead of searching again.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                }
            }
            // update() overwrites the existing row's fields, while copy() inserts a new row.
            // copy() also receives update, so nested objects are matched by key as well.
            return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row for newObject and copies every field except id, which createObjectInternal
     * receives as the primary key. Links and list items are resolved through the cache first, and
     * otherwise passed to copyOrUpdate of their proxy class with the same update flag.
     */
    public static Listing copy(Realm realm, Listing newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A source object met again within one operation returns the row made for it earlier.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Listing) cachedRealmObject;
        } else {
            // Default values are off (false), so assignments made while constructing the proxy do
            // not reach the new row; every column is set from the source below.
            Listing realmObject = realm.createObjectInternal(Listing.class, ((ListingRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
            // Registered before any field is copied, so references back to newObject from its
            // children find this row instead of creating a second one.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ListingRealmProxyInterface realmObjectSource = (ListingRealmProxyInterface) newObject;
            ListingRealmProxyInterface realmObjectCopy = (ListingRealmProxyInterface) realmObject;
            realmObjectCopy.realmSet$audioPreviewUrlString(realmObjectSource.realmGet$audioPreviewUrlString());
            realmObjectCopy.realmSet$createdAt(realmObjectSource.realmGet$createdAt());
            realmObjectCopy.realmSet$duration(realmObjectSource.realmGet$duration());
            realmObjectCopy.realmSet$featuredSortOrder(realmObjectSource.realmGet$featuredSortOrder());
            realmObjectCopy.realmSet$highlightSortOrder(realmObjectSource.realmGet$highlightSortOrder());
            realmObjectCopy.realmSet$floor(realmObjectSource.realmGet$floor());
            realmObjectCopy.realmSet$heroImageUrlString(realmObjectSource.realmGet$heroImageUrlString());
            realmObjectCopy.realmSet$latitude(realmObjectSource.realmGet$latitude());
            realmObjectCopy.realmSet$listingTypeRaw(realmObjectSource.realmGet$listingTypeRaw());
            realmObjectCopy.realmSet$longitude(realmObjectSource.realmGet$longitude());
            realmObjectCopy.realmSet$name(realmObjectSource.realmGet$name());
            realmObjectCopy.realmSet$nearbyEnabled(realmObjectSource.realmGet$nearbyEnabled());

            // The link target is resolved in order: null clears the link, a cached result is
            // reused, and otherwise RealmStringRealmProxy.copyOrUpdate produces a managed object.
            RealmString nearbyRegionDataObj = realmObjectSource.realmGet$nearbyRegionData();
            if (nearbyRegionDataObj == null) {
                realmObjectCopy.realmSet$nearbyRegionData(null);
            } else {
                RealmString cachenearbyRegionData = (RealmString) cache.get(nearbyRegionDataObj);
                if (cachenearbyRegionData != null) {
                    realmObjectCopy.realmSet$nearbyRegionData(cachenearbyRegionData);
                } else {
                    realmObjectCopy.realmSet$nearbyRegionData(RealmStringRealmProxy.copyOrUpdate(realm, nearbyRegionDataObj, update, cache));
                }
            }
            realmObjectCopy.realmSet$publishedAt(realmObjectSource.realmGet$publishedAt());
            realmObjectCopy.realmSet$publishedUntil(realmObjectSource.realmGet$publishedUntil());
            realmObjectCopy.realmSet$isArchived(realmObjectSource.realmGet$isArchived());
            realmObjectCopy.realmSet$videoUrlString(realmObjectSource.realmGet$videoUrlString());
            realmObjectCopy.realmSet$webUrlString(realmObjectSource.realmGet$webUrlString());

            // A null source list leaves the new row's list untouched; a non-null one is copied
            // item by item, in order.
            RealmList<Listing> childListingsList = realmObjectSource.realmGet$childListings();
            if (childListingsList != null) {
                RealmList<Listing> childListingsRealmList = realmObjectCopy.realmGet$childListings();
                // The target list is emptied first, so only the source items end up in it.
                childListingsRealmList.clear();
                for (int i = 0; i < childListingsList.size(); i++) {
                    Listing item = childListingsList.get(i);
                    // Each child goes through the cache, and otherwise through copyOrUpdate. That
                    // call may create the child, update it, or return it unchanged, depending on
                    // whether it is managed and whether its id exists.
                    Listing cacheitem = (Listing) cache.get(item);
                    if (cacheitem != null) {
                        childListingsRealmList.add(cacheitem);
                    } else {
                        childListingsRealmList.add(ListingRealmProxy.copyOrUpdate(realm, item, update, cache));
                    }
                }
            }
            realmObjectCopy.realmSet$sceneId(realmObjectSource.realmGet$sceneId());
            realmObjectCopy.realmSet$tourId(realmObjectSource.realmGet$tourId());

            // The tour link follows the same null, cache, copyOrUpdate order as nearbyRegionData.
            TourMetadata tourObj = realmObjectSource.realmGet$tour();
            if (tourObj == null) {
                realmObjectCopy.realmSet$tour(null);
            } else {
                TourMetadata cachetour = (TourMetadata) cache.get(tourObj);
                if (cachetour != null) {
                    realmObjectCopy.realmSet$tour(cachetour);
                } else {
                    realmObjectCopy.realmSet$tour(TourMetadataRealmProxy.copyOrUpdate(realm, tourObj, update, cache));
                }
            }

            // Categories are copied like childListings, using CategoryRealmProxy.copyOrUpdate for
            // uncached items.
            RealmList<Category> categoriesList = realmObjectSource.realmGet$categories();
            if (categoriesList != null) {
                RealmList<Category> categoriesRealmList = realmObjectCopy.realmGet$categories();
                categoriesRealmList.clear();
                for (int i = 0; i < categoriesList.size(); i++) {
                    Category item = categoriesList.get(i);
                    Category cacheitem = (Category) cache.get(item);
                    if (cacheitem != null) {
                        categoriesRealmList.add(cacheitem);
                    } else {
                        categoriesRealmList.add(CategoryRealmProxy.copyOrUpdate(realm, item, update, cache));
                    }
                }
            }
            realmObjectCopy.realmSet$localeRaw(realmObjectSource.realmGet$localeRaw());
            realmObjectCopy.realmSet$descriptionLong(realmObjectSource.realmGet$descriptionLong());
            realmObjectCopy.realmSet$descriptionShort(realmObjectSource.realmGet$descriptionShort());
            realmObjectCopy.realmSet$descriptionLocation(realmObjectSource.realmGet$descriptionLocation());
            realmObjectCopy.realmSet$transcript(realmObjectSource.realmGet$transcript());
            // Returns the newly created managed object, not newObject.
            return realmObject;
        }
    }

    /**
     * Writes one Listing straight into the table with native setters, without building proxies,
     * and returns its row index. An object already managed by this Realm file is not written
     * again; its existing row index is returned. A stored row with the same id makes the call
     * throw through throwDuplicatePrimaryKeyException. Null fields are skipped because the row was
     * just created. Each link or list item is inserted recursively unless the cache already holds
     * its row index.
     */
    public static long insert(Realm realm, Listing object, Map<RealmModel, Long> cache) {
        // An object already managed by this Realm file needs no write, so its row index is
        // returned directly.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // The table pointer and column info are fetched on every call; the iterator overload below
        // fetches them once for all objects.
        Table table = realm.getTable(Listing.class);
        long tableNativePtr = table.getNativePtr();
        ListingColumnInfo columnInfo = (ListingColumnInfo) realm.getSchema().getColumnInfo(Listing.class);
        long pkColumnIndex = columnInfo.idIndex;
        String primaryKeyValue = ((ListingRealmProxyInterface) object).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        // With a null id no search is made, and createRowWithPrimaryKey receives null.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // Unlike insertOrUpdate, an existing key is an error here rather than a row to reuse.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The row index is cached before any link is followed, so a child list that points back to
        // this object gets this row instead of a new insert.
        cache.put(object, rowIndex);
        String realmGet$audioPreviewUrlString = ((ListingRealmProxyInterface) object).realmGet$audioPreviewUrlString();
        // The final false makes this a regular write, not a default.
        if (realmGet$audioPreviewUrlString != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.audioPreviewUrlStringIndex, rowIndex, realmGet$audioPreviewUrlString, false);
        }
        Date realmGet$createdAt = ((ListingRealmProxyInterface) object).realmGet$createdAt();
        if (realmGet$createdAt != null) {
            // Dates are stored as the milliseconds returned by getTime.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
        }
        Number realmGet$duration = ((ListingRealmProxyInterface) object).realmGet$duration();
        if (realmGet$duration != null) {
            // realmGet$duration returns an Integer, which is held as a Number and widened with
            // longValue for the 64-bit column.
            Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, realmGet$duration.longValue(), false);
        }
        Number realmGet$featuredSortOrder = ((ListingRealmProxyInterface) object).realmGet$featuredSortOrder();
        if (realmGet$featuredSortOrder != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.featuredSortOrderIndex, rowIndex, realmGet$featuredSortOrder.longValue(), false);
        }
        Number realmGet$highlightSortOrder = ((ListingRealmProxyInterface) object).realmGet$highlightSortOrder();
        if (realmGet$highlightSortOrder != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.highlightSortOrderIndex, rowIndex, realmGet$highlightSortOrder.longValue(), false);
        }
        Number realmGet$floor = ((ListingRealmProxyInterface) object).realmGet$floor();
        if (realmGet$floor != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.floorIndex, rowIndex, realmGet$floor.longValue(), false);
        }
        String realmGet$heroImageUrlString = ((ListingRealmProxyInterface) object).realmGet$heroImageUrlString();
        if (realmGet$heroImageUrlString != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.heroImageUrlStringIndex, rowIndex, realmGet$heroImageUrlString, false);
        }
        Double realmGet$latitude = ((ListingRealmProxyInterface) object).realmGet$latitude();
        if (realmGet$latitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.latitudeIndex, rowIndex, realmGet$latitude, false);
        }
        String realmGet$listingTypeRaw = ((ListingRealmProxyInterface) object).realmGet$listingTypeRaw();
        if (realmGet$listingTypeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.listingTypeRawIndex, rowIndex, realmGet$listingTypeRaw, false);
        }
        Double realmGet$longitude = ((ListingRealmProxyInterface) object).realmGet$longitude();
        if (realmGet$longitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.longitudeIndex, rowIndex, realmGet$longitude, false);
        }
        String realmGet$name = ((ListingRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        }
        Boolean realmGet$nearbyEnabled = ((ListingRealmProxyInterface) object).realmGet$nearbyEnabled();
        if (realmGet$nearbyEnabled != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.nearbyEnabledIndex, rowIndex, realmGet$nearbyEnabled, false);
        }
        // The linked RealmString is inserted through its own proxy's insert, unless the cache
        // already maps that object to a row index.
        RealmString nearbyRegionDataObj = ((ListingRealmProxyInterface) object).realmGet$nearbyRegionData();
        if (nearbyRegionDataObj != null) {
            // The cached value is the target's row index, which becomes the link value.
            Long cacheearbyRegionData = cache.get(nearbyRegionDataObj);
            if (cacheearbyRegionData == null) {
                cacheearbyRegionData = RealmStringRealmProxy.insert(realm, nearbyRegionDataObj, cache);
            }
            // The link stores the RealmString row index as a regular write (false).
            Table.nativeSetLink(tableNativePtr, columnInfo.nearbyRegionDataIndex, rowIndex, cacheearbyRegionData, false);
        }
        Date realmGet$publishedAt = ((ListingRealmProxyInterface) object).realmGet$publishedAt();
        if (realmGet$publishedAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.publishedAtIndex, rowIndex, realmGet$publishedAt.getTime(), false);
        }
        Date realmGet$publishedUntil = ((ListingRealmProxyInterface) object).realmGet$publishedUntil();
        if (realmGet$publishedUntil != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.publishedUntilIndex, rowIndex, realmGet$publishedUntil.getTime(), false);
        }
        Boolean realmGet$isArchived = ((ListingRealmProxyInterface) object).realmGet$isArchived();
        if (realmGet$isArchived != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isArchivedIndex, rowIndex, realmGet$isArchived, false);
        }
        String realmGet$videoUrlString = ((ListingRealmProxyInterface) object).realmGet$videoUrlString();
        if (realmGet$videoUrlString != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.videoUrlStringIndex, rowIndex, realmGet$videoUrlString, false);
        }
        String realmGet$webUrlString = ((ListingRealmProxyInterface) object).realmGet$webUrlString();
        if (realmGet$webUrlString != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.webUrlStringIndex, rowIndex, realmGet$webUrlString, false);
        }

        // The list is built by appending row indices to an OsList on the new row.
        RealmList<Listing> childListingsList = ((ListingRealmProxyInterface) object).realmGet$childListings();
        if (childListingsList != null) {
            // The row is new, so its list starts empty and items are only appended, never set by
            // position.
            OsList childListingsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.childListingsIndex);
            for (Listing childListingsItem : childListingsList) {
                // The cache is checked per item, so a Listing that appears twice among the
                // children is inserted once and linked twice; a child that is this Listing itself
                // is linked without another insert.
                Long cacheitem = cache.get(childListingsItem);
                if (cacheitem == null) {
                    cacheitem = ListingRealmProxy.insert(realm, childListingsItem, cache);
                }
                childListingsOsList.addRow(cacheitem);
            }
        }

        String realmGet$sceneId = ((ListingRealmProxyInterface) object).realmGet$sceneId();
        if (realmGet$sceneId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sceneIdIndex, rowIndex, realmGet$sceneId, false);
        }
        String realmGet$tourId = ((ListingRealmProxyInterface) object).realmGet$tourId();
        if (realmGet$tourId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tourIdIndex, rowIndex, realmGet$tourId, false);
        }
        // tour is inserted, or found in the cache, and then linked by row index.
        TourMetadata tourObj = ((ListingRealmProxyInterface) object).realmGet$tour();
        if (tourObj != null) {
            Long cachetour = cache.get(tourObj);
            if (cachetour == null) {
                cachetour = TourMetadataRealmProxy.insert(realm, tourObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.tourIndex, rowIndex, cachetour, false);
        }

        // Category items are appended in source order, each inserted through
        // CategoryRealmProxy.insert unless cached.
        RealmList<Category> categoriesList = ((ListingRealmProxyInterface) object).realmGet$categories();
        if (categoriesList != null) {
            OsList categoriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.categoriesIndex);
            for (Category categoriesItem : categoriesList) {
                Long cacheitem = cache.get(categoriesItem);
                if (cacheitem == null) {
                    cacheitem = CategoryRealmProxy.insert(realm, categoriesItem, cache);
                }
                categoriesOsList.addRow(cacheitem);
            }
        }

        String realmGet$localeRaw = ((ListingRealmProxyInterface) object).realmGet$localeRaw();
        if (realmGet$localeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.localeRawIndex, rowIndex, realmGet$localeRaw, false);
        }
        String realmGet$descriptionLong = ((ListingRealmProxyInterface) object).realmGet$descriptionLong();
        if (realmGet$descriptionLong != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionLongIndex, rowIndex, realmGet$descriptionLong, false);
        }
        String realmGet$descriptionShort = ((ListingRealmProxyInterface) object).realmGet$descriptionShort();
        if (realmGet$descriptionShort != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionShortIndex, rowIndex, realmGet$descriptionShort, false);
        }
        String realmGet$descriptionLocation = ((ListingRealmProxyInterface) object).realmGet$descriptionLocation();
        if (realmGet$descriptionLocation != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionLocationIndex, rowIndex, realmGet$descriptionLocation, false);
        }
        String realmGet$transcript = ((ListingRealmProxyInterface) object).realmGet$transcript();
        if (realmGet$transcript != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.transcriptIndex, rowIndex, realmGet$transcript, false);
        }
        // Returns the new row's index, which callers may cache or link to.
        return rowIndex;
    }

    /**
     * Inserts many Listing objects, reusing one table pointer and one column info for the whole
     * run. Objects already in cache are skipped, and managed objects of this Realm file are cached
     * with their existing row index. Every other object is written as in insert(realm, object,
     * cache), including the duplicate-key error.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Listing.class);
        long tableNativePtr = table.getNativePtr();
        ListingColumnInfo columnInfo = (ListingColumnInfo) realm.getSchema().getColumnInfo(Listing.class);
        long pkColumnIndex = columnInfo.idIndex;
        Listing object = null;
        while (objects.hasNext()) {
            object = (Listing) objects.next();
            // An object cached earlier in this run, for example as a child of a previous item, is
            // not written a second time.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // continue skips the field writes, so the managed object's row is left as it
                    // is.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((ListingRealmProxyInterface) object).realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // Throws for a stored id, so a batch containing a duplicate stops at that
                    // item, with the earlier items already written.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Cached before links are followed, for the same back-reference reason as in the
                // single-object insert.
                cache.put(object, rowIndex);
                String realmGet$audioPreviewUrlString = ((ListingRealmProxyInterface) object).realmGet$audioPreviewUrlString();
                if (realmGet$audioPreviewUrlString != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.audioPreviewUrlStringIndex, rowIndex, realmGet$audioPreviewUrlString, false);
                }
                Date realmGet$createdAt = ((ListingRealmProxyInterface) object).realmGet$createdAt();
                if (realmGet$createdAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
                }
                Number realmGet$duration = ((ListingRealmProxyInterface) object).realmGet$duration();
                if (realmGet$duration != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, realmGet$duration.longValue(), false);
                }
                Number realmGet$featuredSortOrder = ((ListingRealmProxyInterface) object).realmGet$featuredSortOrder();
                if (realmGet$featuredSortOrder != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.featuredSortOrderIndex, rowIndex, realmGet$featuredSortOrder.longValue(), false);
                }
                Number realmGet$highlightSortOrder = ((ListingRealmProxyInterface) object).realmGet$highlightSortOrder();
                if (realmGet$highlightSortOrder != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.highlightSortOrderIndex, rowIndex, realmGet$highlightSortOrder.longValue(), false);
                }
                Number realmGet$floor = ((ListingRealmProxyInterface) object).realmGet$floor();
                if (realmGet$floor != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.floorIndex, rowIndex, realmGet$floor.longValue(), false);
                }
                String realmGet$heroImageUrlString = ((ListingRealmProxyInterface) object).realmGet$heroImageUrlString();
                if (realmGet$heroImageUrlString != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.heroImageUrlStringIndex, rowIndex, realmGet$heroImageUrlString, false);
                }
                Double realmGet$latitude = ((ListingRealmProxyInterface) object).realmGet$latitude();
                if (realmGet$latitude != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.latitudeIndex, rowIndex, realmGet$latitude, false);
                }
                String realmGet$listingTypeRaw = ((ListingRealmProxyInterface) object).realmGet$listingTypeRaw();
                if (realmGet$listingTypeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.listingTypeRawIndex, rowIndex, realmGet$listingTypeRaw, false);
                }
                Double realmGet$longitude = ((ListingRealmProxyInterface) object).realmGet$longitude();
                if (realmGet$longitude != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.longitudeIndex, rowIndex, realmGet$longitude, false);
                }
                String realmGet$name = ((ListingRealmProxyInterface) object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                }
                Boolean realmGet$nearbyEnabled = ((ListingRealmProxyInterface) object).realmGet$nearbyEnabled();
                if (realmGet$nearbyEnabled != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.nearbyEnabledIndex, rowIndex, realmGet$nearbyEnabled, false);
                }

                RealmString nearbyRegionDataObj = ((ListingRealmProxyInterface) object).realmGet$nearbyRegionData();
                if (nearbyRegionDataObj != null) {
                    Long cacheearbyRegionData = cache.get(nearbyRegionDataObj);
                    if (cacheearbyRegionData == null) {
                        cacheearbyRegionData = RealmStringRealmProxy.insert(realm, nearbyRegionDataObj, cache);
                    }
                    // The link is set through table.setLink here, while the single-object insert
                    // uses Table.nativeSetLink. Both write the cached or newly inserted row index.
                    table.setLink(columnInfo.nearbyRegionDataIndex, rowIndex, cacheearbyRegionData, false);
                }
                Date realmGet$publishedAt = ((ListingRealmProxyInterface) object).realmGet$publishedAt();
                if (realmGet$publishedAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.publishedAtIndex, rowIndex, realmGet$publishedAt.getTime(), false);
                }
                Date realmGet$publishedUntil = ((ListingRealmProxyInterface) object).realmGet$publishedUntil();
                if (realmGet$publishedUntil != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.publishedUntilIndex, rowIndex, realmGet$publishedUntil.getTime(), false);
                }
                Boolean realmGet$isArchived = ((ListingRealmProxyInterface) object).realmGet$isArchived();
                if (realmGet$isArchived != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isArchivedIndex, rowIndex, realmGet$isArchived, false);
                }
                String realmGet$videoUrlString = ((ListingRealmProxyInterface) object).realmGet$videoUrlString();
                if (realmGet$videoUrlString != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.videoUrlStringIndex, rowIndex, realmGet$videoUrlString, false);
                }
                String realmGet$webUrlString = ((ListingRealmProxyInterface) object).realmGet$webUrlString();
                if (realmGet$webUrlString != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.webUrlStringIndex, rowIndex, realmGet$webUrlString, false);
                }

                // List handling matches the single-object insert: a fresh OsList on this row,
                // filled with row indices in order.
                RealmList<Listing> childListingsList = ((ListingRealmProxyInterface) object).realmGet$childListings();
                if (childListingsList != null) {
                    OsList childListingsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.childListingsIndex);
                    for (Listing childListingsItem : childListingsList) {
                        Long cacheitem = cache.get(childListingsItem);
                        if (cacheitem == null) {
                            cacheitem = ListingRealmProxy.insert(realm, childListingsItem, cache);
                        }
                        childListingsOsList.addRow(cacheitem);
                    }
                }

                String realmGet$sceneId = ((ListingRealmProxyInterface) object).realmGet$sceneId();
                if (realmGet$sceneId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sceneIdIndex, rowIndex, realmGet$sceneId, false);
                }
                String realmGet$tourId = ((ListingRealmProxyInterface) object).realmGet$tourId();
                if (realmGet$tourId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tourIdIndex, rowIndex, realmGet$tourId, false);
                }
                TourMetadata tourObj = ((ListingRealmProxyInterface) object).realmGet$tour();
                if (tourObj != null) {
                    Long cachetour = cache.get(tourObj);
                    if (cachetour == null) {
                        cachetour = TourMetadataRealmProxy.insert(realm, tourObj, cache);
                    }
                    table.setLink(columnInfo.tourIndex, rowIndex, cachetour, false);
                }

                RealmList<Category> categoriesList = ((ListingRealmProxyInterface) object).realmGet$categories();
                if (categoriesList != null) {
                    OsList categoriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.categoriesIndex);
                    for (Category categoriesItem : categoriesList) {
                        Long cacheitem = cache.get(categoriesItem);
                        if (cacheitem == null) {
                            cacheitem = CategoryRealmProxy.insert(realm, categoriesItem, cache);
                        }
                        categoriesOsList.addRow(cacheitem);
                    }
                }

                String realmGet$localeRaw = ((ListingRealmProxyInterface) object).realmGet$localeRaw();
                if (realmGet$localeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.localeRawIndex, rowIndex, realmGet$localeRaw, false);
                }
                String realmGet$descriptionLong = ((ListingRealmProxyInterface) object).realmGet$descriptionLong();
                if (realmGet$descriptionLong != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionLongIndex, rowIndex, realmGet$descriptionLong, false);
                }
                String realmGet$descriptionShort = ((ListingRealmProxyInterface) object).realmGet$descriptionShort();
                if (realmGet$descriptionShort != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionShortIndex, rowIndex, realmGet$descriptionShort, false);
                }
                String realmGet$descriptionLocation = ((ListingRealmProxyInterface) object).realmGet$descriptionLocation();
                if (realmGet$descriptionLocation != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionLocationIndex, rowIndex, realmGet$descriptionLocation, false);
                }
                String realmGet$transcript = ((ListingRealmProxyInterface) object).realmGet$transcript();
                if (realmGet$transcript != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.transcriptIndex, rowIndex, realmGet$transcript, false);
                }
            }
        }
    }

    /**
     * Like insert, but a stored row with the same id is reused and fully overwritten instead of
     * causing an error. Every column is written: nulls clear values and null links are removed, so
     * afterwards the row mirrors the object's fields. List columns are rewritten in place or
     * replaced, depending on their length. Nested objects go through the insertOrUpdate methods of
     * their proxy classes.
     */
    public static long insertOrUpdate(Realm realm, Listing object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Listing.class);
        long tableNativePtr = table.getNativePtr();
        ListingColumnInfo columnInfo = (ListingColumnInfo) realm.getSchema().getColumnInfo(Listing.class);
        long pkColumnIndex = columnInfo.idIndex;
        String primaryKeyValue = ((ListingRealmProxyInterface) object).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Only a missing key creates a row; a found row is reused and its old values are replaced
        // below.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // Cached before links are followed, so a child that refers back to this Listing reuses
        // this row index.
        cache.put(object, rowIndex);
        String realmGet$audioPreviewUrlString = ((ListingRealmProxyInterface) object).realmGet$audioPreviewUrlString();
        if (realmGet$audioPreviewUrlString != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.audioPreviewUrlStringIndex, rowIndex, realmGet$audioPreviewUrlString, false);
        } else {
            // Unlike insert, nulls are written explicitly, because a reused row may still hold an
            // old value.
            Table.nativeSetNull(tableNativePtr, columnInfo.audioPreviewUrlStringIndex, rowIndex, false);
        }
        Date realmGet$createdAt = ((ListingRealmProxyInterface) object).realmGet$createdAt();
        if (realmGet$createdAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.createdAtIndex, rowIndex, false);
        }
        Number realmGet$duration = ((ListingRealmProxyInterface) object).realmGet$duration();
        if (realmGet$duration != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, realmGet$duration.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.durationIndex, rowIndex, false);
        }
        Number realmGet$featuredSortOrder = ((ListingRealmProxyInterface) object).realmGet$featuredSortOrder();
        if (realmGet$featuredSortOrder != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.featuredSortOrderIndex, rowIndex, realmGet$featuredSortOrder.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.featuredSortOrderIndex, rowIndex, false);
        }
        Number realmGet$highlightSortOrder = ((ListingRealmProxyInterface) object).realmGet$highlightSortOrder();
        if (realmGet$highlightSortOrder != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.highlightSortOrderIndex, rowIndex, realmGet$highlightSortOrder.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.highlightSortOrderIndex, rowIndex, false);
        }
        Number realmGet$floor = ((ListingRealmProxyInterface) object).realmGet$floor();
        if (realmGet$floor != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.floorIndex, rowIndex, realmGet$floor.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.floorIndex, rowIndex, false);
        }
        String realmGet$heroImageUrlString = ((ListingRealmProxyInterface) object).realmGet$heroImageUrlString();
        if (realmGet$heroImageUrlString != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.heroImageUrlStringIndex, rowIndex, realmGet$heroImageUrlString, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.heroImageUrlStringIndex, rowIndex, false);
        }
        Double realmGet$latitude = ((ListingRealmProxyInterface) object).realmGet$latitude();
        if (realmGet$latitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.latitudeIndex, rowIndex, realmGet$latitude, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latitudeIndex, rowIndex, false);
        }
        String realmGet$listingTypeRaw = ((ListingRealmProxyInterface) object).realmGet$listingTypeRaw();
        if (realmGet$listingTypeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.listingTypeRawIndex, rowIndex, realmGet$listingTypeRaw, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.listingTypeRawIndex, rowIndex, false);
        }
        Double realmGet$longitude = ((ListingRealmProxyInterface) object).realmGet$longitude();
        if (realmGet$longitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.longitudeIndex, rowIndex, realmGet$longitude, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.longitudeIndex, rowIndex, false);
        }
        String realmGet$name = ((ListingRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
        }
        Boolean realmGet$nearbyEnabled = ((ListingRealmProxyInterface) object).realmGet$nearbyEnabled();
        if (realmGet$nearbyEnabled != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.nearbyEnabledIndex, rowIndex, realmGet$nearbyEnabled, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nearbyEnabledIndex, rowIndex, false);
        }

        // The link is set to the inserted or updated RealmString row, or removed when the field is
        // null.
        RealmString nearbyRegionDataObj = ((ListingRealmProxyInterface) object).realmGet$nearbyRegionData();
        if (nearbyRegionDataObj != null) {
            Long cacheearbyRegionData = cache.get(nearbyRegionDataObj);
            if (cacheearbyRegionData == null) {
                cacheearbyRegionData = RealmStringRealmProxy.insertOrUpdate(realm, nearbyRegionDataObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.nearbyRegionDataIndex, rowIndex, cacheearbyRegionData, false);
        } else {
            // A null field must remove the stored link, since a reused row may still point at an
            // older RealmString.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.nearbyRegionDataIndex, rowIndex);
        }
        Date realmGet$publishedAt = ((ListingRealmProxyInterface) object).realmGet$publishedAt();
        if (realmGet$publishedAt != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.publishedAtIndex, rowIndex, realmGet$publishedAt.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.publishedAtIndex, rowIndex, false);
        }
        Date realmGet$publishedUntil = ((ListingRealmProxyInterface) object).realmGet$publishedUntil();
        if (realmGet$publishedUntil != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.publishedUntilIndex, rowIndex, realmGet$publishedUntil.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.publishedUntilIndex, rowIndex, false);
        }
        Boolean realmGet$isArchived = ((ListingRealmProxyInterface) object).realmGet$isArchived();
        if (realmGet$isArchived != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isArchivedIndex, rowIndex, realmGet$isArchived, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.isArchivedIndex, rowIndex, false);
        }
        String realmGet$videoUrlString = ((ListingRealmProxyInterface) object).realmGet$videoUrlString();
        if (realmGet$videoUrlString != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.videoUrlStringIndex, rowIndex, realmGet$videoUrlString, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.videoUrlStringIndex, rowIndex, false);
        }
        String realmGet$webUrlString = ((ListingRealmProxyInterface) object).realmGet$webUrlString();
        if (realmGet$webUrlString != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.webUrlStringIndex, rowIndex, realmGet$webUrlString, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.webUrlStringIndex, rowIndex, false);
        }

        // The OsList is opened before comparing sizes, so the stored length can decide how to
        // rewrite it.
        OsList childListingsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.childListingsIndex);
        RealmList<Listing> childListingsList = ((ListingRealmProxyInterface) object).realmGet$childListings();
        // If the lengths are equal, every position is overwritten in place. If they differ, or the
        // source list is null, the list is emptied and then refilled in order from a non-null
        // source. For example, stored [a, b] with source [c, d] gives two setRow calls, while
        // source [c] removes both links and appends c.
        if (childListingsList != null && childListingsList.size() == childListingsOsList.size()) {
            int objects = childListingsList.size();
            for (int i = 0; i < objects; i++) {
                Listing childListingsItem = childListingsList.get(i);
                Long cacheitem = cache.get(childListingsItem);
                if (cacheitem == null) {
                    cacheitem = ListingRealmProxy.insertOrUpdate(realm, childListingsItem, cache);
                }
                childListingsOsList.setRow(i, cacheitem);
            }
        } else {
            // With a null source list, the stored list ends up empty.
            childListingsOsList.removeAll();
            if (childListingsList != null) {
                for (Listing childListingsItem : childListingsList) {
                    Long cacheitem = cache.get(childListingsItem);
                    if (cacheitem == null) {
                        cacheitem = ListingRealmProxy.insertOrUpdate(realm, childListingsItem, cache);
                    }
                    childListingsOsList.addRow(cacheitem);
                }
            }
        }

        String realmGet$sceneId = ((ListingRealmProxyInterface) object).realmGet$sceneId();
        if (realmGet$sceneId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sceneIdIndex, rowIndex, realmGet$sceneId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sceneIdIndex, rowIndex, false);
        }
        String realmGet$tourId = ((ListingRealmProxyInterface) object).realmGet$tourId();
        if (realmGet$tourId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tourIdIndex, rowIndex, realmGet$tourId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tourIdIndex, rowIndex, false);
        }
        // tour follows the same set-or-remove rule as nearbyRegionData.
        TourMetadata tourObj = ((ListingRealmProxyInterface) object).realmGet$tour();
        if (tourObj != null) {
            Long cachetour = cache.get(tourObj);
            if (cachetour == null) {
                cachetour = TourMetadataRealmProxy.insertOrUpdate(realm, tourObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.tourIndex, rowIndex, cachetour, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.tourIndex, rowIndex);
        }

        // Categories are rewritten with the same length comparison as childListings.
        OsList categoriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.categoriesIndex);
        RealmList<Category> categoriesList = ((ListingRealmProxyInterface) object).realmGet$categories();
        if (categoriesList != null && categoriesList.size() == categoriesOsList.size()) {
            int objects = categoriesList.size();
            for (int i = 0; i < objects; i++) {
                Category categoriesItem = categoriesList.get(i);
                Long cacheitem = cache.get(categoriesItem);
                if (cacheitem == null) {
                    cacheitem = CategoryRealmProxy.insertOrUpdate(realm, categoriesItem, cache);
                }
                categoriesOsList.setRow(i, cacheitem);
            }
        } else {
            categoriesOsList.removeAll();
            if (categoriesList != null) {
                for (Category categoriesItem : categoriesList) {
                    Long cacheitem = cache.get(categoriesItem);
                    if (cacheitem == null) {
                        cacheitem = CategoryRealmProxy.insertOrUpdate(realm, categoriesItem, cache);
                    }
                    categoriesOsList.addRow(cacheitem);
                }
            }
        }

        String realmGet$localeRaw = ((ListingRealmProxyInterface) object).realmGet$localeRaw();
        if (realmGet$localeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.localeRawIndex, rowIndex, realmGet$localeRaw, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.localeRawIndex, rowIndex, false);
        }
        String realmGet$descriptionLong = ((ListingRealmProxyInterface) object).realmGet$descriptionLong();
        if (realmGet$descriptionLong != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionLongIndex, rowIndex, realmGet$descriptionLong, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.descriptionLongIndex, rowIndex, false);
        }
        String realmGet$descriptionShort = ((ListingRealmProxyInterface) object).realmGet$descriptionShort();
        if (realmGet$descriptionShort != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionShortIndex, rowIndex, realmGet$descriptionShort, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.descriptionShortIndex, rowIndex, false);
        }
        String realmGet$descriptionLocation = ((ListingRealmProxyInterface) object).realmGet$descriptionLocation();
        if (realmGet$descriptionLocation != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionLocationIndex, rowIndex, realmGet$descriptionLocation, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.descriptionLocationIndex, rowIndex, false);
        }
        String realmGet$transcript = ((ListingRealmProxyInterface) object).realmGet$transcript();
        if (realmGet$transcript != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.transcriptIndex, rowIndex, realmGet$transcript, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.transcriptIndex, rowIndex, false);
        }
        // Returns the index of the inserted or reused row.
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate, sharing one table pointer and one column info. Objects already
     * in cache are skipped, and managed objects of this Realm file only have their row index
     * cached. The rest are written as by the single-object insertOrUpdate, so a stored id leads to
     * an overwrite instead of an error.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Listing.class);
        long tableNativePtr = table.getNativePtr();
        ListingColumnInfo columnInfo = (ListingColumnInfo) realm.getSchema().getColumnInfo(Listing.class);
        long pkColumnIndex = columnInfo.idIndex;
        Listing object = null;
        while (objects.hasNext()) {
            object = (Listing) objects.next();
            // An object handled earlier in the batch, for example as another listing's child, is
            // not written twice.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((ListingRealmProxyInterface) object).realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                // There is no duplicate check here: a found row is overwritten.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$audioPreviewUrlString = ((ListingRealmProxyInterface) object).realmGet$audioPreviewUrlString();
                if (realmGet$audioPreviewUrlString != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.audioPreviewUrlStringIndex, rowIndex, realmGet$audioPreviewUrlString, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.audioPreviewUrlStringIndex, rowIndex, false);
                }
                Date realmGet$createdAt = ((ListingRealmProxyInterface) object).realmGet$createdAt();
                if (realmGet$createdAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.createdAtIndex, rowIndex, realmGet$createdAt.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.createdAtIndex, rowIndex, false);
                }
                Number realmGet$duration = ((ListingRealmProxyInterface) object).realmGet$duration();
                if (realmGet$duration != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, realmGet$duration.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.durationIndex, rowIndex, false);
                }
                Number realmGet$featuredSortOrder = ((ListingRealmProxyInterface) object).realmGet$featuredSortOrder();
                if (realmGet$featuredSortOrder != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.featuredSortOrderIndex, rowIndex, realmGet$featuredSortOrder.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.featuredSortOrderIndex, rowIndex, false);
                }
                Number realmGet$highlightSortOrder = ((ListingRealmProxyInterface) object).realmGet$highlightSortOrder();
                if (realmGet$highlightSortOrder != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.highlightSortOrderIndex, rowIndex, realmGet$highlightSortOrder.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.highlightSortOrderIndex, rowIndex, false);
                }
                Number realmGet$floor = ((ListingRealmProxyInterface) object).realmGet$floor();
                if (realmGet$floor != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.floorIndex, rowIndex, realmGet$floor.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.floorIndex, rowIndex, false);
                }
                String realmGet$heroImageUrlString = ((ListingRealmProxyInterface) object).realmGet$heroImageUrlString();
                if (realmGet$heroImageUrlString != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.heroImageUrlStringIndex, rowIndex, realmGet$heroImageUrlString, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.heroImageUrlStringIndex, rowIndex, false);
                }
                Double realmGet$latitude = ((ListingRealmProxyInterface) object).realmGet$latitude();
                if (realmGet$latitude != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.latitudeIndex, rowIndex, realmGet$latitude, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.latitudeIndex, rowIndex, false);
                }
                String realmGet$listingTypeRaw = ((ListingRealmProxyInterface) object).realmGet$listingTypeRaw();
                if (realmGet$listingTypeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.listingTypeRawIndex, rowIndex, realmGet$listingTypeRaw, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.listingTypeRawIndex, rowIndex, false);
                }
                Double realmGet$longitude = ((ListingRealmProxyInterface) object).realmGet$longitude();
                if (realmGet$longitude != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.longitudeIndex, rowIndex, realmGet$longitude, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.longitudeIndex, rowIndex, false);
                }
                String realmGet$name = ((ListingRealmProxyInterface) object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
                }
                Boolean realmGet$nearbyEnabled = ((ListingRealmProxyInterface) object).realmGet$nearbyEnabled();
                if (realmGet$nearbyEnabled != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.nearbyEnabledIndex, rowIndex, realmGet$nearbyEnabled, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nearbyEnabledIndex, rowIndex, false);
                }

                RealmString nearbyRegionDataObj = ((ListingRealmProxyInterface) object).realmGet$nearbyRegionData();
                if (nearbyRegionDataObj != null) {
                    Long cacheearbyRegionData = cache.get(nearbyRegionDataObj);
                    if (cacheearbyRegionData == null) {
                        cacheearbyRegionData = RealmStringRealmProxy.insertOrUpdate(realm, nearbyRegionDataObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.nearbyRegionDataIndex, rowIndex, cacheearbyRegionData, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.nearbyRegionDataIndex, rowIndex);
                }
                Date realmGet$publishedAt = ((ListingRealmProxyInterface) object).realmGet$publishedAt();
                if (realmGet$publishedAt != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.publishedAtIndex, rowIndex, realmGet$publishedAt.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.publishedAtIndex, rowIndex, false);
                }
                Date realmGet$publishedUntil = ((ListingRealmProxyInterface) object).realmGet$publishedUntil();
                if (realmGet$publishedUntil != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.publishedUntilIndex, rowIndex, realmGet$publishedUntil.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.publishedUntilIndex, rowIndex, false);
                }
                Boolean realmGet$isArchived = ((ListingRealmProxyInterface) object).realmGet$isArchived();
                if (realmGet$isArchived != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isArchivedIndex, rowIndex, realmGet$isArchived, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.isArchivedIndex, rowIndex, false);
                }
                String realmGet$videoUrlString = ((ListingRealmProxyInterface) object).realmGet$videoUrlString();
                if (realmGet$videoUrlString != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.videoUrlStringIndex, rowIndex, realmGet$videoUrlString, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.videoUrlStringIndex, rowIndex, false);
                }
                String realmGet$webUrlString = ((ListingRealmProxyInterface) object).realmGet$webUrlString();
                if (realmGet$webUrlString != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.webUrlStringIndex, rowIndex, realmGet$webUrlString, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.webUrlStringIndex, rowIndex, false);
                }

                // Same in-place-or-replace rule for list columns as in the single-object
                // insertOrUpdate.
                OsList childListingsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.childListingsIndex);
                RealmList<Listing> childListingsList = ((ListingRealmProxyInterface) object).realmGet$childListings();
                if (childListingsList != null && childListingsList.size() == childListingsOsList.size()) {
                    int objectCount = childListingsList.size();
                    for (int i = 0; i < objectCount; i++) {
                        Listing childListingsItem = childListingsList.get(i);
                        Long cacheitem = cache.get(childListingsItem);
                        if (cacheitem == null) {
                            cacheitem = ListingRealmProxy.insertOrUpdate(realm, childListingsItem, cache);
                        }
                        childListingsOsList.setRow(i, cacheitem);
                    }
                } else {
                    childListingsOsList.removeAll();
                    if (childListingsList != null) {
                        for (Listing childListingsItem : childListingsList) {
                            Long cacheitem = cache.get(childListingsItem);
                            if (cacheitem == null) {
                                cacheitem = ListingRealmProxy.insertOrUpdate(realm, childListingsItem, cache);
                            }
                            childListingsOsList.addRow(cacheitem);
                        }
                    }
                }

                String realmGet$sceneId = ((ListingRealmProxyInterface) object).realmGet$sceneId();
                if (realmGet$sceneId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sceneIdIndex, rowIndex, realmGet$sceneId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sceneIdIndex, rowIndex, false);
                }
                String realmGet$tourId = ((ListingRealmProxyInterface) object).realmGet$tourId();
                if (realmGet$tourId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tourIdIndex, rowIndex, realmGet$tourId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tourIdIndex, rowIndex, false);
                }
                TourMetadata tourObj = ((ListingRealmProxyInterface) object).realmGet$tour();
                if (tourObj != null) {
                    Long cachetour = cache.get(tourObj);
                    if (cachetour == null) {
                        cachetour = TourMetadataRealmProxy.insertOrUpdate(realm, tourObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.tourIndex, rowIndex, cachetour, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.tourIndex, rowIndex);
                }

                OsList categoriesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.categoriesIndex);
                RealmList<Category> categoriesList = ((ListingRealmProxyInterface) object).realmGet$categories();
                if (categoriesList != null && categoriesList.size() == categoriesOsList.size()) {
                    int objectCount = categoriesList.size();
                    for (int i = 0; i < objectCount; i++) {
                        Category categoriesItem = categoriesList.get(i);
                        Long cacheitem = cache.get(categoriesItem);
                        if (cacheitem == null) {
                            cacheitem = CategoryRealmProxy.insertOrUpdate(realm, categoriesItem, cache);
                        }
                        categoriesOsList.setRow(i, cacheitem);
                    }
                } else {
                    categoriesOsList.removeAll();
                    if (categoriesList != null) {
                        for (Category categoriesItem : categoriesList) {
                            Long cacheitem = cache.get(categoriesItem);
                            if (cacheitem == null) {
                                cacheitem = CategoryRealmProxy.insertOrUpdate(realm, categoriesItem, cache);
                            }
                            categoriesOsList.addRow(cacheitem);
                        }
                    }
                }

                String realmGet$localeRaw = ((ListingRealmProxyInterface) object).realmGet$localeRaw();
                if (realmGet$localeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.localeRawIndex, rowIndex, realmGet$localeRaw, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.localeRawIndex, rowIndex, false);
                }
                String realmGet$descriptionLong = ((ListingRealmProxyInterface) object).realmGet$descriptionLong();
                if (realmGet$descriptionLong != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionLongIndex, rowIndex, realmGet$descriptionLong, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.descriptionLongIndex, rowIndex, false);
                }
                String realmGet$descriptionShort = ((ListingRealmProxyInterface) object).realmGet$descriptionShort();
                if (realmGet$descriptionShort != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionShortIndex, rowIndex, realmGet$descriptionShort, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.descriptionShortIndex, rowIndex, false);
                }
                String realmGet$descriptionLocation = ((ListingRealmProxyInterface) object).realmGet$descriptionLocation();
                if (realmGet$descriptionLocation != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionLocationIndex, rowIndex, realmGet$descriptionLocation, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.descriptionLocationIndex, rowIndex, false);
                }
                String realmGet$transcript = ((ListingRealmProxyInterface) object).realmGet$transcript();
                if (realmGet$transcript != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.transcriptIndex, rowIndex, realmGet$transcript, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.transcriptIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed Listing, following links down to maxDepth. cache maps
     * each managed object to its copy and to the smallest depth at which it was copied. A listing
     * reached along several paths therefore becomes one unmanaged object, and one reached again at
     * a smaller depth is refilled with a deeper reach. At maxDepth, lists are set to null.
     */
    public static Listing createDetachedCopy(Listing realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past the depth limit, or for a null object, the result is null, which becomes the list
        // item or link value in the caller.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Looked up by the managed object, so repeated references across the graph reuse one copy.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Listing unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new Listing();
            // The new copy is cached before its fields are filled, so a cycle back to this listing
            // returns this object instead of recursing.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already copied at the same or a smaller depth, which reached at least as far, so
                // the existing copy is returned.
                return (Listing) cachedObject.object;
            }
            // Seen before, but at a greater depth: the same object is refilled and its recorded
            // minDepth lowered, so references already handed out see the fuller copy. For example,
            // with maxDepth 2, a listing first met at depth 2 gets null lists; met again at depth
            // 1, it is refilled with its children at depth 2.
            unmanagedObject = (Listing) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        ListingRealmProxyInterface unmanagedCopy = (ListingRealmProxyInterface) unmanagedObject;
        ListingRealmProxyInterface realmSource = (ListingRealmProxyInterface) realmObject;
        // unmanagedObject is a plain Listing, so this call goes to the model's own setter, not to
        // the primary-key guard in this proxy.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());
        unmanagedCopy.realmSet$audioPreviewUrlString(realmSource.realmGet$audioPreviewUrlString());
        unmanagedCopy.realmSet$createdAt(realmSource.realmGet$createdAt());
        unmanagedCopy.realmSet$duration(realmSource.realmGet$duration());
        unmanagedCopy.realmSet$featuredSortOrder(realmSource.realmGet$featuredSortOrder());
        unmanagedCopy.realmSet$highlightSortOrder(realmSource.realmGet$highlightSortOrder());
        unmanagedCopy.realmSet$floor(realmSource.realmGet$floor());
        unmanagedCopy.realmSet$heroImageUrlString(realmSource.realmGet$heroImageUrlString());
        unmanagedCopy.realmSet$latitude(realmSource.realmGet$latitude());
        unmanagedCopy.realmSet$listingTypeRaw(realmSource.realmGet$listingTypeRaw());
        unmanagedCopy.realmSet$longitude(realmSource.realmGet$longitude());
        unmanagedCopy.realmSet$name(realmSource.realmGet$name());
        unmanagedCopy.realmSet$nearbyEnabled(realmSource.realmGet$nearbyEnabled());

        // Deep copy of nearbyRegionData
        unmanagedCopy.realmSet$nearbyRegionData(RealmStringRealmProxy.createDetachedCopy(realmSource.realmGet$nearbyRegionData(), currentDepth + 1, maxDepth, cache));
        unmanagedCopy.realmSet$publishedAt(realmSource.realmGet$publishedAt());
        unmanagedCopy.realmSet$publishedUntil(realmSource.realmGet$publishedUntil());
        unmanagedCopy.realmSet$isArchived(realmSource.realmGet$isArchived());
        unmanagedCopy.realmSet$videoUrlString(realmSource.realmGet$videoUrlString());
        unmanagedCopy.realmSet$webUrlString(realmSource.realmGet$webUrlString());

        // Deep copy of childListings
        if (currentDepth == maxDepth) {
            // At the depth limit the list is set to null, not to an empty list.
            unmanagedCopy.realmSet$childListings(null);
        } else {
            // Below the limit, a new unmanaged list is attached before it is filled, and each
            // child is copied at the next depth.
            RealmList<Listing> managedchildListingsList = realmSource.realmGet$childListings();
            RealmList<Listing> unmanagedchildListingsList = new RealmList<Listing>();
            unmanagedCopy.realmSet$childListings(unmanagedchildListingsList);
            int nextDepth = currentDepth + 1;
            int size = managedchildListingsList.size();
            for (int i = 0; i < size; i++) {
                // nextDepth is at most maxDepth here, so a child comes back null only when the
                // source item itself is null; it is added either way, keeping the source length.
                Listing item = ListingRealmProxy.createDetachedCopy(managedchildListingsList.get(i), nextDepth, maxDepth, cache);
                unmanagedchildListingsList.add(item);
            }
        }
        unmanagedCopy.realmSet$sceneId(realmSource.realmGet$sceneId());
        unmanagedCopy.realmSet$tourId(realmSource.realmGet$tourId());

        // Deep copy of tour
        unmanagedCopy.realmSet$tour(TourMetadataRealmProxy.createDetachedCopy(realmSource.realmGet$tour(), currentDepth + 1, maxDepth, cache));

        // Deep copy of categories
        if (currentDepth == maxDepth) {
            // Categories follow the same depth rule as childListings.
            unmanagedCopy.realmSet$categories(null);
        } else {
            RealmList<Category> managedcategoriesList = realmSource.realmGet$categories();
            RealmList<Category> unmanagedcategoriesList = new RealmList<Category>();
            unmanagedCopy.realmSet$categories(unmanagedcategoriesList);
            int nextDepth = currentDepth + 1;
            int size = managedcategoriesList.size();
            for (int i = 0; i < size; i++) {
                Category item = CategoryRealmProxy.createDetachedCopy(managedcategoriesList.get(i), nextDepth, maxDepth, cache);
                unmanagedcategoriesList.add(item);
            }
        }
        unmanagedCopy.realmSet$localeRaw(realmSource.realmGet$localeRaw());
        unmanagedCopy.realmSet$descriptionLong(realmSource.realmGet$descriptionLong());
        unmanagedCopy.realmSet$descriptionShort(realmSource.realmGet$descriptionShort());
        unmanagedCopy.realmSet$descriptionLocation(realmSource.realmGet$descriptionLocation());
        unmanagedCopy.realmSet$transcript(realmSource.realmGet$transcript());
        // The unmanaged copy is shared by every place in the graph that referred to the same
        // managed listing.
        return unmanagedObject;
    }

    /**
     * Overwrites every field of the managed realmObject, except the primary key, with the values
     * of newObject. Links and list items are resolved through the cache, or else through
     * copyOrUpdate with update fixed to true, so nested objects that already exist by key are
     * updated as well.
     */
    static Listing update(Realm realm, Listing realmObject, Listing newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ListingRealmProxyInterface realmObjectTarget = (ListingRealmProxyInterface) realmObject;
        ListingRealmProxyInterface realmObjectSource = (ListingRealmProxyInterface) newObject;
        // These setters run after construction, so each writes straight to the row, nulls
        // included.
        realmObjectTarget.realmSet$audioPreviewUrlString(realmObjectSource.realmGet$audioPreviewUrlString());
        realmObjectTarget.realmSet$createdAt(realmObjectSource.realmGet$createdAt());
        realmObjectTarget.realmSet$duration(realmObjectSource.realmGet$duration());
        realmObjectTarget.realmSet$featuredSortOrder(realmObjectSource.realmGet$featuredSortOrder());
        realmObjectTarget.realmSet$highlightSortOrder(realmObjectSource.realmGet$highlightSortOrder());
        realmObjectTarget.realmSet$floor(realmObjectSource.realmGet$floor());
        realmObjectTarget.realmSet$heroImageUrlString(realmObjectSource.realmGet$heroImageUrlString());
        realmObjectTarget.realmSet$latitude(realmObjectSource.realmGet$latitude());
        realmObjectTarget.realmSet$listingTypeRaw(realmObjectSource.realmGet$listingTypeRaw());
        realmObjectTarget.realmSet$longitude(realmObjectSource.realmGet$longitude());
        realmObjectTarget.realmSet$name(realmObjectSource.realmGet$name());
        realmObjectTarget.realmSet$nearbyEnabled(realmObjectSource.realmGet$nearbyEnabled());

        // A null source link removes the target's link; otherwise the cached or copied RealmString
        // is linked.
        RealmString nearbyRegionDataObj = realmObjectSource.realmGet$nearbyRegionData();
        if (nearbyRegionDataObj == null) {
            realmObjectTarget.realmSet$nearbyRegionData(null);
        } else {
            RealmString cachenearbyRegionData = (RealmString) cache.get(nearbyRegionDataObj);
            if (cachenearbyRegionData != null) {
                realmObjectTarget.realmSet$nearbyRegionData(cachenearbyRegionData);
            } else {
                realmObjectTarget.realmSet$nearbyRegionData(RealmStringRealmProxy.copyOrUpdate(realm, nearbyRegionDataObj, true, cache));
            }
        }
        realmObjectTarget.realmSet$publishedAt(realmObjectSource.realmGet$publishedAt());
        realmObjectTarget.realmSet$publishedUntil(realmObjectSource.realmGet$publishedUntil());
        realmObjectTarget.realmSet$isArchived(realmObjectSource.realmGet$isArchived());
        realmObjectTarget.realmSet$videoUrlString(realmObjectSource.realmGet$videoUrlString());
        realmObjectTarget.realmSet$webUrlString(realmObjectSource.realmGet$webUrlString());

        // The source list may be unmanaged, while the target is the row's live list.
        RealmList<Listing> childListingsList = realmObjectSource.realmGet$childListings();
        RealmList<Listing> childListingsRealmList = realmObjectTarget.realmGet$childListings();
        // If the lengths are equal, elements are replaced position by position with set. Otherwise
        // the list is cleared and rebuilt from the source in order, or left empty when the source
        // list is null.
        if (childListingsList != null && childListingsList.size() == childListingsRealmList.size()) {
            int objects = childListingsList.size();
            for (int i = 0; i < objects; i++) {
                Listing childListingsItem = childListingsList.get(i);
                Listing cacheitem = (Listing) cache.get(childListingsItem);
                if (cacheitem != null) {
                    childListingsRealmList.set(i, cacheitem);
                } else {
                    childListingsRealmList.set(i, ListingRealmProxy.copyOrUpdate(realm, childListingsItem, true, cache));
                }
            }
        } else {
            // Clearing first means stored children missing from the source are unlinked.
            childListingsRealmList.clear();
            if (childListingsList != null) {
                for (int i = 0; i < childListingsList.size(); i++) {
                    Listing childListingsItem = childListingsList.get(i);
                    Listing cacheitem = (Listing) cache.get(childListingsItem);
                    if (cacheitem != null) {
                        childListingsRealmList.add(cacheitem);
                    } else {
                        childListingsRealmList.add(ListingRealmProxy.copyOrUpdate(realm, childListingsItem, true, cache));
                    }
                }
            }
        }
        realmObjectTarget.realmSet$sceneId(realmObjectSource.realmGet$sceneId());
        realmObjectTarget.realmSet$tourId(realmObjectSource.realmGet$tourId());

        // tour is replaced the same way as nearbyRegionData.
        TourMetadata tourObj = realmObjectSource.realmGet$tour();
        if (tourObj == null) {
            realmObjectTarget.realmSet$tour(null);
        } else {
            TourMetadata cachetour = (TourMetadata) cache.get(tourObj);
            if (cachetour != null) {
                realmObjectTarget.realmSet$tour(cachetour);
            } else {
                realmObjectTarget.realmSet$tour(TourMetadataRealmProxy.copyOrUpdate(realm, tourObj, true, cache));
            }
        }

        // Categories use the same set-or-rebuild rule as childListings.
        RealmList<Category> categoriesList = realmObjectSource.realmGet$categories();
        RealmList<Category> categoriesRealmList = realmObjectTarget.realmGet$categories();
        if (categoriesList != null && categoriesList.size() == categoriesRealmList.size()) {
            int objects = categoriesList.size();
            for (int i = 0; i < objects; i++) {
                Category categoriesItem = categoriesList.get(i);
                Category cacheitem = (Category) cache.get(categoriesItem);
                if (cacheitem != null) {
                    categoriesRealmList.set(i, cacheitem);
                } else {
                    categoriesRealmList.set(i, CategoryRealmProxy.copyOrUpdate(realm, categoriesItem, true, cache));
                }
            }
        } else {
            categoriesRealmList.clear();
            if (categoriesList != null) {
                for (int i = 0; i < categoriesList.size(); i++) {
                    Category categoriesItem = categoriesList.get(i);
                    Category cacheitem = (Category) cache.get(categoriesItem);
                    if (cacheitem != null) {
                        categoriesRealmList.add(cacheitem);
                    } else {
                        categoriesRealmList.add(CategoryRealmProxy.copyOrUpdate(realm, categoriesItem, true, cache));
                    }
                }
            }
        }
        realmObjectTarget.realmSet$localeRaw(realmObjectSource.realmGet$localeRaw());
        realmObjectTarget.realmSet$descriptionLong(realmObjectSource.realmGet$descriptionLong());
        realmObjectTarget.realmSet$descriptionShort(realmObjectSource.realmGet$descriptionShort());
        realmObjectTarget.realmSet$descriptionLocation(realmObjectSource.realmGet$descriptionLocation());
        realmObjectTarget.realmSet$transcript(realmObjectSource.realmGet$transcript());
        // Returns the updated managed object that was passed in.
        return realmObject;
    }

    /**
     * Renders the id and every field in column order as {name:value} pairs inside "Listing =
     * proxy[...]". Single links show only their class name and lists only their size, so printing
     * does not walk the object graph.
     */
    @Override
    public String toString() {
        // For an invalid object, the fixed text is returned instead of reading columns.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Listing = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{audioPreviewUrlString:");
        stringBuilder.append(realmGet$audioPreviewUrlString() != null ? realmGet$audioPreviewUrlString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(realmGet$createdAt() != null ? realmGet$createdAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{duration:");
        stringBuilder.append(realmGet$duration() != null ? realmGet$duration() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{featuredSortOrder:");
        stringBuilder.append(realmGet$featuredSortOrder() != null ? realmGet$featuredSortOrder() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{highlightSortOrder:");
        stringBuilder.append(realmGet$highlightSortOrder() != null ? realmGet$highlightSortOrder() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{floor:");
        stringBuilder.append(realmGet$floor() != null ? realmGet$floor() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{heroImageUrlString:");
        stringBuilder.append(realmGet$heroImageUrlString() != null ? realmGet$heroImageUrlString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latitude:");
        stringBuilder.append(realmGet$latitude() != null ? realmGet$latitude() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{listingTypeRaw:");
        stringBuilder.append(realmGet$listingTypeRaw() != null ? realmGet$listingTypeRaw() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longitude:");
        stringBuilder.append(realmGet$longitude() != null ? realmGet$longitude() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nearbyEnabled:");
        stringBuilder.append(realmGet$nearbyEnabled() != null ? realmGet$nearbyEnabled() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nearbyRegionData:");
        // Only the link's presence is shown, for example {nearbyRegionData:RealmString}, never the
        // linked data.
        stringBuilder.append(realmGet$nearbyRegionData() != null ? "RealmString" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{publishedAt:");
        stringBuilder.append(realmGet$publishedAt() != null ? realmGet$publishedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{publishedUntil:");
        stringBuilder.append(realmGet$publishedUntil() != null ? realmGet$publishedUntil() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isArchived:");
        stringBuilder.append(realmGet$isArchived() != null ? realmGet$isArchived() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videoUrlString:");
        stringBuilder.append(realmGet$videoUrlString() != null ? realmGet$videoUrlString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{webUrlString:");
        stringBuilder.append(realmGet$webUrlString() != null ? realmGet$webUrlString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{childListings:");
        // Lists print as their size, for example RealmList<Listing>[3] for three children.
        stringBuilder.append("RealmList<Listing>[").append(realmGet$childListings().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sceneId:");
        stringBuilder.append(realmGet$sceneId() != null ? realmGet$sceneId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tourId:");
        stringBuilder.append(realmGet$tourId() != null ? realmGet$tourId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tour:");
        stringBuilder.append(realmGet$tour() != null ? "TourMetadata" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{categories:");
        stringBuilder.append("RealmList<Category>[").append(realmGet$categories().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localeRaw:");
        stringBuilder.append(realmGet$localeRaw() != null ? realmGet$localeRaw() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{descriptionLong:");
        stringBuilder.append(realmGet$descriptionLong() != null ? realmGet$descriptionLong() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{descriptionShort:");
        stringBuilder.append(realmGet$descriptionShort() != null ? realmGet$descriptionShort() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{descriptionLocation:");
        stringBuilder.append(realmGet$descriptionLocation() != null ? realmGet$descriptionLocation() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{transcript:");
        stringBuilder.append(realmGet$transcript() != null ? realmGet$transcript() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the binding, so copy and insert code can read this object's Realm and row index.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Built from the Realm path, the table name and the row index, so two proxies over the same
     * row hash alike, matching equals. Field values are not used, so editing a field does not
     * change the hash.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Each part is folded in as result = 31 * result + part, starting from 17.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded into an int by XORing its halves; for index 5 the high
        // half is 0, giving 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same Realm
     * file; equal field values on different rows do not make them equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An unmanaged Listing or any other class is never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ListingRealmProxy aListing = (ListingRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aListing.proxyState.getRealm$realm().getPath();
        // The paths are compared null-safely, so two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aListing.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With the same path and table, equality rests only on the row index.
        if (proxyState.getRow$realm().getIndex() != aListing.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
