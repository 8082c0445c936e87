/*
 * Wraps the platform date picker so callers receive year, month and day without the DatePicker
 * view, and opens the dialog on the current date.
 */
package com.lormevio.accounting.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker opening on today.
 */
public class DateSelectDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        /** monthOfYear is zero-based, as in Calendar. */
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    public DateSelectDialog(Context context, OnDateSetListener listener) {
        // Calendar.getInstance() is the current moment in the default time zone; reading year,
        // month and day from one instance keeps them consistent.
        this(context, listener, Calendar.getInstance());
    }

    private DateSelectDialog(Context context, final OnDateSetListener listener, Calendar today) {
        super(context, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Forwards the values unchanged, so the month stays zero-based: a date in March
                // arrives as 2.
                listener.onDateSet(year, month, dayOfMonth);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
