/*
 * Wraps an AlertDialog created up front; each setter passes its value to that dialog and returns
 * this for chaining. Button texts go to the dialog at once. The positive color and both click
 * listeners stay in fields until show, which looks the buttons up once the dialog is showing and
 * puts the color and listeners on them.
 */
package com.telsavan.applocker.ui.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Dialog with icon, title, message and two buttons, built with chained calls. The buttons only
 * call their listeners; closing is up to the caller.
 */
public class MaterialDialog {
    private final AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private int positiveColor;

    public MaterialDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public MaterialDialog setIcon(int resId) {
        dialog.setIcon(resId);
        return this;
    }

    public MaterialDialog setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, int textColor, View.OnClickListener listener) {
        // The null listener only makes the dialog create the button; its real listener is set in
        // show.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        positiveColor = textColor;
        positiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        negativeListener = listener;
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * Call setPositiveButton and setNegativeButton before this, because show reads both buttons
     * back and sets their listeners.
     */
    public void show() {
        dialog.show();
        // The buttons exist only once shown; their own listeners replace the dismissing ones.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // setTextColor takes a color value, so positiveColor must be a color and not a resource
        // id.
        positive.setTextColor(positiveColor);
        positive.setOnClickListener(positiveListener);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
    }
}
