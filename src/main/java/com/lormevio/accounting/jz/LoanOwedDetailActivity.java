/*
 * Shows one loan or debt record on screen and lets the user change it. The activity reads a record
 * id and a type from its intent, picks one of two layouts by that type, and loads the record. Each
 * load goes through loadLoanOwed, which rebuilds the views and then fills the header, the
 * change-charge list with its computed totals and interest, and the photo grid. The loanOwed field
 * must therefore be set before any handler that reads it runs. An event-bus subscription reloads
 * or closes the screen, and album or camera results come back through onActivityResult into
 * saveImages.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.ChargeChangeAdapter;
import com.lormevio.accounting.adapter.LoanImageAdapter;
import com.lormevio.accounting.adapter.ViewUtils;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.data.ImageUploader;
import com.lormevio.accounting.data.UserImagesManager;
import com.lormevio.accounting.event.LoanOwedEvent;
import com.lormevio.accounting.dialog.ChangeDialog;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.UserImages;
import com.lormevio.accounting.utils.DataResult;
import com.lormevio.accounting.utils.DateUtils;
import com.lormevio.accounting.utils.CameraUtils;
import com.lormevio.accounting.utils.EventTracker;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.ui.DrawableItemDecoration;
import com.lormevio.accounting.ui.GradientBackgroundDrawable;
import com.lormevio.accounting.ui.JZImageView;
import com.skin.manager.SkinManager;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as its own click listener for the detail buttons and the photo-source dialog. It is also
 * the photo adapter's listener for taps on a photo and on the add-photo cell.
 */
public class LoanOwedDetailActivity extends BaseActivity implements View.OnClickListener, LoanImageAdapter.LoanImageListener {

    /**
     * Key for the record id read in onCreate. onClick starts AddLoanOwedActivity with the same
     * string literal as its key.
     */
    public static final String EXTRA_LOAN_OWED_ID = "PARAM_LOAN_OWED_ID";
    /**
     * Key for the record type. A value of 0, which is also the default when the extra is missing,
     * selects the loan layout and any other value selects the owed layout.
     */
    public static final String EXTRA_LOAN_OWED_TYPE = "PARAM_LOAN_OWED_TYPE";

    private View containerView;
    private ChargeChangeAdapter changeAdapter;
    /**
     * Sum of all "5" and "6" charges, set only when sumInterestCharges runs. onImageClick passes
     * it on, and it stays 0 until that branch has run once.
     */
    private double totalInterestPaid;
    /**
     * Current record, replaced on every load and null until the first load succeeds. isLoan and
     * most click handlers dereference it without a null check.
     */
    private LoanOwed loanOwed;
    private ChangeDialog pictureDialog;
    /**
     * Mirror of the last loaded photo list. Its size limits how many album photos can be picked
     * and seeds the ids of newly saved images.
     */
    private ArrayList<UserImages> images;
    /**
     * Cap on photos per record, enforced only through the limit handed to the album picker.
     */
    private static final int MAX_IMAGE_COUNT = 4;
    private static final int REQUEST_CODE_ALBUM = 578;

    private LoanImageAdapter imagesAdapter;
    /**
     * Both toggles start expanded and survive reloads, because initViews does not reset them.
     */
    private boolean changeListExpanded = true;
    private boolean imagesExpanded = true;

    public LoanOwedDetailActivity() {
        images = new ArrayList<>();
    }

    /**
     * Puts the record id and type under the two keys that onCreate and applyContentView read back.
     */
    public static Intent createIntent(Context context, String loanOwedId, int loanOwedType) {
        Intent intent = new Intent(context, LoanOwedDetailActivity.class);
        intent.putExtra(EXTRA_LOAN_OWED_ID, loanOwedId);
        intent.putExtra(EXTRA_LOAN_OWED_TYPE, loanOwedType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookup, and it depends only on the intent type,
        // not on the loaded record.
        applyContentView();
        final String loanOwedId = getIntent().getStringExtra(EXTRA_LOAN_OWED_ID);
        // With an empty id nothing is loaded, so the views stay unbound, although events still
        // trigger loads with that id.
        if (!TextUtils.isEmpty(loanOwedId))
            loadLoanOwed(loanOwedId);
        // Listens for LoanOwedEvent on the app bus and ignores every other event class. Saving
        // photos posts such an event, so this subscriber also reloads the screen after this
        // activity's own uploads.
        addDisposable(JZApp.getEBus().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) throws Exception {
                if (event instanceof LoanOwedEvent) {
                    LoanOwedEvent loanOwedEvent = (LoanOwedEvent) event;
                    if (loanOwedEvent.loanOwed != null && TextUtils.equals(loanOwedId, loanOwedEvent.loanOwed.getLoanId())) {
                        // An event for this record with type 2 closes the screen, and any other
                        // type reloads it.
                        if (loanOwedEvent.type == 2) {
                            finish();
                        } else {
                            loadLoanOwed(loanOwedId);
                        }
                    } else {
                        // Events that carry no record, or a record with another id, also reload
                        // this record.
                        loadLoanOwed(loanOwedId);
                    }
                }
            }
        }));
    }

    /**
     * Fetches the record by id and, on success, drives the whole screen refresh. On failure it
     * only logs, so the previous content stays on screen.
     */
    private void loadLoanOwed(String loanOwedId) {
        addDisposable(DataManager.getInstance().getLoanOwedService().getLoanOwedById(this, loanOwedId).compose(JZApp.<DataResult<LoanOwed>>workerSThreadChange()).subscribe(new Consumer<DataResult<LoanOwed>>() {
            @Override
            public void accept(DataResult<LoanOwed> result) throws Exception {
                // An absent result clears the field before finishing, so later handlers would see
                // null.
                loanOwed = result.isPresent() ? result.get() : null;
                if (loanOwed == null) {
                    showToast("数据异常");
                    finish();
                    return;
                }
                // Records with isEnd 1 or operationType 2 are not shown, and the screen closes
                // without a message.
                if (loanOwed.getIsEnd() == 1 || loanOwed.getOperationType() == 2) {
                    finish();
                    return;
                }
                // Order matters here: initViews sets containerView and creates both adapters, and
                // the three calls after it use them.
                initViews();
                bindLoanInfo();
                loadChangeCharges();
                loadImages();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                log.d("getLoanOwedById failed ->", throwable);
            }
        }));
    }

    /**
     * Queries photos by the record's loan id and refreshes both the local mirror and the grid. It
     * needs imagesAdapter, so it only works after initViews.
     */
    private void loadImages() {
        addDisposable(DataManager.getInstance().getUserImagesService().getUserImages(this, loanOwed.getLoanId())
        .compose(JZApp.<List<UserImages>>workerSThreadChange())
        .subscribe(new Consumer<List<UserImages>>() {
            @Override
            public void accept(List<UserImages> userImages) throws Exception {
                // Cleared before refilling, so a reload replaces the list instead of appending
                // duplicates.
                images.clear();
                images.addAll(userImages);
                imagesAdapter.updateData(userImages,false);
            }
        }));
    }

    private void applyContentView() {
        // Type 0 picks the loan layout and any other value the owed layout. Both layouts must
        // carry the same view ids, because the rest of the code looks them up without checking
        // which one is active.
        int type = getIntent().getIntExtra(EXTRA_LOAN_OWED_TYPE, 0);
        if (type == 0) {
            setContentView(R.layout.activity_loan_detail);
        } else {
            setContentView(R.layout.activity_owed_detail);
        }
    }

    private void initViews() {
        containerView = findViewById(R.id.container_view);
        Toolbar tbTitle = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tbTitle);
        tbTitle.setFocusable(true);
        tbTitle.setFocusableInTouchMode(true);
        tbTitle.requestFocus();
        ListView changeList = ViewUtils.findView(containerView, R.id.change_list);
        changeAdapter = new ChargeChangeAdapter(this);
        changeList.setAdapter(changeAdapter);
        // Routes a tapped change row to an editor chosen by its bill id, using the same ids that
        // bindInterestSummary sums. For a loan, "7" opens the additional screen, "8" or "5" the
        // receive-refund screen, and anything else the generic change editor. For owed records the
        // roles of "7" and "8" swap and "6" takes the place of "5". Rows that are not UserCharge
        // are ignored.
        changeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's full data list, which holds the reordered
                // charges set in bindInterestSummary.
                Object item = changeAdapter.getAllData().get(position);
                if (item instanceof UserCharge) {
                    UserCharge usrChg = (UserCharge) item;
                    final String chargeId = usrChg.getChargeId();
                    final String billId = usrChg.getBillId();
                    if (isLoan()) {
                        if (billId.equals("7")) {
                            openAdditionalLoan(chargeId);
                        } else if (billId.equals("8")||billId.equals("5")) {
                            openReceiveRefund(chargeId);
                        } else {
                            openChangeCharge(chargeId);
                        }
                    } else {
                        if (billId.equals("8")) {
                            openAdditionalLoan(chargeId);
                        } else if (billId.equals("7")||billId.equals("6")) {
                            openReceiveRefund(chargeId);
                        } else {
                            openChangeCharge(chargeId);
                        }
                    }
                }
            }
        });

        ViewUtils.findView(containerView, R.id.edit_loan_owed).setOnClickListener(this);
        ViewUtils.findView(containerView, R.id.change_account).setOnClickListener(this);
        ViewUtils.findView(containerView, R.id.close_account).setOnClickListener(this);
        ViewUtils.findView(containerView, R.id.rl_img).setOnClickListener(this);
        RecyclerView rv_images = (RecyclerView) findViewById(R.id.rv_images);
        rv_images.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false /* reverseLayout */));
        // initViews runs on every reload against the same RecyclerView, so the spacer decoration
        // is added only the first time; otherwise the gaps would grow with each reload.
        if (rv_images.getItemDecorationCount() == 0) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getSkinWhiteColor());
            // A 10 dp square spacer painted in the skin's white background color, placed between
            // the cells of the two-column grid.
            int size = CommonUtils.dip2px(this, 10.0f);
            drawable.setSize(size, size);
            rv_images.addItemDecoration(new DrawableItemDecoration(drawable));
        }
        // A fresh adapter is created on each reload and starts empty until loadImages fills it.
        imagesAdapter = new LoanImageAdapter(this, this);
        rv_images.setAdapter(imagesAdapter);
        View ll_title = ViewUtils.findView(containerView, R.id.ll_title);
        // Without a skin, the header uses a gradient between the fund account's start and end
        // colors, drawn on a software layer. With a skin, it uses a flat type-specific color with
        // 30 px rounded corners.
        if (!SkinManager.getInstance().isUsingSkin()) {
            ll_title.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            FundAccount fundAccount = loanOwed.getThisFund();
            int startColor = CommonUtils.parseColor(fundAccount.getStartColor());
            int endColor = CommonUtils.parseColor(fundAccount.getEndColor());
            ll_title.setBackgroundDrawable(new GradientBackgroundDrawable(this, startColor, endColor, false));
        } else {
            int backgroundColor = isLoan() ? CommonUtils.getColor(this, R.color.skin_color_bg_loan_detail) : CommonUtils.getColor(this, R.color.skin_color_bg_owed_detail);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(backgroundColor);
            gradientDrawable.setCornerRadius(30.0f);
            ll_title.setBackgroundDrawable(gradientDrawable);
        }
    }

    private int getSkinWhiteColor() {
        // A result of -1 from the skin lookup is treated as not found and falls back to the app's
        // own color resource.
        int customColor = SkinManager.getInstance().getResourceManager().getColor("skin_color_bg_white");
        if (customColor == -1) {
            customColor = ContextCompat.getColor(getContext(), R.color.skin_color_bg_white);
        }
        return customColor;
    }

    private void openAdditionalLoan(String chargeId) {
        // Passes the record id, its type and the tapped charge id so the additional screen can
        // open that existing charge.
        Intent intent = AdditionalLoanOwedActivity.createIntent(this, loanOwed.getLoanId(), loanOwed.getType(), chargeId);
        startActivity(intent);
    }

    private void openReceiveRefund(String chargeId) {
        // Same arguments as openAdditionalLoan, but opens the receive/refund screen.
        Intent intent = ReceiveRefundMoneyActivity.createIntent(this, loanOwed.getLoanId(), loanOwed.getType(), chargeId);
        startActivity(intent);
    }

    private void openChangeCharge(String chargeId) {
        // The generic change editor receives only the record and charge ids, not the type.
        Intent intent = LOChangeChargeActivity.newIntent(this, loanOwed.getLoanId(), chargeId);
        startActivity(intent);
    }

    private void bindLoanInfo() {
        // loadLoanOwed already finishes on a null record, so this check only matters if the method
        // is reached some other way.
        if (loanOwed == null) {
            log.d("the loanOwed is null");
            finish();
            return;
        }
        TextView loan_owed_person = ViewUtils.findView(containerView, R.id.loan_owed_person);
        TextView date_start = ViewUtils.findView(containerView, R.id.date_start);
        TextView date_end = ViewUtils.findView(containerView, R.id.date_end);
        TextView memo = ViewUtils.findView(containerView, R.id.memo);
        TextView loan_status = ViewUtils.findView(containerView, R.id.loan_status);
        loan_owed_person.setText(loanOwed.getLenderOrBorrower());
        date_start.setText(DateUtils.getDateFormat().format(loanOwed.getLoanOwedDate()));
        // The status label is shown only when isRecoverDateAhead is true.
        loan_status.setVisibility(isRecoverDateAhead() ? View.VISIBLE : View.GONE);
        // An empty or null memo hides the whole memo row rather than showing a blank value.
        if (TextUtils.isEmpty(loanOwed.getMemo())) {
            ViewUtils.findView(containerView, R.id.ll_memo).setVisibility(View.GONE);
        } else {
            ViewUtils.findView(containerView, R.id.ll_memo).setVisibility(View.VISIBLE);
            memo.setText(loanOwed.getMemo());
        }
        // When a remind is attached, the remind row replaces the end-date row, and its date is
        // fetched separately by remind id. If the lookup finds nothing, only the date text is
        // hidden and the row stays visible.
        if (loanOwed.getRemind() != null) {
            ViewUtils.findView(containerView, R.id.ll_remind_date).setVisibility(View.VISIBLE);
            ViewUtils.findView(containerView, R.id.rl_date_end).setVisibility(View.GONE);
            String remindId = loanOwed.getRemind().getRemindId();
            addDisposable(DataManager.getInstance().getRemindService().getRemindById(this, remindId).compose(JZApp.<DataResult<Remind>>workerSThreadChange()).subscribe(new Consumer<DataResult<Remind>>() {
                @Override
                public void accept(DataResult<Remind> remindDataResult) {
                    TextView remind_date = ViewUtils.findView(containerView, R.id.remind_date);
                    Remind remind = remindDataResult.orNull();
                    if (remind != null) {
                        remind_date.setVisibility(View.VISIBLE);
                        remind_date.setText(DateUtils.getDateFormat().format(remind.getStartDate()));
                    } else {
                        remind_date.setVisibility(View.GONE);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    log.d("getRemindById failed->", throwable);
                }
            }));
        } else {
            // Without a remind, the end-date row appears only when a recover or repay date exists.
            ViewUtils.findView(containerView, R.id.ll_remind_date).setVisibility(View.GONE);
            if (loanOwed.getRecoverOrRePayDate() == null) {
                ViewUtils.findView(containerView, R.id.rl_date_end).setVisibility(View.GONE);
            } else {
                ViewUtils.findView(containerView, R.id.rl_date_end).setVisibility(View.VISIBLE);
                date_end.setText(DateUtils.getDateFormat().format(loanOwed.getRecoverOrRePayDate()));
            }
        }

    }

    private boolean isRecoverDateAhead() {
        // No recover date means no status label.
        Date recoverDate = loanOwed.getRecoverOrRePayDate();
        if (recoverDate == null) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        // Today is taken at the start of the day, so the time of day does not affect the
        // comparison.
        DateUtils.clearTime(today);
        long diff = DateUtils.compareDate(today.getTime(), recoverDate);
        // True when DateUtils.compareDate returns a negative value for today against the recover
        // date.
        return diff < 0;
    }

    /**
     * 获取借贷的账变明细，并计算总额，已收（还）金额，利息
     */
    private void loadChangeCharges() {
        if(loanOwed ==null){
            return;
        }
        // Loads the record's charges for the current user and hands them, reordered, to
        // bindInterestSummary. A failure logs the error and shows a toast, leaving the earlier
        // totals in place.
        addDisposable(DataManager.getInstance().getLoanOwedService().getChangeUcList(this, JZApp.getCurrentUser().getUserId(), loanOwed).compose(JZApp.<List<UserCharge>>workerSThreadChange()).subscribe(new Consumer<List<UserCharge>>() {
            @Override
            public void accept(List<UserCharge> usrChgs) {
                // The count shown is that of the raw list, before reordering.
                showChangeCount(usrChgs.size());
                bindInterestSummary(reorderCharges(usrChgs));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                log.d("getChangeUcList failed ->", throwable);
                showToast("查询变更流水失败");
            }
        }));
    }

    /**
     * 借/贷的“变更利息”放到列表（倒序）的最前面
     *
     * @param usrChgs
     */
    private List<UserCharge> reorderCharges(List<UserCharge> usrChgs) {
        // Finds the first charge whose bill id is "3" for a loan or "4" for owed records and moves
        // it to the end. Every entry sharing its charge id is dropped and a single copy is
        // appended. For example, [a, b, i, c], with i as the match, becomes [a, b, c, i]. When
        // nothing matches, the list comes back in the same order.
        UserCharge interestUsrChg = null;
        for (UserCharge usrChg : usrChgs) {
            String billId = usrChg.getBillId();
            if (billId.equals("3")||billId.equals("4")) {
                if ((isLoan() && (billId.equals("3"))) ||
                        (!isLoan() && (billId.equals("4")))) {
                    interestUsrChg = usrChg;
                    break;
                }
            }
        }

        List<UserCharge> usrChgsReorderd = new ArrayList<>();
        for (UserCharge usrChg : usrChgs) {
            // Entries are matched by charge id, not by object identity, so any duplicate of the
            // moved charge is removed too.
            if ((interestUsrChg == null) || !interestUsrChg.getChargeId().equals(usrChg.getChargeId())) {
                usrChgsReorderd.add(usrChg);
            }
        }

        if (interestUsrChg != null) {
            usrChgsReorderd.add(interestUsrChg);
        }

        return usrChgsReorderd;
    }

    private void showChangeCount(int chgCount) {
        // Sets the count label and the expand/collapse toggle for the change list. The listener is
        // reassigned on every load and flips changeListExpanded along with the arrow icon.
        TextView change_count = ViewUtils.findView(containerView, R.id.change_count);
        final JZImageView arrow = ViewUtils.findView(containerView, R.id.indicator0);
        change_count.setText("变更记录:" + chgCount + "条");
        ViewUtils.findView(containerView, R.id.show_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListExpanded) {
                    changeListExpanded = false;
                    arrow.setImageResource(R.drawable.ic_triangle_down);
                    ViewUtils.findView(containerView, R.id.change_list).setVisibility(View.GONE);
                } else {
                    changeListExpanded = true;
                    arrow.setImageResource(R.drawable.ic_triangle_up);
                    ViewUtils.findView(containerView, R.id.change_list).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindInterestSummary(List<UserCharge> usrChgsReorderd) {
        // Fills the change list, totals, amounts received or repaid, and the interest line from
        // the reordered charges. The list is reversed in place after it is handed to the adapter,
        // so the moved interest charge comes first for every loop below.
        TextView loan_owed_money = ViewUtils.findView(containerView, R.id.loan_owed_money);
        TextView loan_owed_left_money = ViewUtils.findView(containerView, R.id.loan_owed_left_money);
        TextView interest_money_type = ViewUtils.findView(containerView, R.id.interest_money_type);
        TextView interest_money = ViewUtils.findView(containerView, R.id.interest_money);
        TextView total_interest = ViewUtils.findView(containerView, R.id.total_interest);
        changeAdapter.setLoanOwedType(loanOwed.getType());
        changeAdapter.updateData(usrChgsReorderd);
        Collections.reverse(usrChgsReorderd);
        //总额
        double sumAlterM = 0.0;   //变更总额
        double hasRefundM = 0.0;  //已还款
        double hasRefundI = 0.0;  //已付利息
        // Sums by record type: for a loan, "7" goes to sumAlterM, "8" to hasRefundM and "5" to
        // hasRefundI. For owed records these become "8", "7" and "6".
        if (usrChgsReorderd.size() > 0) {
            for (UserCharge usrChg : usrChgsReorderd) {
                final String billId = usrChg.getBillId();
                if (loanOwed.getType() == 0) {
                    if (billId.equals("7")) {
                        sumAlterM += usrChg.getMoney();
                    } else if (billId.equals("8")) {
                        hasRefundM += usrChg.getMoney();
                    } else if (billId.equals("5")) {
                        hasRefundI += usrChg.getMoney();
                    }
                } else {
                    if (billId.equals("8")) {
                        sumAlterM += usrChg.getMoney();
                    } else if (billId.equals("7")) {
                        hasRefundM += usrChg.getMoney();
                    } else if (billId.equals("6")) {
                        hasRefundI += usrChg.getMoney();
                    }
                }
            }
        }
        // The stored amount is taken as the current balance, and startMoney rewinds it to before
        // the changes. With a stored 1200, additions of 500 and repayments of 300, startMoney is
        // 1000 and totalMoney is 1500.
        double startMoney = loanOwed.getLoanOwedMoney() - sumAlterM + hasRefundM; //变更的起始值
        double totalMoney = sumAlterM + startMoney;
        loan_owed_money.setText(CommonUtils.formatMoney(totalMoney));
        double loan_owed_leftmoney = loanOwed.getLoanOwedMoney();
        // For owed records a non-zero balance gets a minus sign, so 200 displays as "-" followed
        // by the formatted 200. A zero balance is never signed.
        loan_owed_left_money.setText(isLoan() || loan_owed_leftmoney == 0 ? CommonUtils.formatMoney(loan_owed_leftmoney) : ("-" + CommonUtils.formatMoney(loan_owed_leftmoney)));

        //利息
        if (loanOwed.getIsInterest() == 1 && loanOwed.getRate() != 0.0) {  //要计息
            // When no type-specific interest charge exists, the line shows the amount received or
            // repaid instead of interest.
            if (hasRefundI == 0) {
                if (isLoan()) {
                    interest_money_type.setText("已收金额");
                } else {
                    interest_money_type.setText("已还金额");
                }
                interest_money.setText(CommonUtils.formatMoney(hasRefundM));
            } else {
                // sumInterestCharges also stores the total in totalInterestPaid, which onImageClick
                // passes on. When this branch is not taken the field keeps its earlier value, 0 at
                // start.
                double sumInterest = sumInterestCharges(usrChgsReorderd);
                if (isLoan()) {
                    interest_money_type.setText("已收利息");
                } else {
                    interest_money_type.setText("已还利息");
                }
                interest_money.setText(CommonUtils.formatMoney(sumInterest));
            }
            Date loanDate = loanOwed.getLoanOwedDate();
            // With a recover or repay date, the box shows expected interest up to that date.
            // Without one, it shows a daily rate.
            if (loanOwed.getRecoverOrRePayDate() != null) {
                ViewUtils.findView(containerView, R.id.ll_total_interest).setVisibility(View.VISIBLE);
                ((TextView) ViewUtils.findView(containerView, R.id.text_interest)).setText("预期利息");
                Date endDate = loanOwed.getRecoverOrRePayDate();
                double rate = loanOwed.getRate();
                // Days from the loan date to the end date, ignoring the time of day. The end date
                // before the loan date gives a negative count and so negative interest.
                int day = daysBetween(loanDate, endDate);
                double initL = startMoney;
                // Only "7" and "8" charges dated on or before the end date feed the interest
                // steps. Later ones are skipped, and their order follows the reversed list.
                List<UserCharge> payedCharge = new ArrayList<>();
                for (UserCharge usrChg : usrChgsReorderd) {
                    final String billId = usrChg.getBillId();
                    if (billId.equals("7") || billId.equals("8")) {
                        if (usrChg.getDate().after(endDate))
                            continue;
                        payedCharge.add(usrChg);
                    }
                }

                double money = 0.0;
                if (payedCharge.size() > 0) {
                    // Interest type 1 ignores the charges and uses simple interest on startMoney
                    // over the full period. For example, 1000 at a rate of 0.1 over 365 days gives
                    // 100.
                    if (loanOwed.getInterestType() == 1) {
                        money = initL * rate * day / 365;
                    } else {
                        // Piecewise interest over the "7"/"8" charges (the list also holds both
                        // sides of the transfer pairs, which do not move the principal): each step
                        // charges the balance held since the previous such charge (the loan date for
                        // the first), then moves the balance by that charge. For a loan bill "7"
                        // adds and "8" subtracts; for owed the other way round. Example at a rate of
                        // 0.1: 1000 held for 73 days gives 20, then after a 500 repayment, 500 held
                        // for 73 days gives 10.
                        for (int j = 0; j < payedCharge.size(); j++) {
                            UserCharge usrChg = payedCharge.get(j);
                            int loanDays;
                            if (j == 0) {
                                loanDays = daysBetween(loanDate, usrChg.getDate());
                            } else {
                                loanDays = daysBetween(payedCharge.get(j - 1).getDate(), usrChg.getDate());
                            }
                            double interestAlter = initL * rate * loanDays / 365;
                            money = money + interestAlter;
                            final String billId = usrChg.getBillId();
                            if (isLoan()) {
                                if (billId.equals("7"))
                                    initL = initL + usrChg.getMoney(); //追加借款更改借款剩余值
                                else
                                    initL = initL - usrChg.getMoney();

                            } else {
                                if (billId.equals("8"))
                                    initL = initL + usrChg.getMoney(); //追加欠款更改欠款剩余值
                                else
                                    initL = initL - usrChg.getMoney();
                            }
                        }
                        // The last stretch runs from the last listed charge to the recover date,
                        // and it is charged on the record's stored amount rather than on initL.
                        // For example, 500 stored, a rate of 0.1 and 73 days add 10.
                        int loanDays = daysBetween(payedCharge.get(payedCharge.size() - 1).getDate(), loanOwed.getRecoverOrRePayDate());
                        double interestAlter = loanOwed.getLoanOwedMoney() * rate * loanDays / 365;
                        money = money + interestAlter;
                    }
                } else {
                    // With no qualifying charges, the simple formula on startMoney applies
                    // whatever the interest type.
                    money = initL * rate * day / 365;
                }
                total_interest.setText(CommonUtils.formatMoney(money));
            } else {
                ViewUtils.findView(containerView, R.id.ll_total_interest).setVisibility(View.VISIBLE);
                ((TextView) ViewUtils.findView(containerView, R.id.text_interest)).setText("每日利息");
                // The daily figure uses the stored amount for interest type 2 and totalMoney
                // otherwise. For example, 3650 at a rate of 0.1 gives 1 per day.
                if (loanOwed.getInterestType() == 2) {
                    total_interest.setText(CommonUtils.formatMoney(loanOwed.getLoanOwedMoney() * loanOwed.getRate() / 365));
                } else {
                    total_interest.setText(CommonUtils.formatMoney(totalMoney * loanOwed.getRate() / 365));
                }
            }
        } else {  //不计息时显示“已收金额”或“已还欠款”
            // When interest is off or the rate is 0, the interest box is hidden and only the
            // amount received or repaid is shown.
            ViewUtils.findView(containerView, R.id.ll_total_interest).setVisibility(View.GONE);
            if (isLoan()) {
                interest_money_type.setText("已收金额");
            } else {
                interest_money_type.setText("已还欠款");
            }
            interest_money.setText(CommonUtils.formatMoney(hasRefundM));
        }
    }

    private double sumInterestCharges(List<UserCharge> usrChgs) {
        // Adds up "5" and "6" charges together, whatever the record type. Its only caller reaches
        // it when hasRefundI is non-zero.
        double sumInterest = 0.0;
        for (UserCharge usrChg : usrChgs) {
            final String billId = usrChg.getBillId();
            if (!billId.equals("5") && !billId.equals("6"))
                continue;

            sumInterest += usrChg.getMoney();
        }

        // A side effect that onImageClick relies on.
        this.totalInterestPaid = sumInterest;
        return sumInterest;
    }

    @Override
    public void onClick(View v) {
        // Handles the detail buttons and the photo-source dialog buttons. The cancel id here
        // belongs to the picture dialog; the change dialog wires its own cancel listener.
        switch (v.getId()) {
            case R.id.edit_loan_owed: {  //编辑借贷款
                if (loanOwed.getType() == 0) {
                    EventTracker.onEvent(JZApp.getAppContext(), "loan_modify", "借出款详情-变更");
                } else {
                    EventTracker.onEvent(JZApp.getAppContext(), "owed_modify", "欠款详情-变更");
                }
                Intent intent = new Intent(this, AddLoanOwedActivity.class);
                // Passes the record id and its fund account id. The fund account must be non-null,
                // as initViews also assumes.
                intent.putExtra("PARAM_LOAN_OWED_ID", loanOwed.getLoanId());
                intent.putExtra("PARAM_THIS_FUND_ID", loanOwed.getThisFund().getFundId());
                startActivity(intent);
                if (isLoan()) {
                    EventTracker.onEvent(JZApp.getAppContext(), "edit_loan", "编辑借出款");
                } else {
                    EventTracker.onEvent(JZApp.getAppContext(), "edit_owed", "编辑欠款");
                }
                break;
            }
            case R.id.close_account: {  //借/欠款结清
                // Opens the close-out screen for this record. The tracking event is sent after the
                // start call.
                startActivity(EndLoanOwedActivity.newIntent(this, loanOwed.getLoanId(), loanOwed.getType()));
                if (isLoan()) {
                    EventTracker.onEvent(JZApp.getAppContext(), "end_loan", "借出款结清");
                } else {
                    EventTracker.onEvent(JZApp.getAppContext(), "end_owed", "编辑欠款");
                }
                break;
            }
            case R.id.change_account:    //变更借贷款
                showChangeDialog();
                break;
            case R.id.rl_img://照片收缩箭头变换
                // Flips the photo grid's visibility and the arrow icon together, starting from the
                // expanded state.
                imagesExpanded = !imagesExpanded;
                ViewUtils.findView(containerView, R.id.rv_images).setVisibility(imagesExpanded ? View.VISIBLE : View.GONE);
                JZImageView imageView = (JZImageView) findViewById(R.id.indicator);
                imageView.setImageResource(imagesExpanded ? R.drawable.ic_triangle_up : R.drawable.ic_triangle_down);
                break;
            case R.id.from_album://从相册选择
                EventTracker.onEvent(this, "addRecord_album", "记一笔-相册");
                // The picker limit is the room left under MAX_IMAGE_COUNT: with 3 photos loaded it
                // allows 1. Tiny images are filtered out and the camera option is turned off.
                Intent intent = new Intent(getContext(), ImagesSelectorActivity.class);
                // max number of images to be selected
                intent.putExtra("selector_max_image_number", MAX_IMAGE_COUNT - images.size());
                // min size of image which will be shown; to filter tiny images (mainly icons)
                intent.putExtra("selector_min_image_size", 100000);
                // show camera or not
                intent.putExtra("selector_show_camera", false);
                // start the selector
                startActivityForResult(intent, REQUEST_CODE_ALBUM);
                // The dialog is dismissed right after the picker is started; the result arrives
                // later in onActivityResult.
                dismissPictureDialog();
                break;
            case R.id.take_picture://拍照
                EventTracker.onEvent(this, "addRecord_camera", "记一笔-拍照");
                // The photo is delivered through onActivityResult with
                // CameraUtils.REQUEST_TAKE_PICTURE.
                CameraUtils.takePicture(this);
                dismissPictureDialog();
                break;
            case R.id.cancel:
                dismissPictureDialog();
                break;
        }
    }

    private void dismissPictureDialog() {
        // Safe to call when the dialog was never created or is already hidden.
        if (pictureDialog != null && pictureDialog.isShowing()) {
            pictureDialog.dismiss();
        }
    }

    private void showChangeDialog() {
        // A new dialog is built on each tap, with a layout that depends on the record type. Both
        // layouts must provide the receive_refund, additional and cancel ids.
        final ChangeDialog dialog = new ChangeDialog(this);
        if (isLoan()) {
            dialog.setContentView(R.layout.view_loan_change_dialog);
        } else {
            dialog.setContentView(R.layout.view_owed_change_dialog);
        }
        dialog.findViewById(R.id.receive_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loanOwed.getType() == 0) {
                    EventTracker.onEvent(JZApp.getAppContext(), "loan_refund", "借出款详情-收款");
                } else {
                    EventTracker.onEvent(JZApp.getAppContext(), "owed_refund", "欠款详情-还款");
                }
                // A null charge id opens the screen for a new entry instead of an existing charge.
                startActivity(ReceiveRefundMoneyActivity.createIntent(LoanOwedDetailActivity.this, loanOwed.getLoanId(), loanOwed.getType(), null));
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.additional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loanOwed.getType() == 0) {
                    EventTracker.onEvent(JZApp.getAppContext(), "loan_additional", "借出款详情-追加借款");
                } else {
                    EventTracker.onEvent(JZApp.getAppContext(), "owed_additional", "欠款详情-追加欠款");
                }
                startActivity(AdditionalLoanOwedActivity.createIntent(LoanOwedDetailActivity.this, loanOwed.getLoanId(), loanOwed.getType(), null));
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requires loanOwed to be loaded; type 0 counts as a loan, and anything else as owed.
     */
    private boolean isLoan() {
        return loanOwed.getType() == 0;
    }

    /**
     * 获取两个日期之间的天数
     *
     * @param start 开始日期
     * @param end   结束日期
     */
    private int daysBetween(Date start, Date end) {
        // Both dates are cut to the start of their day before subtracting. For example, a start at
        // 15:00 and an end two calendar days later at 09:00 give 2.
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.setTime(start);
        endCal.setTime(end);
        DateUtils.clearTime(startCal);
        DateUtils.clearTime(endCal);
        long dif = endCal.getTime().getTime() - startCal.getTime().getTime();
        // Whole days between the two calendar days, negative when end precedes start. The time of
        // day in the passed dates does not count.
        return (int) (dif / (24 * 60 * 60 * 1000));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ALBUM) {
                // The selector returns the chosen file paths under its results key, and saveImages
                // skips a null or empty list.
                ArrayList<String> results = data.getStringArrayListExtra("selector_results");
                saveImages(results);
            } else if (requestCode == CameraUtils.REQUEST_TAKE_PICTURE) {  //拍照返回
                // CameraUtils may return null, which handleImageResult checks for before using it.
                Observable<DataResult<String>> result = CameraUtils.handleActivityResult(getApplicationContext(), requestCode, resultCode, data);
                handleImageResult(result);
            }
        }
    }

    private void handleImageResult(@Nullable Observable<DataResult<String>> result) {
        if (loanOwed == null || result == null) {
            return;
        }
        // Blocks for the first emission and skips saving when it carries no path.
        String image = result.blockingFirst().orNull();
        if (!TextUtils.isEmpty(image)) {
            saveImages(Collections.singletonList(image));
        }
    }

    /**
     * Uploads each path, records the images against this record in one batch, then refreshes the
     * grid. A non-cancelable progress dialog blocks input until the success or error callback
     * dismisses it.
     */
    private void saveImages(List<String> results) {
        if (results == null || results.size() == 0)
            return;
        showToast("存储图片中，请稍后...");
        showDialog();
        setDialogCancelable(false);
        final ImageUploader imageUploader = DataManager.getInstance().getImageService();
        final UserImagesManager userImagesManager = DataManager.getInstance().getUserImagesService();
        // New ids continue after the loaded count. With 2 photos loaded and 2 picked, the ids end
        // in _3 and _4.
        final AtomicInteger imageIndex = new AtomicInteger(images.size());

        addDisposable(Flowable.fromIterable(results)
        .map(new Function<String, UserImages>() {
            @Override
            public UserImages apply(String image) throws Exception {
                UserImages userImages = new UserImages(loanOwed.getLoanId() + "_" + imageIndex.incrementAndGet(), loanOwed.getUserId());
                userImages.setPid(loanOwed.getLoanId());
                userImages.setImageType(2);
                userImages.setOperationType(0);
                // Each upload is awaited inside the map step, so images are saved one after
                // another in list order. The stored URL gets a ".webp" suffix appended.
                String url = imageUploader.saveImage(getContext(), image, null, false, 0).blockingGet();
                userImages.setImageUrl(url + ".webp");
                return userImages;
            }
        })
        .toList()
        .flatMap(new Function<List<UserImages>, SingleSource<Integer>>() {
            @Override
            public SingleSource<Integer> apply(List<UserImages> imgList) throws Exception {
                // Emits the number of rows added, which the subscriber checks next.
                return userImagesManager.addUserImages(getContext(), imgList);
            }
        })
        .compose(JZApp.<Integer>workerSThreadChange()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer count) throws Exception {
                dismissDialog();
                // A count of 0 is reported as a failure, without an exception.
                if (count > 0) {
                    showToast("添加图片成功!");
                    loadImages();
                    // Posts event type 1 for this record, which makes this activity's own
                    // subscriber reload the whole screen as well. A delayed sync is then
                    // scheduled.
                    JZApp.getEBus().post(new LoanOwedEvent(1, loanOwed));
                    JZApp.doDelaySync();
                } else {
                    showToast("保存图片出错了!");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDialog();
                showToast("保存图片出错了!");
            }
        }));

    }

    @Override
    public void onImageClick(int position) {
        EventTracker.onEvent(this, "lo_detail_look_photo", "借欠款详情-查看图片");
        // Opens the viewer on the tapped position, passing the photo list, the record and
        // totalInterestPaid.
        Intent intent = ChargeImageActivity.createIntent(this, images, position, loanOwed, totalInterestPaid, null);
        startActivity(intent);
    }

    @Override
    public void onAddPhotoClick() {
        showPictureDialog();
    }

    private void showPictureDialog() {
        // Built once, with its three buttons routed to onClick, and reused afterwards.
        if (pictureDialog == null) {
            ChangeDialog dialog = new ChangeDialog(this);
            dialog.setContentView(R.layout.view_account_picture_taker);
            dialog.findViewById(R.id.from_album).setOnClickListener(this);
            dialog.findViewById(R.id.take_picture).setOnClickListener(this);
            dialog.findViewById(R.id.cancel).setOnClickListener(this);
            pictureDialog = dialog;
        }
        // A second tap while the dialog is showing does nothing.
        if (!pictureDialog.isShowing()) {
            pictureDialog.show();
        }
    }
}
