package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;

/**
 * Adds to a loan or owed record, or shows the charge chargeId of it. Shows only its titled screen.
 */
public class AdditionalLoanOwedActivity extends PlainScreenActivity {

    public static Intent createIntent(Context context, String loanOwedId, int type, String chargeId) {
        Intent intent = new Intent(context, AdditionalLoanOwedActivity.class);
        intent.putExtra("PARAM_LOAN_OWED_ID", loanOwedId);
        intent.putExtra("PARAM_LOAN_OWED_TYPE", type);
        intent.putExtra("PARAM_CHARGE_ID", chargeId);
        return intent;
    }
}
