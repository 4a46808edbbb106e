package com.belvevan.detour.activities.hud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.belvevan.detour.R;

/**
 * Asks before a forced skip to the next segment. Unlike HUDAlertDialogFragment, the listener is
 * handed in with setListener by whoever shows the dialog (a fragment, not the activity).
 */
public class ForceSkipDialogFragment extends DialogFragment {

    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    NoticeDialogListener mListener;

    /**
     * Kept only in memory: a dialog recreated by the system has no listener, and its buttons then
     * only close it.
     */
    public void setListener(NoticeDialogListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.force_skip_dialog_title);
        builder.setMessage(R.string.force_skip_dialog_message)
        .setPositiveButton(R.string.force_skip_dialog_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDialogPositiveClick(ForceSkipDialogFragment.this);
                }
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDialogNegativeClick(ForceSkipDialogFragment.this);
                }
            }
        });
        return builder.create();
    }
}
