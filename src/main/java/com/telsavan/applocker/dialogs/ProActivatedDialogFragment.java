/*
 * Shows that Pro is active and finishes the host activity whichever way the dialog ends.
 */
package com.telsavan.applocker.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telsavan.applocker.R;

/**
 * Tells the user Pro is active. Closing it closes the host activity too.
 */
public class ProActivatedDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.pro_dialog_tittle);
        builder.setMessage(R.string.pro_activated_message);
        // Only this button ends the dialog by a click; there is no cancel button.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        return builder.create();
    }

    /**
     * Back or a touch outside cancels the dialog without calling the OK listener, so the host is
     * finished here as well.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }
}
