/*
 * Loads the bundled acknowledgements.html asset as text and shows it in a WebView, then sets the
 * toolbar title whenever the options menu is prepared.
 */
package com.belvevan.detour.activities.accountsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.belvevan.detour.R
import com.belvevan.detour.extensions.readTextFileAsset

class AcknowledgementsFragment : AccountSettingsBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acknowledgements, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireContext()
        val body = readTextFileAsset(ctx, "acknowledgements.html")

        getView()!!.findViewById<WebView>(R.id.acknowledgementsWebView)
            .loadDataWithBaseURL("file:///android_asset/", body, "text/html; charset=UTF-8", null, null)
    }

    /**
     * The title is applied each time the menu is prepared, so it is reset after anything
     * invalidates the options menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        val title = resources.getString(R.string.acknowledgements)
        updateToolbarTitle(title)
    }
}
