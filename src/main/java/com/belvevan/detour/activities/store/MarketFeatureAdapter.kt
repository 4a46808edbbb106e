/*
 * Pager adapter that builds one MarketFeatureFragment per featured item. Assigning featuredItems
 * replaces the list only when compareLists reports a difference. The refresh is wrapped in
 * startUpdate and finishUpdate on the stored container. Because getItemPosition returns
 * POSITION_NONE, every page is rebuilt after a change.
 */
package com.belvevan.detour.activities.store

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.Log
import android.view.ViewGroup

import com.belvevan.detour.apiclient.models.FeaturedItem
import com.belvevan.detour.extensions.compareLists

class MarketFeatureAdapter(fragmentManager: FragmentManager?, val container: ViewGroup): FragmentStatePagerAdapter(fragmentManager) {

    var featuredItems = emptyList<FeaturedItem>()
        set(value) {
            // Equal lists skip the whole update, so assigning the same items again rebuilds no
            // pages.
            if (compareLists(field, value) != 0) {
                startUpdate(container)
                field = value
                notifyDataSetChanged()
                finishUpdate(container)
            }
        }

    override fun getItem(position: Int): Fragment {
        // The position has to be below featuredItems.size, the count that getCount reports.
        return MarketFeatureFragment.newInstance(featuredItems[position])
    }

    override fun getCount(): Int {
        return featuredItems.size
    }

    override fun finishUpdate(container: ViewGroup) {
        try {
            // A NullPointerException from the base finishUpdate is logged as a warning and not
            // rethrown.
            super.finishUpdate(container)

        } catch (nullPointerException: NullPointerException) {
            Log.w(TAG, "NPE on finishUpdate", nullPointerException)
        }
    }

    // Always recreate pages when the data set changes
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    companion object {
        private const val TAG = "MarketFeatureAdapter"
    }
}
