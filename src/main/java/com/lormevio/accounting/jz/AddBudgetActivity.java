package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;

/**
 * Adds a budget over the chosen bill types.
 * Only the screen and its title so far: the form is not written yet.
 */
public class AddBudgetActivity extends BaseActivity {
    public static final String EXTRA_BILL_TYPE_LIST = "PARAM_BILL_TYPE_LIST";

    /**
     * billTypes is "all" or the chosen bill type ids joined with ",".
     */
    public static Intent createIntentWithBillTypes(Context context, String billTypes) {
        Intent intent = new Intent(context, AddBudgetActivity.class);
        intent.putExtra(EXTRA_BILL_TYPE_LIST, billTypes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
