package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;

import com.lormevio.accounting.db.FixedFinanceProduct;

/**
 * Adds a fixed-income product, or edits the one passed in.
 * Shows only its titled screen.
 */
public class FixedFINProductAddActivity extends PlainScreenActivity {
    public static final String EXTRA_FUND_ID = "PARAM_FUND_ID";
    public static final String EXTRA_FIN_PRODUCT = "PARAM_FIN_PRODUCT";

    /**
     * fundId is the account to buy from (null: none chosen); product is the one to edit, or null.
     */
    public static Intent createIntent(Context context, String fundId, FixedFinanceProduct product) {
        Intent intent = new Intent(context, FixedFINProductAddActivity.class);
        intent.putExtra(EXTRA_FUND_ID, fundId);
        intent.putExtra(EXTRA_FIN_PRODUCT, product);
        return intent;
    }
}
