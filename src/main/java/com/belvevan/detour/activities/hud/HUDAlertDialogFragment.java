/*
 * Shows a two-button confirmation dialog built from the exit-tour string resources and forwards
 * each button press to the hosting activity. The host is cast to NoticeDialogListener when the
 * fragment attaches, so it must implement that interface, and the reference is dropped again on
 * detach. Each click handler passes this fragment to the listener and leaves the action to the
 * host.
 */
package com.belvevan.detour.activities.hud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.belvevan.detour.R;

public class HUDAlertDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity, with one callback for the positive button and one for the
     * negative button.
     */
    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Set in onAttach and cleared in onDetach; the click handlers read it.
     */
    NoticeDialogListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's name in the message, so a host that lacks the interface
            // fails at attach time rather than at the first button press.
            throw new ClassCastException(context.toString()
                    + " must implement HUDAlertDialogFragment.NoticeDialogListener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the reference to the activity so the fragment does not keep holding it after
        // detaching.
        mListener = null;
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.exit_detour_title);
        builder.setMessage(R.string.ExitTourAlertDialogMessage)
        .setPositiveButton(R.string.ExitTourAlertDialogPositiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onDialogPositiveClick(HUDAlertDialogFragment.this);
            }
        })
        .setNegativeButton(R.string.ExitTourAlertDialogNegativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onDialogNegativeClick(HUDAlertDialogFragment.this);
            }
        });
        return builder.create();
    }
}
