/*
 * Stores analysis metrics for one scene revision as a Realm object that Gson can also fill from
 * snake_case JSON keys; the class and its properties are open vars because Realm's Kotlin model
 * classes must be open and mutable.
 */
package com.belvevan.detour.apiclient.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * revisionId is the primary key and has no SerializedName, so Gson reads it from the JSON key
 * revisionId; its empty-string default lets Realm build the object with no arguments.
 */
open class SceneAnalysis(@PrimaryKey open var revisionId: String = "",
                         @SerializedName("total_distance") open var totalDistance: Double? = null,
                         @SerializedName("est_duration") open var estDuration: Double? = null,
                         @SerializedName("vo_duration") open var voDuration: Double? = null,
                         @SerializedName("est_vo_less_walking_time") open var estVOLessWalkingTime: Double? = null,
                         @SerializedName("avg_stop_duration") open var avgStopDuration: Double? = null,
                         @SerializedName("stops_over_two_minutes") open var stopsOverTwoMinutes: Int? = null,
                         @SerializedName("overstuffed_paths") open var overstuffedPaths: Int? = null,
                         @SerializedName("non_hidden_segment_count") open var nonHiddenSegmentCount: Int? = null,
                         @SerializedName("vo_coverage") open var voCoverage: Double? = null,
                         @SerializedName("nav_image_count") open var navImageCount: Int? = null,
                         @SerializedName("ambi_coverage") open var ambiCoverage: Double? = null,
                         @SerializedName("music_coverage") open var musicCoverage: Double? = null) : RealmObject()
