package com.lormevio.accounting.jz;

/**
 * Edits a loan or owed record (extras PARAM_LOAN_OWED_ID, PARAM_THIS_FUND_ID). Shows only its titled screen.
 */
public class AddLoanOwedActivity extends PlainScreenActivity {
}
