/*
 * A bottom sheet of tour actions (share, directions, tips and hours, audio preview) for one tour
 * chosen by the arguments that newInstance stores. When the view is created it looks the tour up
 * in TourStore, sets the title, and shows each button based on tour data and TourController state.
 * Each click posts an Event to AppBus and then dismisses the sheet. The view-backed fields use
 * view!!, so they can only be read after onCreateView has returned a view.
 */
package com.belvevan.detour.activities.tourplayer

import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.TourStore

class MoreActionsFragment : BottomSheetDialogFragment() {

    companion object {
        val TAG = MoreActionsFragment::class.java.simpleName

        private const val TOUR_METADATA_ID_KEY = "TOUR_METADATA_ID_KEY"
        private const val IS_PREVIEW_PLAYING_KEY = "IS_PREVIEW_PLAYING_KEY"
        private const val IS_REMOTE_PLAYBACK_ONLY_KEY = "IS_REMOTE_PLAYBACK_ONLY_KEY"

        /**
         * Values go into the arguments Bundle so the fragment can be rebuilt with them.
         * isRemotePlaybackOnly defaults to false.
         */
        fun newInstance(tourMetadataId: String,
                        isPreviewPlaying: Boolean,
                        isRemotePlaybackOnly: Boolean = false): MoreActionsFragment =
                MoreActionsFragment().apply {
                    val args = Bundle()
                    args.putString(TOUR_METADATA_ID_KEY, tourMetadataId)
                    args.putBoolean(IS_PREVIEW_PLAYING_KEY, isPreviewPlaying)
                    args.putBoolean(IS_REMOTE_PLAYBACK_ONLY_KEY, isRemotePlaybackOnly)
                    arguments = args
                }
    }

    /**
     * These events are posted through AppBus for subscribers. Only PlayPreviewButtonClicked
     * carries data: the preview Uri.
     */
    sealed class Event {
        class ShareButtonClicked : Event()
        class TipsAndHoursButtonClicked : Event()
        class DirectionsButtonClicked : Event()
        data class PlayPreviewButtonClicked(val uri: Uri) : Event()
        class ListenRemotelyButtonClicked : Event()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_dialog_tour_player_more_actions, container, false)

    /**
     * This is null when there are no arguments. The Boolean fields below are then null too, and a
     * missing Boolean key reads as false.
     */
    private val tourMetadataId by lazy {
        arguments?.getString(TOUR_METADATA_ID_KEY)
    }

    private val isPreviewPlaying by lazy {
        arguments?.getBoolean(IS_PREVIEW_PLAYING_KEY)
    }

    private val isRemotePlaybackOnly by lazy {
        arguments?.getBoolean(IS_REMOTE_PLAYBACK_ONLY_KEY)
    }

    /**
     * Lazy caches the first lookup. Reading any of these before a view exists throws because of
     * view!!.
     */
    private val titleLabel by lazy {
        view!!.findViewById<TextView>(R.id.title_label)
    }

    private val shareButton by lazy {
        view!!.findViewById<Button>(R.id.share_button)
    }

    private val directionsButton by lazy {
        view!!.findViewById<Button>(R.id.directions_button)
    }

    private val tipsAndHoursButton by lazy {
        view!!.findViewById<Button>(R.id.tips_and_hours_button)
    }

    private val playPreviewButton by lazy {
        view!!.findViewById<Button>(R.id.play_preview_button)
    }

    private val listenRemotelyButton by lazy {
        view!!.findViewById<Button>(R.id.listen_remotely_button)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no id, or an id unknown to TourStore, the method returns early and the layout keeps
        // its inflated defaults.
        val tourMetadataId = this.tourMetadataId ?: return
        val tourMetadata = TourStore.tourForIdentifier(tourMetadataId) ?: return

        titleLabel.text = tourMetadata.name

        fun setLabelsAndCallbacks() {
            // Remote-only mode hides every button. A null flag counts as false, because null ==
            // true is false, so the buttons stay VISIBLE.
            val visibility = if (isRemotePlaybackOnly == true) View.GONE else View.VISIBLE

            // Share button
            shareButton.visibility = View.GONE
            // Share is shown only when the tour has a shareUrl and the sheet is not in remote-only
            // mode.
            if (tourMetadata.shareUrl != null) shareButton.visibility = visibility
            shareButton.setOnClickListener {
                postNotification(Event.ShareButtonClicked())
                dismiss()
            }

            // Directions button
            directionsButton.visibility = View.GONE
            // Directions need a route on the current TourController scene. Without a scene, the
            // safe call yields null and the button stays hidden.
            if (TourController.scene?.route != null) directionsButton.visibility = visibility
            directionsButton.setOnClickListener {
                postNotification(Event.DirectionsButtonClicked())
                dismiss()
            }

            // Tips and hours button
            tipsAndHoursButton.visibility = visibility
            tipsAndHoursButton.setOnClickListener {
                postNotification(Event.TipsAndHoursButtonClicked())
                dismiss()
            }

            // Play preview button
            playPreviewButton.visibility = View.GONE
            val isPlaying = TourController.isPlayingScene()
            // The preview is shown only when a preview URL exists and no scene is playing. For
            // example, with a URL while a scene plays, the button stays GONE.
            if (tourMetadata.audioPreviewURL != null && !isPlaying) playPreviewButton.visibility = visibility
            // Only the label changes between play and stop. Both states post the same event type.
            if (isPreviewPlaying == true) playPreviewButton.setText(R.string.action_stop_preview)
            else playPreviewButton.setText(R.string.action_play_preview)

            playPreviewButton.setOnClickListener {
                // This reads audioPreview, not audioPreviewURL. If audioPreview is null, the click
                // posts nothing and the sheet stays open.
                tourMetadata.audioPreview?.let { audioPreviewUri ->
                    postNotification(Event.PlayPreviewButtonClicked(audioPreviewUri))
                    dismiss()
                }
            }

            // Listen remotely button
            listenRemotelyButton.visibility = View.GONE
        }
        setLabelsAndCallbacks()
    }

    /**
     * Every button routes its event through this single AppBus post.
     */
    private fun postNotification(event: Event) = AppBus.get().post(event)

}
