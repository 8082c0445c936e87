package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;

import com.lormevio.accounting.db.Remind;

/**
 * Adds a reminder, or edits the one whose id is passed in.
 * Shows only its titled screen.
 */
public class AddRemindActivity extends PlainScreenActivity {
    public static final String EXTRA_REMIND_ID = "PARAM_REMIND_ID";

    public static Intent createEditIntent(Context context, Remind remind) {
        Intent intent = new Intent(context, AddRemindActivity.class);
        intent.putExtra(EXTRA_REMIND_ID, remind.getRemindId());
        return intent;
    }
}
