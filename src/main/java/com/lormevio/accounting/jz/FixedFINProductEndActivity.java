package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;

import com.lormevio.accounting.db.FixedFinanceProduct;

/**
 * Settles a fixed-income product.
 * Shows only its titled screen.
 */
public class FixedFINProductEndActivity extends PlainScreenActivity {
    public static final String EXTRA_FIN_PRODUCT = "PARAM_FIN_PRODUCT";
    public static final String EXTRA_CHARGE_ID = "PARAM_CHARGE_ID";

    /**
     * chargeId names an existing charge to edit, or is null for a new one.
     */
    public static Intent createIntent(Context context, FixedFinanceProduct product, String chargeId) {
        Intent intent = new Intent(context, FixedFINProductEndActivity.class);
        intent.putExtra(EXTRA_FIN_PRODUCT, product);
        intent.putExtra(EXTRA_CHARGE_ID, chargeId);
        return intent;
    }
}
