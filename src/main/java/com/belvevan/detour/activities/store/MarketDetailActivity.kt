/*
 * Shows one market's store page: a featured-item pager, a list of tours and collections, a search
 * overlay, and a tour-credits banner that rides above the bottom navigation. onCreate wires the
 * adapters and decorations once. onResume registers on both event buses, asks for location, picks
 * a market and refreshes the banner; onPause undoes the registrations and stops location updates
 * and the search timer. A market is chosen in selectMarket from the intent extra, a saved
 * preference, or the nearest or first visible market, and updateWithMarket rebuilds the lists from
 * it. Typing in search is debounced by the inner DetourSearcher, which merges market matches with
 * tour results that arrive later.
 */
package com.belvevan.detour.activities.store

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.ModalWebViewFragment
import com.belvevan.detour.activities.NavigationController
import com.belvevan.detour.activities.store.viewmodel.MarketCollectionViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketHeaderViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketSearchLoadingViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketSearchMarketResultViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketSearchTourResultViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketTourViewModel
import com.belvevan.detour.apiclient.models.Market
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.PermissionsHelper
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.extensions.iterator
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.model.placeholderFeaturedItem
import com.belvevan.detour.service.EventService
import com.belvevan.detour.store.MarketStore
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.BottomNavigationBehavior
import com.belvevan.detour.ui.GenericAdapter
import com.belvevan.detour.ui.recyclerview.BottomPaddingDecoration
import com.belvevan.detour.ui.recyclerview.LineSeparatorDecoration
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.otto.Subscribe

import org.json.JSONObject

import java.util.Timer
import java.util.TimerTask

class MarketDetailActivity : AppCompatActivity() {

    /**
     * Market rows built from every visible market. They are the default search list, shown when
     * the query is empty or the overlay closes. They are rebuilt on each onStart.
     */
    private var availableMarkets: List<ViewModel<in SearchResultTypesFactory>> = listOf()
    /**
     * Set only by updateWithMarket when the id exists in MarketStore. While null, the map menu
     * item returns false and logged events carry empty market fields.
     */
    private var currentMarket: Market? = null
    /**
     * Records whether bottomPaddingDecorator is already attached to tourList, so
     * updateTourCreditsBanner adds it at most once while the banner is visible.
     */
    private var hasBottomPaddingDecorator = false

    /**
     * These lazy views resolve on first access, so nothing may touch them before setContentView in
     * onCreate.
     */
    private val bottomNavView: BottomNavigationView by lazy { findViewById<BottomNavigationView>(R.id.bottom_navigation) }
    private val tourList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.tour_list) }
    private val searchResultsView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.search_results_view) }
    private val featuredPager: ViewPager by lazy { findViewById<ViewPager>(R.id.market_featured) }
    private val featuredContainer: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.market_featured_container) }
    private val featuredPagerTabs: TabLayout by lazy { findViewById<TabLayout>(R.id.market_featured_tabs) }
    private val creditsBannerContainer: CardView by lazy { findViewById<CardView>(R.id.bottom_card) }
    private val bottomPaddingDecorator: BottomPaddingDecoration by lazy { BottomPaddingDecoration(resources, R.dimen.tour_credits_banner_height) }

    private val toursAdapter = GenericAdapter(MarketDetailTypesFactory())
    /**
     * Nullable because it needs supportFragmentManager and featuredContainer, so it is only
     * created in onCreate.
     */
    private var featuredAdapter: MarketFeatureAdapter? = null
    val searchResultsAdapter = GenericAdapter(SearchResultTypesFactory())

    /**
     * One instance serves as the search view's query listener and is also stopped by onPause
     * through cancelTimer.
     */
    private val detourSearcher = DetourSearcher()

    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; other codes go to
     * the superclass.
     */
    private val LOCATION_PERMISSIONS_REQUEST_CODE = 3123
    /**
     * Kept so askLocationPermissions can dismiss the previous indefinite snackbar before showing
     * another on the next resume.
     */
    private var permissionsSnackbar: Snackbar? = null

    companion object {
        /**
         * Preference key holding the id of the market last picked from the default search list;
         * selectMarket reads it when no extra is given.
         */
        private val SELECTED_MARKET_KEY = "MARKET_DETAIL_SELECTED_MARKET_KEY"
        private val TAG = "MarketDetailActivity"
        private val SHOW_MARKET_EXTRA = "SHOW_MARKET_EXTRA"

        /**
         * A null marketId still puts the extra, and reading it back yields null, so selectMarket
         * falls back to the saved or nearest market.
         */
        fun getIntent(context: Context, marketId: String? = null): Intent {
            return Intent(context, MarketDetailActivity::class.java).apply {
                putExtra(SHOW_MARKET_EXTRA, marketId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Turns off the collapsing layout's own title; showMarketWithId sets the title on the
        // toolbar itself.
        with (findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)) {
            isTitleEnabled = false
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // nav bar
        NavigationController.configureNavigationBar(bottomNavView, tourList.id)

        // The pager's items are filled later by showMarketWithId through featuredItems; the tabs
        // mirror the pager's pages.
        featuredAdapter = MarketFeatureAdapter(supportFragmentManager, featuredContainer)
        featuredPager.adapter = featuredAdapter
        featuredPagerTabs.setupWithViewPager(featuredPager)

        // Tour list
        tourList.layoutManager = LinearLayoutManager(this)
        tourList.adapter = toursAdapter

        // Search results
        searchResultsView.layoutManager = LinearLayoutManager(this)
        searchResultsView.adapter = searchResultsAdapter
        // Add vertical line separators.
        val nextItemOffset = resources.getDimensionPixelSize(R.dimen.search_result_image_size) + (resources.getDimensionPixelSize(R.dimen.material_design_keylines) * 2)
        val mainContainerOffset = resources.getDimensionPixelSize(R.dimen.market_detail_tour_separation)
        // The separator receives nextItemOffset, which is the image size plus two keyline margins
        // (for example 48 + 2 × 16 = 80 px), together with the main tour-separation dimension.
        searchResultsView.addItemDecoration(LineSeparatorDecoration(theme, nextItemOffset, mainContainerOffset))

        // Called after the lazy views exist, because it reads the banner container and the bottom
        // navigation's behavior.
        setupTourCreditsBanner(creditsBannerContainer, bottomNavView)
    }

    override fun onStart() {
        super.onStart()
        // The market list reloads on every start, so the default search rows follow changes in the
        // visible markets.
        loadMarketsForSearchResults()
    }

    override fun onResume() {
        super.onResume()
        // Buses are registered before askLocationPermissions starts location updates, so a
        // DidUpdateLocationEvent can reach onLocationChangedEvent.
        StoreBus.get().register(this)
        AppBus.get().register(this)
        askLocationPermissions()
        selectMarket()
        IabManager.activate(this)
        // Shows the banner from the cached user right away, then again once the refresh callback
        // runs.
        updateTourCreditsBanner()
        UserClient.refreshCurrentUser(this) {
            updateTourCreditsBanner()
        }

        NavigationController.selectItem(bottomNavView, R.id.nav_store)

        // If markets were already loaded, selectMarket has set currentMarket synchronously by this
        // point. Otherwise the event logs empty market id and name.
        logEvent("tour_list_viewed")
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume, so no bus events, location fixes or delayed search run while the
        // activity is paused.
        SensorManager.stopLocationUpdates()
        StoreBus.get().unregister(this)
        AppBus.get().unregister(this)
        IabManager.deactivate(this)
        detourSearcher.cancelTimer()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so the selectMarket in the following onResume reads the new
        // SHOW_MARKET_EXTRA.
        setIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both adapters get onDestroy so they can release whatever their view models hold.
        toursAdapter.onDestroy()
        searchResultsAdapter.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.market_details_menu, menu)
        // Icons are set in code as vector drawables and then tinted white by setMenuItemsColor.
        menu?.findItem(R.id.market_details_menu_map)?.icon = VectorDrawableCompat.create(resources, R.drawable.ic_map_pin_black_24dp, theme)
        menu?.findItem(R.id.market_details_menu_search)?.let { item ->
            item.icon = VectorDrawableCompat.create(resources, R.drawable.ic_search_black_24dp, theme)
            val searchView = item.actionView as? SearchView
            // The action view may not be a SearchView; setUpSearchView returns early on null.
            setUpSearchView(searchView)
        }

        setMenuItemsColor(menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.market_details_menu_map -> {
                // Opens the map only when a market has been selected; otherwise the item is
                // reported as not handled.
                currentMarket?.id?.let {
                    startActivity(MarketMapActivity.getIntent(this, it))
                    true
                } ?: false
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    private fun setMenuItemsColor(menu: Menu?) {
        val color = ResourcesCompat.getColor(resources, android.R.color.white, theme)
        // Iterates the menu through the imported iterator extension; a null menu returns at once.
        for (item in menu ?: return) {
            with (item.icon) {
                // SRC_ATOP tints each icon with the white color while keeping its shape.
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    private fun loadMarketsForSearchResults() {
        // The load callback's argument is ignored, so the rows come from whatever markets are
        // visible, even if the load failed.
        MarketStore.loadMarkets {
            val loadedMarkets = MarketStore.allVisibleMarkets().map {
                MarketSearchMarketResultViewModel(it.name, View.OnClickListener { _ ->
                    Prefs.putString(SELECTED_MARKET_KEY, it.id)
                    // Collapsing the action view clears search focus, which triggers the fade-out
                    // branch below.
                    findViewById<Toolbar>(R.id.toolbar).collapseActionView()
                    updateWithMarket(it.id)
                })
            }
            this.availableMarkets = loadedMarkets
            searchResultsAdapter.setViewModels(availableMarkets)
        }
    }

    private fun setUpSearchView(searchView: SearchView?) {
        if (searchView == null) {
            return
        }
        searchView.setOnQueryTextListener(detourSearcher)
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // On focus the results card is made visible at alpha 0 in onAnimationStart and
                // fades to 1, while the app bar collapses.
                findViewById<CardView>(R.id.search_results_container).animate()
                        .alpha(1f)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {
                                findViewById<CardView>(R.id.search_results_container).visibility = View.VISIBLE
                                findViewById<CardView>(R.id.search_results_container).alpha = 0f
                                findViewById<AppBarLayout>(R.id.appbar).setExpanded(false, true)
                            }

                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                EventService.logEvent("search_list_viewed")
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }
                        })
                        .start()
                // The app bar stays disabled until the fade-out ends.
                findViewById<AppBarLayout>(R.id.appbar).isEnabled = false
            } else if (!hasFocus) {
                // On focus loss the card fades out as the app bar expands. At the end it is
                // hidden, its alpha is reset to 1, the app bar is re-enabled and the default
                // market rows are restored.
                findViewById<CardView>(R.id.search_results_container).animate()
                        .alpha(0f)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {
                                findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
                                findViewById<Toolbar>(R.id.toolbar).collapseActionView()
                            }

                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                findViewById<CardView>(R.id.search_results_container).visibility = View.GONE
                                findViewById<CardView>(R.id.search_results_container).alpha = 1f
                                findViewById<AppBarLayout>(R.id.appbar).isEnabled = true
                                // Drops any typed-search results, so the next open starts from the
                                // market list.
                                searchResultsAdapter.setViewModels(availableMarkets)
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }
                        })
                        .start()
            }
        }
    }

    // -------------------------------------------------------------------------
    // Location Permissions / Updates
    // -------------------------------------------------------------------------

    fun askLocationPermissions() {
        // Runs on every resume; dismissing first stops indefinite snackbars from stacking.
        permissionsSnackbar?.dismiss()

        // Shows the rationale until the user taps OK, which starts the system request. If
        // permission is already granted, updates start directly; otherwise nothing happens.
        if (PermissionsHelper.shouldAskForLocationPermissions(this)) {
            permissionsSnackbar = Snackbar.make(findViewById<Toolbar>(R.id.toolbar), R.string.detour_location_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok) {
                        PermissionsHelper.requestLocationPermissions(this, LOCATION_PERMISSIONS_REQUEST_CODE)
                    }
            permissionsSnackbar?.show()
        } else if (PermissionsHelper.areLocationPermissionsGranted(this)) {
            SensorManager.startLocationUpdateWithPermission(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE) {
            if (PermissionsHelper.handleRequestPermissionsResult(permissions, grantResults)) {
                SensorManager.startLocationUpdateWithPermission(this)
            }
            // Runs even when permission was denied, so a market is still picked, using the saved
            // or first one instead of the nearest.
            selectMarket() // Try again to show the nearest market.
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    // -------------------------------------------------------------------------
    // Markets
    // -------------------------------------------------------------------------

    private fun selectMarket() {
        // With no visible markets it loads them and retries only if the load succeeded and
        // produced some. A failed or empty load stops here instead of looping.
        if (MarketStore.allVisibleMarkets().isEmpty()) {
            MarketStore.loadMarkets { e ->
                if (e != null) {
                    Log.e(TAG, "Failed to load markets", e)
                } else if (MarketStore.allVisibleMarkets().isNotEmpty()) {
                    selectMarket()
                }
            }
            return
        }

        // If a market was passed into the extra that takes priority
        val extraMarket = intent.getStringExtra(SHOW_MARKET_EXTRA)

        // Priority order: the intent extra, then the saved preference, then the nearest or first
        // visible market.
        val marketIdToUse: String? =  Prefs.getString(SELECTED_MARKET_KEY, null)
        if (extraMarket != null) {
            updateWithMarket(extraMarket)
        } else if (marketIdToUse != null) {
            // A market was previously selected
            updateWithMarket(marketIdToUse)
        } else {
            // Use default market
            showClosestMarket()
        }
    }

    /**
     * Tries the nearest market, then the first visible one. It throws only if the visible list is
     * empty, which selectMarket checks just before calling it.
     */
    private fun showClosestMarket() {
        val closestMarket = findClosestMarket()
        if (closestMarket != null) {
            updateWithMarket(closestMarket.id)
            return
        }

        // Show first
        MarketStore.allVisibleMarkets().let {
            it.firstOrNull()?.let {
                updateWithMarket(it.id)
                return
            }
        }

        throw Exception("No markets to show")
    }

    private fun findClosestMarket(): Market? {
        // Without location permission there is no nearest market, and the caller falls back to the
        // first visible one.
        if (!PermissionsHelper.areLocationPermissionsGranted(this)) {
            return null
        }

        // Sorts a copy by distance when a location is known. With no fix yet the copy stays
        // unsorted, so this returns the first visible market.
        return MarketStore.allVisibleMarkets().toMutableList().apply {
            SensorManager.currentLocation?.let {
                sortWith(Market.byDistanceFromLocation(it))
            }
        }.firstOrNull()
    }

    /**
     * An unknown id returns without reloading. A known id is stored and shown at once from cached
     * data, then shown again after loadMarket completes, whatever its result.
     */
    fun updateWithMarket(marketId: String) {
        // Save selected market
        MarketStore.findMarket(marketId)?.let {
            currentMarket = it
            showMarketWithId(marketId)
        } ?: return

        // Reload the market and show it again once loaded.
        MarketStore.loadMarket(marketId) { _ ->
            showMarketWithId(marketId)
        }
    }

    private fun showMarketWithId(marketId: String) {
        // Re-reads the store each time, so the second call in updateWithMarket picks up reloaded
        // tours and featured items.
        val market = MarketStore.findMarket(marketId) ?: return
        with (findViewById<Toolbar>(R.id.toolbar)) {
            title = market.name
        }
        val viewModels = ArrayList<ViewModel<MarketDetailTypesFactory>>()
        viewModels.addAll(generateViewModelsInMarket(market))

        // use a placeholder item if there are no featured items
        val featuredItems = market.featuredItems.toMutableList().apply {
            if (isEmpty()) {
                add(market.placeholderFeaturedItem())
            }
        }

        findViewById<RelativeLayout>(R.id.market_featured_container).visibility = View.VISIBLE
        // With one item, for example only the placeholder, the tabs become INVISIBLE, which keeps
        // their space in the layout; with two or more they show.
        val featuredPagerTabsVisibility = if (featuredItems.size <= 1) View.INVISIBLE else View.VISIBLE
        findViewById<TabLayout>(R.id.market_featured_tabs).visibility = featuredPagerTabsVisibility

        toursAdapter.setViewModels(viewModels)
        featuredAdapter?.featuredItems = featuredItems
    }

    /**
     * Builds the tour rows in the order getStoreTours returns. A collections header follows, but
     * only when collections exist, and then one row per collection.
     */
    private fun generateViewModelsInMarket(market: Market): List<ViewModel<MarketDetailTypesFactory>> {
        val tourMetadata = market.getStoreTours()
        val collections = market.collections

        val viewModels = ArrayList<ViewModel<MarketDetailTypesFactory>>()

        // -----------------------------
        // Tours
        val tourViewModels = tourMetadata.map { tour ->
            MarketTourViewModel(tour) { _ ->
                val intent = TourDetailActivity.getIntent(this, tour.id, TourDetailActivity.SelectionSource.TOUR_LIST)
                startActivity(intent)
            }
        }

        tourViewModels.firstOrNull()?.let {
            viewModels.add(it)
        }
        viewModels.addAll(tourViewModels.drop(1))

        // -----------------------------
        // Collections
        if (collections.isNotEmpty()) {
            // The header string is formatted with the market name.
            viewModels.add(MarketHeaderViewModel(getString(R.string.market_detail_collections, market.name)))
        }
        viewModels.addAll(collections.map { tourCollection ->
            MarketCollectionViewModel(tourCollection) {
                Log.d(TAG, "Collection selected ${tourCollection.name}")
                val tourCollectionIntent = TourCollectionDetailActivity.getIntent(this, tourCollection.id)
                startActivity(tourCollectionIntent)
            }
        })

        return viewModels
    }

    // -------------------------------------------------------------------------
    // Tour Credits banner
    // -------------------------------------------------------------------------

    private fun setupTourCreditsBanner(container: View, bottomNavigationView: View) {
        // Tapping the banner opens the credits dialog and logs the event.
        findViewById<ConstraintLayout>(R.id.tour_credits_banner).setOnClickListener {
            TourCreditsFragment.newInstance().show(supportFragmentManager, ModalWebViewFragment::class.java.name)
            EventService.logEvent("store_credit_modal_viewed")
        }

        // Setup banner hide behavior
        val behavior = BottomNavigationBehavior.from(bottomNavigationView)
        // The banner moves up by the navigation bar's height while the bar is shown and back to 0
        // when it hides. With a 56 px bar, for example, that is -56 px visible and 0 px hidden.
        val dimension = resources.getDimension(R.dimen.bottom_navigation_height)

        behavior.callback = object : BottomNavigationBehavior.Callback() {
            // A single animator on the container is reused for every hide and show change.
            val animator = ViewCompat.animate(container).apply {
                interpolator = behavior.interpolator
            }

            override fun onHiddenChange(bottomNavigation: View, hidden: Boolean) {
                if (hidden) {
                    animator.translationY(0f).start()
                } else {
                    animator.translationY(-dimension).start()
                }
            }
        }
        // Sets the starting position to match the current hidden state, without animating.
        if (behavior.hidden) {
            container.translationY = 0f
        } else {
            container.translationY = -dimension
        }
    }

    private fun updateTourCreditsBanner() {
        // A missing user counts as 0 credits, which hides the banner.
        val tourCreditsCount = UserClient.currentUser?.tourCredits ?: 0
        val box = findViewById<ConstraintLayout>(R.id.tour_credits_banner)
        val boxTitle = findViewById<TextView>(R.id.tour_credits_title)
        val boxSubtitle = findViewById<TextView>(R.id.tour_credits_subtitle)

        if (tourCreditsCount < 1) {
            creditsBannerContainer.visibility = View.GONE
            box.visibility = View.GONE
            // With the banner gone, the extra bottom padding on the tour list is removed as well.
            tourList.removeItemDecoration(bottomPaddingDecorator)
            hasBottomPaddingDecorator = false
            return
        } else if (!hasBottomPaddingDecorator) {
            tourList.addItemDecoration(bottomPaddingDecorator)
            hasBottomPaddingDecorator = true
        }

        creditsBannerContainer.visibility = View.VISIBLE
        box.visibility = View.VISIBLE

        // The count chooses the plural form and is also passed as its format argument, so 1 and 3
        // credits give different title forms.
        boxTitle.text = resources.getQuantityString(R.plurals.tour_credits_title, tourCreditsCount, tourCreditsCount)
        boxSubtitle.text = resources.getString(R.string.tour_credits_subtitle)
    }

    inner class DetourSearcher : SearchView.OnQueryTextListener {
        /**
         * Replaced on every text change, because a cancelled java.util.Timer cannot schedule new
         * tasks.
         */
        private var timer: Timer = Timer()
        /**
         * The query whose tour search is still wanted. Clearing it on each change makes replies
         * for older queries get dropped.
         */
        private var latestQuery: String? = null
        /**
         * Timer tasks run on the timer's background thread, so this posts searches to the main
         * thread, where the adapter and views are touched.
         */
        val handler = Handler(Looper.getMainLooper())
        /**
         * Debounce delay in milliseconds and the shortest query that triggers a search.
         */
        private val INPUT_WAIT: Long = 300
        private val MIN_QUERY_LENGTH = 2

        override fun onQueryTextSubmit(query: String?): Boolean {
            return query?.let {
                // Queries of two or more characters count as handled; shorter or null ones return
                // false.
                it.length >= MIN_QUERY_LENGTH
            } ?: false
        }

        /**
         * Typing "pa" cancels any pending search and schedules one 300 ms later. Typing "par"
         * within that time cancels it and schedules "par" instead. A one-character query returns
         * false and leaves the current results in place.
         */
        override fun onQueryTextChange(newText: String?): Boolean {
            timer.cancel()
            timer = Timer()
            latestQuery = null

            return newText?.let { query ->
                if (query.isEmpty()) {
                    // View available markets
                    searchResultsAdapter.setViewModels(availableMarkets)
                    return true
                }

                if (query.length < MIN_QUERY_LENGTH) {
                    return@let false
                }

                timer.schedule(object: TimerTask() {
                    override fun run() {
                        handler.post {
                            searchDetours(query)
                        }
                    }
                }, INPUT_WAIT)

                return true
            } ?: false
        }

        /**
         * Market matches are computed synchronously with a loading row appended. The tour search
         * then completes asynchronously and fills the rest of the list.
         */
        fun searchDetours(query: String) {
            latestQuery = query
            val marketSearchResults = MarketStore.searchMarkets(query).map {
                MarketSearchMarketResultViewModel(it.name, View.OnClickListener { v: View? ->
                    findViewById<Toolbar>(R.id.toolbar).collapseActionView()
                    updateWithMarket(it.id)
                })
            }

            val searchResultsLoadingViewModel = MarketSearchLoadingViewModel()

            val searchResults = ArrayList<ViewModel<in SearchResultTypesFactory>>(marketSearchResults)
            searchResults.add(searchResultsLoadingViewModel) // Add a loading indicator at the end.

            TourStore.searchTours(query) { tours, e ->
                if (query != latestQuery) {
                    return@searchTours
                }
                // Even if there was an error we still need to remove the loading view model.
                searchResults.remove(searchResultsLoadingViewModel)

                // On error the market matches are still shown, without any tour rows.
                if (e != null) {
                    searchResultsAdapter.setViewModels(searchResults)
                    return@searchTours
                }

                val tourSearchResults = tours.map { metadata ->
                    val metadataId = metadata.id
                    // A tour's market name may be null; each row opens tour detail with the SEARCH
                    // selection source.
                    MarketSearchTourResultViewModel(metadata.name, metadata.market?.name, metadata.browseImage, View.OnClickListener { view ->
                        val context = view.context
                        val intent = TourDetailActivity.getIntent(context, metadataId, TourDetailActivity.SelectionSource.SEARCH)
                        startActivity(intent)
                    })
                }

                searchResults.addAll(tourSearchResults)
                searchResultsAdapter.setViewModels(searchResults)
            }
        }

        fun cancelTimer() {
            // A later text change creates a fresh timer, so search keeps working after the
            // activity resumes.
            timer.cancel()
        }
    }

    // -------------------------------------------------------------------------
    // Otto Events
    // -------------------------------------------------------------------------

    @Subscribe
    fun onUserRefreshed(event: UserClient.Event.UserRefreshed) {
        // Keeps the banner in sync with user refreshes posted on the bus.
        updateTourCreditsBanner()
    }

    @Subscribe
    fun onLocationChangedEvent(event: SensorManager.DidUpdateLocationEvent) {
        // The first location fix re-runs market selection, then updates stop until the next resume
        // restarts them.
        selectMarket()
        SensorManager.stopLocationUpdates()
    }

    // -------------------------------------------------------------------------


    private fun logEvent(eventName: String) {
        // Empty strings stand in for the id and name when no market is selected yet.
        val eventData = JSONObject()
        eventData.put("market_id", currentMarket?.id ?: "")
        eventData.put("market_name", currentMarket?.name ?: "")
        EventService.logEvent(eventName, eventData)
    }

}
