/*
 * Builds a two-button alert and hands the user's choice back to the hosting activity through
 * RestoreTourDialogListener. onAttach casts the host to that interface, so an activity that does
 * not implement it fails as soon as the fragment attaches. The positive button reports continue
 * and the negative button reports start over, and each passes this fragment so the host can tell
 * which dialog answered.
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

/*
 * This dialog asks whether to continue an in-progress tour or start it over.
 */

public class RestoreTourDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity, with one callback for each button.
     */
    public interface RestoreTourDialogListener {
        public void onRestoreTourDialogContinueClick(DialogFragment dialog);
        public void onRestoreTourDialogStartOverClick(DialogFragment dialog);
    }

    /**
     * Assigned in onAttach, and both click handlers call through it.
     */
    RestoreTourDialogListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (RestoreTourDialogListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's name in the message, so the missing interface shows up at
            // attach time rather than at a button press.
            throw new ClassCastException(context.toString()
                    + " must implement RestoreTourDialogFragment.RestoreTourDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder uses the hosting activity as its context.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title string is used as the message body, and the dialog sets no separate title.
        builder.setMessage(R.string.restore_tour_dialog_title);

        builder.setPositiveButton(R.string.restore_tour_dialog_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onRestoreTourDialogContinueClick(RestoreTourDialogFragment.this);
            }
        });

        builder.setNegativeButton(R.string.restore_tour_dialog_start_over, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onRestoreTourDialogStartOverClick(RestoreTourDialogFragment.this);
            }
        });

        return builder.create();
    }
}
