/*
 * Maps the SceneAnalysis model onto a Realm table of 13 columns keyed by the string revisionId,
 * and moves data between that table, plain SceneAnalysis objects and JSON. A
 * SceneAnalysisColumnInfo resolves each column's index by name once per schema. Each proxy
 * instance reaches its row through a ProxyState that realm$injectObjectContext fills from the
 * thread's BaseRealm.objectContext; the static methods set that context just before they construct
 * a proxy and clear it right after. The realmGet$/realmSet$ accessors read and write that row, and
 * treat the key column as fixed once construction has finished. The static copy, update, insert
 * and JSON methods find rows by revisionId and either reuse or create them, while
 * createDetachedCopy goes the other way and fills unmanaged objects.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.belvevan.detour.apiclient.models.SceneAnalysis;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of SceneAnalysis whose accessors go through proxyState to a database row rather
 * than to the model's own fields. Instances are built only while BaseRealm.objectContext holds a
 * realm and row, because construction depends on that context.
 */
public class SceneAnalysisRealmProxy extends SceneAnalysis
        implements RealmObjectProxy, SceneAnalysisRealmProxyInterface {

    /**
     * Holds the table column index of each persisted property, looked up by name so the accessors
     * can address cells directly. A new persisted property needs a field here, an addColumnDetails
     * call in the first constructor and a line in copy(ColumnInfo, ColumnInfo); otherwise its
     * index stays at the long default of 0 in some or all instances.
     */
    static final class SceneAnalysisColumnInfo extends ColumnInfo {

        /**
         * Index of the key column; the lookup methods pass it to findFirstString and
         * nativeFindFirstString, and createRowWithPrimaryKey writes the key there.
         */
        long revisionIdIndex;
        long totalDistanceIndex;
        long estDurationIndex;
        long voDurationIndex;
        long estVOLessWalkingTimeIndex;
        long avgStopDurationIndex;
        long stopsOverTwoMinutesIndex;
        long overstuffedPathsIndex;
        long nonHiddenSegmentCountIndex;
        long voCoverageIndex;
        long navImageCountIndex;
        long ambiCoverageIndex;
        long musicCoverageIndex;

        /**
         * Resolves all 13 indices from the object schema named SceneAnalysis. The 13 passed to
         * super must match the count of addColumnDetails calls below, and each name must match a
         * name given to the schema builder.
         */
        SceneAnalysisColumnInfo(OsSchemaInfo schemaInfo) {
            super(13);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SceneAnalysis");
            this.revisionIdIndex = addColumnDetails("revisionId", objectSchemaInfo);
            this.totalDistanceIndex = addColumnDetails("totalDistance", objectSchemaInfo);
            this.estDurationIndex = addColumnDetails("estDuration", objectSchemaInfo);
            this.voDurationIndex = addColumnDetails("voDuration", objectSchemaInfo);
            this.estVOLessWalkingTimeIndex = addColumnDetails("estVOLessWalkingTime", objectSchemaInfo);
            this.avgStopDurationIndex = addColumnDetails("avgStopDuration", objectSchemaInfo);
            this.stopsOverTwoMinutesIndex = addColumnDetails("stopsOverTwoMinutes", objectSchemaInfo);
            this.overstuffedPathsIndex = addColumnDetails("overstuffedPaths", objectSchemaInfo);
            this.nonHiddenSegmentCountIndex = addColumnDetails("nonHiddenSegmentCount", objectSchemaInfo);
            this.voCoverageIndex = addColumnDetails("voCoverage", objectSchemaInfo);
            this.navImageCountIndex = addColumnDetails("navImageCount", objectSchemaInfo);
            this.ambiCoverageIndex = addColumnDetails("ambiCoverage", objectSchemaInfo);
            this.musicCoverageIndex = addColumnDetails("musicCoverage", objectSchemaInfo);
        }

        /**
         * Copy constructor behind copy(boolean): the mutable flag goes to ColumnInfo unchanged,
         * then every index is taken from src by the field-by-field copy.
         */
        SceneAnalysisColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new SceneAnalysisColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final SceneAnalysisColumnInfo src = (SceneAnalysisColumnInfo) rawSrc;
            final SceneAnalysisColumnInfo dst = (SceneAnalysisColumnInfo) rawDst;
            dst.revisionIdIndex = src.revisionIdIndex;
            dst.totalDistanceIndex = src.totalDistanceIndex;
            dst.estDurationIndex = src.estDurationIndex;
            dst.voDurationIndex = src.voDurationIndex;
            dst.estVOLessWalkingTimeIndex = src.estVOLessWalkingTimeIndex;
            dst.avgStopDurationIndex = src.avgStopDurationIndex;
            dst.stopsOverTwoMinutesIndex = src.stopsOverTwoMinutesIndex;
            dst.overstuffedPathsIndex = src.overstuffedPathsIndex;
            dst.nonHiddenSegmentCountIndex = src.nonHiddenSegmentCountIndex;
            dst.voCoverageIndex = src.voCoverageIndex;
            dst.navImageCountIndex = src.navImageCountIndex;
            dst.ambiCoverageIndex = src.ambiCoverageIndex;
            dst.musicCoverageIndex = src.musicCoverageIndex;
        }
    }

    /**
     * Schema this class expects for the SceneAnalysis table, built once when the class loads and
     * shared by every caller of getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Column indices for this proxy's table, set only in realm$injectObjectContext from the
     * context's column info; every accessor reads through it.
     */
    private SceneAnalysisColumnInfo columnInfo;
    /**
     * Binds this proxy to its realm and row. It is null until realm$injectObjectContext runs, and
     * the constructor and every accessor dereference it.
     */
    private ProxyState<SceneAnalysis> proxyState;
    /**
     * Persisted property names in the same order as the schema builder and the column info
     * constructor; wrapped unmodifiable so callers of getFieldNames cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("revisionId");
        fieldNames.add("totalDistance");
        fieldNames.add("estDuration");
        fieldNames.add("voDuration");
        fieldNames.add("estVOLessWalkingTime");
        fieldNames.add("avgStopDuration");
        fieldNames.add("stopsOverTwoMinutes");
        fieldNames.add("overstuffedPaths");
        fieldNames.add("nonHiddenSegmentCount");
        fieldNames.add("voCoverage");
        fieldNames.add("navImageCount");
        fieldNames.add("ambiCoverage");
        fieldNames.add("musicCoverage");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private, so only code in io.realm builds proxies. proxyState must already be set by
     * realm$injectObjectContext when this body runs, since it is dereferenced here; marking
     * construction finished switches every setter from the construction path to the direct-write
     * path.
     */
    SceneAnalysisRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Fills columnInfo and proxyState from the thread's current object context: the realm, the
     * row, whether values set during construction are written, and the excluded fields. The early
     * return makes any later call a no-op, so the first context seen stays bound for the life of
     * the proxy.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The caller must have called objectContext.set just before constructing the proxy;
        // createOrUpdateUsingJsonObject and copyOrUpdate do this and clear the context in a
        // finally block.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context holds column info for SceneAnalysis; any other column info
        // type throws ClassCastException here.
        this.columnInfo = (SceneAnalysisColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<SceneAnalysis>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the key from the row after the validity check. Unlike the numeric getters there is no
     * separate isNull test; whatever getString returns is passed back.
     */
    @SuppressWarnings("cast")
    public String realmGet$revisionId() {
        // Checking validity first makes a read fail early when the realm can no longer be used,
        // instead of inside the row access.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.revisionIdIndex);
    }

    /**
     * The key of a managed object cannot change. While the object is being built the call is
     * ignored, so a key assigned during construction never reaches the row, whose key was fixed
     * when it was created. After construction any call, even with the current value, checks
     * validity and then throws RealmException.
     */
    public void realmSet$revisionId(String value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'revisionId' cannot be changed after object was created.");
    }

    /**
     * A null cell comes back as null, not 0.0, so callers can tell an unset totalDistance from a
     * zero one. The isNull test must come first because getDouble returns a primitive with no null
     * result.
     */
    public Double realmGet$totalDistance() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.totalDistanceIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.totalDistanceIndex);
    }

    /**
     * Two paths. While the object is being built, the value is written only if the context accepts
     * defaults, and then through the table with the trailing flag true; otherwise the value is
     * dropped. After construction the realm is checked and the row is written directly, with null
     * clearing the cell.
     */
    public void realmSet$totalDistance(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction the row is written through its table and index so the write can
            // carry the trailing true flag, which the Row setters used below take no argument for.
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.totalDistanceIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.totalDistanceIndex, row.getIndex(), value, true);
            }
            return;
        }
        // The validity check comes before the write so a realm that can no longer be used fails
        // here rather than in the row call.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.totalDistanceIndex);
        } else {
            // The cast unboxes the Double; value is known non-null on this branch, so unboxing
            // cannot throw.
            proxyState.getRow$realm().setDouble(columnInfo.totalDistanceIndex, (double) value);
        }
    }

    /**
     * Same null-aware read as realmGet$totalDistance, on the estDuration column: null when the
     * cell is null, the stored double otherwise.
     */
    public Double realmGet$estDuration() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.estDurationIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.estDurationIndex);
    }

    /**
     * Mirrors realmSet$totalDistance on the estDuration column: dropped during construction unless
     * defaults are accepted, a direct write afterwards, with null clearing the cell rather than
     * storing 0.0.
     */
    public void realmSet$estDuration(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.estDurationIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.estDurationIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.estDurationIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.estDurationIndex, (double) value);
        }
    }

    /**
     * Returns null for a null voDuration cell and the stored double otherwise, after the same
     * validity check as the other getters.
     */
    public Double realmGet$voDuration() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.voDurationIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.voDurationIndex);
    }

    /**
     * Same two-path write as the other double setters, on the voDuration column; only the column
     * index differs.
     */
    public void realmSet$voDuration(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.voDurationIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.voDurationIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.voDurationIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.voDurationIndex, (double) value);
        }
    }

    /**
     * Reads estVOLessWalkingTime with the null test first, so an unset value is returned as null
     * rather than 0.0.
     */
    public Double realmGet$estVOLessWalkingTime() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.estVOLessWalkingTimeIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.estVOLessWalkingTimeIndex);
    }

    /**
     * Same two-path write as the other double setters, on the estVOLessWalkingTime column. Null is
     * stored as a null cell, which the getter then reports as null.
     */
    public void realmSet$estVOLessWalkingTime(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.estVOLessWalkingTimeIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.estVOLessWalkingTimeIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.estVOLessWalkingTimeIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.estVOLessWalkingTimeIndex, (double) value);
        }
    }

    /**
     * Null-aware read of avgStopDuration; the isNull test guards getDouble as in the other double
     * getters.
     */
    public Double realmGet$avgStopDuration() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.avgStopDurationIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.avgStopDurationIndex);
    }

    /**
     * Same two-path write as the other double setters, on the avgStopDuration column.
     */
    public void realmSet$avgStopDuration(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.avgStopDurationIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.avgStopDurationIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.avgStopDurationIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.avgStopDurationIndex, (double) value);
        }
    }

    /**
     * Integer columns are stored as long and narrowed with an int cast. Values written by
     * realmSet$stopsOverTwoMinutes come from an Integer, so they fit; a larger long in the column
     * would keep only its low 32 bits, e.g. 4294967301 reads back as 5.
     */
    public Integer realmGet$stopsOverTwoMinutes() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.stopsOverTwoMinutesIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.stopsOverTwoMinutesIndex);
    }

    /**
     * Integer counterpart of the double setters: the unboxed int widens to long for setLong, and
     * null clears the cell rather than storing 0. The construction-time path follows the same
     * accept-defaults rule.
     */
    public void realmSet$stopsOverTwoMinutes(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.stopsOverTwoMinutesIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.stopsOverTwoMinutesIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.stopsOverTwoMinutesIndex);
        } else {
            // (long) value unboxes the Integer and widens it; value is non-null on this branch.
            proxyState.getRow$realm().setLong(columnInfo.stopsOverTwoMinutesIndex, (long) value);
        }
    }

    /**
     * Same null-aware int read as realmGet$stopsOverTwoMinutes, on the overstuffedPaths column,
     * with the same narrowing from long.
     */
    public Integer realmGet$overstuffedPaths() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.overstuffedPathsIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.overstuffedPathsIndex);
    }

    /**
     * Same two-path write as realmSet$stopsOverTwoMinutes, on the overstuffedPaths column.
     */
    public void realmSet$overstuffedPaths(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.overstuffedPathsIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.overstuffedPathsIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.overstuffedPathsIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.overstuffedPathsIndex, (long) value);
        }
    }

    /**
     * Null-aware int read of nonHiddenSegmentCount; the column holds a long and the cast narrows
     * it to int.
     */
    public Integer realmGet$nonHiddenSegmentCount() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.nonHiddenSegmentCountIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.nonHiddenSegmentCountIndex);
    }

    /**
     * Same two-path write as the other Integer setters, on the nonHiddenSegmentCount column; null
     * clears the cell.
     */
    public void realmSet$nonHiddenSegmentCount(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nonHiddenSegmentCountIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.nonHiddenSegmentCountIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nonHiddenSegmentCountIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.nonHiddenSegmentCountIndex, (long) value);
        }
    }

    /**
     * Null-aware read of voCoverage, returning the stored double or null.
     */
    public Double realmGet$voCoverage() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.voCoverageIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.voCoverageIndex);
    }

    /**
     * Same two-path write as the other double setters, on the voCoverage column.
     */
    public void realmSet$voCoverage(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.voCoverageIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.voCoverageIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.voCoverageIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.voCoverageIndex, (double) value);
        }
    }

    /**
     * Null-aware int read of navImageCount, narrowed from the stored long as in the other Integer
     * getters.
     */
    public Integer realmGet$navImageCount() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.navImageCountIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.navImageCountIndex);
    }

    /**
     * Same two-path write as the other Integer setters, on the navImageCount column.
     */
    public void realmSet$navImageCount(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.navImageCountIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.navImageCountIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.navImageCountIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.navImageCountIndex, (long) value);
        }
    }

    /**
     * Null-aware read of ambiCoverage, returning the stored double or null.
     */
    public Double realmGet$ambiCoverage() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.ambiCoverageIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.ambiCoverageIndex);
    }

    /**
     * Same two-path write as the other double setters, on the ambiCoverage column.
     */
    public void realmSet$ambiCoverage(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ambiCoverageIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.ambiCoverageIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ambiCoverageIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.ambiCoverageIndex, (double) value);
        }
    }

    /**
     * Null-aware read of musicCoverage, the last column in schema order.
     */
    public Double realmGet$musicCoverage() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.musicCoverageIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.musicCoverageIndex);
    }

    /**
     * Same two-path write as the other double setters, on the musicCoverage column.
     */
    public void realmSet$musicCoverage(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.musicCoverageIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.musicCoverageIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.musicCoverageIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.musicCoverageIndex, (double) value);
        }
    }

    /**
     * Describes the 13 persisted properties in the order used by FIELD_NAMES and the column info.
     * revisionId is the only property added with all three flags true; every type here must agree
     * with the accessors, DOUBLE with getDouble/setDouble and INTEGER with getLong/setLong.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 13 must equal the number of addPersistedProperty calls that follow.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("SceneAnalysis", 13, 0);
        builder.addPersistedProperty("revisionId", RealmFieldType.STRING, true, true, true);
        builder.addPersistedProperty("totalDistance", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("estDuration", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("voDuration", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("estVOLessWalkingTime", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("avgStopDuration", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("stopsOverTwoMinutes", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("overstuffedPaths", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("nonHiddenSegmentCount", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("voCoverage", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("navImageCount", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("ambiCoverage", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("musicCoverage", RealmFieldType.DOUBLE, false, false, false);
        return builder.build();
    }

    /**
     * Returns the instance built at class load, so every call returns the same object.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds column info against the schema passed in; the indices come from name lookups there,
     * so accessors rely only on those resolved indices and not on the order in this file.
     */
    public static SceneAnalysisColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new SceneAnalysisColumnInfo(schemaInfo);
    }

    /**
     * Returns the unmodifiable list built in the static block.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates the row, or with update true reuses the row whose revisionId matches, then copies
     * each property present in the JSON. A present key holding JSON null clears the column; an
     * absent key leaves it untouched, so an existing row keeps its old value. Example:
     * {"revisionId":"r1","navImageCount":4} with update true on a table already holding r1 keeps
     * r1's totalDistance and sets navImageCount to 4.
     */
    @SuppressWarnings("cast")
    public static SceneAnalysis createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Nothing is excluded when a row is created from JSON.
        final List<String> excludeFields = Collections.<String> emptyList();
        SceneAnalysisRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(SceneAnalysis.class);
            SceneAnalysisColumnInfo columnInfo = (SceneAnalysisColumnInfo) realm.getSchema().getColumnInfo(SceneAnalysis.class);
            long pkColumnIndex = columnInfo.revisionIdIndex;
            long rowIndex = Table.NO_MATCH;
            // isNull is also true when the key is missing, so the lookup runs only for a present,
            // non-null revisionId; otherwise rowIndex stays NO_MATCH and the object is created
            // below.
            if (!json.isNull("revisionId")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("revisionId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The proxy constructor reads its realm and row from this thread-local context, so
                // it must be set before new and cleared afterwards even if construction throws.
                // The false means values set during construction are not written, which keeps the
                // existing row intact.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(SceneAnalysis.class), false, Collections.<String> emptyList());
                    obj = new io.realm.SceneAnalysisRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched. A missing revisionId is rejected, while
        // an explicit JSON null creates the row with a null key.
        if (obj == null) {
            if (!json.has("revisionId")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'revisionId'.");
            }
            if (json.isNull("revisionId")) {
                // Creation returns a managed object of this proxy type, which the cast relies on.
                obj = (io.realm.SceneAnalysisRealmProxy) realm.createObjectInternal(SceneAnalysis.class, null, true, excludeFields);
            } else {
                obj = (io.realm.SceneAnalysisRealmProxy) realm.createObjectInternal(SceneAnalysis.class, json.getString("revisionId"), true, excludeFields);
            }
        }
        // Each block below follows the same rule: skip an absent key, write null for JSON null,
        // otherwise convert and write. getDouble also accepts numeric strings such as "12.5"; a
        // value it cannot convert throws JSONException part way through, leaving the columns
        // before it already written.
        if (json.has("totalDistance")) {
            if (json.isNull("totalDistance")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$totalDistance(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$totalDistance((double) json.getDouble("totalDistance"));
            }
        }
        // estDuration uses the same present/null/value rule as totalDistance.
        if (json.has("estDuration")) {
            if (json.isNull("estDuration")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$estDuration(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$estDuration((double) json.getDouble("estDuration"));
            }
        }
        // voDuration uses the same present/null/value rule.
        if (json.has("voDuration")) {
            if (json.isNull("voDuration")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$voDuration(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$voDuration((double) json.getDouble("voDuration"));
            }
        }
        // estVOLessWalkingTime uses the same present/null/value rule.
        if (json.has("estVOLessWalkingTime")) {
            if (json.isNull("estVOLessWalkingTime")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$estVOLessWalkingTime(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$estVOLessWalkingTime((double) json.getDouble("estVOLessWalkingTime"));
            }
        }
        // avgStopDuration uses the same present/null/value rule.
        if (json.has("avgStopDuration")) {
            if (json.isNull("avgStopDuration")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$avgStopDuration(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$avgStopDuration((double) json.getDouble("avgStopDuration"));
            }
        }
        // Counts go through getInt, which truncates a fractional JSON number, so 2.9 is stored as
        // 2 and 3.0 as 3.
        if (json.has("stopsOverTwoMinutes")) {
            if (json.isNull("stopsOverTwoMinutes")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$stopsOverTwoMinutes(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$stopsOverTwoMinutes((int) json.getInt("stopsOverTwoMinutes"));
            }
        }
        // overstuffedPaths is read with getInt, so it follows the same truncation as
        // stopsOverTwoMinutes.
        if (json.has("overstuffedPaths")) {
            if (json.isNull("overstuffedPaths")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$overstuffedPaths(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$overstuffedPaths((int) json.getInt("overstuffedPaths"));
            }
        }
        // nonHiddenSegmentCount is read with getInt, with the same truncation.
        if (json.has("nonHiddenSegmentCount")) {
            if (json.isNull("nonHiddenSegmentCount")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$nonHiddenSegmentCount(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$nonHiddenSegmentCount((int) json.getInt("nonHiddenSegmentCount"));
            }
        }
        // voCoverage uses getDouble with the same present/null/value rule.
        if (json.has("voCoverage")) {
            if (json.isNull("voCoverage")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$voCoverage(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$voCoverage((double) json.getDouble("voCoverage"));
            }
        }
        // navImageCount is read with getInt, with the same truncation.
        if (json.has("navImageCount")) {
            if (json.isNull("navImageCount")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$navImageCount(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$navImageCount((int) json.getInt("navImageCount"));
            }
        }
        // ambiCoverage uses getDouble with the same present/null/value rule.
        if (json.has("ambiCoverage")) {
            if (json.isNull("ambiCoverage")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$ambiCoverage(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$ambiCoverage((double) json.getDouble("ambiCoverage"));
            }
        }
        // musicCoverage uses getDouble with the same present/null/value rule.
        if (json.has("musicCoverage")) {
            if (json.isNull("musicCoverage")) {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$musicCoverage(null);
            } else {
                ((SceneAnalysisRealmProxyInterface) obj).realmSet$musicCoverage((double) json.getDouble("musicCoverage"));
            }
        }
        // The result is the managed proxy, whether an existing row was found or a new one created.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into an unmanaged SceneAnalysis and only then copies
     * it into the realm, so the row is created after the whole object has been parsed and a read
     * error stops before copyToRealm. Unlike the JSONObject variant there is no update option, and
     * a field absent from the stream takes whatever the new SceneAnalysis holds.
     */
    @SuppressWarnings("cast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static SceneAnalysis createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SceneAnalysis obj = new SceneAnalysis();
        boolean jsonHasPrimaryKey = false;
        // The reader must be positioned at the start of an object; beginObject throws otherwise.
        reader.beginObject();
        // Names may come in any order. A repeated name is read again and its later value replaces
        // the earlier one on obj.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("revisionId")) {
                // Peeking first lets a JSON null be consumed with skipValue, since nextString
                // throws on a null token; the key then counts as present even though its value is
                // null.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$revisionId((java.lang.String) reader.nextString());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$revisionId(null);
                }
                // The check after the loop needs presence of the name, not a non-null value.
                jsonHasPrimaryKey = true;
            } else if (name.equals("totalDistance")) {
                // nextDouble also accepts a quoted number and throws NumberFormatException for
                // text it cannot parse.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$totalDistance((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$totalDistance(null);
                }
            } else if (name.equals("estDuration")) {
                // estDuration follows the same peek, skip-null, read pattern.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$estDuration((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$estDuration(null);
                }
            } else if (name.equals("voDuration")) {
                // voDuration follows the same peek, skip-null, read pattern.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$voDuration((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$voDuration(null);
                }
            } else if (name.equals("estVOLessWalkingTime")) {
                // estVOLessWalkingTime follows the same peek, skip-null, read pattern.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$estVOLessWalkingTime((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$estVOLessWalkingTime(null);
                }
            } else if (name.equals("avgStopDuration")) {
                // avgStopDuration follows the same peek, skip-null, read pattern.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$avgStopDuration((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$avgStopDuration(null);
                }
            } else if (name.equals("stopsOverTwoMinutes")) {
                // nextInt throws NumberFormatException when the value is not exactly an int, so
                // 2.5 fails here instead of truncating to 2 as the JSONObject path does.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$stopsOverTwoMinutes((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$stopsOverTwoMinutes(null);
                }
            } else if (name.equals("overstuffedPaths")) {
                // overstuffedPaths is read with nextInt and so rejects fractional values.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$overstuffedPaths((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$overstuffedPaths(null);
                }
            } else if (name.equals("nonHiddenSegmentCount")) {
                // nonHiddenSegmentCount is read with nextInt and so rejects fractional values.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$nonHiddenSegmentCount((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$nonHiddenSegmentCount(null);
                }
            } else if (name.equals("voCoverage")) {
                // voCoverage follows the double pattern.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$voCoverage((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$voCoverage(null);
                }
            } else if (name.equals("navImageCount")) {
                // navImageCount is read with nextInt and so rejects fractional values.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$navImageCount((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$navImageCount(null);
                }
            } else if (name.equals("ambiCoverage")) {
                // ambiCoverage follows the double pattern.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$ambiCoverage((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$ambiCoverage(null);
                }
            } else if (name.equals("musicCoverage")) {
                // musicCoverage follows the double pattern.
                if (reader.peek() != JsonToken.NULL) {
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$musicCoverage((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    ((SceneAnalysisRealmProxyInterface) obj).realmSet$musicCoverage(null);
                }
            } else {
                // Unknown names are skipped along with their whole value, nested objects and
                // arrays included, so extra fields in the input do no harm.
                reader.skipValue();
            }
        }
        // endObject runs before the key check, so the reader is already past this object when the
        // missing-key exception is thrown.
        reader.endObject();
        // Example: {"totalDistance":3.0} parses fully and then throws here, because revisionId
        // never appeared.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'revisionId'.");
        }
        // copyToRealm creates the managed row from the parsed object and returns the managed copy,
        // not obj.
        return realm.copyToRealm(obj);
    }

    /**
     * Turns any SceneAnalysis into a managed object in this realm. An object already managed by a
     * realm at the same path is returned as is, one from a realm on another thread is rejected,
     * and anything else is either matched by revisionId and overwritten (update true) or copied
     * into a new row. The cache maps each source object to its managed result, so a source seen
     * twice in one operation yields one row.
     */
    public static SceneAnalysis copyOrUpdate(Realm realm, SceneAnalysis object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                // The thread test comes before the path test, so even a same-path object from
                // another thread throws.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same path means the object already lives in this realm, so no copy is made and
                // the argument is returned.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A cache hit means this source was already handled in the current operation; returning
        // the cached object avoids writing a second row with the same key.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (SceneAnalysis) cachedRealmObject;
        }

        SceneAnalysis realmObject = null;
        // canUpdate drops to false when no row holds the key, so an update request falls back to
        // copy for keys that are not yet stored.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(SceneAnalysis.class);
            SceneAnalysisColumnInfo columnInfo = (SceneAnalysisColumnInfo) realm.getSchema().getColumnInfo(SceneAnalysis.class);
            long pkColumnIndex = columnInfo.revisionIdIndex;
            // The key is read from the source object, managed or not, and searched in the key
            // column.
            String value = ((SceneAnalysisRealmProxyInterface) object).realmGet$revisionId();
            long rowIndex = table.findFirstString(pkColumnIndex, value);
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // Wraps the existing row in a proxy through the thread-local context with
                    // construction writes off, and caches it before update fills the fields, so a
                    // repeat of this source returns the same proxy.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(SceneAnalysis.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.SceneAnalysisRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Example: with update true and key r1 already stored, update overwrites r1; with key r2
        // absent, copy creates r2 and receives the original update flag.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Creates a row keyed by the source's revisionId and copies the 12 other fields through the
     * proxy setters, which at that point write straight to the row. It does not itself search for
     * an existing row with the same key; copyOrUpdate does that before choosing this path.
     */
    public static SceneAnalysis copy(Realm realm, SceneAnalysis newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A source already copied in this operation returns its earlier managed object instead of
        // a second row.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (SceneAnalysis) cachedRealmObject;
        }
        // The key goes in at creation because the proxy's key setter throws once construction is
        // finished; the false means no values set during construction are written.
        SceneAnalysis realmObject = realm.createObjectInternal(SceneAnalysis.class, ((SceneAnalysisRealmProxyInterface) newObject).realmGet$revisionId(), false, Collections.<String>emptyList());
        // Caching before the field copies means the source maps to this row from the moment the
        // row exists.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$totalDistance(((SceneAnalysisRealmProxyInterface) newObject).realmGet$totalDistance());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$estDuration(((SceneAnalysisRealmProxyInterface) newObject).realmGet$estDuration());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$voDuration(((SceneAnalysisRealmProxyInterface) newObject).realmGet$voDuration());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$estVOLessWalkingTime(((SceneAnalysisRealmProxyInterface) newObject).realmGet$estVOLessWalkingTime());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$avgStopDuration(((SceneAnalysisRealmProxyInterface) newObject).realmGet$avgStopDuration());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$stopsOverTwoMinutes(((SceneAnalysisRealmProxyInterface) newObject).realmGet$stopsOverTwoMinutes());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$overstuffedPaths(((SceneAnalysisRealmProxyInterface) newObject).realmGet$overstuffedPaths());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$nonHiddenSegmentCount(((SceneAnalysisRealmProxyInterface) newObject).realmGet$nonHiddenSegmentCount());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$voCoverage(((SceneAnalysisRealmProxyInterface) newObject).realmGet$voCoverage());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$navImageCount(((SceneAnalysisRealmProxyInterface) newObject).realmGet$navImageCount());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$ambiCoverage(((SceneAnalysisRealmProxyInterface) newObject).realmGet$ambiCoverage());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$musicCoverage(((SceneAnalysisRealmProxyInterface) newObject).realmGet$musicCoverage());
        // Returns the managed proxy created above, not the source.
        return realmObject;
    }

    /**
     * Writes one object straight into the table through native calls, without building a proxy,
     * and returns its row index. An object already managed in this realm is not written; its row
     * index is returned. A key that already exists leads to throwDuplicatePrimaryKeyException, and
     * null fields are skipped, so the new row keeps the values it was created with in those
     * columns.
     */
    public static long insert(Realm realm, SceneAnalysis object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            // Only the path is compared here; unlike copyOrUpdate there is no thread test.
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(SceneAnalysis.class);
        long tableNativePtr = table.getNativePtr();
        SceneAnalysisColumnInfo columnInfo = (SceneAnalysisColumnInfo) realm.getSchema().getColumnInfo(SceneAnalysis.class);
        long pkColumnIndex = columnInfo.revisionIdIndex;
        String primaryKeyValue = ((SceneAnalysisRealmProxyInterface) object).realmGet$revisionId();
        long rowIndex = Table.NO_MATCH;
        // A null key skips the search, so rowIndex stays NO_MATCH and a row with a null key is
        // created.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The cache records which row each source went to, so the iterator version can skip
        // sources it has already written.
        cache.put(object, rowIndex);
        // Null means unset: unlike insertOrUpdate, nothing is written for null, so the column
        // keeps the value of the freshly created row.
        Double realmGet$totalDistance = ((SceneAnalysisRealmProxyInterface) object).realmGet$totalDistance();
        if (realmGet$totalDistance != null) {
            // The trailing false contrasts with the true passed by the construction-time setters.
            Table.nativeSetDouble(tableNativePtr, columnInfo.totalDistanceIndex, rowIndex, realmGet$totalDistance, false);
        }
        Double realmGet$estDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$estDuration();
        if (realmGet$estDuration != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.estDurationIndex, rowIndex, realmGet$estDuration, false);
        }
        Double realmGet$voDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$voDuration();
        if (realmGet$voDuration != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.voDurationIndex, rowIndex, realmGet$voDuration, false);
        }
        Double realmGet$estVOLessWalkingTime = ((SceneAnalysisRealmProxyInterface) object).realmGet$estVOLessWalkingTime();
        if (realmGet$estVOLessWalkingTime != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.estVOLessWalkingTimeIndex, rowIndex, realmGet$estVOLessWalkingTime, false);
        }
        Double realmGet$avgStopDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$avgStopDuration();
        if (realmGet$avgStopDuration != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.avgStopDurationIndex, rowIndex, realmGet$avgStopDuration, false);
        }
        Integer realmGet$stopsOverTwoMinutes = ((SceneAnalysisRealmProxyInterface) object).realmGet$stopsOverTwoMinutes();
        if (realmGet$stopsOverTwoMinutes != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.stopsOverTwoMinutesIndex, rowIndex, realmGet$stopsOverTwoMinutes, false);
        }
        Integer realmGet$overstuffedPaths = ((SceneAnalysisRealmProxyInterface) object).realmGet$overstuffedPaths();
        if (realmGet$overstuffedPaths != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.overstuffedPathsIndex, rowIndex, realmGet$overstuffedPaths, false);
        }
        Integer realmGet$nonHiddenSegmentCount = ((SceneAnalysisRealmProxyInterface) object).realmGet$nonHiddenSegmentCount();
        if (realmGet$nonHiddenSegmentCount != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.nonHiddenSegmentCountIndex, rowIndex, realmGet$nonHiddenSegmentCount, false);
        }
        Double realmGet$voCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$voCoverage();
        if (realmGet$voCoverage != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.voCoverageIndex, rowIndex, realmGet$voCoverage, false);
        }
        Integer realmGet$navImageCount = ((SceneAnalysisRealmProxyInterface) object).realmGet$navImageCount();
        if (realmGet$navImageCount != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.navImageCountIndex, rowIndex, realmGet$navImageCount, false);
        }
        Double realmGet$ambiCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$ambiCoverage();
        if (realmGet$ambiCoverage != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.ambiCoverageIndex, rowIndex, realmGet$ambiCoverage, false);
        }
        Double realmGet$musicCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$musicCoverage();
        if (realmGet$musicCoverage != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.musicCoverageIndex, rowIndex, realmGet$musicCoverage, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insert: the table, native pointer and column info are fetched once for the
     * whole iterator. Every element must be a SceneAnalysis or the cast throws ClassCastException.
     * A source already in the cache is skipped, so the same object listed twice is written once,
     * while two distinct objects with the same key make the second one throw the duplicate-key
     * exception.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(SceneAnalysis.class);
        long tableNativePtr = table.getNativePtr();
        SceneAnalysisColumnInfo columnInfo = (SceneAnalysisColumnInfo) realm.getSchema().getColumnInfo(SceneAnalysis.class);
        long pkColumnIndex = columnInfo.revisionIdIndex;
        SceneAnalysis object = null;
        while (objects.hasNext()) {
            object = (SceneAnalysis) objects.next();
            // A cache hit also covers objects handled earlier by the caller with the same map.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // A managed object of this realm only has its existing row recorded, and
                        // the loop moves on without writing.
                        cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                String primaryKeyValue = ((SceneAnalysisRealmProxyInterface) object).realmGet$revisionId();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // Rows written for earlier elements stay written when this throws; the batch
                    // is not undone by this method.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Double realmGet$totalDistance = ((SceneAnalysisRealmProxyInterface) object).realmGet$totalDistance();
                if (realmGet$totalDistance != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.totalDistanceIndex, rowIndex, realmGet$totalDistance, false);
                }
                Double realmGet$estDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$estDuration();
                if (realmGet$estDuration != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.estDurationIndex, rowIndex, realmGet$estDuration, false);
                }
                Double realmGet$voDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$voDuration();
                if (realmGet$voDuration != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.voDurationIndex, rowIndex, realmGet$voDuration, false);
                }
                Double realmGet$estVOLessWalkingTime = ((SceneAnalysisRealmProxyInterface) object).realmGet$estVOLessWalkingTime();
                if (realmGet$estVOLessWalkingTime != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.estVOLessWalkingTimeIndex, rowIndex, realmGet$estVOLessWalkingTime, false);
                }
                Double realmGet$avgStopDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$avgStopDuration();
                if (realmGet$avgStopDuration != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.avgStopDurationIndex, rowIndex, realmGet$avgStopDuration, false);
                }
                Integer realmGet$stopsOverTwoMinutes = ((SceneAnalysisRealmProxyInterface) object).realmGet$stopsOverTwoMinutes();
                if (realmGet$stopsOverTwoMinutes != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.stopsOverTwoMinutesIndex, rowIndex, realmGet$stopsOverTwoMinutes, false);
                }
                Integer realmGet$overstuffedPaths = ((SceneAnalysisRealmProxyInterface) object).realmGet$overstuffedPaths();
                if (realmGet$overstuffedPaths != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.overstuffedPathsIndex, rowIndex, realmGet$overstuffedPaths, false);
                }
                Integer realmGet$nonHiddenSegmentCount = ((SceneAnalysisRealmProxyInterface) object).realmGet$nonHiddenSegmentCount();
                if (realmGet$nonHiddenSegmentCount != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.nonHiddenSegmentCountIndex, rowIndex, realmGet$nonHiddenSegmentCount, false);
                }
                Double realmGet$voCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$voCoverage();
                if (realmGet$voCoverage != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.voCoverageIndex, rowIndex, realmGet$voCoverage, false);
                }
                Integer realmGet$navImageCount = ((SceneAnalysisRealmProxyInterface) object).realmGet$navImageCount();
                if (realmGet$navImageCount != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.navImageCountIndex, rowIndex, realmGet$navImageCount, false);
                }
                Double realmGet$ambiCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$ambiCoverage();
                if (realmGet$ambiCoverage != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.ambiCoverageIndex, rowIndex, realmGet$ambiCoverage, false);
                }
                Double realmGet$musicCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$musicCoverage();
                if (realmGet$musicCoverage != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.musicCoverageIndex, rowIndex, realmGet$musicCoverage, false);
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same key is reused instead of rejected, and each
     * null field is written as null. Example: if row r1 holds totalDistance 5.0 and the object has
     * revisionId r1 with totalDistance null, insert throws, while this leaves r1 with
     * totalDistance null.
     */
    public static long insertOrUpdate(Realm realm, SceneAnalysis object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(SceneAnalysis.class);
        long tableNativePtr = table.getNativePtr();
        SceneAnalysisColumnInfo columnInfo = (SceneAnalysisColumnInfo) realm.getSchema().getColumnInfo(SceneAnalysis.class);
        long pkColumnIndex = columnInfo.revisionIdIndex;
        String primaryKeyValue = ((SceneAnalysisRealmProxyInterface) object).realmGet$revisionId();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // No duplicate check here: a found row is overwritten in place.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        Double realmGet$totalDistance = ((SceneAnalysisRealmProxyInterface) object).realmGet$totalDistance();
        if (realmGet$totalDistance != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.totalDistanceIndex, rowIndex, realmGet$totalDistance, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.totalDistanceIndex, rowIndex, false);
        }
        Double realmGet$estDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$estDuration();
        if (realmGet$estDuration != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.estDurationIndex, rowIndex, realmGet$estDuration, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.estDurationIndex, rowIndex, false);
        }
        Double realmGet$voDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$voDuration();
        if (realmGet$voDuration != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.voDurationIndex, rowIndex, realmGet$voDuration, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.voDurationIndex, rowIndex, false);
        }
        Double realmGet$estVOLessWalkingTime = ((SceneAnalysisRealmProxyInterface) object).realmGet$estVOLessWalkingTime();
        if (realmGet$estVOLessWalkingTime != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.estVOLessWalkingTimeIndex, rowIndex, realmGet$estVOLessWalkingTime, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.estVOLessWalkingTimeIndex, rowIndex, false);
        }
        Double realmGet$avgStopDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$avgStopDuration();
        if (realmGet$avgStopDuration != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.avgStopDurationIndex, rowIndex, realmGet$avgStopDuration, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.avgStopDurationIndex, rowIndex, false);
        }
        Integer realmGet$stopsOverTwoMinutes = ((SceneAnalysisRealmProxyInterface) object).realmGet$stopsOverTwoMinutes();
        if (realmGet$stopsOverTwoMinutes != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.stopsOverTwoMinutesIndex, rowIndex, realmGet$stopsOverTwoMinutes, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.stopsOverTwoMinutesIndex, rowIndex, false);
        }
        Integer realmGet$overstuffedPaths = ((SceneAnalysisRealmProxyInterface) object).realmGet$overstuffedPaths();
        if (realmGet$overstuffedPaths != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.overstuffedPathsIndex, rowIndex, realmGet$overstuffedPaths, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.overstuffedPathsIndex, rowIndex, false);
        }
        Integer realmGet$nonHiddenSegmentCount = ((SceneAnalysisRealmProxyInterface) object).realmGet$nonHiddenSegmentCount();
        if (realmGet$nonHiddenSegmentCount != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.nonHiddenSegmentCountIndex, rowIndex, realmGet$nonHiddenSegmentCount, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nonHiddenSegmentCountIndex, rowIndex, false);
        }
        Double realmGet$voCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$voCoverage();
        if (realmGet$voCoverage != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.voCoverageIndex, rowIndex, realmGet$voCoverage, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.voCoverageIndex, rowIndex, false);
        }
        Integer realmGet$navImageCount = ((SceneAnalysisRealmProxyInterface) object).realmGet$navImageCount();
        if (realmGet$navImageCount != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.navImageCountIndex, rowIndex, realmGet$navImageCount, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.navImageCountIndex, rowIndex, false);
        }
        Double realmGet$ambiCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$ambiCoverage();
        if (realmGet$ambiCoverage != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.ambiCoverageIndex, rowIndex, realmGet$ambiCoverage, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ambiCoverageIndex, rowIndex, false);
        }
        Double realmGet$musicCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$musicCoverage();
        if (realmGet$musicCoverage != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.musicCoverageIndex, rowIndex, realmGet$musicCoverage, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.musicCoverageIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same caching rules as the batch insert. Two distinct
     * objects with the same key both land on one row, and the one iterated last sets its values,
     * nulls included.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(SceneAnalysis.class);
        long tableNativePtr = table.getNativePtr();
        SceneAnalysisColumnInfo columnInfo = (SceneAnalysisColumnInfo) realm.getSchema().getColumnInfo(SceneAnalysis.class);
        long pkColumnIndex = columnInfo.revisionIdIndex;
        SceneAnalysis object = null;
        while (objects.hasNext()) {
            object = (SceneAnalysis) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                String primaryKeyValue = ((SceneAnalysisRealmProxyInterface) object).realmGet$revisionId();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                // Only a missing row is created; a matched row is reused for this element's
                // values.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Double realmGet$totalDistance = ((SceneAnalysisRealmProxyInterface) object).realmGet$totalDistance();
                if (realmGet$totalDistance != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.totalDistanceIndex, rowIndex, realmGet$totalDistance, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.totalDistanceIndex, rowIndex, false);
                }
                Double realmGet$estDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$estDuration();
                if (realmGet$estDuration != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.estDurationIndex, rowIndex, realmGet$estDuration, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.estDurationIndex, rowIndex, false);
                }
                Double realmGet$voDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$voDuration();
                if (realmGet$voDuration != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.voDurationIndex, rowIndex, realmGet$voDuration, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.voDurationIndex, rowIndex, false);
                }
                Double realmGet$estVOLessWalkingTime = ((SceneAnalysisRealmProxyInterface) object).realmGet$estVOLessWalkingTime();
                if (realmGet$estVOLessWalkingTime != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.estVOLessWalkingTimeIndex, rowIndex, realmGet$estVOLessWalkingTime, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.estVOLessWalkingTimeIndex, rowIndex, false);
                }
                Double realmGet$avgStopDuration = ((SceneAnalysisRealmProxyInterface) object).realmGet$avgStopDuration();
                if (realmGet$avgStopDuration != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.avgStopDurationIndex, rowIndex, realmGet$avgStopDuration, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.avgStopDurationIndex, rowIndex, false);
                }
                Integer realmGet$stopsOverTwoMinutes = ((SceneAnalysisRealmProxyInterface) object).realmGet$stopsOverTwoMinutes();
                if (realmGet$stopsOverTwoMinutes != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.stopsOverTwoMinutesIndex, rowIndex, realmGet$stopsOverTwoMinutes, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.stopsOverTwoMinutesIndex, rowIndex, false);
                }
                Integer realmGet$overstuffedPaths = ((SceneAnalysisRealmProxyInterface) object).realmGet$overstuffedPaths();
                if (realmGet$overstuffedPaths != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.overstuffedPathsIndex, rowIndex, realmGet$overstuffedPaths, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.overstuffedPathsIndex, rowIndex, false);
                }
                Integer realmGet$nonHiddenSegmentCount = ((SceneAnalysisRealmProxyInterface) object).realmGet$nonHiddenSegmentCount();
                if (realmGet$nonHiddenSegmentCount != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.nonHiddenSegmentCountIndex, rowIndex, realmGet$nonHiddenSegmentCount, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nonHiddenSegmentCountIndex, rowIndex, false);
                }
                Double realmGet$voCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$voCoverage();
                if (realmGet$voCoverage != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.voCoverageIndex, rowIndex, realmGet$voCoverage, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.voCoverageIndex, rowIndex, false);
                }
                Integer realmGet$navImageCount = ((SceneAnalysisRealmProxyInterface) object).realmGet$navImageCount();
                if (realmGet$navImageCount != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.navImageCountIndex, rowIndex, realmGet$navImageCount, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.navImageCountIndex, rowIndex, false);
                }
                Double realmGet$ambiCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$ambiCoverage();
                if (realmGet$ambiCoverage != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.ambiCoverageIndex, rowIndex, realmGet$ambiCoverage, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ambiCoverageIndex, rowIndex, false);
                }
                Double realmGet$musicCoverage = ((SceneAnalysisRealmProxyInterface) object).realmGet$musicCoverage();
                if (realmGet$musicCoverage != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.musicCoverageIndex, rowIndex, realmGet$musicCoverage, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.musicCoverageIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Copies a managed object into a new unmanaged SceneAnalysis, honouring a depth limit shared
     * with linked-object copies. Returns null when currentDepth exceeds maxDepth or the input is
     * null; e.g. with maxDepth 0, depth 0 is copied and depth 1 yields null.
     */
    public static SceneAnalysis createDetachedCopy(SceneAnalysis realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache maps each managed object to its copy and the smallest depth at which it was
        // copied.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        SceneAnalysis unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new SceneAnalysis();
            // The copy is cached before its fields are filled, so a repeat reference to the same
            // object reuses it.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example: copied first at depth 2, a later visit at depth 3 reuses it here, while
                // a visit at depth 1 falls through and refills the same instance.
                return (SceneAnalysis)cachedObject.object;
            }
            unmanagedObject = (SceneAnalysis)cachedObject.object;
            // Lowering minDepth records the shallower visit, so later visits at that depth or
            // deeper reuse this copy.
            cachedObject.minDepth = currentDepth;
        }
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$revisionId(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$revisionId());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$totalDistance(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$totalDistance());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$estDuration(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$estDuration());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$voDuration(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$voDuration());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$estVOLessWalkingTime(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$estVOLessWalkingTime());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$avgStopDuration(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$avgStopDuration());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$stopsOverTwoMinutes(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$stopsOverTwoMinutes());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$overstuffedPaths(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$overstuffedPaths());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$nonHiddenSegmentCount(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$nonHiddenSegmentCount());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$voCoverage(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$voCoverage());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$navImageCount(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$navImageCount());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$ambiCoverage(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$ambiCoverage());
        ((SceneAnalysisRealmProxyInterface) unmanagedObject).realmSet$musicCoverage(((SceneAnalysisRealmProxyInterface) realmObject).realmGet$musicCoverage());
        // All 13 properties, key included, are copied. The target is a plain SceneAnalysis, not a
        // proxy, so this class's key setter, which throws after construction, is not the one
        // called.
        return unmanagedObject;
    }

    /**
     * Overwrites the 12 non-key fields of a managed object with the source's values, nulls
     * included. The key is not set because it already matches, and the proxy's key setter would
     * throw on a finished proxy.
     */
    static SceneAnalysis update(Realm realm, SceneAnalysis realmObject, SceneAnalysis newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$totalDistance(((SceneAnalysisRealmProxyInterface) newObject).realmGet$totalDistance());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$estDuration(((SceneAnalysisRealmProxyInterface) newObject).realmGet$estDuration());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$voDuration(((SceneAnalysisRealmProxyInterface) newObject).realmGet$voDuration());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$estVOLessWalkingTime(((SceneAnalysisRealmProxyInterface) newObject).realmGet$estVOLessWalkingTime());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$avgStopDuration(((SceneAnalysisRealmProxyInterface) newObject).realmGet$avgStopDuration());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$stopsOverTwoMinutes(((SceneAnalysisRealmProxyInterface) newObject).realmGet$stopsOverTwoMinutes());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$overstuffedPaths(((SceneAnalysisRealmProxyInterface) newObject).realmGet$overstuffedPaths());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$nonHiddenSegmentCount(((SceneAnalysisRealmProxyInterface) newObject).realmGet$nonHiddenSegmentCount());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$voCoverage(((SceneAnalysisRealmProxyInterface) newObject).realmGet$voCoverage());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$navImageCount(((SceneAnalysisRealmProxyInterface) newObject).realmGet$navImageCount());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$ambiCoverage(((SceneAnalysisRealmProxyInterface) newObject).realmGet$ambiCoverage());
        ((SceneAnalysisRealmProxyInterface) realmObject).realmSet$musicCoverage(((SceneAnalysisRealmProxyInterface) newObject).realmGet$musicCoverage());
        // Returns the same managed object it was given, now holding the source's values.
        return realmObject;
    }

    /**
     * Returns "Invalid object" when the object can no longer be read, instead of touching its row.
     * Otherwise the text takes the form SceneAnalysis =
     * proxy[{revisionId:r1},{totalDistance:null},...], with one brace pair per column in schema
     * order.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SceneAnalysis = proxy[");
        stringBuilder.append("{revisionId:");
        stringBuilder.append(realmGet$revisionId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalDistance:");
        // Each getter is called twice, once for the null test and once for the value; a null
        // column prints as the text null.
        stringBuilder.append(realmGet$totalDistance() != null ? realmGet$totalDistance() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{estDuration:");
        stringBuilder.append(realmGet$estDuration() != null ? realmGet$estDuration() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{voDuration:");
        stringBuilder.append(realmGet$voDuration() != null ? realmGet$voDuration() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{estVOLessWalkingTime:");
        stringBuilder.append(realmGet$estVOLessWalkingTime() != null ? realmGet$estVOLessWalkingTime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avgStopDuration:");
        stringBuilder.append(realmGet$avgStopDuration() != null ? realmGet$avgStopDuration() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stopsOverTwoMinutes:");
        stringBuilder.append(realmGet$stopsOverTwoMinutes() != null ? realmGet$stopsOverTwoMinutes() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{overstuffedPaths:");
        stringBuilder.append(realmGet$overstuffedPaths() != null ? realmGet$overstuffedPaths() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nonHiddenSegmentCount:");
        stringBuilder.append(realmGet$nonHiddenSegmentCount() != null ? realmGet$nonHiddenSegmentCount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{voCoverage:");
        stringBuilder.append(realmGet$voCoverage() != null ? realmGet$voCoverage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{navImageCount:");
        stringBuilder.append(realmGet$navImageCount() != null ? realmGet$navImageCount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ambiCoverage:");
        stringBuilder.append(realmGet$ambiCoverage() != null ? realmGet$ambiCoverage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{musicCoverage:");
        stringBuilder.append(realmGet$musicCoverage() != null ? realmGet$musicCoverage() : "null");
        stringBuilder.append("}");
        // The closing bracket ends the list opened in the builder's initial text.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Lets the static methods read another instance's realm and row through RealmObjectProxy.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the row's identity rather than its values: realm path, table name and row index,
     * combined with the 17/31 scheme. Two proxies on the same row hash alike, which keeps this
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR with the upper half folds the 64-bit index into 32 bits; e.g. 4294967301 folds to 5
        // ^ 1 = 4, and 5 stays 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in a realm at
     * the same path, whatever their field values. A plain SceneAnalysis is never equal to a proxy,
     * because the classes differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SceneAnalysisRealmProxy aSceneAnalysis = (SceneAnalysisRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSceneAnalysis.proxyState.getRealm$realm().getPath();
        // Paths are compared null-safely, so both null counts as a match and only one null does
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSceneAnalysis.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, after the path and table name have matched.
        if (proxyState.getRow$realm().getIndex() != aSceneAnalysis.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Returns the model name, the same string used for the object schema in the column info and
     * the schema builder.
     */
    public static String getSimpleClassName() {
        return "SceneAnalysis";
    }
}
