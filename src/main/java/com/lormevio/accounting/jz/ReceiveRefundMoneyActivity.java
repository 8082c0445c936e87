package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;

/**
 * Receives (loan) or repays (owed) money of a record, or shows the charge chargeId of it. Only its titled screen for now.
 */
public class ReceiveRefundMoneyActivity extends BaseActivity {

    public static Intent createIntent(Context context, String loanOwedId, int type, String chargeId) {
        Intent intent = new Intent(context, ReceiveRefundMoneyActivity.class);
        intent.putExtra("PARAM_LOAN_OWED_ID", loanOwedId);
        intent.putExtra("PARAM_LOAN_OWED_TYPE", type);
        intent.putExtra("PARAM_CHARGE_ID", chargeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
