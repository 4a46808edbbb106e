/*
 * Feeds the library ViewPager one LibraryContentsFragment per position, plus the tab titles.
 * Setting pages refreshes the pager only when the list actually differs, and titles switch to
 * shorter forms once there are more than three pages.
 */
package com.belvevan.detour.activities.library

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.belvevan.detour.extensions.compareLists

class LibraryPagerAdapter(
    val context: Context?,
    fragmentManager: FragmentManager?
) : FragmentStatePagerAdapter(fragmentManager) {

    var pages = listOf(
        LibraryContentsFragment.LibraryPage.UNWALKED,
        LibraryContentsFragment.LibraryPage.ALL,
        LibraryContentsFragment.LibraryPage.PURCHASED
    )
        set(value) {
            // A non-zero compareLists result means the lists differ; only then is the pager told
            // to rebuild.
            if (compareLists(field, value) != 0) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun getItem(position: Int): Fragment {
        // The fragment is built from the position alone, not from the pages entry.
        return LibraryContentsFragment.newInstance(position)
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        val page = LibraryContentsFragment.LibraryPage.fromPosition(position)

        // With four pages, shortTitle is used where one exists, otherwise the full title.
        val finalTitle = if (pages.size > 3) {
            page.shortTitle ?: page.title
        } else {
            page.title
        }

        // Returns an empty title when there is no context.
        return context?.getString(finalTitle) ?: ""
    }
}
