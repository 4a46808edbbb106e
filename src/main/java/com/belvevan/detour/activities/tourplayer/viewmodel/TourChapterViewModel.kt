/*
 * Wraps a chapter with its status, list position, nearby flag and tint colour for one chapter row,
 * and orders rows by segmentIdentifier, then status.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import android.support.annotation.ColorInt

import com.belvevan.detour.activities.tourplayer.ExploreSingleSceneFragment
import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.ChapterStatusView
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.belvevan.engine.Chapter

class TourChapterViewModel(val chapter: Chapter, val status: ChapterStatusView.ChapterStatus, val listPosition: ExploreSingleSceneFragment.ChapterListPosition,
                           val isNearby: Boolean, @ColorInt val tintColor: Int)
    : ViewModel<TourPlayerTypesFactory>() {

    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }

    override fun compareTo(other: ViewModel<*>): Int {
        when (other) {
            is TourChapterViewModel -> {
                // Chapters sharing a segmentIdentifier are ordered by the natural ordering of
                // their status; when both keys tie the result is 0, so list position, nearby flag
                // and tint never affect the order.
                var compare = compareValues(chapter.segmentIdentifier, other.chapter.segmentIdentifier)
                if (compare != 0) return compare

                compare = compareValues(status, other.status)
                return compare
            }
            else -> return super.compareTo(other)
        }
    }
}
