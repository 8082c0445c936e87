/*
 * Wraps an AlertDialog.Builder so that callers set a message and two buttons and then call show;
 * each setter passes its value straight to the builder.
 */
package com.lormevio.accounting.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A message with a confirm and a cancel button.
 */
public class ConfirmDialog {

    private final AlertDialog.Builder builder;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    /**
     * Returns this so that calls chain; setCancelable returns nothing and can't be chained.
     */
    public ConfirmDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public void show() {
        // Builder.show creates a new dialog on each call, so settings made after show apply only
        // to the next one.
        builder.show();
    }
}
