/*
 * Builds an alert dialog that asks the user to join or decline a peer's group and forwards the
 * choice to the host activity. The host must implement Delegate. It is captured in onAttach and
 * cleared in onDetach, so button callbacks after detach do nothing. Cancelling the dialog counts
 * as a decline. The peer's display name comes from the SyncService session, using the invitee
 * identifier stored in the arguments by newInstance.
 */
package com.belvevan.detour.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.belvevan.detour.R
import com.belvevan.detour.sync.SyncService

class InvitationDialogFragment : DialogFragment() {
    var mDelegate: Delegate? = null

    /**
     * A host that does not implement Delegate fails here with a ClassCastException naming the
     * host.
     */
    override fun onAttach(activity: Context?) {
        super.onAttach(activity)

        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the delegate so we can send events to it
            mDelegate = activity as Delegate
        } catch (e: ClassCastException) {
            // The activity doesn't implement the interface, throw exception
            throw ClassCastException(activity!!.toString() + " must implement NoticeDialogListener")
        }
    }

    override fun onDetach() {
        mDelegate = null
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Arguments that are missing or lack the key give a null invitee, which is passed on to
        // getPeerDisplayName.
        val invitee = arguments?.getString(INVITEE_KEY)
        val service = SyncService.get()
        val peerDisplayName = service.session.getPeerDisplayName(invitee)
        // The group_sync_invitation string is used as a format pattern, with the peer's display
        // name filled into its placeholder.
        val message = String.format(getString(R.string.group_sync_invitation), peerDisplayName)
        builder.setMessage(message)
        builder.setPositiveButton(R.string.join_group) { _, _ -> mDelegate?.onJoinClicked() }
        builder.setNegativeButton(R.string.decline_group) { _, _ -> mDelegate?.onDeclineClicked() }
        // Create the AlertDialog object and return it
        return builder.create()
    }

    /**
     * Called for back press or an outside tap, not for the buttons, so a plain dismissal still
     * declines.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        mDelegate?.onDeclineClicked()
    }

    interface Delegate {
        fun onJoinClicked()
        fun onDeclineClicked()
    }

    companion object {
        private const val INVITEE_KEY = "INVITEE_KEY"

        /**
         * The invitee is stored in the arguments rather than a field so that it survives fragment
         * recreation.
         */
        fun newInstance(invitee: String): InvitationDialogFragment {
            val fragment = InvitationDialogFragment()
            val args = Bundle()
            args.putString(INVITEE_KEY, invitee)
            fragment.arguments = args
            return fragment
        }
    }
}
