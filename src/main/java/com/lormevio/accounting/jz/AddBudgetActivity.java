package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;

/**
 * Adds a budget over the chosen bill types.
 * Shows only its titled screen.
 */
public class AddBudgetActivity extends PlainScreenActivity {
    public static final String EXTRA_BILL_TYPE_LIST = "PARAM_BILL_TYPE_LIST";

    /**
     * billTypes is "all" or the chosen bill type ids joined with ",".
     */
    public static Intent createIntentWithBillTypes(Context context, String billTypes) {
        Intent intent = new Intent(context, AddBudgetActivity.class);
        intent.putExtra(EXTRA_BILL_TYPE_LIST, billTypes);
        return intent;
    }
}
