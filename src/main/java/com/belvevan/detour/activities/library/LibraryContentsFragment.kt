/*
 * Shows one page of the library as a grid of tour cells grouped under section headers, with the
 * page chosen by the position passed to newInstance. Each refresh goes through updateUI:
 * populateTourRevisions reads OwnershipStore and TourStore, picks one revision per tour, groups
 * the revisions into LibraryTourSection objects and sorts them, and tourViewModels then flattens
 * those sections into header and tour view models for the adapter. Refreshes are triggered by
 * onViewStateRestored and by bus events, which arrive only between onResume and onPause.
 * Pull-to-refresh posts a request on AppBus, and its spinner stays on until the next updateUI. Two
 * item decorations add the grid spacing and draw the header dividers.
 */
package com.belvevan.detour.activities.library

import android.graphics.Canvas
import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belvevan.detour.R
import com.belvevan.detour.activities.library.viewmodel.LibraryEmptyViewModel
import com.belvevan.detour.activities.library.viewmodel.LibraryHeaderViewModel
import com.belvevan.detour.activities.library.viewmodel.LibraryTourViewModel
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.TourPlayState
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.apiclient.support.DateUtils
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.store.TourPlayStateStore
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.GenericAdapter
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.squareup.otto.Subscribe

import java.util.Date

/**
 * This fragment displays the [tourSections] of a single [LibraryPage] of the library.
 */
class LibraryContentsFragment : Fragment() {

  /**
   * keys for bundle values
   */
  companion object {

    private const val TAG = "LibraryContentsFragment"
    /**
     * Bundle key under which newInstance stores the page position; libraryPage reads it back on
     * every access.
     */
    private const val SELECTED_PAGE_POSITION_KEY = "SELECTED_PAGE_KEY"

    fun newInstance(position: Int): LibraryContentsFragment {
      val fragment = LibraryContentsFragment()
      val args = Bundle()
      args.putInt(SELECTED_PAGE_POSITION_KEY, position)
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * These correspond with the positions of each fragment in the view pager, with position as the
   * zero-indexed value for each page.
   */
  enum class LibraryPage(val position: Int,
        @StringRes val title: Int, @StringRes val shortTitle: Int? = null) {
    /**
     * Positions must match the pager order, because fromPosition looks pages up by this number.
     */
    UNWALKED(0, R.string.library_unwalked),
    ALL(1, R.string.library_all, R.string.library_all_short),
    PURCHASED(2, R.string.library_purchased),
    TESTING(3, R.string.library_testing);

    companion object {

      private val map = LibraryPage.values().associateBy(LibraryPage::position)

      /**
       * Any position without a page, for example 7, falls back to ALL.
       */
      fun fromPosition(position: Int) = map[position] ?: ALL
    }
  }

  /**
   * Section identifier shared by all tours whose metadata has no market, so they end up in one
   * section.
   */
  private val unknownMarketId = "unknown"

  /**
   * Replaced as a whole by populateTourRevisions; tourViewModels reads it to build the cells.
   */
  private var tourSections: List<LibraryTourSection> = emptyList()

  /**
   * Uses view!!, so it must not be first read before onCreateView returns; onViewCreated is its
   * first use.
   */
  private val swipeRefreshLayout: SwipeRefreshLayout by lazy {
    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
  }

  /**
   * RecyclerView connected to the [GenericAdapter] set up with [LibraryTypesFactory]
   * to display the appropriate cells
   */
  private val recyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recycler_view) }
  /**
   * Created with the fragment rather than with its view, so it is released in onDestroy.
   */
  private val adapter = GenericAdapter(LibraryTypesFactory())

  private val libraryPage: LibraryPage
    get() {
      // Missing arguments or a missing key both resolve to ALL's position.
      val position = arguments?.getInt(SELECTED_PAGE_POSITION_KEY, LibraryPage.ALL.position)
          ?: LibraryPage.ALL.position
      return LibraryPage.fromPosition(position)
    }

  /**
   * Read lazily from resources; the layout manager and WhiteSpaceDecoration both divide rows by
   * this count.
   */
  private val spanCount by lazy { resources.getInteger(R.integer.library_span_count) }
  private val manager by lazy { GridLayoutManager(context, spanCount) }

  /* Lifecycle */

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_library_contents, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The spinner is cleared only by updateUI, for example after OwnershipRefreshFinished arrives.
    swipeRefreshLayout.setOnRefreshListener {
      AppBus.get().post(Event.RequestOwnershipRefresh())
    }
    swipeRefreshLayout.setColorSchemeResources(R.color.DetourGreen)

    val spanCount = resources.getInteger(R.integer.library_span_count)

    recyclerView.adapter = adapter
    manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

      // Headers and the empty cell fill a whole row, while tour cells take one column; with a span
      // count of 3, a header is 3 wide and tours sit three to a row.
      override fun getSpanSize(position: Int) = when (adapter.getItemViewType(position)) {
        R.layout.cell_library_header, R.layout.cell_library_empty -> spanCount
        else -> 1
      }
    }.apply {
      // WhiteSpaceDecoration asks for span indexes on every layout pass, so caching them spares
      // repeated recomputation.
      isSpanIndexCacheEnabled = true
    }
    recyclerView.layoutManager = manager
    recyclerView.addItemDecoration(WhiteSpaceDecoration())
    recyclerView.addItemDecoration(SectionHeaderBorder())
  }

  override fun onResume() {
    super.onResume()

    // Events posted while the fragment is paused are missed, and onResume does not rebuild the
    // list itself.
    StoreBus.get().register(this)
    AppBus.get().register(this)
  }

  override fun onPause() {
    super.onPause()

    StoreBus.get().unregister(this)
    AppBus.get().unregister(this)
  }

  override fun onDestroy() {
    super.onDestroy()

    adapter.onDestroy()
  }

  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)

    // Runs after onViewCreated each time a view is created, which gives the list its first fill.
    updateUI()
  }

  /* UI */

  private fun updateUI() {
    // Stops any pull-to-refresh spinner, recomputes tourSections, then hands the flattened view
    // models to the adapter.
    swipeRefreshLayout.isRefreshing = false

    populateTourRevisions()

    val sections = tourViewModels
    adapter.setViewModels(sections)
  }

  private fun populateTourRevisions() {
    val ownerships: List<Ownership>
    // TESTING takes DECENTRAL ownerships with their testing revision, PURCHASED takes PERMANENT
    // ownerships, and ALL and UNWALKED take every ownership, all three using the published
    // revision. Tours that lack the needed revision are dropped by mapNotNull. Every branch
    // assigns ownerships so that PURCHASED can sort by it below.
    val tourRevisions = when (libraryPage) {
      LibraryPage.TESTING -> {
        ownerships = OwnershipStore.ownershipsOfType(Ownership.OwnershipType.DECENTRAL)
        TourStore.toursForOwnerships(ownerships).mapNotNull {
          it.testingRevision()
        }
      }
      LibraryPage.PURCHASED -> {
        ownerships = OwnershipStore.ownershipsOfType(Ownership.OwnershipType.PERMANENT)
        TourStore.toursForOwnerships(ownerships).mapNotNull {
          it.publishedRevision()
        }
      }
      LibraryPage.ALL -> {
        ownerships = OwnershipStore.allOwnerships()
        TourStore.toursForOwnerships(ownerships).mapNotNull {
          it.publishedRevision()
        }
      }
      LibraryPage.UNWALKED -> {
        ownerships = OwnershipStore.allOwnerships()
        TourStore.toursForOwnerships(ownerships).mapNotNull {
          it.publishedRevision()
        }.filter {
          // A revision with null metadata or no completion state counts as unwalked.
          it.metadata?.completionState != TourPlayState.TourCompletionState.COMPLETE
        }
      }
    }
    // When no branch sorts, including ALL or UNWALKED without a known location, sections keep the
    // order in which their markets were first seen.
    val sections = sectionsForTourRevisions(tourRevisions).toMutableList()
    when (libraryPage) {
      LibraryPage.TESTING -> {
        LibraryTourSection.sortListByName(sections)
      }
      LibraryPage.PURCHASED -> {
        // PURCHASED builds at most one section, so only the first one needs sorting.
        sections.firstOrNull()?.sortRevisionsByDate(ownerships)
      }
      LibraryPage.UNWALKED, LibraryPage.ALL -> {
        val currentLocation = SensorManager.currentLocation
        if (currentLocation != null) {
          LibraryTourSection.sortListByDistanceFromLocation(currentLocation, sections)
        }
      }
    }
    tourSections = sections
  }

  /**
   * PURCHASED puts every revision into a single section with no location, named empty when
   * detached from an activity. With no revisions it returns no section, so only the empty cell
   * shows. Other pages group by market.
   */
  private fun sectionsForTourRevisions(tourRevisions: List<TourRevision>): List<LibraryTourSection> =
      if (libraryPage == LibraryPage.PURCHASED) {
        if (tourRevisions.isNotEmpty()) {
          listOf(LibraryTourSection("purchased", activity?.getString(
              R.string.purchased_section_name) ?: "", null, tourRevisions.toMutableList()))
        } else {
          listOf()
        }
      } else {
        LibraryTourSection.sectionsForTourRevisions(tourRevisions, unknownMarketId,
            resources.getString(R.string.unknown_market_name))
      }

  /**
   * Flattens each section into its header followed by its tours; sections of 2 and 1 tours give
   * header, tour, tour, header, tour. With no sections at all, one empty cell is shown instead.
   */
  private val tourViewModels: List<ViewModel<LibraryTypesFactory>>
    get() {
      val sectionViewModels = mutableListOf<ViewModel<LibraryTypesFactory>>()
      tourSections.forEach {
        val name = it.name
        val tourRevisions = it.tourRevisions
        sectionViewModels.add(LibraryHeaderViewModel(name))
        tourRevisions.forEach { tourRev ->
          sectionViewModels.add(LibraryTourViewModel(tourRev.id, tourRev.downloadState, libraryPage))
        }
      }
      if (sectionViewModels.isEmpty()) {
        sectionViewModels.add(LibraryEmptyViewModel())
      }
      return sectionViewModels
    }

  /** Load in new TourPlayState. */

  @Subscribe
  fun tourPlayStateChanged(event: TourPlayStateStore.TourPlayStateChanged) {
    // TODO: Do we actually need to do this for completion state?
    updateUI()
  }

  /** Make sure to update the UI immediately when an ownership is deleted. */

  @Subscribe
  fun onOwnershipDeleted(@Suppress("UNUSED_PARAMETER") event: OwnershipStore.Event.OwnershipDeleted) {
    // Rebuilds every page, whatever its type.
    updateUI()
  }

  /** Load in new TourPlayState. */

  @Subscribe
  fun tourPlayStatesLoaded(
      @Suppress("UNUSED_PARAMETER") tourPlayStatesLoaded: TourPlayStateStore.TourPlayStatesLoaded
  ) {
    // Filtering by completion state happens only on the UNWALKED page, so other pages skip this
    // event.
    if (libraryPage == LibraryPage.UNWALKED) {
      updateUI()
    }
  }

  /** Update received from [OwnershipStore] when items are added/removed. */

  @Suppress("UNUSED_PARAMETER")
  @Subscribe
  fun onOwnershipStoreObjectsDidChange(event: OwnershipStore.Event.OwnershipStoreObjectsDidChange) {
    when (libraryPage) {
      // UNWALKED ignores this event and relies on play-state changes, deletions and refresh
      // completion instead.
      LibraryPage.ALL, LibraryPage.PURCHASED, LibraryPage.TESTING -> updateUI()
      else -> {
      }
    }
  }

  /** Update received when pull to refresh is complete. */

  @Subscribe
  fun onOwnershipRefreshFinished(
      @Suppress("UNUSED_PARAMETER") event: Event.OwnershipRefreshFinished
  ) {
    // Also clears the pull-to-refresh spinner through updateUI.
    updateUI()
  }

  /** Events. */

  sealed class Event {

    /**
     * Posted on AppBus when the user pulls to refresh; this fragment only sends it.
     */
    class RequestOwnershipRefresh : Event()
    /**
     * Subscribed to by this fragment, so it is acted on only while the fragment is resumed.
     */
    class OwnershipRefreshFinished : Event()
  }

  /* UI Items */

  /**
   * This object defines a section for tours in the library screen. Each section has an identifier
   * (as a String), name (as a String), an optional location and a list of [TourRevision]
   *
   * Sections are ordered by their identifier.
   */
  internal data class LibraryTourSection(
      val identifier: String,
      val name: String,
      val location: Location?,
      val tourRevisions: MutableList<TourRevision> = mutableListOf()
  ) : Comparable<LibraryTourSection> {

    /**
     * Orders by identifier, but the fragment's sort helpers order sections by name or distance
     * instead.
     */
    override fun compareTo(other: LibraryTourSection) = identifier.compareTo(other.identifier)

    /**
     * Will sort the tourRevisions in this section by the creation date of their ownership, such
     * that the most recent items are listed first.
     */
    fun sortRevisionsByDate(ownerships: List<Ownership>) {
      // Map of each SKU to its ownership's creation date. If there are multiple ownerships for the
      // same SKU, use the most recent creation date.
      val creationDates = mutableMapOf<String?, Date?>()
      // Keeps the latest creation date per SKU; ownerships of one SKU created on day 1 and day 5
      // map to day 5.
      ownerships.forEach {
        val currentDate = creationDates[it.sku]
        creationDates[it.sku] = if (currentDate != null && currentDate.after(it.createdAt)) {
          currentDate
        } else {
          it.createdAt
        }
      }

      // Matches a revision's metadata id against ownership SKUs. Unmatched revisions get
      // beginningOfTime and sort last, and negating the comparison puts the newest first.
      tourRevisions.sortWith(Comparator { thisTour, thatTour ->
        val thisDate = creationDates[thisTour.metadata?.id] ?: DateUtils.beginningOfTime
        val thatDate = creationDates[thatTour.metadata?.id] ?: DateUtils.beginningOfTime
        thisDate.compareTo(thatDate) * -1
      })
    }

    /**
     * Will sort the tourRevisions in this section by their distance from a location.
     */
    fun sortRevisionsByDistanceFromLocation(location: Location) {
      // Nearest start location first, in the units Location.distanceTo returns; revisions without
      // a start location get Float.MAX_VALUE and go last.
      tourRevisions.sortWith(Comparator { thisTour, thatTour ->
        val thisDistance = thisTour.startLocation?.distanceTo(location) ?: Float.MAX_VALUE
        val thatDistance = thatTour.startLocation?.distanceTo(location) ?: Float.MAX_VALUE

        thisDistance.compareTo(thatDistance)
      })
    }

    fun sortRevisionsByName() {
      // Falls back to the revision id when there is no metadata name. String.compareTo is
      // case-sensitive, so "Zoo" sorts before "apple".
      tourRevisions.sortWith(Comparator{ thisTour, thatTour ->
        val thisName = thisTour.metadata?.name ?: thisTour.id
        val thatName = thatTour.metadata?.name ?: thatTour.id

        thisName.compareTo(thatName)
      })
    }

    companion object {

      /**
       * Generate a list of sections from a list of [TourRevision].
       */
      fun sectionsForTourRevisions(tourRevisions: List<TourRevision>, unknownMarketId: String,
          unknownMarketName: String): List<LibraryTourSection> {
        // mutableMapOf keeps insertion order, so sections come out in the order markets are first
        // seen. A section takes its name and location from the first revision of its market.
        val unsortedSections = mutableMapOf<String, LibraryTourSection>()
        tourRevisions.forEach {
          val marketId = it.metadata?.market?.id ?: unknownMarketId
          val marketName = it.metadata?.market?.name ?: unknownMarketName
          val marketLocation = it.metadata?.market?.location
          val existingSection = unsortedSections[marketId]
          val section = existingSection ?: LibraryTourSection(marketId, marketName, marketLocation)
          if (existingSection == null) {
            unsortedSections[marketId] = section
          }
          section.tourRevisions.add(it)
        }
        return unsortedSections.values.toList()
      }

      fun sortListByName(sections: MutableList<LibraryTourSection>) {
        sections.forEach { it.sortRevisionsByName() }
        // Sections are ordered case-sensitively by display name, not by identifier.
        if (sections.size > 1) {
          sections.sortBy { it.name }
        }
      }

      fun sortListByDistanceFromLocation(location: Location,
          sections: MutableList<LibraryTourSection>) {
        // Sorts tours within each section, then sections by market location; sections without one,
        // such as the unknown market, go last.
        sections.forEach { it.sortRevisionsByDistanceFromLocation(location) }
        sections.sortWith(Comparator { thisSection, thatSection ->
          val thisDistance = thisSection.location?.distanceTo(location) ?: Float.MAX_VALUE
          val thatDistance = thatSection.location?.distanceTo(location) ?: Float.MAX_VALUE
          thisDistance.compareTo(thatDistance)
        })
      }
    }
  }

  /**
   * Styling.
   */

  private inner class WhiteSpaceDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect?,
        view: View?,
        parent: RecyclerView?,
        state: RecyclerView.State?
    ) {
      // Views that are detached or no longer in the adapter get no offsets.
      val position = parent?.getChildAdapterPosition(view)

      if (position == null || position == RecyclerView.NO_POSITION) {
        return
      }

      // Headers get top spacing except the first one; tours get spacing shared across columns.
      val columnSpacing = resources.getDimensionPixelSize(R.dimen.library_column_spacing)
      when (adapter.getItemViewType(position)) {
        R.layout.cell_library_header -> {
          if (position != 0) {
            outRect?.top = columnSpacing
          }
        }
        R.layout.cell_library_tour -> {

          // Distribute the column spacing evenly across the spans.
          val spanIndex = manager.spanSizeLookup.getSpanIndex(position, spanCount)
          // With spacing 30 and 3 spans, columns get left/right insets of 30/10, 20/20 and 10/30.
          // Every gap between or beside cells is then 30, and each cell loses the same 40 of
          // width.
          outRect?.left = columnSpacing - (spanIndex * columnSpacing) / spanCount
          outRect?.right = ((spanIndex + 1) * columnSpacing) / spanCount

          // Vertical gaps between tour rows come only from top insets.
          outRect?.top = columnSpacing
          outRect?.bottom = 0
        }
        else -> {
        }
      }
    }
  }

  private inner class SectionHeaderBorder : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
      parent?.let {
        // Throws if the fragment is not attached to an activity while drawing.
        val availableContext = requireActivity()
        (0..it.childCount).forEach { index ->
          val child = it.getChildAt(index)
          val position = it.getChildAdapterPosition(child)
          if (position != RecyclerView.NO_POSITION) {
            val viewType = it.adapter.getItemViewType(position)
            if (viewType == R.layout.cell_library_header) {
              // Looks up the theme's list divider for each visible header on every draw.
              val attrs = intArrayOf(android.R.attr.listDivider)
              val ta = availableContext.theme.obtainStyledAttributes(attrs)
              var divider = ta.getDrawable(0)
              ta.recycle()
              // Draws a one-pixel line along the header's bottom edge, then another along its top
              // edge.
              divider?.setBounds(child.left, child.bottom - 1, child.right, child.bottom)
              divider?.draw(c)
              divider?.setBounds(child.left, child.top, child.right, child.top + 1)
              divider?.draw(c)
            }
          }
        }
      }
    }
  }
}
