/*
 * Shows one tour scene as a collapsing header, a start or resume button and a RecyclerView that
 * lists start information, sync, download progress, chapters, action items and build details. The
 * revision id comes from the fragment arguments and is looked up in TourStore, while
 * TourController supplies the scene, its chapters, the proximity and the restore state.
 * updateContents rebuilds the whole model list in onStart and whenever a bus event reports a
 * change. Subscribers receive events only between onResume and onPause, and user actions go out as
 * SceneFragmentEvent posts on AppBus. Chapter cells expand and collapse through CollapsingAdapter
 * payloads inside a delayed transition, and ChapterAnimator turns off move animations while that
 * transition runs.
 */
package com.belvevan.detour.activities.tourplayer

import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.transition.AutoTransition
import android.support.transition.Transition
import android.support.transition.TransitionManager
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout

import com.belvevan.detour.R
import com.belvevan.detour.activities.AdminFragment
import com.belvevan.detour.activities.pushFragment
import com.belvevan.detour.activities.tourplayer.holder.DownloadProgressViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourBuildAndRevisionViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourChapterViewHolder
import com.belvevan.detour.activities.tourplayer.viewmodel.DownloadProgressViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourActionItemViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourBuildAndRevisionViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourChapterViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourStartInformationViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourSyncViewModel
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.IntercomManager
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.CallToActionButton
import com.belvevan.detour.ui.ChapterStatusView
import com.belvevan.detour.ui.GenericAdapter
import com.belvevan.detour.ui.TransitionListenerAdapter
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.ui.recyclerview.LineSeparatorDecoration
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.belvevan.detour.utils.Constants
import com.belvevan.engine.Chapter
import com.belvevan.engine.EngineBus
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

/**
 * The lazy view properties below call findViewById on the fragment's view when first read and keep
 * that result, so they may be read only after onCreateView has returned a view.
 */
class ExploreSingleSceneFragment : Fragment() {

    /**
     * Read from the arguments on every access. It is null when the arguments were not set through
     * newInstance.
     */
    private val tourRevisionId: String?
        get() = arguments?.getString(REVISION_ID_KEY)

    /**
     * Not cached: each read repeats the TourStore lookup, so metadata, tourColor and the
     * view-model builders each look the revision up again.
     */
    private val tourRevision: TourRevision?
        get() = tourRevisionId?.let {
            TourStore.tourRevisionForIdentifier(it)
        }

    private val metadata: TourMetadata?
        get() = tourRevision?.metadata

    // View Stuff

    private val adapter = CollapsingAdapter(TourPlayerTypesFactory())

    /**
     * Falls back to the default color when the revision or its metadata is missing, so the button,
     * scrims and sync item always get a color.
     */
    @get:ColorInt
    private val tourColor : Int
        get() = metadata?.tintColor ?: Constants.DETOUR_DEFAULT_COLOR

    // Views

    private val appBar: AppBarLayout by lazy { view.findViewById<AppBarLayout>(R.id.app_bar) }

    private val collapsingToolbar: CollapsingToolbarLayout by lazy { view.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar) }

    private val recyclerView: RecyclerView by lazy { view.findViewById<RecyclerView>(R.id.recycler_view) }

    private val startTourButton: CallToActionButton by lazy { view.findViewById<CallToActionButton>(R.id.start_tour_button) }

    private val moreActionsButton: ImageButton by lazy { view.findViewById<ImageButton>(R.id.more_actions_button) }

    private val showMapButton: LinearLayout by lazy { view.findViewById<LinearLayout>(R.id.show_map_button) }

    private val headerView: ExploreHeaderView by lazy { view.findViewById<ExploreHeaderView>(R.id.header_view) }

    /**
     * Index into chapters of the scene's current chapter. It is kept at 0 or above, and is 0 when
     * there is no scene or the chapter is not found.
     */
    private var currentChapterIndex: Int = 0

    // Chapter Stuff

    private val chapterAnimator = ChapterAnimator()

    /**
     * A single transition shared by the adapter and the listen-to handler. Its listener blocks
     * touches and turns move animations back on when it ends, and its duration also sets the
     * scroll delay in skipToChapter.
     */
    private val expandCollapse: Transition = AutoTransition()

    /**
     * Receives a copy of the chapter list in updateTourChapters. Its nearbyChapter marks which
     * chapter cell is flagged as nearby.
     */
    private val nearbyChapterMonitor = NearbyChapterMonitor()

    // Fragment Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with destroy() in onDestroy, so the monitor lives exactly as long as the fragment
        // instance.
        nearbyChapterMonitor.create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore_single_scene, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up our toolbar as our action bar.
        val activity = this.activity as AppCompatActivity
        // The cast throws if the host activity is not an AppCompatActivity.
        activity.setSupportActionBar(this.view.findViewById<Toolbar>(R.id.toolbar))

        // Use the close icon, tinted white, as the home up indicator.
        val drawable = VectorDrawableCompat.create(resources, R.drawable.ic_close_black_24dp, activity.theme)
        drawable?.setTint(ResourcesCompat.getColor(resources, android.R.color.white, activity.theme))
        activity.getSupportActionBar()?.setHomeAsUpIndicator(drawable)

        activity.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        activity.getSupportActionBar()?.setDisplayShowTitleEnabled(false)

        // Configure the views.
        configureStartTourButton(tourColor)
        // Installs the adapter, decoration, animator and transition before onStart's first
        // updateContents fills the list.
        configureChapterList()

        // Both buttons only post events. Whatever subscribes to SceneFragmentEvent on AppBus
        // handles them.
        moreActionsButton.setOnClickListener {
            postNotification(SceneFragmentEvent.MoreActionsButtonSelected)
        }

        showMapButton.setOnClickListener {
            postNotification(SceneFragmentEvent.ShowMapButtonSelected)
        }

        // Either value may be null when the revision is unknown.
        headerView.tour = metadata
        headerView.revision = tourRevision

        // Both scrims use the tour color, so the collapsed toolbar and the status bar match the
        // start button.
        collapsingToolbar.setContentScrimColor(tourColor)
        collapsingToolbar.setStatusBarScrimColor(tourColor)
    }

    override fun onStart() {
        super.onStart()
        // Events are not received while the fragment is unregistered, so onStart reads
        // TourController's current state directly to catch up on any change it missed.
        updateStartButtonForProximity(TourController.proximity)
        updateStartButtonForRestorationState(TourController.isRestoreSceneEnabled)
        updateContents()
    }

    override fun onResume() {
        super.onResume()

        // Registration runs from onResume to onPause, so the @Subscribe methods run only while the
        // fragment is resumed.
        AppBus.get().register(this)
        EngineBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()

        AppBus.get().unregister(this)
        EngineBus.get().unregister(this)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.onDestroy()
        // Ends the monitor created in onCreate.
        nearbyChapterMonitor.destroy()
    }

    // Chapter List

    /**
     * Configures the adapter, layout manager, various item decorations, etc.
     */
    private fun configureChapterList() {
        val activity = requireActivity()
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(context))

        // Inset the separators to line up with the title text.
        val textFieldInset = resources.getDimensionPixelSize(R.dimen.cell_tour_explore_title_margin_start)

        val theme = activity.theme
        // The inset moves each separator's start so it lines up with the chapter title text.
        recyclerView.addItemDecoration(LineSeparatorDecoration(theme, textFieldInset, 2))

        // A custom animator lets startAnimation stop RecyclerView move animations so they do not
        // clash with the delayed transition.
        recyclerView.setItemAnimator(chapterAnimator)
        // The 160 ms duration is also the delay skipToChapter waits before scrolling to the top.
        expandCollapse.setDuration(160)
        // API 21 and later use fast_out_slow_in, and older devices use a linear interpolator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            expandCollapse.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in))
        } else {
            expandCollapse.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.interpolator.linear))
        }
        expandCollapse.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionStart(transition: Transition) {
                // A listener that returns true consumes every touch, so the list ignores taps and
                // scrolls while the transition runs.
                recyclerView.setOnTouchListener { v, event -> true }
            }

            override fun onTransitionEnd(transition: Transition) {
                // Undoes the animateMoves = false set before the transition and lets touches
                // through again.
                chapterAnimator.animateMoves = true
                recyclerView.setOnTouchListener(null)
            }
        })
    }

    // Start Tour Button

    /**
     * Set up the Start Tour™ button with a background color that matches our tour.
     *
     * @param tintColor An [@ColorInt] used to tint the button's background.
     */
    private fun configureStartTourButton(@ColorInt tintColor: Int) {
        startTourButton.setBackgroundColor(tintColor)
        startTourButton.setOnClickListener {
            postNotification(SceneFragmentEvent.PlaySceneButtonClicked(null))
        }
    }

    /**
     * Update the Start Tour™ button to reflect the current proximity of the device to the tour
     *
     * @param proximity One of [TourController.TourProximity]
     */
    private fun updateStartButtonForProximity(proximity: TourController.TourProximity) {
        // ON_SITE leaves the button enabled but hidden, NEARBY shows it enabled, and any other
        // proximity shows it disabled.
        when (proximity) {
            TourController.TourProximity.ON_SITE -> {
                startTourButton.setEnabled(true)
                setStartTourButtonVisible(false)
            }
            TourController.TourProximity.NEARBY -> {
                startTourButton.setEnabled(true)
                setStartTourButtonVisible(true)
            }
            else -> {
                startTourButton.setEnabled(false)
                setStartTourButtonVisible(true)
            }
        }
    }

    /**
     * Update the Start Tour™ button to show Resume as the button name instead of Start.
     */
    private fun updateStartButtonForRestorationState(isRestoreSceneEnabled: Boolean) {
        val context = requireContext()

        // The label is Resume when TourController can restore a scene and Start otherwise.
        if (isRestoreSceneEnabled) {
            startTourButton.title = context.getString(R.string.resume)
        } else {
            val startString = context.getString(R.string.start)
            startTourButton.title = startString
        }
    }

    /**
     * Adjust the Start Tour™ button's visibility and layout parameters for various proximities.
     *
     * @param visible Whether the Start Tour™ button is visible.
     */
    private fun setStartTourButtonVisible(visible: Boolean) {
        if (visible) {
            startTourButton.setVisibility(View.VISIBLE)
            // While visible, the button is anchored to the app bar. When it is gone, the anchor is
            // cleared to NO_ID, and setLayoutParams applies the change in both cases.
            var layoutParams = startTourButton.getLayoutParams() as CoordinatorLayout.LayoutParams
            layoutParams.setAnchorId(appBar.id)
            startTourButton.setLayoutParams(layoutParams)
        } else {
            startTourButton.setVisibility(View.GONE)
            var layoutParams = startTourButton.getLayoutParams() as CoordinatorLayout.LayoutParams
            layoutParams.setAnchorId(View.NO_ID)
            startTourButton.setLayoutParams(layoutParams)
        }
    }

    private fun updateTourChapters() {
        // Must run before updateCurrentChapterIndex, which looks up the current chapter in this
        // list. With no scene the list is empty.
        chapters = TourController.scene?.chapters ?: emptyList()
        updateCurrentChapterIndex()
        // The monitor gets its own ArrayList copy rather than the scene's list.
        nearbyChapterMonitor.chapters = ArrayList(chapters)
    }

    /**
     * With currentChapterIndex 2, indexes 0 and 1 are COMPLETED, 2 is CURRENT and 3 onward are
     * UPCOMING.
     */
    private fun statusForChapterAtIndex(index: Int): ChapterStatusView.ChapterStatus =
        if (index == currentChapterIndex) {
            ChapterStatusView.ChapterStatus.CURRENT
        } else if (index < currentChapterIndex) {
            ChapterStatusView.ChapterStatus.COMPLETED
        } else {
            ChapterStatusView.ChapterStatus.UPCOMING
        }

    private var chapters = emptyList<Chapter>()

    /**
     * @return `true` if the chapter index was updated, `false` otherwise.
     */
    private fun updateCurrentChapterIndex(): Boolean {
        val chapter: Chapter? = TourController.scene?.currentChapter
        val oldIndex = currentChapterIndex
        // For chapters [A, B, C] with C current the index becomes 2. If the current chapter is not
        // in the list, indexOf gives -1, which is clamped to 0 below, and with no current chapter
        // the index is 0.
        currentChapterIndex = chapter?.let { chapters.indexOf(it) } ?: 0

        if (currentChapterIndex < 0) {
            currentChapterIndex = 0
        }
        return currentChapterIndex != oldIndex
    }

    /**
     * FIRST is checked first, so in a one-chapter list index 0 is FIRST, not LAST. For three
     * chapters the positions are FIRST, MIDDLE, LAST.
     */
    private fun listPositionForChapterAtIndex(index: Int): ChapterListPosition =
        if (index == 0) {
            ChapterListPosition.FIRST
        } else if (index + 1 == chapters.size) {
            ChapterListPosition.LAST
        } else {
            ChapterListPosition.MIDDLE
        }

    /**
     * Tell the TourController to skip to a specific chapter. If skipping to the chapter
     * immediately transitions to the tour player, we should post a message to do so.
     *
     * @param chapter A [Chapter] to skip to.
     */
    private fun skipToChapter(chapter: Chapter) {
        TourController.skipToChapter(chapter)
        // This checks the state right after the skip. When no playback started, the scroll is
        // delayed by the transition duration so the collapse animation finishes before the list
        // moves.
        if (TourController.isPlayingScene()) {
            // Playback started immediately, so show the player HUD.
            postNotification(SceneFragmentEvent.PlayerShouldShowHUD)
        } else {
            // Otherwise, the chapter should be at the top of the list. We should scroll there.
            view?.postDelayed(
                Runnable { recyclerView.scrollToPosition(0) },
                expandCollapse.getDuration()
            )
        }
    }

    // Subscribers

    @Subscribe
    fun chapterCellSelected(event: TourChapterViewHolder.Event.ChapterCellSelected) {
        // Uses the holder's current adapter position, so the toggle targets the cell as it is now
        // in the list.
        val position = event.holder.adapterPosition
        adapter.toggleExpandCollapseChapterAtPosition(position)
        event.holder.itemView.requestFocus()
    }

    @Subscribe
    fun chapterListenToButtonSelected(event: TourChapterViewHolder.Event.ChapterListenToButtonSelected) {
        // An event with no chapter is ignored. Otherwise it collapses any open chapter inside the
        // shared transition before skipping.
        val chapter = event.chapter ?: return
            TransitionManager.beginDelayedTransition(recyclerView, expandCollapse)
            chapterAnimator.animateMoves = false
            adapter.collapseCurrentExpandedChapter()
            skipToChapter(chapter)
    }

    @Subscribe
    fun chapterCardSelected(event: SceneFragmentEvent.ChapterCardSelected) {
        // Unlike the listen-to button, a card skip collapses nothing and starts no transition.
        val chapter = event.chapter ?: return
        skipToChapter(chapter)
    }

    // Adapter

    private fun updateContents() {
        // Must come first because the chapter view models read chapters, currentChapterIndex and
        // the nearby chapter. The addAll order below sets the list's order from top to bottom.
        updateTourChapters()
        val models = mutableListOf<ViewModel<TourPlayerTypesFactory>>()
        models.addAll(getTourStartInformationViewModel())
        models.addAll(getSyncWithFriendsViewModel())
        models.addAll(getDownloadProgressViewModel())
        models.addAll(getTourChapterViewModels())
        models.addAll(getTourActionItems())
        models.addAll(getBuildAndRevisionViewModels())
        adapter.setViewModels(models)
    }

    private fun getTourStartInformationViewModel(): List<TourStartInformationViewModel> {
        val models = mutableListOf<TourStartInformationViewModel>()
        // Gives an empty list when the revision is unknown, so the section is left out.
        tourRevision?.let {
            val viewModel = TourStartInformationViewModel(it)
            models.add(viewModel)
        }
        return models
    }

    private fun getSyncWithFriendsViewModel(): List<TourSyncViewModel> =
        listOf(TourSyncViewModel(tourColor))

    private fun getDownloadProgressViewModel(): List<DownloadProgressViewModel> {
        val models = mutableListOf<DownloadProgressViewModel>()
        // Needs a revision id. downloadState is read without a safe call, so a null revision gives
        // null, which differs from CONTENTS_AND_FILES, and the progress item is added.
        tourRevisionId?.let { tourRevisionId ->
            tourRevision?.downloadState.let {
                if (it != TourRevision.DownloadState.CONTENTS_AND_FILES) {
                    val viewModel = DownloadProgressViewModel(tourRevisionId)
                    models.add(viewModel)
                }
            }
        }
        return models
    }

    /**
     * Each chapter gets its status, its list position, a nearby flag and the tour tint (or the
     * default color).
     */
    private fun getTourChapterViewModels(): List<TourChapterViewModel> =
        chapters.mapIndexed { index, chapter ->
            TourChapterViewModel(
                chapter,
                statusForChapterAtIndex(index),
                listPositionForChapterAtIndex(index),
                chapter == nearbyChapterMonitor.nearbyChapter,
                metadata?.tintColor ?: Constants.DETOUR_DEFAULT_COLOR)
        }

    private fun getTourActionItems(): List<TourActionItemViewModel> {
        val items = mutableListOf<TourActionItemViewModel>()
        val activity = requireActivity()

        // Metadata action items keep their own sortOrder, and no metadata adds nothing.
        items.addAll(metadata?.actionItems?.map {
            TourActionItemViewModel(it.iconUrl, it.title, it.sortOrder) {

            }
        } ?: listOf())

        // The help item sorts at 0 and the debug item at 100. sortBy is stable, so items with
        // equal sortOrder keep the order in which they were added, and metadata items at 0 stay
        // ahead of help.
        items.add(TourActionItemViewModel(
            null, getString(R.string.tour_action_help_and_feedback), 0, R.drawable.control_question
        ) {
            IntercomManager.presentMessenger()
        })

        if (SettingsController.isDebugAvailable()) {
            items.add(TourActionItemViewModel(
                null, getString(R.string.tour_action_debug_options), 100, R.drawable.admin
            ) {
                // Pushes the admin fragment into the container that holds this fragment's view.
                val parentView = view?.parent as ViewGroup
                activity.pushFragment(::AdminFragment, "TOUR_EXPLORE_ADMIN_FRAGMENT", parentView.id)
            })
        }

        // Sorts by sortOrder only, so the debug item at 100 falls after every item with a lower
        // order.
        items.sortBy { it.sortOrder }

        return items
    }

    /**
     * The revision number is 0 when the revision is unknown.
     */
    private fun getBuildAndRevisionViewModels(): List<TourBuildAndRevisionViewModel> =
        listOf(TourBuildAndRevisionViewModel(
            tourRevision?.revisionNumber ?: 0,
            SettingsController.isTestingInfoEnabled()))

    /**
     * Sent as notifyItemChanged payloads so a chapter cell can update its expanded state without a
     * full rebind.
     */
    enum class State {
        EXPAND, COLLAPSE
    }

    /**
     * While animateMoves is false, moves end at once and the surrounding delayed transition
     * animates the layout change instead.
     */
    class ChapterAnimator : DefaultItemAnimator() {

        var animateMoves = true

        override fun animateMove(holder: RecyclerView.ViewHolder?,
                                 fromX: Int,
                                 fromY: Int,
                                 toX: Int,
                                 toY: Int): Boolean {
            if (!animateMoves) {
                // The move must be reported finished so RecyclerView's animation bookkeeping
                // completes. Returning false means no animation is waiting for
                // runPendingAnimations.
                dispatchMoveFinished(holder)
                return false
            }
            return super.animateMove(holder, fromX, fromY, toX, toY)
        }
    }

    /**
     * Inner so it can reach recyclerView, expandCollapse and chapterAnimator. At most one chapter
     * position is expanded at a time, and -1 means none is.
     */
    inner class CollapsingAdapter(typesFactory: TourPlayerTypesFactory) :
        GenericAdapter<TourPlayerTypesFactory>(typesFactory) {

        private var expandedChapterPosition = -1

        private fun startAnimation() {
            TransitionManager.beginDelayedTransition(recyclerView, expandCollapse)
            chapterAnimator.animateMoves = false
        }

        fun collapseCurrentExpandedChapter() {
            // This does nothing more when nothing is expanded. Otherwise the old cell gets a
            // COLLAPSE payload.
            startAnimation()
            val prevPos = expandedChapterPosition
            if (prevPos != -1) {
                expandedChapterPosition = -1
                notifyItemChanged(prevPos, State.COLLAPSE)
            }
        }

        /**
         * With position 3 open, tapping 3 collapses it and leaves nothing open, while tapping 5
         * collapses 3 and expands 5. With nothing open, tapping 2 just expands 2.
         */
        fun toggleExpandCollapseChapterAtPosition(position: Int) {
            startAnimation()
            val prevPos = expandedChapterPosition
            collapseCurrentExpandedChapter()
            if (prevPos != position) {
                expandedChapterPosition = position
                notifyItemChanged(position, State.EXPAND)
            }
        }

        override fun onBindViewHolder(
            holder: BetterViewHolder<*>,
            position: Int,
            payloads: MutableList<Any>
        ) {
            when {
                // A payload bind updates only the chapter holder's expanded flag. Other holder
                // types get a full bind.
                payloads.contains(State.EXPAND) || payloads.contains(State.COLLAPSE) -> {
                    @Suppress("SUSPICIOUS_IDENTIFIER_INSPECTION")
                    if (holder is TourChapterViewHolder) {
                        holder.expanded = position == expandedChapterPosition
                    } else {
                        onBindViewHolder(holder, position)
                    }
                }
                else -> {
                    onBindViewHolder(holder, position)
                }
            }
        }

        /**
         * Full binds also set the expanded flag, so a recycled chapter holder matches
         * expandedChapterPosition.
         */
        override fun onBindViewHolder(holder: BetterViewHolder<*>, position: Int) {
            super.onBindViewHolder(holder, position)
            @Suppress("SUSPICIOUS_IDENTIFIER_INSPECTION")
            if (holder is TourChapterViewHolder) {
                holder.expanded = position == expandedChapterPosition
            }
        }
    }

    enum class ChapterListPosition {
        FIRST, MIDDLE, LAST
    }

    /**
     * Every user action in this fragment goes out on AppBus rather than to a direct listener.
     */
    private fun postNotification(event: SceneFragmentEvent) {
        AppBus.get().post(event)
    }

    @Subscribe
    fun tourControllerDidChangeScene(event: TourController.DidChangeSceneEvent) {
        // A scene change rebuilds the chapters and the whole model list.
        updateContents()
    }

    @Subscribe
    fun tourControllerDidChangeProximity(event: TourController.DidChangeProximityEvent) {
        updateStartButtonForProximity(event.proximity)
    }

    @Subscribe
    fun tourControllerDidChangeRestorationState(event: TourController.DidChangeRestoreSceneEnabledEvent) {
        updateStartButtonForRestorationState(event.isRestoreSceneEnabled)
    }

    @Subscribe
    fun sceneDidChangeCurrentSegment(event: Scene.SceneDidChangeCurrentSegmentNotification) {
        // A segment change can move the current chapter, so statuses are rebuilt through
        // updateContents.
        updateContents()
    }

    @Subscribe
    fun onToggleTestingInfoRecognized(event: TourBuildAndRevisionViewHolder.ToggleTestingInfoRecognized) {
        // Flips the stored setting, then rebuilds so the build and revision item shows the new
        // value.
        SettingsController.setTestingInfoEnabled(!SettingsController.isTestingInfoEnabled())
        updateContents()
    }

    @Subscribe
    fun tourRevisionDownloadCompleted(event: DownloadProgressViewHolder.DownloadCompletedEvent) {
        // Removes the item at the position carried by the event.
        adapter.remove(event.position)
    }

    companion object {

        val TAG: String = ExploreSingleSceneFragment::class.java.simpleName

        private val REVISION_ID_KEY = "REVISION_ID_KEY"

        /**
         * Stores the revision id under REVISION_ID_KEY, where tourRevisionId reads it back.
         */
        fun newInstance(revisionId: String): ExploreSingleSceneFragment =
            ExploreSingleSceneFragment().apply {
                val bundle = Bundle()
                bundle.putString(REVISION_ID_KEY, revisionId)
                arguments = bundle
            }
    }
}
