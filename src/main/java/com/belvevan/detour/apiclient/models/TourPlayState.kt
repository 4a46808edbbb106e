/*
 * Stores each tour's playback progress in Realm, keyed by tour id. It reduces the start time and
 * the completion flag to a three-state completion status.
 */
package com.belvevan.detour.apiclient.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class TourPlayState (
        tourId: String = "",
        startedAt: Date? = null,
        isComplete: Boolean = false,
        isDirty: Boolean = false
) : RealmObject() {

    @PrimaryKey
    @SerializedName("tour_id")
    var tourId: String = tourId

    @SerializedName("started_at")
    var startedAt: Date? = startedAt

    @SerializedName("is_complete")
    var isComplete: Boolean = isComplete

    var isDirty: Boolean = isDirty

    val completionState get() : TourCompletionState {
        // isComplete takes precedence, so a complete tour that also has a start date is COMPLETE.
        // A start date alone gives IN_PROGRESS.
        return when {
            isComplete -> TourCompletionState.COMPLETE
            startedAt != null -> TourCompletionState.IN_PROGRESS
            else -> TourCompletionState.NOT_STARTED
        }
    }

    val isRemotePlaybackAllowed get() : Boolean {
        return startedAt != null
    }

    /**
     * Copies every field except tourId, the primary key, so the receiver keeps its identity.
     */
    fun updateFromPlayState(other: TourPlayState) {
        startedAt = other.startedAt
        isComplete = other.isComplete
        isDirty = other.isDirty
    }

    enum class TourCompletionState(val rawValue: String) {
        NOT_STARTED("notStarted"),
        IN_PROGRESS("inProgress"),
        COMPLETE("complete")
    }
}
