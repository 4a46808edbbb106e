/*
 * Hosts the nearby-listings fragment in a list row and offers a floor selector that moves the
 * sensor location one floor up or down. bind swaps the fragment into the container, wires the
 * buttons and shows the current floor if a user position exists. Later position events arrive on
 * AppBus. Registration follows bind and attach and is dropped on detach, recycle and destroy.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.NearbyListingsContainerViewModel
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.service.TourController
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.engine.geometry.Position
import com.squareup.otto.Subscribe

class NearbyListingsContainerViewHolder(view: View) :
        BetterViewHolder<NearbyListingsContainerViewModel>(view) {

    private val fragmentContainer: FrameLayout by lazy { view.findViewById<FrameLayout>(R.id.nearby_fragment_container) }
    private val downButton: Button by lazy { view.findViewById<Button>(R.id.down_button) }
    private val upButton: Button by lazy { view.findViewById<Button>(R.id.up_button) }
    private val currentFloorLabel: TextView by lazy { view.findViewById<TextView>(R.id.current_floor_label) }
    private val floorSelector: LinearLayout by lazy { view.findViewById<LinearLayout>(R.id.floor_selector) }

    /**
     * Guards registerOnBuses and unregisterFromBuses, so each is called on the bus only when the
     * registration state actually changes.
     */
    private var isRegisteredOnBuses = false

    override fun bind(viewModel: NearbyListingsContainerViewModel) {
        val fragmentManager = viewModel.fragmentManager

        registerOnBuses()
        // replace removes whatever fragment already sits in the container, so rebinding does not
        // stack fragments.
        fragmentManager.beginTransaction()
                .replace(fragmentContainer.id, viewModel.fragment)
                .commit()

        // Move the current location one floor down / up
        downButton.setOnClickListener {
            // Does nothing without a current location; otherwise floor 2 becomes 1, and a null
            // current floor passes null as the floor.
            SensorManager.currentLocation?.let { l -> SensorManager.setLocation(l, SensorManager.currentFloor?.minus(1)) }
        }

        upButton.setOnClickListener {
            SensorManager.currentLocation?.let { l -> SensorManager.setLocation(l, SensorManager.currentFloor?.plus(1)) }
        }

        // With no known position the selector is hidden, but INVISIBLE keeps its layout space so
        // the row does not change size.
        TourController.userPosition?.let {
            floorSelector.visibility = View.VISIBLE
            updateCurrentFloor(it)
        } ?: run { floorSelector.visibility = View.INVISIBLE }

    }

    @Subscribe
    fun onPositionChange(event: TourController.DidUpdateUserPositionEvent) {
        // Any position update reveals the selector, even one hidden at bind time.
        floorSelector.visibility = View.VISIBLE
        updateCurrentFloor(event.position)
    }

    private fun updateCurrentFloor(position: Position) {
        currentFloorLabel.text = "${position.floor}"
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterFromBuses()
    }

    override fun onViewRecycled() {
        super.onViewRecycled()
        unregisterFromBuses()
    }

    /**
     * Registration is restored when the view is attached again, or by the next bind.
     */
    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        // Unregistering while detached means off-screen rows receive no position events.
        unregisterFromBuses()
    }

    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        registerOnBuses()
    }

    private fun unregisterFromBuses() {
        if (isRegisteredOnBuses) {
            AppBus.get().unregister(this)
            isRegisteredOnBuses = false
        }
    }

    private fun registerOnBuses() {
        if (!isRegisteredOnBuses) {
            AppBus.get().register(this)
            isRegisteredOnBuses = true
        }
    }
}
