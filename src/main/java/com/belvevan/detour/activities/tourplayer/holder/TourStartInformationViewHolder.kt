/*
 * Shows a tour's start card, choosing its title, subtitle, instructions panel and action row from
 * TourController's proximity, user position and current route step. bind stores the revision,
 * tints the pin, draws the card once, wires the three buttons to post Events on AppBus and
 * subscribes to AppBus and EngineBus; recycling or destroy unsubscribes. Every bus event reruns
 * updateInstructionsView, and only position updates pass false so they never ask for a new
 * address. Off-site subtitles come from FetchAddressIntentService through AddressResultReceiver,
 * cached in addressName and throttled by isFetchingAddress and shouldRefreshAddress.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.content.Context
import android.location.Address
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.annotation.ColorInt
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.os.ResultReceiver
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.TourStartInformationViewModel
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DistanceFormatter
import com.belvevan.detour.extensions.toLocation
import com.belvevan.detour.service.FetchAddressIntentService
import com.belvevan.detour.service.TourController
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.utils.Constants
import com.belvevan.engine.EngineBus

class TourStartInformationViewHolder(view : View) : BetterViewHolder<TourStartInformationViewModel>(view) {

    companion object
    {
        private val TAG = "TourStartInformationViewHolder"

        private val walkingDirectionsDistance = 250

        // Compared with distanceFromStart in the off-site title; a larger distance shows the
        // far-away text instead of a formatted distance.
        private val farAwayDistance = 160000
    }

    /**
     * Lazy so the view's context is read on first use, not at construction.
     */
    private val context : Context by lazy {
        view.context
    }

    /**
     * Read only for the pin tint in bind.
     */
    private var revision : TourRevision? = null

    /**
     * Last subtitle location name: the geocoded line, the route step name, or an empty string, so
     * it is non-null after the first callback.
     */
    private var addressName : String? = null

    /**
     * True from starting the service until the receiver calls back, so at most one geocode runs at
     * a time.
     */
    private var isFetchingAddress = false

    /**
     * Sticky refresh request: set by any update called with true, cleared when a geocode starts or
     * reports an error.
     */
    private var shouldRefreshAddress = false

    /**
     * bind can run many times on the same holder, so this keeps each register paired with one
     * unregister.
     */
    private var isRegisteredOnBuses = false

    /**
     * Posted on AppBus by the card's buttons; the handlers live with whatever subscribes to
     * AppBus.
     */
    sealed class Event {

        class TipsAndHoursClicked : Event()

        class TourDirectionsClicked : Event()

        class ShareButtonClicked : Event()
    }

    override fun bind(viewModel: TourStartInformationViewModel) {
        this.revision = viewModel.tourRevision

        Log.d(TAG, "On bind for $viewModel")

        // Falls back to the default color when the revision, its metadata or its tint is null; the
        // let block returns its input unchanged.
        val tintColor = revision?.metadata?.tintColor?.let { it } ?: Constants.DETOUR_DEFAULT_COLOR
        updateMapPinForColor(tintColor)
        // Passing true makes the first draw after a bind request a fresh address.
        updateInstructionsView(true)

        view.findViewById<RelativeLayout>(R.id.explore_tour_share_button).setOnClickListener {
            AppBus.get().post(Event.ShareButtonClicked())
        }
        view.findViewById<RelativeLayout>(R.id.explore_tour_info_button).setOnClickListener {
            AppBus.get().post(Event.TipsAndHoursClicked())
        }
        view.findViewById<RelativeLayout>(R.id.explore_tour_directions_button).setOnClickListener {
            AppBus.get().post(Event.TourDirectionsClicked())
        }
        // Registered last, after the listeners are set; a repeat bind leaves the existing
        // subscription in place.
        registerOnBuses()
    }

    /* hook into lifecycle */

    private fun registerOnBuses() {

        if (!isRegisteredOnBuses) {
            AppBus.get().register(this)
            EngineBus.get().register(this)
            isRegisteredOnBuses = true
        }
    }

    private fun unregisterFromBuses() {

        if (isRegisteredOnBuses) {
            AppBus.get().unregister(this)
            EngineBus.get().unregister(this)
            isRegisteredOnBuses = false
        }
    }

    override fun onViewRecycled() {
        super.onViewRecycled()
        unregisterFromBuses()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterFromBuses()
    }

    /* update map color */

    private fun updateMapPinForColor(@ColorInt tintColor : Int) {
        // create may return null, in which case setTint is skipped and the image view is given a
        // null drawable.
        val pinImage = VectorDrawableCompat.create(view.resources, R.drawable.ic_pin_top, null)
        pinImage?.setTint(tintColor)
        view.findViewById<ImageView>(R.id.tour_explore_instructions_image_top).setImageDrawable(pinImage)
    }

    private fun updateInstructionsView(shouldRefreshAddress : Boolean) {
        // OR keeps a pending request alive across later false calls: a scene change during an
        // in-flight geocode leaves the flag true, so the next position update starts a new geocode
        // once the first has returned.
        this.shouldRefreshAddress = this.shouldRefreshAddress || shouldRefreshAddress

        val proximity = TourController.proximity

        // Title and subtitle each compute the distance themselves from the same TourController
        // state.
        updateTitleLabelForProximity(proximity)
        updateSubtitleLabelForProximity(proximity)

        updateInstructionsForProximity(proximity)
        updateActionsForProximity(proximity)
    }

    private fun updateInstructionsForProximity(proximity : TourController.TourProximity) {

        val instructionsView = view.findViewById<RelativeLayout>(R.id.tour_explore_before_you_go_instructions)

        // The before-you-go instructions are hidden only once the user is on site.
        when (proximity) {

            TourController.TourProximity.OFF_SITE -> {

                instructionsView.visibility = View.VISIBLE
            }

            TourController.TourProximity.NEARBY -> {

                instructionsView.visibility = View.VISIBLE
            }

            TourController.TourProximity.ON_SITE -> {

                instructionsView.visibility = View.GONE
            }
        }
    }

    private fun updateTitleLabelForProximity(proximity : TourController.TourProximity) {

        val distance = distanceFromStart()

        val text =
            when (proximity) {

                TourController.TourProximity.OFF_SITE -> {
                    if (distance != null) {
                        // For example 200000 is over 160000 and shows the far-away title, while
                        // 5000 is truncated to an Int and formatted into the distance string.
                        if (distance > farAwayDistance) {
                            context.getString(R.string.tour_proximity_far_away_title)
                        } else {
                            val string = context.getString(R.string.distance_away_format_string)
                            String.format(string, DistanceFormatter.format(distance.toInt()))
                        }
                    } else {
                        // With no distance yet, the title falls back to the calculating text.
                        context.getString(R.string.tour_proximity_calculating_distance)
                    }
                }

                TourController.TourProximity.NEARBY,
                TourController.TourProximity.ON_SITE -> {
                    context.getString(R.string.tour_proximity_nearby_title)
                }
            }

        val labelTop = view.findViewById<TextView>(R.id.tour_proximity_title_label)
        labelTop.text = text
    }

    private fun updateSubtitleLabelForProximity(proximity : TourController.TourProximity) {

        val buttonSubtitle = view.findViewById<TextView>(R.id.tour_proximity_subtitle_label)

        val distance = distanceFromStart()

        // INVISIBLE keeps the layout space; with no distance no address lookup runs either.
        if (distance == null) {

            buttonSubtitle.visibility = View.INVISIBLE
            return

        } else {

            buttonSubtitle.visibility = View.VISIBLE
        }

        when (proximity) {

            TourController.TourProximity.OFF_SITE -> {

                // Off site the subtitle names the start location, which may need an asynchronous
                // geocode.
                updateSubtitleWithLocationAddress()
            }

            TourController.TourProximity.NEARBY,
            TourController.TourProximity.ON_SITE -> {

                buttonSubtitle.text = getNearbySubtitle()
            }
        }
    }

    private fun getNearbySubtitle() : String {

        val isRestoreSceneEnabled =
            TourController.isRestoreSceneEnabled

        // The subtitle says resume or start depending on whether a saved scene can be restored.
        return if (isRestoreSceneEnabled) {
            context.getString(R.string.tour_proximity_resume_tour_nearby_subtitle)
        } else {
            context.getString(R.string.tour_proximity_start_tour_nearby_subtitle)
        }
    }

    private fun getOffsiteSubtitleForLocationName(locationName : String) : String {

        val isRestoreSceneEnabled =
            TourController.isRestoreSceneEnabled

        return if (isRestoreSceneEnabled) {
            context.getString(R.string.tour_proximity_resume_tour_offsite_subtitle, locationName)
        } else {
            context.getString(R.string.tour_proximity_start_tour_offsite_subtitle, locationName)
        }
    }

    /**
     * Null when the user position, the current route step or that step's position is missing.
     */
    private fun distanceFromStart() : Double?  {

        val userPosition = TourController.userPosition ?: return null
        val currentRouteStep = TourController.currentRouteStep ?: return null

        val tourStartLocation = currentRouteStep.position ?: return null

        return userPosition.distanceFromPosition(tourStartLocation)
    }

    private fun updateSubtitleWithLocationAddress() {

        val currentRouteStep = TourController.currentRouteStep ?: return

        val startLatLng = currentRouteStep.position ?: return

        // No address lookup is possible without a Location for the start point.
        val startLocation = startLatLng.toLocation() ?: return

        val buttonSubtitle = view.findViewById<TextView>(R.id.tour_proximity_subtitle_label)

        // Local copy so the nullable property can be smart-cast below.
        val addressName = addressName

        // A geocode starts only when a refresh was asked for and none is in flight. The request
        // stays pending until a geocode starts; position updates pass false, so they ask for none
        // of their own and reuse the cached name.
        val fetchAddress = !isFetchingAddress && shouldRefreshAddress

        if (fetchAddress) {

            // The handler on the main looper delivers the result on the main thread, where the
            // views can be changed.
            val receiver =
                AddressResultReceiver(Handler(Looper.getMainLooper())) { error : Throwable?, address : String? ->

                    error?.let {
                        Log.e(TAG, it.message, it)

                        // Clearing the flag here drops any refresh requested during the failed
                        // lookup, so the error does not trigger an immediate retry.
                        shouldRefreshAddress = false
                    }

                    // On error the address is null, so the subtitle falls back to the route step
                    // name.
                    updateOffsiteSubtitleWithAddress(address)
                }

            val intentService = FetchAddressIntentService.getIntent(context, receiver, startLocation)
            context.startService(intentService)
            // While the lookup runs the subtitle keeps its current text; the callback replaces it.
            isFetchingAddress = true
            shouldRefreshAddress = false

        } else if (addressName != null) {

            buttonSubtitle.text = getOffsiteSubtitleForLocationName(addressName)

        } else {

            // Reached when a lookup is in flight, or not requested, and nothing has been cached
            // yet.
            buttonSubtitle.text = context.getString(R.string.tour_proximity_calculating_distance)
        }
    }

    private fun updateOffsiteSubtitleWithAddress(address : String?) {
        // Cleared first so the next update can start a new lookup if one is pending.
        isFetchingAddress = false

        // Fallback chain: geocoded line, then the current step's name, then an empty string.
        val fetchedAddress =
            address ?: TourController.currentRouteStep?.name

        val fetchedOrLocal =
            fetchedAddress ?: ""

        this.addressName = fetchedOrLocal

        val buttonSubtitle = view.findViewById<TextView>(R.id.tour_proximity_subtitle_label)

        buttonSubtitle.text = getOffsiteSubtitleForLocationName(fetchedOrLocal)
    }

    private fun updateActionsForProximity(proximity : TourController.TourProximity) {

        val actionsView = view.findViewById<LinearLayout>(R.id.tour_explore_before_you_go_actions)

        when (proximity) {

            TourController.TourProximity.OFF_SITE -> {

                actionsView.visibility = View.VISIBLE
            }

            TourController.TourProximity.NEARBY -> {

                actionsView.visibility = View.GONE
            }

            TourController.TourProximity.ON_SITE -> {

                actionsView.visibility = View.GONE
            }
        }
    }

    /* receive address */

    class AddressResultReceiver(handler: Handler,

        val completion: ((Throwable?, String?) -> Unit)? = null) : ResultReceiver(handler) {

        companion object {

            /**
             * Exposed as a static field so the receiver can be unparceled as a Parcelable.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<*> = ResultReceiver.CREATOR
        }

        /**
         * Code 0 carries an Address, code 1 an error message; any other code calls no completion,
         * which leaves isFetchingAddress set.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

            when (resultCode) {

                // success
                0 -> {

                    val address = resultData?.getParcelable<Address>("com.belvevan.detour.service.locationaddress.RESULT_DATA_KEY")

                    val text =
                        if (address != null && address.maxAddressLineIndex > -1) {
                            address.getAddressLine(0)
                        } else {
                            null
                        }

                    completion?.invoke(null, text)
                }

                // failure
                1 -> {

                    val messageString = resultData?.getString("com.belvevan.detour.service.locationaddress.RESULT_ERROR_KEY")

                    // The message may be null if the bundle lacks the error key.
                    completion?.invoke(Exception(messageString), null)

                }

                else -> {

                    /* no-op */
                }
            }
        }
    }

    // EventBus subscribers

    @com.squareup.otto.Subscribe
    fun onDidUpdateUserPositionEvent(event: TourController.DidUpdateUserPositionEvent) {

        Log.d(TAG, "Event: $event, ${event::class.java.simpleName}")

        // Position updates pass false so frequent fixes reuse the cached address instead of
        // geocoding each time.
        updateInstructionsView(false)
    }

    @com.squareup.otto.Subscribe
    fun onDidChangeSceneEvent(event: TourController.DidChangeSceneEvent) {

        Log.d(TAG, "Event: $event, ${event::class.java.simpleName}")

        // A scene change may move the start step, so a new address is requested.
        updateInstructionsView(true)
    }

    @com.squareup.otto.Subscribe
    fun onDidChangeProximityEvent(event: TourController.DidChangeProximityEvent) {

        Log.d(TAG, "Event: $event, ${event::class.java.simpleName}")

        // Proximity changes switch between the address and nearby subtitles, so the address is
        // refreshed as well.
        updateInstructionsView(true)
    }

    @com.squareup.otto.Subscribe
    fun onTourControllerDidChangeRestoreSceneEnabled(event: TourController.DidChangeRestoreSceneEnabledEvent) {

        Log.d(TAG, "Event: $event, ${event::class.java.simpleName}")

        // Only the resume or start wording changes here, yet the address is refreshed too.
        updateInstructionsView(true)
    }

    @com.squareup.otto.Subscribe
    fun onSceneDidChangeCurrentSegment(event: com.belvevan.engine.Scene.SceneDidChangeCurrentSegmentNotification) {

        Log.d(TAG, "Event: $event, ${event::class.java.simpleName}")

        // A new segment can change the current route step, so the start location is looked up
        // again.
        updateInstructionsView(true)
    }
}
