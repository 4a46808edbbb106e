package com.belvevan.detour.activities

import android.content.Context
import android.content.Intent
import android.support.annotation.IdRes
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.CoordinatorLayout
import android.view.MenuItem
import com.belvevan.detour.R
import com.belvevan.detour.activities.profile.ProfileActivity
import com.belvevan.detour.activities.store.MarketDetailActivity

/**
 * Implements various configurations for the bottom navigation component, providing a
 * central location to manage the bottom navigation bar.
 */
object NavigationController {

  /**
   * The delay in milliseconds that should be used in [View.postDelayed] to process
   * navigation items clicks.
   */
  private const val delay: Long = 100

  /**
   * Sets the anchor id of the given [BottomNavigationView], this allows the bottom
   * navigation bar to move with other views when they appear
   * on the page.
   */
  fun configureNavigationBar(bottomNavView: BottomNavigationView, anchorId: Int) {
    val layoutParams = bottomNavView.layoutParams
    // anchorId exists only on CoordinatorLayout params. Under any other parent the call does
    // nothing.
    if (layoutParams is CoordinatorLayout.LayoutParams) {
      layoutParams.anchorId = anchorId
    }
  }

  /**
   * Assigns the navigation listener to the bottom bar.
   * However, when setting the item checked, it is very important to disassociate the
   * listener before selecting the item, this prevents selectedItemId from triggering
   * the listener.
   * @param bottomNavView The BottomNavigationView to manage.
   * @param selectedId The selected item id.
   */
  fun selectItem(bottomNavView: BottomNavigationView, @IdRes selectedId: Int) {
    // A fresh listener is built rather than the current one being read back, so any listener set
    // elsewhere is replaced after selection.
    val listener = getNavigationListener(bottomNavView)
    // Without detaching, assigning selectedItemId would fire the listener and start the screen the
    // user is already on.
    bottomNavView.setOnNavigationItemSelectedListener(null)
    bottomNavView.selectedItemId = selectedId
    bottomNavView.setOnNavigationItemSelectedListener(listener)
  }

  /**
   * The listener that should be used with the bottom navigation component.
   * This ensures that chosen options like: Profile and Library link to
   * the correct locations.
   * @param navigationView The navigation view
   * @return The navigation listener.
   */
  private fun getNavigationListener(navigationView: BottomNavigationView): ((MenuItem) -> Boolean) {
    val context: Context = navigationView.context
    return { menuItem: MenuItem ->
      when (menuItem.itemId) {
        R.id.nav_library -> {
          // Returning true at once lets the bar mark the item selected. The activity starts 100 ms
          // later on the view's thread.
          navigationView.postDelayed({
            val intent = MainActivity.getIntent(context)
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task, finishing the
            // activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
          }, delay)
          true
        }
        R.id.nav_store -> {
          navigationView.postDelayed({
            val intent = MarketDetailActivity.getIntent(context)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
          }, delay)
          true
        }
        R.id.nav_profile -> {
          navigationView.postDelayed({
            val intent = ProfileActivity.getIntent(context)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
          }, delay)
          true
        }
        else -> false
      }
    }
  }
}
