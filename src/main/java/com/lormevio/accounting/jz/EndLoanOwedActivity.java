/*
 * Settles a loan-out or owed record: it loads the record named by the launching intent, fills in
 * the settle amount and an estimated interest, and saves the settlement through the loan service.
 * Loading runs in a fixed order: the record first, then the views, the default values and the fund
 * accounts, because each later step reads the record or the views built before it. The interest
 * estimate replays the record's "7" and "8" charges segment by segment at rate/365 per day, and
 * the same charges decide the amount written back on settling. The account picker, the date picker
 * and the submit step edit the record object in memory, and the final service call saves it.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.event.LoanOwedEvent;
import com.lormevio.accounting.dialogs.AccountSelectDialog;
import com.lormevio.accounting.dialogs.DateSelectDialog;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DataResult;
import com.lormevio.accounting.utils.DateUtils;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.ui.ClearEditText;
import com.lormevio.accounting.ui.JZImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EndLoanOwedActivity extends BaseActivity implements View.OnClickListener, DateSelectDialog.OnDateSetListener, AccountSelectDialog.OnAccountSelectListener {

    /**
     * Intent extra key for the id of the record to settle, read in onCreate.
     */
    public static final String loanOwedIdExtra = "PARAM_LOAN_OWED_ID";

    /**
     * Intent extra key for the record type: 0 picks the loan-out layout, and any other value picks
     * the owed layout.
     */
    public static final String loanOwedTypeExtra = "PARAM_LOAN_OWED_TYPE";


    /**
     * The id must name an existing record, or onCreate shows an error toast and closes the screen.
     */
    public static Intent newIntent(Context context, String loanOwedId, int type) {
        Intent intent = new Intent(context, EndLoanOwedActivity.class);
        intent.putExtra(loanOwedIdExtra, loanOwedId);
        intent.putExtra(loanOwedTypeExtra, type);
        return intent;
    }

    /**
     * Created in initViews and filled asynchronously by loadFundAccounts.
     */
    private AccountSelectDialog accountPicker;
    /**
     * Created on first use in showEndDatePicker and reused after that.
     */
    private DateSelectDialog endDatePicker;
    private ClearEditText loanOwedMoneyInput;
    private ClearEditText interestMoneyInput;

    /**
     * Loaded asynchronously in onCreate. Click listeners are attached only after the load
     * succeeds, so the handlers that read it never see it unset.
     */
    private LoanOwed loanOwed;

    /**
     * The record's "7" and "8" charges, kept in the order the service returned them. Null until
     * the first charge load in calculateInterest completes, and replaced on each recalculation.
     */
    private List<UserCharge> relatedCharges;

    private View interestsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the record loads, because only the type extra is needed to
        // choose it.
        initLayout();

        String loanOwedId = getIntent().getStringExtra(loanOwedIdExtra);
        addDisposable(DataManager.getInstance().getLoanOwedService().getLoanOwedById(this, loanOwedId)
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<DataResult<LoanOwed>>() {
                    @Override
                    public void accept(DataResult<LoanOwed> result) throws Exception {
                        // An empty result and a null value both count as a missing record.
                        loanOwed = result.isPresent() ? result.get() : null;
                        if (loanOwed == null) {
                            showToast("数据异常");
                            finish();
                            return;
                        }
                        // Order matters: initViews creates accountPicker and the inputs that
                        // fillDefaultValues and loadFundAccounts write to.
                        initViews();
                        fillDefaultValues();
                        loadFundAccounts(loanOwed.getTargetFund());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.d("getLoanOwed failed ->", throwable);
                        showToast("数据异常");
                        finish();
                    }
                }));

    }

    private void initLayout() {
        // A missing type extra defaults to 0, the loan-out layout.
        int type = getIntent().getIntExtra(loanOwedTypeExtra, 0);
        if (type == 0) { //借出界面
            setContentView(R.layout.activity_end_loan);
        } else
            setContentView(R.layout.activity_end_owed);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (isStatusBarTranslucent()) {
            // Under a translucent status bar the toolbar is pushed down by the bar's height, so
            // its content is not drawn beneath the bar.
            toolbar.setPadding(0, CommonUtils.getStatusBarHeight(this), 0, 0);
        }

        accountPicker = new AccountSelectDialog(this, this);

        loanOwedMoneyInput = findViewById(R.id.loan_owed_money);
        interestMoneyInput = findViewById(R.id.interest_money);

        CommonUtils.setMoneyInputFilter(loanOwedMoneyInput);
        CommonUtils.setMoneyInputFilter(interestMoneyInput);

        interestsLayout = findViewById(R.id.ll_interests);
        //若开始日期和代结清日期都是今天,不显示利息控件
        Date beginDate = loanOwed.getLoanOwedDate();
        // The two checks below together show the interest row only when interest is on and the
        // start day is not today. For example, a record begun today with interest on still hides
        // the row.
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(beginDate);
        DateUtils.clearTime(startTime);
        Date todayDate = new Date();
        Calendar todayTime = Calendar.getInstance();
        todayTime.setTime(todayDate);
        DateUtils.clearTime(todayTime);
        if (startTime.getTime().equals(todayTime.getTime())) {
            interestsLayout.setVisibility(View.GONE);
        } else {
            interestsLayout.setVisibility(View.VISIBLE);
        }
        //根据计息状态显示不显示
        if (loanOwed.getIsInterest() == 0) {
            interestsLayout.setVisibility(View.GONE);
        } else if (!startTime.getTime().equals(todayTime.getTime())) {
            interestsLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.target_account).setOnClickListener(this);
        findViewById(R.id.end_date).setOnClickListener(this);
        findViewById(R.id.close_account).setOnClickListener(this);
    }

    private void fillDefaultValues() {
        // The settle amount defaults to the whole remaining balance, which submitEndLoan requires
        // anyway.
        double money = loanOwed.getLoanOwedMoney();

        Calendar calendar = Calendar.getInstance();
        DateUtils.clearTime(calendar);
        // Today at midnight is the default end date. The same value is used for the interest, the
        // shown date and the record's end date.
        Date endDate = calendar.getTime();
        loanOwedMoneyInput.setText(CommonUtils.formatMoney(money));

        //初始化利息控件的值
        calculateInterest(endDate);

        //更新默认日期
        TextView dateView = (TextView) findViewById(R.id.date);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dateView.setText(dateFormat.format(calendar.getTime()));
        loanOwed.setEndDate(endDate);
    }

    /**
     * 计算默认的利息
     *
     * @param endDate 需要结算的日期
     */
    private void calculateInterest(final Date endDate) {
        // Fetches the record's charges off the main thread and keeps only bills "7" and "8", since
        // other charges do not change the principal. It then writes the estimate into the interest
        // input. A failed load only logs, leaving the input and relatedCharges as they were.
        addDisposable(DataManager.getInstance().getLoanOwedService().getLoanOwedCharges(this, JZApp.getCurrentUser().getUserId(), loanOwed)
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<List<UserCharge>>() {
                    @Override
                    public void accept(List<UserCharge> userCharges) throws Exception {
                        //选取相关账单
                        final List<UserCharge> relatedCharges = new ArrayList<>();
                        for (UserCharge charge : userCharges) {
                            String billId = charge.getBillId();
                            if (billId.equals("7") || billId.equals("8")) {
                                relatedCharges.add(charge);
                            }
                        }
                        EndLoanOwedActivity.this.relatedCharges = relatedCharges;

                        double totalMoney = loanOwed.getLoanOwedMoney();
                        double rate = loanOwed.getRate();
                        Date start = loanOwed.getLoanOwedDate();
                        double interest;

                        //若没有相关账单则直接计算利息
                        if (relatedCharges.size() == 0) {
                            // With no charges the balance accrues flat, e.g. 10000 * 0.05 * 73 /
                            // 365 = 100.
                            interest = totalMoney * rate * daysBetween(start, endDate) / 365;
                        } else {
                            //还原初始本金

                            double out = 0, in = 0;
                            // Rebuilds the principal at the start date. For a loan out "7" is an
                            // extra lending and "8" a receipt; for owed it is the reverse. Current
                            // balance minus additions plus receipts gives the starting principal,
                            // e.g. a balance of 8000 after a 2000 receipt gives 10000.
                            for (UserCharge charge : relatedCharges) {
                                String billId = charge.getBillId();
                                if (isLoanOut()) {
                                    if (billId.equals("7")) {
                                        out += charge.getMoney();
                                    } else {
                                        in += charge.getMoney();
                                    }
                                } else {
                                    if (billId.equals("8")) {
                                        out += charge.getMoney();
                                    } else {
                                        in += charge.getMoney();
                                    }
                                }
                            }

                            double principal = loanOwed.getLoanOwedMoney() - out + in;

                            interest = 0;
                            //根据账单计算利息
                            for (int i = 0; i < relatedCharges.size(); i++) {
                                // Each charge closes a segment that began at the start date or at
                                // the previous charge. The segment's interest uses the principal
                                // in force, and then the charge updates the principal. For
                                // example, 10000 at 0.05 for 100 days adds about 136.99, and a
                                // 2000 receipt then drops the principal to 8000. The list order is
                                // taken as the time order.
                                UserCharge charge = relatedCharges.get(i);
                                double chargeInterest;
                                if (i == 0) {
                                    chargeInterest = principal * rate * daysBetween(start, charge.getDate()) / 365;
                                } else {
                                    chargeInterest = principal * rate * daysBetween(relatedCharges.get(i - 1).getDate(), relatedCharges.get(i).getDate()) / 365;
                                }
                                interest += chargeInterest;
                                String billId = charge.getBillId();
                                if (loanOwed.getType() == 0) {
                                    //追加/收款,还款
                                    if (billId.equals("7")) {
                                        principal += charge.getMoney();
                                    } else {
                                        principal -= charge.getMoney();
                                    }
                                } else {
                                    //追加/还款,收款
                                    if (billId.equals("8")) {
                                        principal += charge.getMoney();
                                    } else {
                                        principal -= charge.getMoney();
                                    }
                                }
                            }

                            //计算最后一部分
                            UserCharge lastChange = relatedCharges.get(relatedCharges.size() - 1);
                            // After replaying every charge, the principal equals the current
                            // balance again, so the last segment from the final charge to the end
                            // date uses getLoanOwedMoney(). For example, 8000 * 0.05 * 73 / 365
                            // adds 80, giving about 216.99 in total.
                            interest += totalMoney * rate * daysBetween(lastChange.getDate(), endDate) / 365;
                        }

                        //避免出现负数利息
                        interestMoneyInput.setText(CommonUtils.formatMoney(interest < 0 ? 0 : interest));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.d("getLoanOwedCharges failed ->", throwable);
                    }
                }));

    }

    /**
     * Counts whole calendar days: both dates are cut to midnight, subtracted in milliseconds and
     * divided by 86,400,000. Integer division truncates, so Jan 1 to Jan 31 gives 30, and an end
     * before the start gives a negative count.
     */
    private int daysBetween(Date start, Date end) {
        Calendar calendar = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(start); //设置起始日期
        calendar.setTime(end);//设置终止日期
        DateUtils.clearTime(calendar);//清零时分秒
        DateUtils.clearTime(startTime);
        long diffMillis = calendar.getTime().getTime() - startTime.getTime().getTime();
        return (int) (diffMillis / (1000 * 60 * 60 * 24)); //得到了相差天数
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initViews reach this switch.
        switch (v.getId()) {
            case R.id.target_account://切换账户
                accountPicker.show();
                break;
            case R.id.end_date://切换结清日期
                showEndDatePicker();
                break;
            case R.id.close_account://结清
                submitEndLoan();
                break;
        }
    }

    private void showEndDatePicker() {
        if (endDatePicker == null) {
            endDatePicker = new DateSelectDialog(this, this);
            endDatePicker.setTitle("结清日期");
        }
        endDatePicker.show();

    }

    @Override
    public void onAccountSelected(FundAccount account) {
        // A null selection is ignored, leaving both the shown account and the record's target fund
        // unchanged.
        if (account == null) {
            return;
        }
        ((TextView) findViewById(R.id.account_type_name)).setText(account.getAccountName());

        JZImageView iconView = findViewById(R.id.account_type_icon);
        String iconName = account.getIcon();
        // With a skin active, the icon is tinted with the skin's secondary text colour; otherwise
        // it is drawn by name alone.
        if (com.skin.manager.SkinManager.getInstance().isUsingSkin()) {
            iconView.setImageState(new JZImageView.Builder().imageName(iconName).color(CommonUtils.getColor(this, R.color.skin_color_text_second)));
        } else {
            iconView.setImageName(iconName);
        }

        // Only the in-memory record changes here; the chosen account is persisted when
        // submitEndLoan saves the record.
        loanOwed.seteTargetFund(account);
    }

    /**
     * 加载账户清单(综合所有的账户)
     */
    private void loadFundAccounts(final FundAccount defFundAccount) {
        // Must run after initViews, because the result goes into accountPicker.
        addDisposable(DataManager.getInstance().getFundAccountService().getFundAccounts(getApplicationContext(), JZApp.getCurrentUser().getUserId())
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<List<FundAccount>>() {
                    @Override
                    public void accept(List<FundAccount> result) throws Exception {
                        accountPicker.setAccounts(result, defFundAccount);
                        accountPicker.setSelectedAccount(loanOwed.getTargetFund());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.d("load FundAccount failed ->", throwable);
                        showToast("读取数据失败！");
                    }
                }));


    }

    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

        final Calendar calendar = Calendar.getInstance();
        // The values go to Calendar.set unchanged, so monthOfYear is taken as zero-based (0 =
        // January).
        calendar.set(year, monthOfYear, dayOfMonth);
        DateUtils.clearTime(calendar);

        Date beginDate = loanOwed.getLoanOwedDate();

        //切换日期,不能小于借入(出)日期
        if (calendar.getTime().before(beginDate)) {
            showToast(isLoanOut() ? "结清日期不能小于借出日期" : "结清日期不能小于借入日期");
            return;
        }

        //切换日期,若最后发生的日期一定不能小于最后一次日期
        if (relatedCharges.size() > 0) {
            // The last list entry is treated as the latest charge, and its bill id picks the
            // message. For a loan out, "7" is an extra lending and anything else a receipt. For
            // owed, "8" is an extra debt and anything else a repayment.
            UserCharge charge = relatedCharges.get(relatedCharges.size() - 1);
            Calendar lastDate = Calendar.getInstance();
            lastDate.setTime(charge.getDate());
            DateUtils.clearTime(lastDate);
            if (calendar.getTime().before(lastDate.getTime())) {
                String message;
                if (isLoanOut()) {
                    if (charge.getBillId().equals("7"))
                        message = "结清日期不能小于" + "追加借出时间";
                    else
                        message = "结清日期不能小于" + "收款时间";
                } else {
                    if (charge.getBillId().equals("8"))
                        message = "结清日期不能小于" + "追加欠款时间";
                    else
                        message = "结清日期不能小于" + "还款时间";
                }
                showToast(message);
                return;
            }
        }

        // Picking the start date itself hides the interest row. A later date shows the row only
        // when interest is on; otherwise the row keeps its current state.
        if (calendar.getTime().equals(beginDate))
            interestsLayout.setVisibility(View.GONE);
        else if (!calendar.getTime().equals(beginDate) && loanOwed.getIsInterest() == 1) {
            interestsLayout.setVisibility(View.VISIBLE);
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String dateDisplay = dateFormat.format(calendar.getTime());
        ((TextView) findViewById(R.id.date)).setText(dateDisplay);
        // Held in memory and saved with the record in submitEndLoan.
        loanOwed.setEndDate(calendar.getTime());
        // With interest off, the input keeps its last value, but submitEndLoan then sends 0.
        if (loanOwed.getIsInterest() == 1)
        calculateInterest(calendar.getTime());
    }

    private void submitEndLoan() {
        String loanOwedMoneyText = loanOwedMoneyInput.getText().toString();
        if (TextUtils.isEmpty(loanOwedMoneyText)) {
            showToast("请输入有效的金额");
            return;
        }

        // The comparison is exact on doubles, so the input must parse to exactly the stored
        // balance, e.g. "8000.00" for 8000. Any partial settlement is refused.
        double loanOwedMoney = Double.valueOf(loanOwedMoneyText);
        //判断剩余金额是否相等
        if (loanOwedMoney != loanOwed.getLoanOwedMoney()) {
            showToast("结清金额须等于剩余金额哦。");
            return;
        }

        String interestMoneyText;

        // With interest off, the interest input is ignored and "0" is used.
        if (loanOwed.getIsInterest() == 1) {
            interestMoneyText = interestMoneyInput.getText().toString();
            if (TextUtils.isEmpty(interestMoneyText)) {
                showToast("请输入有效的金额");
                return;
            }
        } else {
            interestMoneyText = "0";
        }

        // The current user's id is passed to endLoanOwed below.
        User user = JZApp.getCurrentUser();

        // endLoanOwed receives the record already marked as ended and with its amount adjusted by
        // the loop below. These changes are made in memory before the save result is known, and
        // undone when the save fails.
        loanOwed.setIsEnd(1);

        // Sums the receipts ("8" for a loan out, "7" for owed) and adds them back, so the saved
        // amount is the balance before any receipts. For example, a balance of 8000 after a 2000
        // receipt saves 10000. Extra lendings are not added back.
        double in = 0;
        for (UserCharge charge : relatedCharges) {
            String billId = charge.getBillId();
            if (isLoanOut()) {
                if (billId.equals("8")) {
                    in += charge.getMoney();
                }
            } else {
                if (billId.equals("7")) {
                    in += charge.getMoney();
                }
            }
        }
        loanOwed.setLoanOwedMoney(loanOwed.getLoanOwedMoney() + in);

        //结清
        double interestMoney = Double.valueOf(interestMoneyText);
        // endLoanOwed gets the adjusted record plus the entered balance and interest as separate
        // values. A positive result counts as success.
        addDisposable(DataManager.getInstance().getLoanOwedService().endLoanOwed(this, user.getUserId(), loanOwed, loanOwedMoney, interestMoney)
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // On success, listeners get the ended record through the event bus before
                        // the detail screen opens, and the delayed sync is requested after this
                        // screen finishes.
                        if (result > 0) {
                            showToast("结清成功");
                            //更新结清数据
                            JZApp.getEBus().post(new LoanOwedEvent(1, loanOwed));
                            Intent intent = LoanOwedEndDetailActivity.createIntent(EndLoanOwedActivity.this,loanOwed.getLoanId(), loanOwed.getType());
                            startActivity(intent);
                            finish();
                            JZApp.doDelaySync();
                        } else {
                            // A non-positive result restores the record without a toast, so the
                            // user can change the values and submit again.
                            loanOwed.setIsEnd(0);
                            loanOwed.setLoanOwedMoney(loanOwedMoney);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Same restore as for a non-positive result, but this path also shows a
                        // failure toast.
                        loanOwed.setIsEnd(0);
                        loanOwed.setLoanOwedMoney(loanOwedMoney);
                        showToast("结清失败");
                        log.d("endLoanOwed failed ->", throwable);
                    }
                }));
    }

    /**
     * Type 0 is the loan-out side, matching the layout choice in initLayout.
     */
    private boolean isLoanOut() {
        return loanOwed.getType() == 0;
    }
}
