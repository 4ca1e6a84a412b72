package com.telsavan.applocker.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telsavan.applocker.R;
import com.telsavan.applocker.app.BuyNowDialogActivity;

/**
 * Tells the user a setting is part of the Pro version; Buy now opens the Buy Pro dialog.
 */
public class AboutProDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.pro_dialog_tittle);
        builder.setMessage(R.string.about_pro_message);
        builder.setNegativeButton(R.string.btn_dialog_dismiss, null);
        builder.setPositiveButton(R.string.buy_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Settings are reached from the sidebar, so that is the launch type reported.
                Intent intent = new Intent(getActivity(), BuyNowDialogActivity.class);
                intent.putExtra(BuyNowDialogActivity.EXTRA_TYPE, BuyNowDialogActivity.Type.FROM_SIDEBAR);
                startActivity(intent);
            }
        });
        return builder.create();
    }
}
