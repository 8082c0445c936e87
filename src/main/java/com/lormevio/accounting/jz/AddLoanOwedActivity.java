package com.lormevio.accounting.jz;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;

/**
 * Edits a loan or owed record (extras PARAM_LOAN_OWED_ID, PARAM_THIS_FUND_ID). Only its titled screen for now.
 */
public class AddLoanOwedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
