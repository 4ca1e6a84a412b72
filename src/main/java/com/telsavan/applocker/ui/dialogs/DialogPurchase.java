/*
 * Asks the user to buy at a given price and reports the outcome to the host activity, which must
 * implement OnDialogPurchaseListener. newInstance stores the price in the arguments; onCreate
 * reads it back and takes the listener from the activity; onCreateDialog builds an alert whose
 * message is the localized text followed by the price. The isClosed flag lets onClose be reported
 * at most once per fragment instance and not after onBuyNow, whether the dialog ends by its
 * dismiss button, cancel or dismissal.
 */
package com.telsavan.applocker.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.telsavan.applocker.R;

public class DialogPurchase extends DialogFragment {
    private static final String TAG = "DialogPurchase";

    public interface OnDialogPurchaseListener {
        public void onBuyNow();
        public void onClose();
    }

    private OnDialogPurchaseListener onDialogPurchaseListener;
    private String price;
    /**
     * Set once the outcome has been reported; onDismiss follows every way of closing, so without
     * it onClose would be sent twice or after onBuyNow.
     */
    private boolean isClosed = false;
    private static String KEY_PRICE = "p";

    /**
     * Create a new instance of DialogPurchase, providing the price
     * as an argument.
     */
    public static DialogPurchase newInstance(String price) {
        DialogPurchase f = new DialogPurchase();

        Bundle b = new Bundle();
        b.putString(KEY_PRICE, price);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing price becomes an empty string; when there are no arguments at all, price
            // stays null and the message gets "null" appended.
            this.price = args.getString(KEY_PRICE, "");
        }
        // The cast throws ClassCastException if the activity does not implement the listener
        // interface.
        onDialogPurchaseListener = (OnDialogPurchaseListener)getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(activity.getString(R.string.pro_dialog_tittle));

        String message = activity.getString(R.string.pro_dialog_message) + price;

        builder.setMessage(message);

        builder.setNegativeButton(activity.getString(R.string.btn_dialog_dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // onClose is sent and the flag set before dismiss, so the onDismiss that follows
                // finds isClosed true and sends nothing more.
                sendCloseEvent();
                dismiss();
            }
        });

        builder.setPositiveButton(activity.getString(R.string.buy_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.v("{LockDialogActivity}", "Click buy");
                if(onDialogPurchaseListener != null) {
                    onDialogPurchaseListener.onBuyNow();
                }
                // The flag is set before dismiss so the resulting onDismiss does not also report
                // onClose after a purchase.
                setClosed();
                dismiss();
            }
        });
        return builder.create();
    }

    private void setClosed() {
        isClosed = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v(TAG, "onDismiss");
        sendCloseEvent();

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Covers back press or touching outside; onDismiss runs afterwards and the flag keeps it
        // from reporting a second close.
        super.onCancel(dialog);
        Log.v(TAG, "onCancel");
        sendCloseEvent();
    }

    private void sendCloseEvent(){
        if(!isClosed && onDialogPurchaseListener != null) {
            onDialogPurchaseListener.onClose();
        }
        // The flag is set even without a listener, so later calls stay silent.
        setClosed();
    }

}
