/*
 * Drives one tour cell in the library list. bind looks up the tour revision by id in TourStore and
 * fills in the title, images, distance, duration, ownership, completion and download indicators.
 * It then wires taps and long presses to a context menu built in onCreateContextMenu. While bound
 * and attached, the holder listens on StoreBus and AppBus, and each @Subscribe handler refreshes
 * one part of the cell from the shared revision field. bind and onViewAttachedToWindow register on
 * the buses; recycle, detach and destroy unregister, and a flag keeps these calls paired.
 */
package com.belvevan.detour.activities.library.holder

import android.content.Context
import android.location.Location
import android.support.v4.content.ContextCompat
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import at.grabner.circleprogress.CircleProgressView
import at.grabner.circleprogress.TextMode

import com.belvevan.detour.R
import com.belvevan.detour.activities.library.LibraryContentsFragment
import com.belvevan.detour.activities.library.viewmodel.LibraryTourViewModel
import com.belvevan.detour.activities.store.TourDetailActivity
import com.belvevan.detour.activities.tourplayer.TourPlayerActivity
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourPlayState
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DistanceFormatter
import com.belvevan.detour.core.DurationFormatter
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.core.ShareController
import com.belvevan.detour.download.DownloadJobState
import com.belvevan.detour.download.DownloadManager
import com.belvevan.detour.download.MediaFileManager
import com.belvevan.detour.download.SceneDownloadJob
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.extensions.imgixLogo
import com.belvevan.detour.extensions.replaceAlpha
import com.belvevan.detour.model.RealmManager
import com.belvevan.detour.service.EventService
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.store.TourPlayStateStore
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.CenterSquareTransform
import com.belvevan.detour.ui.RoundedRectTransform
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.otto.Subscribe
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import java.util.Date

import org.json.JSONObject

/**
 * Serves as the view holder and also as the context-menu listener for its own views, so the menu
 * always reflects the revision currently bound.
 */
class LibraryTourViewHolder(view: View) : BetterViewHolder<LibraryTourViewModel>(view), View.OnCreateContextMenuListener
{
    companion object {
        private const val TAG = "LibraryTourViewHolder"
        /**
         * Threshold in metres, since Location.distanceTo returns metres: 80 * 1000 = 80,000 m.
         * Start points at or beyond this, or with no known location, show the market name instead
         * of a distance.
         */
        private const val farAwayDistance = 80 * 1000f
    }

    //region ==================== Instance Variables

    private var isRegisteredOnBuses = false
    // Set by bind and cleared on recycle. Every bus handler and click listener reads it, so they
    // act on whatever revision is bound at that moment, or do nothing when it is null.
    private var revision: TourRevision? = null

    // Views are resolved once, on first access, and kept for the lifetime of the holder across
    // rebinds.
    private val context: Context by lazy { view.context }
    private val tourImage: ImageView by lazy { view.findViewById<ImageView>(R.id.tour_image) }
    private val titleLabel: TextView by lazy { view.findViewById<TextView>(R.id.title_label) }
    private val completionView: ImageView by lazy { view.findViewById<ImageView>(R.id.completion_view) }
    private val compassImageView: ImageView by lazy { view.findViewById<ImageView>(R.id.compass_image_view) }
    private val durationLabel: TextView by lazy { view.findViewById<TextView>(R.id.duration_label) }
    private val distanceLabel: TextView by lazy { view.findViewById<TextView>(R.id.distance_label) }
    private val revisionInfo: LinearLayout by lazy { view.findViewById<LinearLayout>(R.id.revision_info) }
    private val versionLabel: TextView by lazy { view.findViewById<TextView>(R.id.version_label) }
    private val ownershipInfoView: FrameLayout by lazy { view.findViewById<FrameLayout>(R.id.ownership_info) }
    private val ownershipTypeLabel: TextView by lazy { view.findViewById<TextView>(R.id.ownership_type_label) }
    private val downloadStartView: ImageView by lazy { view.findViewById<ImageView>(R.id.download_start_view) }
    private val downloadProgressView: CircleProgressView by lazy { view.findViewById<CircleProgressView>(R.id.download_progress_view) }
    private val downloadCompleteView: ImageView by lazy { view.findViewById<ImageView>(R.id.download_complete_view) }
    private val moreButton: ImageButton by lazy { view.findViewById<ImageButton>(R.id.more_button) }
    private val createdLabel: TextView by lazy { view.findViewById<TextView>(R.id.created_label) }
    private val publisherImageView: ImageView by lazy { view.findViewById<ImageView>(R.id.publisher_image_view) }

    //endregion

    //region ==================== LibraryTourViewHolder Lifecycle

    override fun bind(viewModel: LibraryTourViewModel) {
        // If the store has no revision for this id, bind returns before the assignment and leaves
        // every view in the cell untouched.
        revision = TourStore.tourRevisionForIdentifier(viewModel.tourRevisionId) ?: return

        // The whole cell setup runs only when the revision has metadata. setupDownloadIndicator
        // comes before updateDownloadButtonState so the progress view already has its 0..1 range
        // when a value is written.
        revision?.metadata?.let { tour ->
            titleLabel.text = tour.name
            registerOnBuses()
            loadBrowseImage(tour)
            loadPublisherImage(tour)
            updateTourPlayState(tour.id)
            // Uses the last known location, which may be null; in that case the cell falls back to
            // the market name until a location event arrives.
            updateDistanceLabel(SensorManager.currentLocation)
            updateDurationLabel(revision!!)
            updateTestingLabels(revision!!, viewModel.libraryPage)
            updateOwnershipLabel()
            setupDownloadIndicator()
            updateDownloadButtonState()
            setOpenTour()
            setDownloadAndMoreButtons()
            setContextMenu()
        }
    }

    // Unregisters and cancels pending Picasso loads so no event or image callback touches this
    // holder after it is destroyed.
    override fun onDestroy() {
        super.onDestroy()

        unregisterFromBuses()
        cancelAllImageRequests()
    }

    // Dropping the revision and blanking the images stops old events and clicks from acting on the
    // previous tour, and the next bind starts from empty pictures instead of the old tour's art.
    override fun onViewRecycled() {
        super.onViewRecycled()

        unregisterFromBuses()
        revision = null

        tourImage.setImageResource(android.R.color.transparent)
        completionView.setBackgroundResource(android.R.color.transparent)
        compassImageView.setBackgroundResource(android.R.color.transparent)
        publisherImageView.setImageResource(android.R.color.transparent)

        cancelAllImageRequests()
    }

    // Detach unregisters, so attach must register again; the flag makes this a no-op when bind
    // already registered.
    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        registerOnBuses()
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        unregisterFromBuses()
    }

    //endregion

    //region ==================== Private

    private fun registerOnBuses() {
        // Already registered, for example by bind followed by attach.
        if (isRegisteredOnBuses) {
            return
        }

        StoreBus.get().register(this)
        AppBus.get().register(this)
        isRegisteredOnBuses = true
    }

    private fun unregisterFromBuses() {
        // Nothing to undo when this holder never registered or already unregistered.
        if (!isRegisteredOnBuses) {
            return
        }

        StoreBus.get().unregister(this)
        AppBus.get().unregister(this)
        isRegisteredOnBuses = false
    }

    private fun loadBrowseImage(tour: TourMetadata) {
        // Posting waits until the view has been laid out so its size is known. The square side is
        // the smaller dimension, e.g. 320x280 gives 280, and that size goes to both the image URL
        // and resize.
        view.post {
            val dimen = minOf(view.width, view.height)

            // A zero size means no layout has happened yet. The load is skipped and tourImage
            // keeps its current drawable.
            if (dimen > 0) {
                // Crops to a centred square first, then rounds the corners with a radius of 20.
                Picasso.with(tourImage.context)
                        .load(imgixImage(tour.browseImage, dimen, dimen, ImgixFormat.JPEG))
                        .placeholder(R.drawable.placeholder_image)
                        .transform(listOf<Transformation>(CenterSquareTransform(), RoundedRectTransform(20f)))
                        .resize(dimen, dimen)
                        .centerCrop()
                        .into(tourImage)
            }
        }
    }

    private fun loadPublisherImage(tour: TourMetadata) {
        val logoUri = tour.publisher?.logoUri
        // The empty name only feeds the content description string when the publisher has no name.
        val publisherName = tour.publisher?.name ?: ""

        // Without a logo URI the view is removed from layout and nothing is loaded.
        logoUri ?: run {
            publisherImageView.visibility = View.GONE
            return
        }

        publisherImageView.visibility = View.VISIBLE
        publisherImageView.contentDescription = view.resources.getString(R.string.publisher_image_content_description, publisherName)

        // The pixel size from resources is passed to imgixLogo as its maximum dimension, and fit()
        // then scales the result into the view.
        val maxDimen = view.resources.getDimensionPixelSize(R.dimen.cell_library_tour_publisher_image_width)

        Picasso.with(publisherImageView.context)
                .load(imgixLogo(logoUri, maxDimen))
                .noFade()
                .noPlaceholder()
                .fit()
                .centerInside()
                .into(publisherImageView)
    }

    private fun updateTourPlayState(tourId: String) {
        // Looks up the Realm record keyed by tourId. A missing record is treated the same as
        // NOT_STARTED, so the icon stays hidden.
        val playState = RealmManager.get().findObject(TourPlayState::class.java, "tourId", tourId)
        val status = playState?.completionState ?: TourPlayState.TourCompletionState.NOT_STARTED

        when (status) {
            TourPlayState.TourCompletionState.NOT_STARTED -> {
                // INVISIBLE rather than GONE, so the cell keeps its layout whether or not the icon
                // shows.
                completionView.visibility = View.INVISIBLE
            }
            TourPlayState.TourCompletionState.IN_PROGRESS -> {
                completionView.visibility = View.VISIBLE
                completionView.setImageResource(R.drawable.ic_library_tour_in_progress)
            }
            TourPlayState.TourCompletionState.COMPLETE -> {
                completionView.visibility = View.VISIBLE
                completionView.setImageResource(R.drawable.ic_library_tour_completed)
            }
        }
    }

    private fun updateDistanceLabel(location: Location?) {
        // Without a start location the method returns and the label keeps whatever it showed
        // before.
        val startLocation = revision?.startLocation ?: return
        // A null location becomes Float.MAX_VALUE so it can never pass the distance check. For
        // example, 1,500 m shows a formatted distance, while 120,000 m or no fix shows the market
        // name.
        val distance = location?.distanceTo(startLocation) ?: Float.MAX_VALUE

        if (location != null && distance < farAwayDistance) {
            compassImageView.visibility = View.VISIBLE
            val distanceString = DistanceFormatter.format(distance.toInt())
                    .takeUnless { it.isEmpty() }
                    ?: view.resources.getString(R.string.tour_distance_here) //show "here" when the formatter returns nothing
            distanceLabel.text = distanceString
        } else {
            // Hiding the compass here also stops updateCompassRotation, which returns early unless
            // the compass is visible.
            compassImageView.visibility = View.INVISIBLE
            // The market name may be null, and the label is then set to null text.
            val market = revision?.metadata?.market?.name
            distanceLabel.text = market
        }
    }

    private fun updateCompassRotation(location: Location) {
        if (compassImageView.visibility != View.VISIBLE) { //don't bother rotating
            return
        }

        val startLocation = revision?.startLocation ?: return
        // bearingTo gives degrees east of true north toward the start point, and the arrow
        // animates to that angle. The raw bearing is used, with no adjustment for the device
        // heading.
        val bearing = location.bearingTo(startLocation)
        compassImageView.animate().rotation(bearing)
    }

    private fun updateTestingLabels(revision: TourRevision, libraryPage: LibraryContentsFragment.LibraryPage) {
        // Revision details appear only on the TESTING page. Other pages hide the block but keep
        // its space in the layout.
        if (libraryPage != LibraryContentsFragment.LibraryPage.TESTING) {
            revisionInfo.visibility = View.INVISIBLE
            return
        }
        else {
            revisionInfo.visibility = View.VISIBLE
        }

        versionLabel.text = view.resources.getString(R.string.library_revision_version_number, revision.revisionNumber)

        // When createdAt is null, createdLabel is not set on this bind.
        revision.createdAt?.let {
            createdLabel.text = view.resources.getString(R.string.library_revision_time_ago,
                    DurationFormatter.formatTimeBetween(view.resources, it, Date()))
        }
    }

    private fun updateOwnershipLabel() {
        // The ownership block is hidden when there is no tour id or no ownership record for that
        // SKU.
        val tourId = revision?.metadata?.id ?: run {
            ownershipInfoView.visibility = View.INVISIBLE
            return
        }
        val ownership = OwnershipStore.ownershipForSKU(tourId) ?: run {
            ownershipInfoView.visibility = View.INVISIBLE
            return
        }

        // Only SYNC ownership shows a label; every other type clears the text and hides the block.
        val visibility = when (ownership.ownershipType) {
            Ownership.OwnershipType.SYNC -> {
                ownershipTypeLabel.text = view.resources.getText(R.string.library_tour_sync_ownership_text)
                View.VISIBLE
            }
            else -> {
                ownershipTypeLabel.text = ""
                View.INVISIBLE
            }
        }
        ownershipInfoView.visibility = visibility
    }

    private fun updateDurationLabel(revision: TourRevision) {
        durationLabel.visibility = View.VISIBLE
        durationLabel.text = DurationFormatter.formatFuzzyDuration(view.resources, revision.duration, true)
    }

    private fun setOpenTour() {
        // The revision and tour ids are captured at bind time. The listener still re-reads the
        // current revision and ownership on each tap, so the ownership type at tap time picks the
        // destination, and a missing ownership makes the tap do nothing.
        val revisionId = revision?.id ?: return
        revision ?: return
        val tourId = revision?.metadata?.id ?: return

        tourImage.setOnClickListener {
            val selectedRevision = revision ?: return@setOnClickListener
            val tour = selectedRevision.metadata ?: return@setOnClickListener
            val id = tour.id ?: return@setOnClickListener
            val ownership = OwnershipStore.ownershipForSKU(id) ?: return@setOnClickListener

            when (ownership.ownershipType) {
                // Tours not fully owned open the store detail screen; owned tours launch the
                // player directly.
                Ownership.OwnershipType.UNKNOWN, Ownership.OwnershipType.TRIAL -> {
                    val intent = TourDetailActivity.getIntent(context, tourId, TourDetailActivity.SelectionSource.LIBRARY)
                    context.startActivity(intent)
                }
                Ownership.OwnershipType.SYNC, Ownership.OwnershipType.PERMANENT, Ownership.OwnershipType.DECENTRAL -> {
                    TourPlayerActivity.launchTour(context, tourId, revisionId)
                }
            }
        }
    }

    private fun setDownloadAndMoreButtons() {
        // Each button opens the context menu of the view that was tapped, which goes through that
        // view's context-menu listener.
        val listener = View.OnClickListener { v -> v.showContextMenu() }
        downloadStartView.setOnClickListener(listener)
        downloadProgressView.setOnClickListener(listener)
        downloadCompleteView.setOnClickListener(listener)
        moreButton.setOnClickListener(listener)
    }

    private fun setContextMenu() {
        // Registers this holder with four views, so a long press on any of them, or a
        // showContextMenu call, builds the menu in onCreateContextMenu.
        view.setOnCreateContextMenuListener(this)
        tourImage.setOnCreateContextMenuListener(this)
        downloadStartView.setOnCreateContextMenuListener(this)
        moreButton.setOnCreateContextMenuListener(this)
    }

    private fun setupDownloadIndicator() {
        val color = ContextCompat.getColor(context, R.color.DetourGreen)
        downloadProgressView.setUnitVisible(false)
        // Progress values are fractions from 0 to 1. The rim uses the same green at 20% alpha, and
        // TEXT mode with an empty string shows no number inside the circle.
        downloadProgressView.maxValue = 1f
        downloadProgressView.setBarColor(color)
        downloadProgressView.rimColor = color.replaceAlpha(0.2f)
        downloadProgressView.barWidth = 10
        downloadProgressView.rimWidth = 1
        downloadProgressView.setTextMode(TextMode.TEXT)
        downloadProgressView.setText("")
    }

    // The menu is rebuilt from current state on every open. Share always appears. Download appears
    // when the revision is neither complete nor running, Pause when it is running, and Remove when
    // it is complete. The menu then offers one of walked or unwalked, plus delete when the
    // ownership allows it.
    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        val revision = revision ?: return
        val tour = revision.metadata ?: return
        menu?.apply {
            clear()
            setHeaderTitle(tour.name)
        }

        //Share
        menu?.add(0, R.id.action_share, 0, R.string.action_share_this_detour)
                ?.setOnMenuItemClickListener {
                    ShareController.shareDetour(context, tour, "library_tour_cell")
                    true
                }

        //Download, Pause Download Options
        val downloadJob = DownloadManager.downloadJobForTourRevision(revision, true)
        // "Complete" means both contents and files are on the device; ONLY_CONTENTS still counts
        // as not downloaded here.
        val isCompletelyDownloaded = (revision.downloadState == TourRevision.DownloadState.CONTENTS_AND_FILES)
        val isCurrentlyDownloading = (downloadJob?.state() == DownloadJobState.Running)

        if (!isCompletelyDownloaded && !isCurrentlyDownloading) {
            menu?.add(0, R.id.action_download, 0, R.string.action_download)
                    ?.setOnMenuItemClickListener {
                        val downloadBlock = fun() {
                            DownloadManager.downloadJobForTourRevision(revision, false)?.resume()
                            logEvent("library_download_started", tour)
                            // Refreshes the indicator immediately rather than waiting for the
                            // job's state-change event.
                            updateDownloadButtonState()
                        }

                        // A revision without contents is loaded through TourStore first, and the
                        // download starts in its callback. A revision that has contents starts
                        // right away.
                        if (!revision.hasContents) {
                            TourStore.loadTourRevisionWithIdentifier(revision.id, { downloadBlock() })
                        }
                        else {
                            downloadBlock()
                        }

                        true
                    }
        }

        if (!isCompletelyDownloaded && isCurrentlyDownloading) {
            menu?.add(0, R.id.action_pause_download, 0, R.string.action_pause_download)
                    ?.setOnMenuItemClickListener {
                        val job = DownloadManager.downloadJobForTourRevision(revision, false)
                        job?.suspend()
                        logEvent("library_download_paused", tour)

                        updateDownloadButtonState()
                        true
                    }
        }

        if (isCompletelyDownloaded) {
            menu?.add(0, R.id.action_remove_download, 0, R.string.action_remove_download)
                    ?.setOnMenuItemClickListener {
                        val job = DownloadManager.downloadJobForTourRevision(revision, false)
                        job?.reset()
                        // Resets the job before removing the files, so the revision and its job
                        // both read as not downloaded afterwards.
                        MediaFileManager.removeFilesForTourRevision(revision)
                        logEvent("library_download_removed", tour)

                        updateDownloadButtonState()
                        true
                    }
        }

        // The walked or unwalked choice reads the completion state from the tour metadata, while
        // the cell icon reads the Realm TourPlayState record.
        when (tour.completionState) {
            TourPlayState.TourCompletionState.NOT_STARTED, TourPlayState.TourCompletionState.IN_PROGRESS -> {
                menu?.add(0, R.id.action_mark_as_walked, 0, R.string.action_mark_as_walked)
                        ?.setOnMenuItemClickListener {
                            // The completion icon refreshes when a TourPlayStateChanged event for
                            // this tour reaches onTourPlayStateChanged.
                            TourPlayStateStore.setComplete(true, tour.id)
                            true
                        }
            }
            TourPlayState.TourCompletionState.COMPLETE -> {
                menu?.add(0, R.id.action_mark_as_unwalked, 0, R.string.action_mark_as_unwalked)
                        ?.setOnMenuItemClickListener {
                            TourPlayStateStore.setComplete(false, tour.id)
                            true
                        }
            }
        }

        val ownership = OwnershipStore.ownershipForSKU(tour.id)

        // Delete is offered only when an ownership exists and reports itself user-deletable; the
        // ownership label refreshes through the OwnershipStore events.
        if (ownership != null && ownership.isUserDeletable) {
            menu?.add(0, R.id.action_delete_ownership, 0, R.string.action_delete_ownership)
                    ?.setOnMenuItemClickListener {
                        OwnershipStore.deleteTrialOwnership(ownership, null)
                        true
                    }
        }
    }

    // Maps the download state to exactly one of three indicators. CONTENTS_AND_FILES shows done
    // and NO_CONTENTS shows the start icon. ONLY_CONTENTS defers to the job: Running shows
    // progress, Completed shows done, and Suspended, any other state or no job shows the start
    // icon.
    internal fun updateDownloadButtonState() {
        if (revision == null) {
            return
        }

        when (revision!!.downloadState) {
            TourRevision.DownloadState.CONTENTS_AND_FILES -> {
                setDownloadButtonToDownloaded()
            }
            TourRevision.DownloadState.NO_CONTENTS -> {
                setDownloadButtonToNotDownloaded()
            }
            TourRevision.DownloadState.ONLY_CONTENTS -> {
                val job = DownloadManager.downloadJobForTourRevision(revision!!, true)

                when (job?.state()) {
                    DownloadJobState.Suspended -> {
                        setDownloadButtonToNotDownloaded()
                    }
                    DownloadJobState.Running -> {
                        setDownloadButtonToDownloading(job.progress())
                    }
                    DownloadJobState.Completed -> {
                        setDownloadButtonToDownloaded()
                    }
                    else -> {
                        setDownloadButtonToNotDownloaded()
                    }
                }
            }
        }
    }

    // Each of the three setters makes exactly one indicator view visible and hides the other two.
    private fun setDownloadButtonToNotDownloaded() {
        downloadProgressView.visibility = View.INVISIBLE
        downloadStartView.visibility = View.VISIBLE
        downloadCompleteView.visibility = View.INVISIBLE
    }

    private fun setDownloadButtonToDownloading(progress: Float) {
        // The value is written before the view becomes visible, so the ring never flashes an old
        // value.
        downloadProgressView.value = progress
        downloadProgressView.visibility = View.VISIBLE
        downloadStartView.visibility = View.INVISIBLE
        downloadCompleteView.visibility = View.INVISIBLE
    }

    private fun setDownloadButtonToDownloaded() {
        downloadProgressView.visibility = View.INVISIBLE
        downloadStartView.visibility = View.INVISIBLE
        downloadCompleteView.visibility = View.VISIBLE
    }

    // Cancels both Picasso targets so a late load cannot draw an old tour's image into a reused
    // cell.
    private fun cancelAllImageRequests() {
        Picasso.with(view.context).cancelRequest(publisherImageView)
        Picasso.with(view.context).cancelRequest(tourImage)
    }

    //endregion

    //region ==================== Bus

    @Subscribe
    fun sceneDownloadJobStateDidChange(event: SceneDownloadJob.Event.DownloadStateDidChange) {
        // Every registered cell receives every job event, so only the one bound to that revision
        // reacts.
        if (event.revisionId == revision?.id) {
            updateDownloadButtonState()
        }
    }

    @Subscribe
    fun sceneDownloadJobProgressDidChange(event: SceneDownloadJob.Event.DownloadProgressDidChange) {
        if (event.revisionId == revision?.id) {
            // Moves the ring without changing visibility. The switch between indicator views
            // happens only in updateDownloadButtonState, after a state-change event.
            downloadProgressView.value = event.progress
        }
    }

    @Subscribe
    fun onTourPlayStateChanged(event: TourPlayStateStore.TourPlayStateChanged) {
        // Filters by tour id, then re-reads the Realm record instead of trusting any payload in
        // the event.
        if (event.tourId == revision?.metadata?.id) {
            updateTourPlayState(event.tourId)
        }
    }

    @Subscribe
    fun onLocationChanged(event: SensorManager.DidUpdateLocationEvent) {
        // Location events are not filtered by tour. The label runs first so the compass visibility
        // it sets is current when the rotation check runs.
        updateDistanceLabel(event.location)
        updateCompassRotation(event.location)
    }

    @Subscribe
    fun onOwnershipsChanged(event: OwnershipStore.Event.OwnershipStoreObjectsDidChange) {
        // Ownership events are not filtered, so each cell recomputes the label for its own tour.
        updateOwnershipLabel()
    }

    @Subscribe
    fun onOwnershipCreated(event: OwnershipStore.Event.OwnershipCreated) {
        updateOwnershipLabel()
    }

    //endregion

    private fun logEvent(event: String, tour: TourMetadata) {
        // The payload carries a fixed screen name plus the tour id and name, and goes out under
        // the event name passed by the menu actions.
        val eventData = JSONObject().apply {
            put("screen_name", "library_tour_cell")
            put("tour_id", tour.id)
            put("tour_name", tour.name)
        }

        EventService.logEvent(event, eventData)
    }
}
