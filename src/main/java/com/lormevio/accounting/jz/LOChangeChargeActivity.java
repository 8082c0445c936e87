/*
 * Shows the details of one balance-change charge on a loan or debt record, and lets some of them
 * be deleted. onCreate reads the loan id and the charge id from the intent and loads the loan and
 * the charge together. It then loads the charge related to that charge. Only when all three are
 * found does bindViews fill the page; otherwise the page shows a toast and closes. bindViews picks
 * the toolbar title, the labels and the account shown from three things: the charge's bill id, the
 * loan's type, and whether the charge sits in the loan's own fund.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.ViewUtils;
import com.lormevio.accounting.data.ChargeQueryService;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.event.LoanOwedEvent;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DataResult;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.ui.JZImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/*增减变动的流水详情页*/
public class LOChangeChargeActivity extends BaseActivity {

    /**
     * Extra keys written by newIntent and read back in onCreate under the same names.
     */
    public static final String CHARGE_ID_KEY = "PARAM_CHARGE_ID";
    public static final String LOAN_OWED_ID_KEY = "PARAM_LOAN_OWED_ID";

    private View containerView;

    /**
     * Used only in bindViews to show the charge date as year, month and day joined by dashes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * These are filled while loading: loanOwed and userCharge by the zip combiner, and
     * counterCharge in the subscriber just before bindViews. bindViews, isLend and isSameFund all
     * read them without null checks on the charges.
     */
    private LoanOwed loanOwed;
    private UserCharge userCharge;
    private UserCharge counterCharge;

    /**
     * Builds the intent this page expects: loId selects the loan and chargeId the charge whose
     * details are shown.
     */
    public static Intent newIntent(Context context, String loId, String chargeId) {
        Intent intent = new Intent(context, LOChangeChargeActivity.class);
        intent.putExtra(LOAN_OWED_ID_KEY, loId);
        intent.putExtra(CHARGE_ID_KEY, chargeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lo_change_charge);

        String loId = getIntent().getStringExtra(LOAN_OWED_ID_KEY);
        String chargeId = getIntent().getStringExtra(CHARGE_ID_KEY);

        final ChargeQueryService chargeQueryService = DataManager.getInstance().getUserChargeService();
        // The loan and the charge are looked up together. The combiner stores both in fields
        // before the counterpart query runs, so bindViews can read them. If the loan is missing,
        // an empty result makes every later step skip its work. The result is bound in a later
        // main-thread turn, after onPostCreate, which would put the activity's title back on the toolbar.
        addDisposable(DataManager.getInstance().getLoanOwedService().getLoanOwedById(this, loId).zipWith(chargeQueryService.getUserCharge(this, chargeId), new BiFunction<DataResult<LoanOwed>, DataResult<UserCharge>, DataResult<UserCharge>>() {
            @Override
            public DataResult<UserCharge> apply(DataResult<LoanOwed> loanOwedDataResult, DataResult<UserCharge> chargeDataResult) {
                // Turns an absent loan into null so the check below catches it.
                loanOwed = loanOwedDataResult.isPresent() ? loanOwedDataResult.get() : null;
                if (loanOwed == null) {//借款不存在，关闭页面
                    showToast("数据异常");
                    // finish only asks for the page to close, so the chain runs on. The empty
                    // result passes through flatMap unchanged and reaches the subscriber's else
                    // branch, which shows its own toast and calls finish again.
                    finish();
                    return DataResult.empty();
                }
                userCharge = chargeDataResult.get();
                return chargeDataResult;
            }
        }).flatMap(new Function<DataResult<UserCharge>, Single<DataResult<UserCharge>>>() {//载入对手流水
            @Override
            public Single<DataResult<UserCharge>> apply(DataResult<UserCharge> chargeResult) throws Exception {
                // Only a found charge has a related charge to look up, and it is fetched by that
                // charge's id.
                if (chargeResult.isPresent()) {
                    return chargeQueryService.getRelatedCharge(getApplication(), chargeResult.get().getChargeId());
                } else {
                    return Single.just(DataResult.<UserCharge>empty());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DataResult<UserCharge>>() {
            @Override
            public void accept(DataResult<UserCharge> chargeResult) throws Exception {
                // bindViews runs only when the related charge is present, because the same-fund
                // branches read its account name; without it the page closes.
                if (chargeResult.isPresent()) {
                    counterCharge = chargeResult.get();
                    bindViews();
                } else {
                    showToast("读取失败！");
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failure closes the page like a missing charge does.
                log.d("load data failed->", throwable);
                showToast("读取失败！");
                finish();
            }
        }));
    }

    private void bindViews() {
        // Guards against binding without a loan. With the checks in onCreate, this path only
        // closes the page.
        if (loanOwed == null) {
            log.d("the loanOwed is null");
            finish();
            return;
        }

        containerView = findViewById(R.id.container_view);

        // The toolbar becomes the action bar here, and the titles set on it in the switch below
        // are the ones the page shows.
        Toolbar toolbar = ViewUtils.findView(containerView, R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView moneyText = ViewUtils.findView(containerView, R.id.money_text);
        final TextView moneyTV = ViewUtils.findView(containerView, R.id.money);

        final TextView accountText = ViewUtils.findView(containerView, R.id.account_text);
        final TextView accountTV = ViewUtils.findView(containerView, R.id.account);

        final TextView memoTV = ViewUtils.findView(containerView, R.id.memo);

        final TextView dateText = ViewUtils.findView(containerView, R.id.date_text);
        final TextView dateTV = ViewUtils.findView(containerView, R.id.date);

        final TextView lenderType = ViewUtils.findView(containerView, R.id.person_type);
        final TextView lenderTV = ViewUtils.findView(containerView, R.id.person);

        // The memo row is hidden when the memo is null or empty, and is made visible otherwise.
        if (TextUtils.isEmpty(userCharge.getMemo())) {
            ViewUtils.findView(containerView, R.id.ll_memo).setVisibility(View.GONE);
        } else {
            ViewUtils.findView(containerView, R.id.ll_memo).setVisibility(View.VISIBLE);
            memoTV.setText(userCharge.getMemo());
        }

        final JZImageView delete = ViewUtils.findView(containerView, R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCharge();
            }
        });
        // Each bill id chooses the title and the labels. Within a case, isSameFund decides where
        // the account name comes from: when the charge is booked in the loan's own fund, the
        // related charge supplies the account; otherwise the charge's own account is shown. Ids
        // not listed leave the layout's labels and delete button as they are.
        switch (userCharge.getBillId()) {
            // Cases 4 and 3 mirror each other: the title that case 4 shows for a same-fund charge,
            // case 3 shows for a charge in another fund, and the reverse. Neither can be deleted
            // from this page.
            case "4":
                //不可删除
                delete.setVisibility(View.GONE);
                if (isSameFund()) {
                    if (isLend()) {
                        toolbar.setTitle("借出款结清");
                        moneyText.setText("结清金额");
                        accountText.setText("结清账户");
                        accountTV.setText(counterCharge.getFundAccount().getAccountName());
                        dateText.setText("结清日期");
                    } else {
                        toolbar.setTitle("欠款");
                        moneyText.setText("借入金额");
                        accountText.setText("转入账户");
                        accountTV.setText(counterCharge.getFundAccount().getAccountName());
                        dateText.setText("借入日期");
                    }
                } else {
                    if (isLend()) {
                        toolbar.setTitle("借出款");
                        moneyText.setText("借出金额");
                        accountText.setText("转出账户");
                        accountTV.setText(userCharge.getFundAccount().getAccountName());
                        dateText.setText("借出日期");
                    } else {
                        toolbar.setTitle("欠款结清");
                        moneyText.setText("结清金额");
                        accountText.setText("结清账户");
                        accountTV.setText(userCharge.getFundAccount().getAccountName());
                        dateText.setText("结清日期");
                    }
                }
                break;
            case "3":
                delete.setVisibility(View.GONE);
                if (isSameFund()) {
                    if (isLend()) {
                        toolbar.setTitle("借出款");
                        moneyText.setText("借出金额");
                        accountText.setText("转出账户");
                        accountTV.setText(counterCharge.getFundAccount().getAccountName());
                        dateText.setText("借出日期");
                    } else {
                        toolbar.setTitle("欠款结清");
                        moneyText.setText("结清金额");
                        accountText.setText("结清账户");
                        accountTV.setText(counterCharge.getFundAccount().getAccountName());
                        dateText.setText("结清日期");
                    }
                } else {
                    if (isLend()) {
                        toolbar.setTitle("借出款结清");
                        moneyText.setText("结清金额");
                        accountText.setText("结清账户");
                        accountTV.setText(userCharge.getFundAccount().getAccountName());
                        dateText.setText("结清日期");
                    } else {
                        toolbar.setTitle("欠款");
                        moneyText.setText("借入金额");
                        accountText.setText("转入账户");
                        accountTV.setText(userCharge.getFundAccount().getAccountName());
                        dateText.setText("借入日期");
                    }
                }
                break;
            // Cases 9 and 10 share the delete rule and mirror each other in the same way as cases
            // 4 and 3, swapping the increase and decrease titles and the in and out labels.
            case "9":
                if (loanOwed.getIsEnd() == 0) {//没结清的才能删除
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
                // Example: for a lending loan (type 0) with a bill 9 charge booked in the loan's
                // own fund, the page shows 借出款余额变更增加, labels the account 转出账户 and takes its name
                // from counterCharge.
                if (isSameFund()) {
                    if (isLend()) {
                        toolbar.setTitle("借出款余额变更增加");
                        accountText.setText("转出账户");
                    } else {
                        toolbar.setTitle("欠款余额变更减少");
                        accountText.setText("转出账户");
                    }
                    accountTV.setText(counterCharge.getFundAccount().getAccountName());
                } else {
                    if (isLend()) {
                        toolbar.setTitle("借出款余额变更减少");
                        accountText.setText("转入账户");
                    } else {
                        toolbar.setTitle("欠款余额变更增加");
                        accountText.setText("转入账户");
                    }
                    accountTV.setText(userCharge.getFundAccount().getAccountName());
                }
                moneyText.setText("变更金额");
                dateText.setText("变更日期");
                break;
            case "10":
                if (loanOwed.getIsEnd() == 0) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
                if (isSameFund()) {
                    if (isLend()) {
                        toolbar.setTitle("借出款余额变更减少");
                        accountText.setText("转入账户");
                    } else {
                        toolbar.setTitle("欠款款余额变更增加");
                        accountText.setText("转入账户");
                    }
                    accountTV.setText(counterCharge.getFundAccount().getAccountName());
                } else {
                    if (isLend()) {
                        toolbar.setTitle("借出款余额变更增加");
                        accountText.setText("转出账户");
                    } else {
                        toolbar.setTitle("欠款款余额变更减少");
                        accountText.setText("转出账户");
                    }
                    accountTV.setText(userCharge.getFundAccount().getAccountName());
                }
                moneyText.setText("变更金额");
                dateText.setText("变更日期");
                break;
            // Cases 6 and 5 take the account name from the loan's geteTargetFund instead of from
            // either charge, and leave the delete button's visibility untouched.
            case "6":
                toolbar.setTitle("欠款结清利息");
                moneyText.setText("利息支出");
                accountText.setText("转出账户");
                accountTV.setText(loanOwed.geteTargetFund().getAccountName());
                dateText.setText("结清日期");
                break;
            case "5":
                toolbar.setTitle("借出款结清利息");
                moneyText.setText("利息收入");
                accountText.setText("转入账户");
                accountTV.setText(loanOwed.geteTargetFund().getAccountName());
                dateText.setText("结清日期");
                break;
        }

        // These rows are set after the switch for every bill id, including ids the switch does not
        // list.
        moneyTV.setText(CommonUtils.formatMoney(userCharge.getMoney()));
        dateTV.setText(dateFormat.format(userCharge.getDate()));
        // The person label follows the loan type, as isLend reads it.
        lenderType.setText(isLend() ? "借款人" : "欠款人");
        lenderTV.setText(loanOwed.getLenderOrBorrower());
    }

    /**
     * Passes the charge and its loan to the loan service's delete. A result above zero counts as
     * success: the page posts a LoanOwedEvent with code 1 for the loan on the app event bus, then
     * closes. A result of zero or below leaves the page open with no message, and an error is only
     * logged.
     */
    private void deleteCharge() {
        addDisposable(DataManager.getInstance().getLoanOwedService().deleteChangeCharge(this, userCharge, loanOwed).compose(JZApp.workerSThreadChange()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer > 0) {
                    showToast("删除成功");
                    JZApp.getEBus().post(new LoanOwedEvent(1, loanOwed));
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                log.d("deleteChangeCharge failed->", throwable);
            }
        }));
    }

    /**
     * Type 0 is treated as lending; any other type counts as owed.
     */
    private boolean isLend() {
        return loanOwed.getType() == 0;
    }

    //流水账户是否为借款本身的账户
    private boolean isSameFund() {
        // Compares fund ids, not account objects. Both the charge's fund account and the loan's
        // thisFund must be present, or this throws inside bindViews.
        return userCharge.getFundAccount().getFundId().equals(loanOwed.getThisFund().getFundId());
    }
}
