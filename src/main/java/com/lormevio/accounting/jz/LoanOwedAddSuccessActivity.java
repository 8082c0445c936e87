/*
 * Confirmation page shown after a loan or debt record is created. It sets its title from the
 * record type, loads ads for that type, and shows either the ads or an empty placeholder. Leaving
 * by the finish button or by back goes through onBackPressed, which closes this page and opens the
 * record's detail page.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.AdHelper;
import com.lormevio.accounting.ad.model.AdItem;
import com.lormevio.accounting.ad.view.AdView;
import com.lormevio.accounting.utils.DataResult;

import java.util.List;

public class LoanOwedAddSuccessActivity extends BaseActivity {

    private static final String LOAN_OWED_ID_KEY = "PARAM_LOAN_OWED_ID";
    private static final String IS_LOAN_TYPE_KEY = "PARAM_IS_LOAN_TYPE";

    public static Intent newIntent(Context context, String loanOwedId, boolean isLoanType) {
        Intent intent = new Intent(context, LoanOwedAddSuccessActivity.class);
        intent.putExtra(IS_LOAN_TYPE_KEY, isLoanType);
        intent.putExtra(LOAN_OWED_ID_KEY, loanOwedId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_owed_add_success);

        // Without the extra, the page treats the record as lending.
        boolean isLoanType = getIntent().getBooleanExtra(IS_LOAN_TYPE_KEY, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(isLoanType ? "借出款" : "欠款");

        final AdView adView = (AdView) findViewById(R.id.ad_loan_create_ok);
        final View emptyView = findViewById(R.id.ad_loan_create_none);

        // The same key chooses which ads load and is also passed to the ad view.
        final String adTypeValue = isLoanType ? "complete_loan" : "complete_debt";

        addDisposable(AdHelper.loadAds(adTypeValue)
                .compose(JZApp.workerIOThreadChange())
                .subscribe(new Consumer<DataResult<List<AdItem>>>() {
                    @Override
                    public void accept(DataResult<List<AdItem>> result) throws Exception {
                        // When ads arrive the placeholder is hidden; otherwise the ad view is
                        // hidden and the placeholder shown.
                        if (result.isPresent()) {
                            adView.setAds(result.orNull(), adTypeValue);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            adView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }));

        // The button goes through onBackPressed, so it also opens the detail page.
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // This page closes first, then the detail page opens. The type is 0 for lending and 1 for
        // owed, the same mapping as the default above.
        super.onBackPressed();
        String loId = getIntent().getStringExtra(LOAN_OWED_ID_KEY);
        int loanOwedType = getIntent().getBooleanExtra(IS_LOAN_TYPE_KEY, true) ? 0 : 1;
        startActivity(LoanOwedDetailActivity.createIntent(getContext(), loId, loanOwedType));
    }
}
