/*
 * Shows download progress for one tour revision in a list row and passes job state changes on to
 * the rest of the app. bind stores the model, resets the bar and registers on AppBus. Scene job
 * events are filtered by revision id, then the holder reads the matching MultiSceneDownloadJob for
 * its state or progress. Recycling or destruction clears the model and unregisters, so a reused
 * row stops reacting to the old revision.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.DownloadProgressViewModel
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.download.DownloadJobState
import com.belvevan.detour.download.DownloadManager
import com.belvevan.detour.download.MultiSceneDownloadJob
import com.belvevan.detour.download.SceneDownloadJob
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.utils.DownloadSpeedFormatter
import com.squareup.otto.Subscribe

/**
 * View holder to host the inflatable view showing and updating download progress.
 */
class DownloadProgressViewHolder(
        view: View
): BetterViewHolder<DownloadProgressViewModel>(view) {

    private val downloadingSpeedLabel: TextView by lazy { view.findViewById<TextView>(R.id.downloading_speed_label) }
    private val downloadProgressBar: ProgressBar by lazy { view.findViewById<ProgressBar>(R.id.download_progress_bar) }

    /**
     * Null between recycle and the next bind; while null, tourRevision is null too, so
     * getDownloadJob yields null and the update methods do nothing.
     */
    private var model: DownloadProgressViewModel? = null
    /**
     * Keeps register and unregister paired, so a repeated bind, or a destroy after a recycle, does
     * not call the bus twice.
     */
    private var isRegisteredOnBuses = false

    /**
     * Tour revision to present.
     */
    private var tourRevision: TourRevision? = null
        get() = model?.revisionId?.let { TourStore.tourRevisionForIdentifier(it) }

    override fun bind(viewModel: DownloadProgressViewModel) {
        model = viewModel

        // Download Progress Bar setup.
        setupDownloadProgressBar()

        //Register with the buses...
        registerOnBuses()
    }

    override fun onViewRecycled() {
        super.onViewRecycled()

        model = null

        //Unregister with the buses...
        unregisterFromBuses()
    }

    override fun onDestroy() {
        super.onDestroy()

        model = null

        //Unregister with the buses...
        unregisterFromBuses()
    }

    // - Private Methods
    private fun setupDownloadProgressBar() {
        // A max of 100 matches the percentage written by updateDownloadProgress; starting at 0
        // clears any value left by an earlier row until the next progress event.
        downloadProgressBar.max = 100
        downloadProgressBar.progress = 0
    }

    private fun updateDownloadState() {
        this.getDownloadJob()?.run {
            val state = this.state()
            // The adapter position tells listeners of the posted events which row changed; Running
            // and Suspended both count as started.
            val position = this@DownloadProgressViewHolder.adapterPosition
            when (state) {
                DownloadJobState.Running, DownloadJobState.Suspended -> {
                    AppBus.get().post(DownloadStartedEvent(position))
                }

                DownloadJobState.Completed -> {
                    AppBus.get().post(DownloadCompletedEvent(position))
                }

                else -> Unit
            }
        }
    }

    private fun updateDownloadProgress() {
        this.getDownloadJob()?.let {
            // Progress is scaled to the bar's 0 to 100 range; for example 0.426 gives 42, because
            // toInt truncates.
            val percentage = (it.progress() * 100).toInt()
            this.downloadProgressBar.progress = percentage
        }
    }

    private fun getDownloadJob(): MultiSceneDownloadJob? =
            tourRevision?.let { DownloadManager.downloadJobForTourRevision(it, true) }

    private fun registerOnBuses() {
        if (!isRegisteredOnBuses) {
            AppBus.get().register(this)
            isRegisteredOnBuses = true
        }
    }

    private fun unregisterFromBuses() {
        if (isRegisteredOnBuses) {
            AppBus.get().unregister(this)
            isRegisteredOnBuses = false
        }
    }

    // - Subscribe

    @Subscribe
    fun sceneDownloadJobStateDidChange(event: SceneDownloadJob.Event.DownloadStateDidChange) {
        // The bus is shared, so events for other revisions are ignored here.
        if (event.revisionId == model?.revisionId) {
            updateDownloadState()
        }
    }

    @Subscribe
    fun sceneDownloadJobProgressDidChange(event: SceneDownloadJob.Event.DownloadProgressDidChange) {
        if (event.revisionId == model?.revisionId) {
            updateDownloadProgress()
        }
    }

    @Subscribe
    fun onDownloadSpeedDidChange(event: DownloadManager.Event.ChangeBytesPerSecond) {
        // There is no revision filter here, so every speed event updates this row's label.
        val downloadSpeedString = DownloadSpeedFormatter.formatBytes(event.bytesPerSecond)
        val downloadSpeedLabelString = view.resources
                .getString(R.string.cell_tour_sync_and_download_download_speed, downloadSpeedString)

        this.downloadingSpeedLabel.text = downloadSpeedLabelString
    }

    // - Custom events
    data class DownloadStartedEvent(val position: Int)
    data class DownloadCompletedEvent(val position: Int)

}
