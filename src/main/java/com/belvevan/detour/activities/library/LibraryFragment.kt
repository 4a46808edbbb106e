/*
 * Runs the library screen: a toolbar, a tabbed ViewPager of library pages and the bottom
 * navigation bar, and it keeps ownership and play-state data fresh while the screen is visible. On
 * each resume it rebuilds the page list, starts location updates or offers a permission rationale,
 * refreshes ownerships unless the last refresh is recent, and registers on StoreBus and AppBus.
 * onPause stops location updates and unregisters from both buses. Refresh outcomes reach the
 * contents pages as an OwnershipRefreshFinished event on AppBus, whether a load ran or was
 * skipped. The selected tab and the last refresh date are kept across recreation in the saved
 * instance state.
 */
package com.belvevan.detour.activities.library

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.belvevan.detour.R
import com.belvevan.detour.activities.NavigationController
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.support.DateUtils
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.PermissionsHelper
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.extensions.timeIntervalSince
import com.belvevan.detour.service.EventService
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.store.StoreError
import com.belvevan.detour.store.TourPlayStateStore
import com.squareup.otto.Subscribe
import java.util.Date

class LibraryFragment : Fragment() {

    /**
     * Assigned from the current view in onViewCreated, so it must not be touched before then.
     */
    private lateinit var viewPager: ViewPager
    /**
     * Assigned in onViewCreated, like viewPager; onResume relies on it to mark the library item as
     * selected.
     */
    private lateinit var bottomNavBar: BottomNavigationView
    /**
     * Created on first access, which is in onViewCreated, so context and childFragmentManager are
     * read only once the fragment is attached.
     */
    private val pagerAdapter by lazy { LibraryPagerAdapter(context, childFragmentManager) }
    /**
     * Kept so that startSensorManager can dismiss a rationale left over from an earlier resume, so
     * no more than one is shown at a time.
     */
    private var permissionsSnackbar: Snackbar? = null

    /**
     * Compared against refreshInterval by refreshOwnerships; beginningOfTime is used whenever no
     * saved date is restored.
     */
    private var lastRefreshDate: Date = DateUtils.beginningOfTime

    /**
     * A non-forced refresh loads only when the interval since lastRefreshDate is strictly greater
     * than this value.
     */
    private val refreshInterval : Long = 60

    companion object {
        /**
         * Attaches an empty arguments bundle; nothing in this fragment reads arguments.
         */
        fun newInstance(): LibraryFragment {
            val args = Bundle()
            val fragment = LibraryFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Keys for the saved instance state, written in onSaveInstanceState and read back in
         * onViewCreated.
         */
        private val CURRENT_PAGE_KEY = "CURRENT_PAGE_KEY"
        private val LAST_REFRESH_DATE_KEY = "LAST_REFRESH_DATE_KEY"
        private val TAG = "LibraryFragment"
    }

    /**
     * Matched in onRequestPermissionsResult so only this fragment's location request is handled
     * here; other codes go to super.
     */
    private val LOCATION_PERMISSIONS_REQUEST_CODE = 42

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called, which re-applies the toolbar title.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be an AppCompatActivity, since this unchecked cast throws otherwise.
        val activity = activity as AppCompatActivity
        super.onViewCreated(view, savedInstanceState)

        activity.setSupportActionBar(view.findViewById(R.id.toolbar) as Toolbar)
        activity.supportActionBar?.setTitle(R.string.library_title)
        // A missing or non-Date saved value falls back to beginningOfTime.
        lastRefreshDate = (savedInstanceState?.getSerializable(LAST_REFRESH_DATE_KEY) as? Date) ?: DateUtils.beginningOfTime
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // Falls back to the ALL page both when there is no bundle and when the bundle lacks the
        // key.
        val savedTab = savedInstanceState?.getInt(CURRENT_PAGE_KEY, LibraryContentsFragment.LibraryPage.ALL.position) ?: LibraryContentsFragment.LibraryPage.ALL.position

        viewPager = view.findViewById(R.id.library_viewpager) as ViewPager
        bottomNavBar = view.findViewById(R.id.bottom_navigation) as BottomNavigationView
        val tabLayout = view.findViewById(R.id.library_tabs) as TabLayout
        // The adapter is attached before currentItem is set, because ViewPager can only apply a
        // position against an adapter's pages.
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = savedTab
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        NavigationController.configureNavigationBar(bottomNavBar, viewPager.id)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on each resume because the store and user events that also trigger it are not
        // received while paused.
        updateLibraryPages()
        startSensorManager()
        refreshOwnerships(false)
        // Paired with the unregistration in onPause, so the @Subscribe handlers run only while the
        // fragment is resumed.
        StoreBus.get().register(this)
        AppBus.get().register(this)
        NavigationController.selectItem(bottomNavBar, R.id.nav_library)

        EventService.logEvent("library_viewed")
    }

    override fun onPause() {
        super.onPause()
        // Location updates run only while resumed; startSensorManager restarts them on the next
        // resume.
        stopSensorManager()
        StoreBus.get().unregister(this)
        AppBus.get().unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        val activity = activity as? AppCompatActivity
        // Re-applies the library title when the options menu is built; if the host is not an
        // AppCompatActivity, the safe cast leaves the title untouched.
        activity?.supportActionBar?.setTitle(resources.getString(R.string.library_title))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_PAGE_KEY, viewPager.currentItem)
        outState.putSerializable(LAST_REFRESH_DATE_KEY, lastRefreshDate)
    }

    private fun startSensorManager() {
        // Any earlier rationale is dismissed first, so it also disappears once permission has been
        // granted.
        permissionsSnackbar?.dismiss()
        val context = requireContext()
        val activity = requireActivity()

        // With permission, updates start; without it, a rationale is shown only when the helper
        // says to ask; otherwise nothing starts and nothing is shown.
        if (PermissionsHelper.areLocationPermissionsGranted(context)) {
            SensorManager.startLocationUpdateWithPermission(activity)
        } else {
            if (PermissionsHelper.shouldAskForLocationPermissions(activity)) {
                // Needs the view to exist, which holds from onResume on; the OK action requests
                // with this fragment, so the result returns to onRequestPermissionsResult below.
                permissionsSnackbar = Snackbar.make(view!!.findViewById(R.id.coordinator) as CoordinatorLayout, R.string.detour_location_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok) { PermissionsHelper.requestLocationPermissions(this, LOCATION_PERMISSIONS_REQUEST_CODE) }
                permissionsSnackbar?.show()
            }
        }
    }

    private fun stopSensorManager() {
        SensorManager.stopLocationUpdates()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            LOCATION_PERMISSIONS_REQUEST_CODE ->
                if (PermissionsHelper.handleRequestPermissionsResult(permissions, grantResults)) {
                    // A second pass now takes the granted branch, dismissing the rationale and
                    // starting updates.
                    startSensorManager()
                }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun refreshOwnerships(force: Boolean) {
        // For example, with refreshInterval 60, an interval of 61 loads and an interval of exactly
        // 60 skips the load.
        val timeIntervalSinceLastRefresh = Date().timeIntervalSince(lastRefreshDate)

        // unless forced, only reload when the last refresh is older than refreshInterval
        if (force || timeIntervalSinceLastRefresh > refreshInterval) {
            // The callback may arrive after the fragment is detached, when getString would throw,
            // so results are only handled while it is still added.
            loadOwnershipsAndPlayStates { error ->
                if (this.isAdded) {
                    this.didLoadOwnershipsAndPlayStates(error, true)
                }
            }
        } else {
            // A skipped load still reports completion, with didRefresh false, so the finished
            // event is posted and lastRefreshDate is left unchanged.
            didLoadOwnershipsAndPlayStates(null, false)
        }

    }

    private fun loadOwnershipsAndPlayStates(completion: ((exception: Exception?) -> Unit)?) {
        // Ownerships load first; play states load only if that succeeds, so completion receives
        // either the ownership error or the play-state result.
        OwnershipStore.loadOwnerships { error ->

            if (error != null) {
                completion?.invoke(error)
            } else {
                TourPlayStateStore.loadPlayStatesWithCompletion { error ->
                    completion?.invoke(error)
                }
            }

        }
    }

    private fun didLoadOwnershipsAndPlayStates(error: Exception?, didRefresh: Boolean) {
        // Posted before any error handling, so listeners hear of completion even after a failure.
        AppBus.get().post(LibraryContentsFragment.Event.OwnershipRefreshFinished())

        error?.let {
            // A NoUser error is not logged and shows no snackbar.
            if (it is StoreError.NoUser) {
                return@let
            }

            Log.e(TAG, it.message, it)
            val message = getString(R.string.ownership_loading_error)

            // Without a view, the error is still logged but no snackbar is shown.
            val root = view ?: return@let
            Snackbar.make(root.findViewById(R.id.coordinator) as CoordinatorLayout, message, Snackbar.LENGTH_LONG).show()
        }

        // The date is set even when the load failed, so a failed load is not retried by resume
        // until the interval passes, only by a forced refresh.
        if (didRefresh) {
            lastRefreshDate = Date()
        }
    }

    /**
     * Requests from the contents pages force a reload, bypassing the interval check.
     */
    @Subscribe
    fun onRefreshOwnershipsRequested(event: LibraryContentsFragment.Event.RequestOwnershipRefresh) {
        refreshOwnerships(true)
    }

    private fun updateLibraryPages() {
        // The base three pages always appear, and TESTING is appended as a fourth when any
        // DECENTRAL ownership exists.
        val pages = mutableListOf(LibraryContentsFragment.LibraryPage.UNWALKED, LibraryContentsFragment.LibraryPage.ALL, LibraryContentsFragment.LibraryPage.PURCHASED)

        // only add certain pages if needed
        if (OwnershipStore.hasOwnershipOfType(Ownership.OwnershipType.DECENTRAL)) {
            pages.add(LibraryContentsFragment.LibraryPage.TESTING)
        }

        // The adapter's setter ignores a list equal to the current one, so repeated calls with the
        // same pages cost no page rebuild.
        pagerAdapter.pages = pages
    }

    @Subscribe
    fun onOwnershipsChanged(event: OwnershipStore.Event.OwnershipStoreObjectsDidChange) {
        updateLibraryPages()
    }

    @Subscribe
    fun onUserChanged(event: UserClient.Event.UserRefreshed) {
        updateLibraryPages()
    }

    /**
     * Forced, so a recent refresh date cannot skip loading right after login.
     */
    @Subscribe
    fun onUserLoggedIn(event: UserClient.Event.UserLoggedIn) {
        refreshOwnerships(true)
    }
}
