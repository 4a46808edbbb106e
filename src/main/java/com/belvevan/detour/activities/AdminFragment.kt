/*
 * A preference screen built from R.xml.preferences, with a white background padded below the
 * status bar, offers two admin actions. One consumes all in-app purchases through IabManager, and
 * the other emails a copy of the Realm database. IabManager is activated in onResume and
 * deactivated in onPause, pairing the two around the time the screen is in the foreground. The
 * Realm copy is written to files/realms/export.realm and shared as a FileProvider URI through an
 * email app chooser.
 */
package com.belvevan.detour.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.preference.PreferenceFragmentCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belvevan.detour.R
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.model.RealmManager

import java.io.File
import java.io.IOException

class AdminFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = requireActivity()
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(Color.WHITE)

        val statusBarSize = activity.statusBarHeight
        // Top padding equal to the status bar height keeps the first preference from drawing under
        // it; the padding is 0 when the dimension is not found.
        view?.setPadding(0, statusBarSize, 0, 0)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClearIABPurchasesButton()
        setupSendRealmSchemaButton()
    }

    override fun onResume() {
        super.onResume()
        IabManager.activate(context)
    }

    override fun onPause() {
        super.onPause()
        IabManager.deactivate(context)
    }

    private fun setupClearIABPurchasesButton() {
        // If the key is absent from the preferences XML, findPreference returns null and no
        // listener is set.
        findPreference("settings_clear_google_play_iab")?.setOnPreferenceClickListener {
            IabManager.consumeAllPurchases()
            true
        }
    }

    private fun setupSendRealmSchemaButton() {
        val context = requireContext()
        findPreference("settings_send_realm_file")?.setOnPreferenceClickListener {
            val realm = RealmManager.getRealm()
            var exportFile: File? = null
            try {
                val dir = File(context.filesDir, "realms")
                dir.mkdir()
                exportFile = File(dir, "export.realm")
                // Removes any earlier export so the copy is written to a fresh destination file.
                exportFile.delete()
                realm.writeCopyTo(exportFile)
                exportFile.deleteOnExit()
            } catch (e: IOException) {
                e.printStackTrace()
                // On an IOException the file is cleared so no email is started, while returning
                // true below still marks the click as handled.
                exportFile = null
            }
            exportFile?.let { file ->
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "plain/text"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Realm file attached")
                intent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context,
                                context.applicationContext.packageName + ".provider",
                                file))
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(intent, "Email Application"))
            }
            true
        }
    }
}
