/*
 * Feeds the featured listings pager one fragment per item, either a listing page or a tour header
 * page. A newly assigned list is only applied when comparing it with the current one by listing id
 * reports a difference. It is then applied two seconds later, through a callback posted to the
 * container.
 */
package com.belvevan.detour.activities.tourplayer

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.view.ViewGroup
import com.belvevan.detour.extensions.compareListsWithComparator

class FeaturedListingsAdapter(
    val fragmentManager: FragmentManager,
    val container: ViewGroup) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * The delayed update that has not run yet; each new assignment cancels it, so only the last
     * list set within two seconds is applied.
     */
    private var pendingUpdate: Runnable? = null

    var featuredItems: List<FeaturedListingItem> = emptyList()
        set(value) {
            pendingUpdate?.let { container.removeCallbacks(it) }
            pendingUpdate = null
            // Lists are compared by listing id only
            val ids = compareListsWithComparator(field, value, Comparator<String?> { lhs, rhs -> compareValues(lhs, rhs) }, { it: FeaturedListingItem -> it.listingId })
            if (ids != 0) {

                val update = Runnable {
                    pendingUpdate = null
                    this.startUpdate(container)

                    // The backing list changes only here, so getCount keeps reporting the old size
                    // until the pager is notified just below.
                    field = value
                    notifyDataSetChanged()

                    this.finishUpdate(container)
                }
                pendingUpdate = update
                container.postDelayed(update, 2_000L)
            }
        }


    override fun getCount(): Int = featuredItems.size

    override fun getItem(position: Int): Fragment {
        val item = featuredItems[position]
        // A Listing item without an id falls back to the tour header page.
        return if (item.type == FeaturedListingItem.Type.Listing && item.listingId != null) {
            FeaturedListingFragment.newInstance(item.listingId)
        } else {
            FeaturedListingTourHeaderFragment.newInstance(item.tourId)
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        return if (featuredItems.contains(`object`)) {
            featuredItems.indexOf(`object`)
        } else {
            PagerAdapter.POSITION_NONE
        }
    }

}
