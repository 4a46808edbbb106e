/*
 * Shows an alert warning that Wi-Fi is off, with a single button. Pressing it reports back to the
 * host through the delegate.
 */
package com.belvevan.detour.activities.hud

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.belvevan.detour.R

class TurnOnWifiDialogFragment : DialogFragment() {

    interface Delegate {
        fun dialogWasDismissed(dialog: TurnOnWifiDialogFragment)
    }

    /**
     * Not stored in the arguments, so a recreated instance starts with a null delegate until the
     * host sets it again.
     */
    var delegate: Delegate? = null
    companion object {
        val TAG = "TurnOnWifiDialogFragment"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
                .setMessage(R.string.wifi_off_warning)
                .setPositiveButton(R.string.wifi_off_dialog_dismiss, object: DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        // Only this button notifies the delegate; closing the dialog any other way
                        // does not call it.
                        delegate?.dialogWasDismissed(this@TurnOnWifiDialogFragment)
                    }
                })
                .create()
    }
}
