/*
 * Shows the about screen of account settings. onViewCreated first lets the base class set up the
 * toolbar, then links two buttons to browser pages and a third that pushes an acknowledgements
 * fragment into the container recorded in onCreateView. It also fills the version line, logs an
 * event on each resume and clears the options menu.
 */
package com.belvevan.detour.activities.accountsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.pushFragment
import com.belvevan.detour.service.EventService
import com.belvevan.detour.utils.getBrowserIntent

class AboutFragment : AccountSettingsBaseFragment() {

    /**
     * Null when onCreateView got no container; tapping acknowledgements then does nothing.
     */
    private var containerId : Int? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        containerId = container?.id
        return inflater.inflate(R.layout.fragment_account_settings_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = this.requireActivity()
        this.view!!.findViewById<Button>(R.id.termsButton).setOnClickListener {
            startActivity(getBrowserIntent("https://www.walkingtours.example/terms"))
        }

        this.view!!.findViewById<Button>(R.id.privacyPolicyButton).setOnClickListener {
            startActivity(getBrowserIntent("https://www.walkingtours.example/privacy"))
        }

        this.view!!.findViewById<Button>(R.id.acknowledgementsButton).setOnClickListener {
            containerId?.let { containerId ->
                activity.pushFragment(
                        fragmentCreator = { AcknowledgementsFragment() },
                        tag = AcknowledgementsFragment::class.java.name,
                        rootViewId = containerId
                )
            }
        }

        val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)

        // The string resource takes the version name first and the version code second, so the
        // arguments must stay in that order.
        this.view!!.findViewById<TextView>(R.id.versionTextView).text = String.format(getString(R.string.detour_version), pInfo.versionName, pInfo.versionCode)
    }

    override fun onResume() {
        super.onResume()

        EventService.logEvent("about_viewed")
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // Removes any items already in the menu, so this screen shows only the title.
        menu?.clear()

        updateToolbarTitle(resources.getString(R.string.about))
    }
}
