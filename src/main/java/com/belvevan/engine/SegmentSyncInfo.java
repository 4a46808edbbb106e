/*
 * Pairs an index with a time and writes both to JSON under the keys idx and time, reading 0 for
 * either one when it is missing.
 */
package com.belvevan.engine;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

public final class SegmentSyncInfo implements JSONCoding {
    int index;
    double time;

    public SegmentSyncInfo(int index, double time) {
        this.index = index;
        this.time = time;
    }

    public SegmentSyncInfo(JSONCoder coder) {
        index = coder.decodeIntForKeyWithDefault("idx", 0);
        time = coder.decodeDoubleForKeyWithDefault("time", 0.0);
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        coder.encodeInt(index, "idx");
        coder.encodeDouble(time, "time");
    }

    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SegmentSyncInfo that = (SegmentSyncInfo) o;

        if (index != that.index) return false;
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, which matches
        // hashCode's use of the raw bits.
        return Double.compare(that.time, time) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = index;
        // Folds the 64-bit pattern of time into 32 bits by xoring its high and low halves, the
        // same scheme Double.hashCode uses.
        temp = Double.doubleToLongBits(time);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
