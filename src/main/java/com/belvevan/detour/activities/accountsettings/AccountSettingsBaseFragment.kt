/*
 * Gives account-settings fragments a shared toolbar. onCreate turns on options-menu callbacks, and
 * onViewCreated makes the layout's toolbar the activity's action bar with a green back arrow. That
 * arrow pops the fragment back stack, or finishes the activity when the stack is empty. Title
 * changes go through the nullable actionbar, so they are skipped when the host is not an
 * AppCompatActivity.
 */
package com.belvevan.detour.activities.accountsettings

import android.os.Bundle
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.belvevan.detour.R

abstract class AccountSettingsBaseFragment : Fragment() {

    val actionbar: ActionBar?
        get() = (activity as? AppCompatActivity)?.supportActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment gets no options-menu callbacks, so the back arrow below would
        // not be handled.
        setHasOptionsMenu(true)
    }

    fun updateToolbarTitle(title: String) {

        actionbar?.apply {
            this.title = title
            setDisplayShowTitleEnabled(true)
        }
    }

    fun setDisplayToolbarTitle(show: Boolean = true) {

        actionbar?.setDisplayShowTitleEnabled(show)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each subclass layout needs a view with id toolbar, which replaces the activity's action
        // bar each time a view is created.
        val activity = this.activity as? AppCompatActivity

        // Initialize the toolbar
        activity?.setSupportActionBar(this.view!!.findViewById<Toolbar>(R.id.toolbar))
        activity?.supportActionBar?.apply {
            val upArrow = VectorDrawableCompat.create(resources, R.drawable.ic_back_arrow, activity.theme)
            upArrow?.setTint(ResourcesCompat.getColor(resources, R.color.DetourGreen, activity.theme))
            setHomeAsUpIndicator(upArrow)
            setDisplayHomeAsUpEnabled(true)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val activity  = requireActivity()
        return when {
            // With one back-stack entry the tap returns to the previous fragment; with none it
            // closes the activity.
            item?.itemId == android.R.id.home -> {
                // Return to previous Activity in stack
                if(activity.supportFragmentManager.backStackEntryCount > 0) {
                    activity.supportFragmentManager.popBackStack()
                } else  {
                    activity.finish()
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
