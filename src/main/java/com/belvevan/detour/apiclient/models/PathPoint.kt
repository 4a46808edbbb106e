/*
 * Stores a map coordinate and floor number as one Realm object whose only persisted field, and
 * primary key, is the text "latitude, longitude, floor". The latitude, longitude and floor
 * properties parse that text again on every read. The secondary constructor and the JSON list
 * adapter both build the text through toRawString, so toRawString and splitRawString must keep the
 * same format. Because the whole text is the key, two points with equal coordinates and floor map
 * to the same row.
 */
package com.belvevan.detour.apiclient.models

import android.location.Location
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Type

open class PathPoint(@PrimaryKey var pathPointRaw: String = "0.0, 0.0, 0") : RealmObject() {
    /**
     * Formats the three values into the raw key, e.g. (51.5, -0.12, 2) gives "51.5, -0.12, 2".
     */
    constructor(latitude: Double = 0.0, longitude: Double = 0.0, floor: Int = 0): this(toRawString(latitude, longitude, floor)) {

    }

    val latitude: Double
        get() {
            return pathPointStruct.latitude
        }

    val longitude: Double
        get() {
            return pathPointStruct.longitude
        }

    val floor: Int
        get() {
            return pathPointStruct.floor
        }

    /**
     * Parses pathPointRaw on each access, so reading all three public properties splits the string
     * three times.
     */
    private val pathPointStruct: PathPointStruct
        get() {
            return splitRawString(pathPointRaw)
        }

    data class PathPointStruct(
            val latitude: Double,
            val longitude: Double,
            val floor: Int)

    companion object {

        /**
         * Only latitude and longitude are passed, so the point gets floor 0.
         */
        fun fromPosition(position: Position): PathPoint = PathPoint(position.latitude, position.longitude)

        internal fun toRawString(latitude: Double, longitude: Double, floor: Int): String {
            return "$latitude, $longitude, $floor"
        }

        /**
         * Destructuring needs at least three comma-separated parts and ignores any extra ones.
         * Fewer parts, or parts that are not numbers, throw instead of giving a default.
         */
        private fun splitRawString(rawString: String): PathPointStruct {
            val (latitude, longitude, floor) = rawString.split(',').map({ it.trim() })
            return PathPointStruct(latitude.toDouble(), longitude.toDouble(), floor.toInt())
        }

        val listType: Type
            get() {
                return object : TypeToken<RealmList<PathPoint>>() {

                }.type
            }

        /**
         * Serializes as an array of {latitude, longitude, floor} objects rather than the raw key
         * string, and rebuilds the key on read.
         */
        val listTypeAdapter: TypeAdapter<RealmList<PathPoint>>
            get() {
                return object : TypeAdapter<RealmList<PathPoint>>() {
                    override fun write(out: JsonWriter, value: RealmList<PathPoint>) {
                        out.beginArray()
                        for (pathPoint in value) {
                            out.beginObject()
                            out.name("latitude").value(pathPoint.latitude)
                            out.name("longitude").value(pathPoint.longitude)
                            out.name("floor").value(pathPoint.floor)
                            out.endObject()
                        }
                        out.endArray()
                    }

                    override fun read(`in`: JsonReader): RealmList<PathPoint> {
                        val realmList = RealmList<PathPoint>()
                        `in`.beginArray()
                        while (`in`.hasNext()) {
                            `in`.beginObject()
                            // A field missing from the object keeps its zero default, and unknown
                            // fields are skipped.
                            var latitude = 0.0
                            var longitude = 0.0
                            var floor = 0
                            while (`in`.hasNext()) {
                                val name = `in`.nextName()
                                when (name) {
                                    "latitude" -> latitude = `in`.nextDouble()
                                    "longitude" -> longitude = `in`.nextDouble()
                                    "floor" -> floor = `in`.nextInt()
                                    else -> `in`.skipValue()
                                }
                            }
                            `in`.endObject()
                            val pathPoint = PathPoint(toRawString(latitude, longitude, floor))
                            realmList.add(pathPoint)
                        }
                        `in`.endArray()
                        return realmList
                    }
                }
            }

        private val TAG = "PathPoint"
    }

    /**
     * Carries only latitude and longitude; the floor is not set on the Location.
     */
    val location: Location
        get() {
            val location = Location(TAG)
            location.latitude = latitude
            location.longitude = longitude
            return location
        }
}
