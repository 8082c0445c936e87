/*
 * Shows the detail screen of a settled loan or debt. The intent carries the record id and a type;
 * type 0 picks the loan layout and any other value the debt layout. onCreate loads the LoanOwed,
 * and only once it arrives builds the views, binds the person, memo, dates and account names, then
 * loads the change charges and the attached images. The loaded loanOwed is state that nearly every
 * method reads, so none of them may run before that load succeeds. Tapping a change row routes by
 * bill id to the screen for that kind of charge, and delete asks for confirmation, deletes, posts
 * a LoanOwedEvent and closes.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.ChargeChangeAdapter;
import com.lormevio.accounting.adapter.LoanImageAdapter;
import com.lormevio.accounting.adapter.ViewUtils;
import com.lormevio.accounting.data.ChargeQueryService;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.data.FundAccountService;
import com.lormevio.accounting.dialog.ConfirmDialog;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.UserImages;
import com.lormevio.accounting.event.LoanOwedEvent;
import com.lormevio.accounting.utils.DataResult;
import com.lormevio.accounting.utils.DateUtils;
import com.lormevio.accounting.utils.EventTracker;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.ui.DrawableItemDecoration;
import com.lormevio.accounting.ui.GradientBackgroundDrawable;
import com.lormevio.accounting.ui.JZImageView;
import com.skin.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 借贷款已结清详情
 */

public class LoanOwedEndDetailActivity extends BaseActivity implements View.OnClickListener, LoanImageAdapter.LoanImageListener {

    /**
     * Both keys are read back in onCreate and setLayoutByType, so callers should build the intent
     * through createIntent to set both.
     */
    public static final String LOAN_OWED_ID_KEY = "PARAM_LOAN_OWED_ID";
    public static final String LOAN_OWED_TYPE_KEY = "PARAM_LOAN_OWED_TYPE";

    /**
     * Type 0 means a loan; any other int shows the debt layout and makes isLoanType false once the
     * record's own type matches.
     */
    public static Intent createIntent(Context context, String id, int type) {
        Intent intent = new Intent(context, LoanOwedEndDetailActivity.class);
        intent.putExtra(LOAN_OWED_ID_KEY, id);
        intent.putExtra(LOAN_OWED_TYPE_KEY, type);
        return intent;
    }


    /**
     * Written by the subscriber in isChangeCharge as either CHARGE_END or CHARGE_CHANGE; it starts
     * null and keeps its last value between row taps.
     */
    private String chargeType;
    private View containerView;
    /**
     * Null until the load in onCreate delivers a present result; the bind, load and start methods
     * all dereference it.
     */
    private LoanOwed loanOwed;
    private ChargeChangeAdapter changeAdapter;
    private LoanImageAdapter imageAdapter;
    /**
     * Both lists start expanded, so the first tap on either header collapses it; each flag is
     * flipped together with its triangle icon.
     */
    private boolean changeListExpanded = true;
    private boolean imageListExpanded = true;
    /**
     * Images are appended here and the whole list is handed to ChargeImageActivity together with
     * the tapped position.
     */
    private ArrayList<UserImages> loanImages = new ArrayList<>();
    private int loanImageCount;
    /**
     * Holds the last interest total from loadChangeCharges; it stays 0 until that load finishes
     * and is passed on to the image viewer.
     */
    private double interestSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any view lookup, and it is set here before the
        // asynchronous load so the screen exists at once.
        setLayoutByType();
        String id = getIntent().getStringExtra(LOAN_OWED_ID_KEY);
        // The record is loaded by the id extra through the composed JZApp transformer, and the
        // subscription is kept through addDisposable.
        addDisposable(DataManager.getInstance().getLoanOwedService()
                .getLoanOwedById(this, id).compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<DataResult<LoanOwed>>() {
                    @Override
                    public void accept(DataResult<LoanOwed> loanOwedDataResult) throws Exception {
                        // An empty DataResult is treated like a missing record: a toast is shown
                        // and the screen closes.
                        loanOwed = loanOwedDataResult.isPresent() ? loanOwedDataResult.get() : null;
                        if (loanOwed == null) {
                            showToast("数据异常");
                            finish();
                        } else {
                            // Order matters here: initViews sets containerView and creates both
                            // adapters, which the bind and load calls after it search and update.
                            initViews();
                            bindBasicInfo();
                            loadChangeCharges();
                            loadLoanImages();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a load error the failure is only logged and the screen closes without
                        // a toast.
                        log.d("getLoanOwed failed ->", throwable);
                        finish();
                    }
                }));

    }

    /**
     * 加载图片列表
     */
    private void loadLoanImages() {
        // Images are looked up by the record's loan id, not by the id extra.
        addDisposable(DataManager.getInstance().getUserImagesService().getUserImages(this, loanOwed.getLoanId())
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<List<UserImages>>() {
                    @Override
                    public void accept(List<UserImages> userImages) throws Exception {
                        loanImages.addAll(userImages);
                        // The image count decides the header row: with zero images the rl_img row
                        // is gone, otherwise it is shown.
                        loanImageCount = userImages == null ? 0 : userImages.size();
                        findViewById(R.id.rl_img).setVisibility(loanImageCount == 0 ? View.GONE : View.VISIBLE);
                        imageAdapter.updateData(userImages, true);
                    }
                }));
    }

    private void setLayoutByType() {
        // A missing type extra defaults to 0, which selects the loan layout.
        int layoutId = getIntent().getIntExtra(LOAN_OWED_TYPE_KEY, 0) == 0
                ? R.layout.activity_loan_end_detail
                : R.layout.activity_owed_end_detail;
        setContentView(layoutId);
    }

    private void initViews() {
        containerView = findViewById(R.id.container_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ListView mChangeListView = ViewUtils.findView(containerView, R.id.change_list);
        changeAdapter = new ChargeChangeAdapter(this);
        // The adapter is given the record's type so its rows can be shown for a loan or for a
        // debt.
        changeAdapter.setLoanOwedType(loanOwed.getType());
        mChangeListView.setAdapter(changeAdapter);
        mChangeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's full data; only UserCharge items open a
                // screen, and any other item is ignored.
                Object item = changeAdapter.getAllData().get(position);
                if (item instanceof UserCharge) {
                    UserCharge charge = (UserCharge) item;
                    String userChargeId = charge.getChargeId();
                    String userChargeBillId = charge.getBillId();
                    // Routing for a loan: bill id 7 opens the additional-loan screen, 8 the refund
                    // screen, 5 asks isChangeCharge and opens refund when it reports true,
                    // otherwise the change-charge screen; any other id opens change-charge. For a
                    // debt 7 and 8 swap roles and 6 replaces 5, so a debt charge with bill id 7
                    // opens ReceiveRefundMoneyActivity.
                    if (isLoanType()) {//借款
                        if (userChargeBillId.equals("7")) {//追加借款
                            startAdditionalLoanOwed(userChargeId);
                        } else if (userChargeBillId.equals("8")) {//收到退款
                            startReceiveRefund(userChargeId);
                        } else if (userChargeBillId.equals("5")) {
                            if (isChangeCharge(userChargeId)) {
                                startReceiveRefund(userChargeId);
                            } else {
                                startChangeCharge(userChargeId);
                            }
                        } else {
                            startChangeCharge(userChargeId);
                        }

                    } else {//欠款
                        if (userChargeBillId.equals("8")) {//追加欠款
                            startAdditionalLoanOwed(userChargeId);
                        } else if (userChargeBillId.equals("7")) {//收到退款
                            startReceiveRefund(userChargeId);
                        } else if (userChargeBillId.equals("6")) {
                            if (isChangeCharge(userChargeId)) {
                                startReceiveRefund(userChargeId);
                            } else {
                                startChangeCharge(userChargeId);
                            }
                        } else {
                            startChangeCharge(userChargeId);
                        }

                    }
                }
            }
        });

        RecyclerView imageGrid = findViewById(R.id.rv_images);
        // The images are laid out in a vertical grid of two columns.
        imageGrid.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        // A square drawable of 10 dp in the skin background color is handed to
        // DrawableItemDecoration as the grid's separator.
        GradientDrawable decorationDrawable = new GradientDrawable();
        int itemDecorationColor = getSkinBgColor();
        decorationDrawable.setColor(itemDecorationColor);
        int spacing = CommonUtils.dip2px(this, 10.0F);
        decorationDrawable.setSize(spacing, spacing);
        imageGrid.addItemDecoration(new DrawableItemDecoration(decorationDrawable));
        imageAdapter = new LoanImageAdapter(this, this);
        imageGrid.setAdapter(imageAdapter);

        // Both the delete button and the image header are handled by onClick below, which switches
        // on the view id.
        ViewUtils.findView(containerView, R.id.delete_loan_owed).setOnClickListener(this);
        ViewUtils.findView(containerView, R.id.rl_img).setOnClickListener(this);

        View llTitle = ViewUtils.findView(containerView, R.id.ll_title);
        // When the skin manager uses no skin, the header uses a gradient from this fund's start and end
        // colors and is drawn with a software layer. Otherwise it uses a flat, rounded color
        // chosen by type.
        if (!SkinManager.getInstance().isUsingSkin()) {
            llTitle.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            FundAccount fundAccount = loanOwed.getThisFund();
            int start = CommonUtils.parseColor(fundAccount.getStartColor());
            int end = CommonUtils.parseColor(fundAccount.getEndColor());

            llTitle.setBackgroundDrawable(new GradientBackgroundDrawable(this, start, end, false));
        } else {
            int color = isLoanType() ? CommonUtils.getColor(this, R.color.skin_color_bg_loan_detail) : CommonUtils.getColor(this, R.color.skin_color_bg_owed_detail);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
            // GradientDrawable takes the radius in pixels, so this is 30 px, not 30 dp.
            gradientDrawable.setCornerRadius(30.0F);
            llTitle.setBackgroundDrawable(gradientDrawable);
        }
    }

    private int getSkinBgColor() {
        // The skin resource manager's result of -1 is treated as no skin color, and the bundled
        // skin_color_bg_white resource is used instead.
        int color = SkinManager.getInstance().getResourceManager().getColor("skin_color_bg_white");
        return color == -1 ? ContextCompat.getColor(getContext(), R.color.skin_color_bg_white) : color;
    }

    /**
     * Loads the charge by id, then through flatMap its related charge for the current user. The
     * subscriber sets chargeType to CHARGE_CHANGE when the related charge's bill id is 7 or 8 and
     * to CHARGE_END for any other bill id; with no related charge it shows a toast and leaves
     * chargeType as it was. The method then returns true only when chargeType equals
     * CHARGE_CHANGE.
     */
    private boolean isChangeCharge(String userChargeId) {
        final ChargeQueryService chargeQueryService = DataManager.getInstance().getUserChargeService();
        chargeQueryService.getUserCharge(this, userChargeId)
                .flatMap(new Function<DataResult<UserCharge>, Single<DataResult<UserCharge>>>() {
                    @Override
                    public Single<DataResult<UserCharge>> apply(DataResult<UserCharge> dataResult) throws Exception {
                        return chargeQueryService.getRelatedCharge(getApplication(), JZApp.getCurrentUser().getUserId(), dataResult.orNull(), true);
                    }
                }).subscribe(new Consumer<DataResult<UserCharge>>() {
            @Override
            public void accept(DataResult<UserCharge> userChargeDataResult) throws Exception {
                if (userChargeDataResult.isPresent()) {
                    final UserCharge userCharge = userChargeDataResult.get();
                    String billId = userCharge.getBillId();
                    if (!billId.equals("7") && !billId.equals("8")) {
                        chargeType = "CHARGE_END";
                    } else {
                        chargeType = "CHARGE_CHANGE";
                    }

                } else {
                    showToast("读取失败！");
                }
            }
        });
        // The constant is compared first, so a null chargeType gives false rather than an
        // exception.
        return "CHARGE_CHANGE".equals(chargeType);
    }

    /**
     * The additional-loan and refund screens get the loan id, the record type and the charge id,
     * so they know whether they edit a loan or a debt.
     */
    private void startAdditionalLoanOwed(String userChargeId) {

        startActivity(AdditionalLoanOwedActivity.createIntent(this, loanOwed.getLoanId(), loanOwed.getType(), userChargeId));
    }

    private void startReceiveRefund(String userChargeId) {
        startActivity(ReceiveRefundMoneyActivity.createIntent(this, loanOwed.getLoanId(), loanOwed.getType(), userChargeId));
    }


    /**
     * The change-charge screen gets only the loan id and the charge id, not the type.
     */
    private void startChangeCharge(String userChargeId) {
        startActivity(LOChangeChargeActivity.newIntent(this, loanOwed.getLoanId(), userChargeId));
    }

    private void bindBasicInfo() {
        // A local copy is checked for null before use, and a null record closes the screen.
        final LoanOwed loanOwed = this.loanOwed;
        if (loanOwed == null) {
            log.d("the loanOwed is null");
            finish();
            return;
        }
        TextView personName = ViewUtils.findView(containerView, R.id.loan_owed_person);
        personName.setText(loanOwed.getLenderOrBorrower());
        String memo = loanOwed.getMemo();
        // TextUtils.isEmpty treats both null and an empty memo as empty, so the memo row is hidden
        // in either case.
        if (!TextUtils.isEmpty(memo)) {//显示备注
            TextView memoView = ViewUtils.findView(containerView, R.id.memo);
            ViewUtils.findView(containerView, R.id.ll_memo).setVisibility(View.VISIBLE);
            memoView.setText(memo);
        } else {
            ViewUtils.findView(containerView, R.id.ll_memo).setVisibility(View.GONE);
        }
        bindDates();
        bindAccountNames();

    }

    private void bindDates() {
        TextView startTxv = ViewUtils.findView(containerView, R.id.date_start);
        TextView endTxv = ViewUtils.findView(containerView, R.id.date_end);
        // The start date is formatted without a guard; only the end date is wrapped, so a failure
        // there is logged and leaves the end field as the layout set it.
        String startDate = DateUtils.formatDate(loanOwed.getLoanOwedDate());
        startTxv.setText(startDate);
        try {
            String endDate = DateUtils.formatDate(loanOwed.getEndDate());
            endTxv.setText(endDate);
        } catch (Exception e) {
            log.d("mLoanOwed.getEndDate failed", e);
        }


    }

    private void bindChangeCount(int count) {
        TextView changeCount = ViewUtils.findView(containerView, R.id.change_count);
        final JZImageView indicator = ViewUtils.findView(containerView, R.id.indicator0);
        // For example, a count of 3 gives the text 变更记录:3条.
        String txt = "变更记录:" + count + "条";
        changeCount.setText(txt);
        // The toggle hides or shows change_list and swaps the triangle: collapsed shows the down
        // triangle, expanded the up one.
        ViewUtils.findView(containerView, R.id.show_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListExpanded) {
                    changeListExpanded = false;
                    indicator.setImageResource(R.drawable.ic_triangle_down);
                    ViewUtils.findView(containerView, R.id.change_list).setVisibility(View.GONE);
                } else {
                    changeListExpanded = true;
                    indicator.setImageResource(R.drawable.ic_triangle_up);
                    ViewUtils.findView(containerView, R.id.change_list).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void bindMoney(double sum) {
        TextView loanMoney = ViewUtils.findView(containerView, R.id.loan_owed_money);
        TextView loanMoneyRemain = ViewUtils.findView(containerView, R.id.back_money);
        TextView interestMoneyTxv = ViewUtils.findView(containerView, R.id.interest_money);
        // For example, a loan amount of 1000 with interest of 50 shows a total of 1050, the
        // back_money field shows the raw 1000, and the interest field shows 50.
        double totalMoney = loanOwed.getLoanOwedMoney() + sum;
        loanMoney.setText(CommonUtils.formatMoney(totalMoney));
        loanMoneyRemain.setText(CommonUtils.formatMoney(loanOwed.getLoanOwedMoney()));
        interestMoneyTxv.setText(CommonUtils.formatMoney(sum));
    }

    private void bindAccountNames() {
        final FundAccountService fundAccountService = DataManager.getInstance().getFundAccountService();
        String userId = JZApp.getCurrentUser().getUserId();
        // The lookups for the target fund and the eTargetFund are zipped, so the subscriber runs
        // once with both accounts. An error in either goes to the error consumer, which only logs,
        // and both name fields then keep their layout text.
        addDisposable(fundAccountService.getFundAccountById(this, userId, loanOwed.getTargetFund().getFundId())
                .zipWith(fundAccountService.getFundAccountById(this, userId, loanOwed.geteTargetFund().getFundId()), new BiFunction<DataResult<FundAccount>, DataResult<FundAccount>, Pair<FundAccount, FundAccount>>() {
                    @Override
                    public Pair<FundAccount, FundAccount> apply(DataResult<FundAccount> firstAccountResult, DataResult<FundAccount> secondAccountResult) {
                        return Pair.create(firstAccountResult.orNull(), secondAccountResult.orNull());
                    }
                }).compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<Pair<FundAccount, FundAccount>>() {
                    @Override
                    public void accept(Pair<FundAccount, FundAccount> pair) throws Exception {
                        ((TextView) ViewUtils.findView(containerView, R.id.account_type_name)).setText(pair.first.getAccountName());
                        ((TextView) ViewUtils.findView(containerView, R.id.e_account_type_name)).setText(pair.second.getAccountName());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.d("getFundAccountById failed ->", throwable);
                    }
                }));

    }

    @Override
    public void onClick(View v) {
        // Any other clicked view id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.delete_loan_owed:
                confirmDelete();
                break;
            case R.id.rl_img:
                // The flag is flipped first, and both the grid visibility and the indicator icon
                // are derived from it, so they stay in step.
                imageListExpanded = !imageListExpanded;
                ViewUtils.findView(containerView, R.id.rv_images).setVisibility(imageListExpanded ? View.VISIBLE : View.GONE);
                JZImageView view = findViewById(R.id.indicator);
                view.setImageResource(imageListExpanded ? R.drawable.ic_triangle_up : R.drawable.ic_triangle_down);
                break;
        }
    }

    private void confirmDelete() {
        // Setting the dialog not cancelable means only its two buttons can close it.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCancelable(false);
        confirmDialog.setMessage("删除该项目后相关的账户流水数据(含转账、利息）将被彻底删除哦。");
        confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete call only starts an asynchronous operation, so the dialog is
                // dismissed before its result arrives.
                deleteLoanOwed();
                dialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void deleteLoanOwed() {
        addDisposable(DataManager.getInstance().getLoanOwedService()
                .deleteLoanOwed(getApplicationContext(), loanOwed).compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The service returns a count, and any value above zero counts as success.
                        // On success a delayed sync is requested, a LoanOwedEvent with code 2
                        // carrying the record is posted on the event bus, and the screen closes;
                        // zero shows the failure toast and keeps the screen open.
                        if (integer > 0) {
                            showToast("删除成功");
                            JZApp.doDelaySync();
                            JZApp.getEBus().post(new LoanOwedEvent(2, loanOwed));
                            finish();
                        } else {
                            showToast("删除失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("删除失败");
                        log.d("deleteLoanOwed failed ->", throwable);
                    }
                }));

    }

    private void loadChangeCharges() {
        // Fetches the change charges for the current user's id and this record, then reorders them
        // before use.
        addDisposable(DataManager.getInstance().getLoanOwedService().getChangeUcList(this, JZApp.getCurrentUser().getUserId(), loanOwed)
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<List<UserCharge>>() {
                    @Override
                    public void accept(List<UserCharge> ucList) throws Exception {
                        // Interest sums only bill id 5 for a loan or 6 for a debt. For example,
                        // loan charges with ids 5 (20), 5 (30) and 7 (100) give an interest of 50.
                        double interest = 0;
                        List<UserCharge> charges = reorderCharges(ucList);
                        // With an empty list the adapter is not updated, but a count of 0 and
                        // interest of 0 are still bound, so the total equals the plain loan
                        // amount.
                        if (charges.size() > 0) {
                            changeAdapter.updateData(charges);
                            for (UserCharge uc : charges) {
                                String billId = uc.getBillId();
                                if (isLoanType() && billId.equals("5")) {
                                    interest += uc.getMoney();
                                } else if (!isLoanType() && billId.equals("6")) {
                                    interest += uc.getMoney();
                                }
                            }
                        }
                        bindChangeCount(charges.size());
                        bindMoney(interest);
                        // The interest is stored after binding so that onImageClick can pass the
                        // same total to the image viewer.
                        interestSum = interest;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.d("getChangeUcList failed ->", throwable);
                        showToast("查询变更流水失败");
                    }
                }));
    }

    /**
     * 找出本账户上的借出/借入流水，放到列表末尾
     */
    private List<UserCharge> reorderCharges(List<UserCharge> chargeList) {
        // Finds the first charge on this loan's own fund whose bill id is "3" for a loan or "4"
        // for a debt, and stops at that match. Every other charge keeps its order, and the match,
        // when there is one, is added last, so it ends the change list.
        UserCharge loanOwedCharge = null;
        for (UserCharge uc : chargeList) {
            String billId = uc.getBillId();
            if ((billId.equals("3")) || billId.equals("4")) {
                if (isLoanType() && ((uc.getFundAccount().getFundId().equals(loanOwed.getThisFund().getFundId())) && (billId.equals("3")))) {
                    loanOwedCharge = uc;
                    break;
                } else if (!isLoanType() && ((uc.getFundAccount().getFundId().equals(loanOwed.getThisFund().getFundId())) && (billId.equals("4")))) {
                    loanOwedCharge = uc;
                    break;
                }
            }
        }
        List<UserCharge> reordered = new ArrayList<>();
        for (UserCharge uc : chargeList) {
            // Without a match every charge is kept; otherwise all but the match.
            if (loanOwedCharge == null || !loanOwedCharge.getChargeId().equals(uc.getChargeId())) {
                reordered.add(uc);
            }
        }
        // For example, for a loan with charges A (bill 3, other fund), B (bill 3, this fund) and C
        // (bill 7), B matches and the result is A, C, B.
        if (loanOwedCharge != null)
            reordered.add(loanOwedCharge);
        return reordered;
    }

    /**
     * This reads the loaded record's type, not the intent extra used by setLayoutByType; type 0 is
     * a loan and any other value a debt.
     */
    private boolean isLoanType() {
        return loanOwed.getType() == 0;
    }

    @Override
    public void onImageClick(int position) {
        // A tracking event is logged before the viewer opens with all loaded images, the tapped
        // position, the record and the interest sum, and null as the last argument.
        EventTracker.onEvent(this, "lo_detail_look_photo", "借欠款详情-查看图片");
        startActivity(ChargeImageActivity.createIntent(this, loanImages, position, loanOwed, interestSum, null));
    }

    @Override
    public void onImageListCleared() {

    }

}
