/*
 * Builds a simple alert that says a setting belongs to the Pro version.
 */
package com.telsavan.applocker.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.telsavan.applocker.R;

/**
 * Tells the user a setting is part of the Pro version.
 */
public class AboutProDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.pro_dialog_tittle);
        builder.setMessage(R.string.about_pro_message);
        // A null listener means the button only closes the dialog; the host activity stays open,
        // unlike with ProActivatedDialogFragment.
        builder.setNegativeButton(R.string.btn_dialog_dismiss, null);
        return builder.create();
    }
}
