/*
 * Sealed set of UI actions a scene fragment reports. Objects carry no payload, and classes carry
 * the URI, chapter, scene id, category, listing id or position that a handler needs. Because the
 * class is sealed, a `when` over these events can be exhaustive.
 */
package com.belvevan.detour.activities.tourplayer

import android.net.Uri
import com.belvevan.engine.Chapter
import com.belvevan.engine.geometry.Position

sealed class SceneFragmentEvent {

    object PlayerShouldShowHUD: SceneFragmentEvent()

    object MoreActionsButtonSelected: SceneFragmentEvent()

    object ShowMapButtonSelected: SceneFragmentEvent()

    /**
     * This is not a data class, so two instances with the same uri are not equal.
     */
    class TourActionClicked(val uri: Uri?): SceneFragmentEvent()

    data class ChapterCardSelected(val chapter: Chapter?): SceneFragmentEvent()

    data class PlaySceneButtonClicked(val sceneId: String? = null): SceneFragmentEvent()

    data class CategoryClicked(val categoryId: String): SceneFragmentEvent()

    data class PlayVideoButtonClicked(val uri: Uri): SceneFragmentEvent()

    data class NearbyListingClicked(val listingId: String): SceneFragmentEvent()

    data class GuideMeButtonClicked(val position: Position): SceneFragmentEvent()

}
