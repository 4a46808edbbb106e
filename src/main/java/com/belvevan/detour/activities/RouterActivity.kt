package com.belvevan.detour.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.TaskStackBuilder
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast
import com.belvevan.detour.R
import com.belvevan.detour.activities.auth.AuthenticateActivity
import com.belvevan.detour.activities.store.MarketDetailActivity
import com.belvevan.detour.activities.store.TourDetailActivity
import com.belvevan.detour.activities.tourplayer.TourPlayerActivity
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DeepLink
import com.belvevan.detour.core.DeepLinkAction
import com.belvevan.detour.core.DeepLinkController
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.store.TourCollectionStore
import com.belvevan.detour.store.TourStore
import com.squareup.otto.Subscribe

/*
 * This Activity handles Deep Links to the Detour app. It is the entry point for all deep links and will
 * determine where the user should go next based upon their authentication state and the type of deep link
 * they triggered.
 * */
class RouterActivity : AppCompatActivity() {

    companion object {
        private val TAG = "RouterActivity"
        private val MAX_RETRY_COUNT = 3
    }

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_router)

        // Cross fade the exit animation
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Window transitions exist only from Lollipop, so older devices get no cross fade.
            window.exitTransition = android.transition.Fade().apply {
                this.duration = 1000
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Register before searchForDeepLink so a result event posted during that call is not lost.
        // Pairing it with the unregister in onStop means events posted while stopped never reach
        // this activity.
        AppBus.get().register(this)

        // Check if we can handle the action or not
        DeepLinkController.searchForDeepLink(this, intent.data)
    }

    override fun onStop() {
        super.onStop()

        AppBus.get().unregister(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "Received new Intent: $intent")
        // getIntent does not change on its own, so without this the next onStart would search the
        // launch intent's data again instead of the new link.
        this.setIntent(intent)
    }

    // endregion

    // region Otto Subscription

    @Subscribe
    fun onDeepLinkFinishWithNoLink(event: DeepLinkController.DeepLinkFinishWithNoLink) {
        Log.d(TAG, "Finished with no link")

        //User Not Authorized:
        // No deep link found:
        // - Send to Store
        //User Is Authorized:
        // No deep link found:
        // - Stay on main screen
        if (UserClient.isLoggedIn) {
            // Signed-in users with no link stay on the main screen, and signed-out users go to the
            // store.
            startMainActivity()
        } else {
            startStoreActivity()
        }
    }

    @Subscribe
    fun onDeepLinkDidSucceedEvent(event: DeepLinkController.DeepLinkDidSucceedEvent) {
        val deepLink = event.deepLink

        when (deepLink.action) {
            DeepLinkAction.ACQUIRE -> {
                showOwnershipCreated(event.newOwnershipSKU, deepLink)
                // The toast shows first. If the tour id, tour or published revision is missing,
                // this falls back to the main screen.
                startTourPlayerActivity(deepLink.tourId)
            }

            DeepLinkAction.STORE -> {
                // A store link with a tour id opens that tour, loaded first when it is not stored
                // yet; one that fails to load goes to the main screen. Otherwise it opens the
                // market, or the store's default screen when marketId is null.
                if (deepLink.tourId != null && TourStore.tourForIdentifier(deepLink.tourId) == null) {
                    TourStore.loadTour(deepLink.tourId) { error ->
                        if (error == null) startTourDetailActivity(deepLink.tourId) else startMainActivity()
                    }
                } else if (deepLink.tourId != null) {
                    startTourDetailActivity(deepLink.tourId)
                } else {
                    startStoreActivity(deepLink.marketId)
                }
            }

            DeepLinkAction.TOUR_PLAYER -> {
                startTourPlayerActivity(deepLink.tourId)
            }

            DeepLinkAction.REFERRAL -> {
            }

            DeepLinkAction.TOUR_PICKER -> {
                startStoreActivity(deepLink.marketId)
            }

            else ->  {
                startMainActivity()
            }
        }
    }

    @Subscribe
    fun onDeepLinkDidFailEvent(event: DeepLinkController.DeepLinkDidFailEvent) {
        //TODO: Handle this
        startMainActivity()
    }

    @Subscribe
    fun deepLinkReferralClicked(event: DeepLinkController.DeepLinkReferralClickedEvent) {
        val referrerName = event.referrerName

        //User Not Authorized:
        // - Send to Login
        //User Is Authorized:
        // - Send to main Screen
        if (UserClient.isLoggedIn) {
            startMainActivity()
        } else {
            startLoginActivity(referrerName)
        }
    }

    // endregion

    // region Page Redirects


    /**
     * Start the Login Screen
     */
    private fun startLoginActivity(referrerName : String?) {
        
        val msg = getString(R.string.referral_authentication_message, referrerName)
        val intent = AuthenticateActivity.getIntent(this, msg)
        // We build the Store Tab into our Nav stack
        val mainActivityIntent = MainActivity.getIntent(this)
        // MainActivity and its declared parents go under the login screen, so back returns to the
        // main screen instead of leaving the app.
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(mainActivityIntent) // This handles the Back Arrow
                .addNextIntent(intent)
                .startActivities()

    }


    /**
     * Start the Tour Player Activity
     *
     * @param tourIdentifier The id of the tour
     */
    private fun startTourPlayerActivity(tourIdentifier: String?) {
        if (tourIdentifier == null) {
            Log.e(TAG, "Error loading tour")

            startMainActivity()
            return
        }

        // Each failed lookup below returns to the main screen, so the player never opens without a
        // tour and published revision.
        val tour = TourStore.tourForIdentifier(tourIdentifier)
        if (tour == null) {
            Log.e(TAG, "Error fetching tour from Store $tourIdentifier")
            startMainActivity()
            return
        }

        val revision = tour.publishedRevision()

        if (revision == null) {
            Log.e(TAG, "Error loading revision for tour $tourIdentifier")
            startMainActivity()
            return
        }

        val startTourIntent = TourPlayerActivity.getIntent(this, tour.id, revision.id)
        val mainActivityIntent = MainActivity.getIntent(this)
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(mainActivityIntent) // This handles the Back Arrow
                .addNextIntent(startTourIntent)
                .startActivities()

    }

    private fun startMainActivity() {
        val mainActivityIntent = MainActivity.getIntent(this)
        // CLEAR_TASK drops the current task, including this router, so the main screen ends up as
        // the task's only activity.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainActivityIntent)
    }

    private fun startStoreActivity(marketId: String? = null) {

        // A null market id opens the store's default screen instead of a specific market.
        val intent = when (marketId) {
            null -> MarketDetailActivity.getIntent(this)
            else -> MarketDetailActivity.getIntent(this, marketId)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // MarketDetailActivity's declared parents are rebuilt beneath it, and SINGLE_TOP reuses an
        // instance already on top.
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(intent)
                .startActivities()

    }

    private fun startTourDetailActivity(tourId: String?) {
        val intent = when (tourId) {
            null -> MarketDetailActivity.getIntent(this)
            else -> TourDetailActivity.getIntent(this, tourId, TourDetailActivity.SelectionSource.NOTIFICATION)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(intent)
                .startActivities()

    }

    // endregion

    private fun showOwnershipCreated(ownershipSku: String?, deepLink: DeepLink) {

        val name: String?
        if(ownershipSku != null && ownershipSku == deepLink.collectionId) {
             val collection = TourCollectionStore.collectionForIdentifier(ownershipSku)
            name = collection?.name
        } else if(ownershipSku != null && ownershipSku == deepLink.tourId) {
            val tour = TourStore.tourForIdentifier(ownershipSku)
            name = tour?.name
        } else {
            // A null SKU, or one that matches neither id, uses the generic resource word.
            name = getString(R.string.router_activity_tour)
        }

        val message = getString(R.string.ownership_created, name)

        Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    }
}
