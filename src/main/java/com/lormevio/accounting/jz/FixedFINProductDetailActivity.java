/*
 * Shows one fixed-income finance product: a coloured header, the rate, start date, due or reminder
 * date and memo, the generated and total interest, and a paged list of its charges. onCreate takes
 * the product from the intent, or looks it up by id, then runs bindHeader, bindDetails,
 * loadChangeSummary and the first loadCharges in that order. A ChargeChangedEvent for the same
 * product id sends control through refreshProduct, which repeats that sequence. The fields
 * product, adapter, loadedCount and charges are shared between these steps. Interest comes from
 * calcInterestOnAmount, which scales the rate to the whole term, and showInterest picks one of
 * three ways to combine it.
 */
package com.lormevio.accounting.jz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.ViewUtils;
import com.lormevio.accounting.adapter.ChargeAdapter;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.data.FinProductRepository;
import com.lormevio.accounting.event.ChargeChangedEvent;
import com.lormevio.accounting.dialog.ChangeDialog;
import com.lormevio.accounting.db.FixedFinanceProduct;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DataResult;
import com.lormevio.accounting.utils.CommonUtils;
import com.lormevio.accounting.utils.DateUtils;
import com.lormevio.accounting.utils.EventTracker;
import com.lormevio.accounting.ui.GradientBackgroundDrawable;
import com.lormevio.accounting.ui.LoadMoreRecyclerView;
import com.skin.manager.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FixedFINProductDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * loadProduct reads EXTRA_FIN_PRODUCT first and uses EXTRA_FIN_PRODUCT_ID only when no
     * parcelable product was passed.
     */
    public static final String EXTRA_FIN_PRODUCT = "PARAM_FIN_PRODUCT";
    public static final String EXTRA_FIN_PRODUCT_ID = "PARAM_FIN_PRODUCT_ID";
    /**
     * Number of charges asked for per loadCharges call; the offset of each request is loadedCount.
     */
    public static final int PAGE_SIZE = 20;
    private View rootView;
    private FixedFinanceProduct product;
    /**
     * Count of charges appended to the adapter so far, and so the offset of the next page;
     * refreshProduct resets it to 0 together with adapter.clear().
     */
    private int loadedCount = 0;
    private ChargeAdapter adapter;
    /**
     * Flipped by clicks on layout_charge_count; true means the charge list is visible and the
     * header scrolls with it.
     */
    private boolean chargeListExpanded = true;
    /**
     * Changed-charge list stored by loadChangeSummary before showInterest runs; showInterest takes
     * its simplest path while this is null or empty. loadCharges uses a local variable of the same
     * name, which hides this field.
     */
    private List<UserCharge> charges;

    /**
     * Carries the whole product, so onCreate can bind it without a repository lookup.
     */
    public static Intent createIntent(Context who, FixedFinanceProduct fixedFinanceProduct) {
        Intent intent = new Intent(who, FixedFINProductDetailActivity.class);
        intent.putExtra(EXTRA_FIN_PRODUCT, fixedFinanceProduct);
        return intent;
    }

    /**
     * Carries only the id; loadProduct then fetches the product through
     * FinProductRepository.getProduct.
     */
    public static Intent createIntent(Context who, String productId) {
        Intent intent = new Intent(who, FixedFINProductDetailActivity.class);
        intent.putExtra(EXTRA_FIN_PRODUCT_ID, productId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_fin_product_detail);
        // loadProduct calls finish() when neither extra gives a product, and the isFinishing check
        // below then skips all binding.
        loadProduct(getIntent());
        if (isFinishing()) {
            return;
        }
        bindHeader();
        bindDetails();
        loadChangeSummary();
        // loadedCount is still 0 here, so this requests the first page.
        loadCharges(loadedCount);
        // Registered through addDisposable like the other subscriptions in this class.
        addDisposable(JZApp.getEBus().toObservable()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (o instanceof ChargeChangedEvent) {
                            ChargeChangedEvent event = (ChargeChangedEvent) o;
                            // A charge change of this product reloads it and redraws every section.
                            if (TextUtils.equals(event.productId, product.getProductId()))
                                refreshProduct(event.productId);
                        }
                    }
                }));
    }

    /**
     * With no parcelable product and an empty or null id, it shows the 数据异常 toast and finishes.
     * Otherwise the product is assigned in the lookup callback, which also finishes when the
     * result holds nothing.
     */
    private void loadProduct(Intent intent) {
        product = intent.getParcelableExtra(EXTRA_FIN_PRODUCT);
        if (product == null) {
            String id = intent.getStringExtra(EXTRA_FIN_PRODUCT_ID);
            if (TextUtils.isEmpty(id)) {
                showToast("数据异常");
                finish();
                return;
            }
            addDisposable(DataManager.getInstance().getFinProductRepository().getProduct(this, id)
                    .subscribe(new Consumer<DataResult<FixedFinanceProduct>>() {
                        @Override
                        public void accept(DataResult<FixedFinanceProduct> result) throws Exception {
                            product = result.isPresent() ? result.get() : null;
                            if (product == null) {
                                showToast("数据异常");
                                finish();
                            }
                        }
                    }));
        }
    }

    /**
     * Re-reads the product after one of its charges changed. A missing product, or one whose
     * getIsEnd() is 1, closes the screen. Otherwise the new product replaces the field and every
     * section is rebuilt in the same order as onCreate.
     */
    private void refreshProduct(String id) {
        addDisposable(DataManager.getInstance().getFinProductRepository().getProduct(this, id)
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<DataResult<FixedFinanceProduct>>() {
                    @Override
                    public void accept(DataResult<FixedFinanceProduct> result) throws Exception {
                        FixedFinanceProduct finProduct = result.isPresent() ? result.get() : null;
                        if (finProduct == null) {
                            finish();
                        } else if (finProduct.getIsEnd() == 1) {
                            finish();
                        } else {
                            product = finProduct;
                            // The offset reset and adapter.clear() must come before
                            // loadCharges(0); otherwise the first page would be appended after the
                            // old rows and counted on top of the old offset.
                            loadedCount = 0;
                            adapter.clear();
                            bindHeader();
                            bindDetails();
                            loadChangeSummary();
                            loadCharges(loadedCount);
                        }
                    }
                }));
    }

    private void bindHeader() {
        // rootView is set here, and every later view lookup goes through it, so bindHeader has to
        // run before bindDetails and before the load callbacks touch any views.
        rootView = findViewById(R.id.container_view);
        Toolbar toolbar = (Toolbar) ViewUtils.findView(rootView, R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(product.getName());

        View headerLayout = ViewUtils.findView(rootView, R.id.ll_title);
        // Without a skin, the background is a gradient between the fund's start and end colour
        // strings, which Color.parseColor turns into ints and rejects with
        // IllegalArgumentException if they are malformed. With a skin, it is a solid skin colour
        // with 30px rounded corners.
        if (!SkinManager.getInstance().isUsingSkin()) {
            headerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            FundAccount fund = product.getThisFund();
            int startColor = Color.parseColor(fund.getStartColor());
            int endColor = Color.parseColor(fund.getEndColor());
            headerLayout.setBackgroundDrawable(new GradientBackgroundDrawable(this, startColor, endColor, false));
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(CommonUtils.getColor(this, R.color.skin_color_bg_loan_detail));
            drawable.setCornerRadius(30f);
            headerLayout.setBackgroundDrawable(drawable);
        }

        // setOutlineProvider exists only from API 21 (LOLLIPOP), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 去掉阴影
            ViewUtils.findView(rootView, R.id.app_bar).setOutlineProvider(null);
        }
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) ViewUtils.findView(rootView, R.id.charge_list);
        // The adapter is built once, on the first bindHeader; later calls from refreshProduct
        // reuse the same instance and set it on the list again.
        if (adapter == null) {
            adapter = new ChargeAdapter(this, product);
        }
        list.setAdapter(adapter);
        // Passing the current loadedCount makes each load-more request continue where the previous
        // page ended.
        list.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCharges(loadedCount);
            }
        });

        // Both today and the end date are cut to midnight, so before and equals compare whole
        // days. If the term ends on day N, on day N-1 the change button shows; on day N the status
        // reads 今日到期; after N it reads 已过期 and the change button and divider are hidden.
        Calendar today = Calendar.getInstance();
        DateUtils.clearTime(today);
        Date endDate = computeEndDate(product);
        if (today.getTime().before(endDate)) {
            ViewUtils.findView(rootView, R.id.ffp_status).setVisibility(View.GONE);
            ViewUtils.findView(rootView, R.id.change_account).setVisibility(View.VISIBLE);
            ViewUtils.findView(rootView, R.id.line).setVisibility(View.VISIBLE);
        } else {
            TextView statusView = (TextView) ViewUtils.findView(rootView, R.id.ffp_status);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(today.getTime().equals(endDate) ? "今日到期" : "已过期");
            ViewUtils.findView(rootView, R.id.change_account).setVisibility(View.GONE);
            ViewUtils.findView(rootView, R.id.line).setVisibility(View.GONE);
        }

        // All five clickable views are routed to onClick, which switches on the view id.
        ViewUtils.findView(rootView, R.id.edit).setOnClickListener(this);
        ViewUtils.findView(rootView, R.id.change_account).setOnClickListener(this);
        ViewUtils.findView(rootView, R.id.close_account).setOnClickListener(this);
        ViewUtils.findView(rootView, R.id.layout_charge_count).setOnClickListener(this);
        ViewUtils.findView(rootView, R.id.helper).setOnClickListener(this);
    }

    /**
     * The stored rate is a fraction shown as a percentage: 0.045 becomes formatMoney(4.5) followed
     * by %. Rate type 0 is labelled as daily, 1 as monthly, and any other value as annualised.
     */
    private void bindDetails() {
        ((TextView) ViewUtils.findView(rootView, R.id.rate)).setText(CommonUtils.formatMoney(product.getRate() * 100d).concat("%"));
        ((TextView) ViewUtils.findView(rootView, R.id.rate_type))
                .setText(product.getRateType() == 0 ? "日利率" : product.getRateType() == 1 ? "月利率" : "年化收益率");
        ((TextView) ViewUtils.findView(rootView, R.id.start_date)).setText(DateUtils.formatDate(product.getStartDate()));

        Remind remind = product.getRemind();
        if (remind != null && remind.getOperationType() == 2) {
            // 操作类型为 2 的提醒按没有提醒处理
            product.setRemind(null);
        }
        // Read again because the check above may have just cleared the reminder on the product
        // itself, so later reads of the product also see none.
        remind = product.getRemind();
        TextView dateType = (TextView) ViewUtils.findView(rootView, R.id.text_date);
        TextView dateValue = (TextView) ViewUtils.findView(rootView, R.id.remind_date);

        // With no active reminder, the due date is the start date plus time units of timeType: 0
        // means days, 1 means months, anything else years. For example, time 6 with timeType 1
        // gives the start date plus six months. An active reminder shows its own start date
        // instead.
        if (remind == null || remind.getState() == 0) {
            Calendar temp = Calendar.getInstance();
            DateUtils.clearTime(temp);
            temp.setTime(product.getStartDate());
            int time = product.getTime();
            int timeType = product.getTimeType();
            if (timeType == 0) {
                temp.add(Calendar.DAY_OF_YEAR, time);
            } else if (timeType == 1) {
                temp.add(Calendar.MONTH, time);
            } else {
                temp.add(Calendar.YEAR, time);
            }
            dateType.setText("到期日期");
            dateValue.setText(DateUtils.formatDate(temp.getTime()));
        } else {
            dateType.setText("提醒日期");
            dateValue.setText(DateUtils.formatDate(remind.getStartDate()));
        }

        // TextUtils.isEmpty covers both null and an empty memo, and both hide the memo row.
        if (TextUtils.isEmpty(product.getMemo())) {
            ViewUtils.findView(rootView, R.id.layout_memo).setVisibility(View.GONE);
        } else {
            ViewUtils.findView(rootView, R.id.layout_memo).setVisibility(View.VISIBLE);
            ((TextView) ViewUtils.findView(rootView, R.id.memo)).setText(product.getMemo());
        }
    }

    /**
     * Combines the generated interest with the list of changed charges in one zip, so showInterest
     * gets both values together and the charges field is already set when it runs. A failure in
     * either source shows the 读取失败 toast.
     */
    private void loadChangeSummary() {
        FinProductRepository fpRepo = DataManager.getInstance().getFinProductRepository();
        addDisposable(fpRepo.getGeneratedInterest(this, product)
                .zipWith(fpRepo.getChangedCharges(this, product), new io.reactivex.functions.BiFunction<Double, List<UserCharge>, Pair<Double, Double>>() {
                    @Override
                    public Pair<Double, Double> apply(@io.reactivex.annotations.NonNull Double generatedInterest, @io.reactivex.annotations.NonNull List<UserCharge> charges) throws Exception {
                        FixedFINProductDetailActivity.this.charges = charges;
                        // Example: one bill-15 charge of 1000 and one other charge of 300 give
                        // netChange = 1000 - 300 = 700.
                        double netChange = 0d;
                        for (UserCharge charge : charges) {
                            // Bill id "15" counts as money added, and everything else as money
                            // taken out. netChange is the net change to principal.
                            if (charge.getBillId().equals("15")) {
                                netChange += charge.getMoney();
                            } else {
                                netChange -= charge.getMoney();
                            }
                        }
                        return Pair.create(generatedInterest, netChange);
                    }
                })
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<Pair<Double, Double>>() {
                           @Override
                           public void accept(Pair<Double, Double> interestAndChange) throws Exception {
                               showInterest(interestAndChange.first, interestAndChange.second);
                           }
                       },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showToast("读取失败");
                                log.d("getFfpChangedCharges failed->", throwable);
                            }
                        }));
    }

    /**
     * The header amount is money + netChange + generatedInterest. For example, 10000 + 700 + 50
     * shows 10750. The total interest is computed by one of three branches.
     */
    private void showInterest(double generatedInterest, double netChange) {
        double rate = product.getRate();
        int rateType = product.getRateType();
        // 总利息
        double totalInterest;
        // With no changes, the total is the whole-term interest on the original money.
        if (charges == null || charges.size() == 0) {
            totalInterest = calcInterestOnAmount(product.getMoney());
        } else if (product.getInterestType() == 1) {
            double amount = product.getMoney() + netChange;
            Calendar today = Calendar.getInstance();
            DateUtils.clearTime(today);
            int daysToEnd = countDaysToEnd(today.getTime());
            double amountInterest;
            if (rateType == 2) {
                // 年化
                amountInterest = amount * rate * daysToEnd / 365.0;
            } else if (rateType == 1) {
                // 月利率
                amountInterest = amount * rate * daysToEnd / 30.0;
            } else {
                // 日利率
                amountInterest = amount * rate * daysToEnd;
            }
            totalInterest = generatedInterest + amountInterest;
        } else {
            // 按变动金额计算
            Map<Date, List<UserCharge>> map = new LinkedHashMap<>();
            for (int i = 0; i < charges.size(); i++) {
                UserCharge charge = charges.get(i);
                Date chargeDate = charge.getDate();
                List<UserCharge> temp;
                if (map.get(chargeDate) == null) {
                    temp = new ArrayList<>();
                    map.put(chargeDate, temp);
                } else {
                    temp = map.get(chargeDate);
                }
                if (temp != null) {
                    temp.add(charge);
                }
            }

            Calendar realStart = Calendar.getInstance();
            DateUtils.clearTime(realStart);
            realStart.setTime(product.getStartDate());

            Calendar endDate = Calendar.getInstance();
            DateUtils.clearTime(endDate);
            endDate.setTime(realStart.getTime());
            int time = product.getTime();
            int timeType = product.getTimeType();
            if (timeType == 0) {
                endDate.add(Calendar.DAY_OF_YEAR, time);
            } else if (timeType == 1) {
                endDate.add(Calendar.MONTH, time);
            } else {
                endDate.add(Calendar.YEAR, time);
            }
            // Stepping back one day makes endDate the last day of the term. period therefore
            // counts the days of the term with both ends included, which is why one is added to
            // daysBetween.
            endDate.add(Calendar.DAY_OF_YEAR, -1);

            double amount = product.getMoney();
            double amountInterest = 0;
            int period = DateUtils.daysBetween(realStart.getTime(), endDate.getTime()) + 1;
            for (Map.Entry<Date, List<UserCharge>> entry : map.entrySet()) {
                Date key = entry.getKey();
                List<UserCharge> values = entry.getValue();
                // Each span earns its share of the whole-term interest on the principal then in
                // force: daysToKey * calcInterestOnAmount(amount) / period. For example, 300 of
                // whole-term interest over a period of 30, held for 10 days, gives 100. Because
                // realStart is moved to the key, the loop body runs at most once per date.
                while (realStart.getTime().before(key) && !realStart.after(endDate)) {
                    int daysToKey = DateUtils.daysBetween(realStart.getTime(), key);
                    // 计算 realStart 到达 当前变动日期（key）的利息
                    amountInterest += daysToKey * calcInterestOnAmount(amount) / period;
                    realStart.setTime(key);
                }
                // 每个变动日期可能有多条流水，逐条累加到本金
                for (UserCharge charge : values) {
                    if (charge.getBillId().equals("15")) {
                        amount += charge.getMoney();
                    } else {
                        amount -= charge.getMoney();
                    }
                }
            }
            // The remaining stretch runs from the last change date, or from the start if no change
            // came after it, to the end date from countDaysToEnd. Only a positive day count adds
            // interest.
            int daysToEnd = countDaysToEnd(realStart.getTime());
            if (daysToEnd > 0) {
                amountInterest += calcInterestOnAmount(amount) * daysToEnd / period;
            }
            // Unlike the interestType 1 branch, generatedInterest is not added here; the total is
            // the accrued sum alone.
            totalInterest = amountInterest;
        }

        // 已生息
        TextView generated = (TextView) ViewUtils.findView(rootView, R.id.generated_interest);
        TextView total = (TextView) ViewUtils.findView(rootView, R.id.total_interest);

        ((TextView) ViewUtils.findView(rootView, R.id.head_money)).setText(CommonUtils.formatMoney(product.getMoney() + netChange + generatedInterest));
        generated.setText(CommonUtils.formatMoney(generatedInterest));
        total.setText(CommonUtils.formatMoney(totalInterest));
    }

    // 根据 money 还有 产品的当前属性计算总共所需要占有的利息
    private double calcInterestOnAmount(double money) {
        // Converts the rate period to the term unit to get the interest for the whole term. Annual
        // rates are divided by 12 for month terms and by 365 for day terms. Monthly rates are
        // multiplied by 12 for year terms and divided by 30 for day terms. Daily rates are
        // multiplied by 365 for year terms and by 30 for month terms. For example, 10000 at a
        // monthly 0.004 for 6 months gives 240.
        double rate = product.getRate();
        int rateType = product.getRateType();
        int time = product.getTime();
        int timeType = product.getTimeType();

        if (rateType == 2) {
            if (timeType == 2) {
                return money * rate * time;
            } else if (timeType == 1) {
                return money * rate * time / 12.0;
            } else {
                return money * rate * time / 365.0;
            }
        } else if (rateType == 1) {
            if (timeType == 2) {
                return money * rate * time * 12.0;
            } else if (timeType == 1) {
                return money * rate * time;
            } else {
                return money * rate * time / 30.0;
            }
        } else {
            if (timeType == 2) {
                return money * rate * time * 365;
            } else if (timeType == 1) {
                return money * rate * time * 30;
            } else {
                return money * rate * time;
            }
        }
    }

    // 计算 date 与到期日的距离天数
    private int countDaysToEnd(Date date) {
        // The end date is the start date plus the full term with the time cleared, the same date
        // computeEndDate returns; showInterest's own endDate is one day earlier.
        int time = product.getTime();
        int timeType = product.getTimeType();
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(product.getStartDate());
        DateUtils.clearTime(endDate);

        if (timeType == 2) {
            endDate.add(Calendar.YEAR, time);
        } else if (timeType == 1) {
            endDate.add(Calendar.MONTH, time);
        } else {
            endDate.add(Calendar.DAY_OF_YEAR, time);
        }

        return DateUtils.daysBetween(date, endDate.getTime());
    }

    /**
     * The result pair holds the total charge count first and the page of charges second. The count
     * label is rewritten on every page, and the page is appended to the adapter.
     */
    private void loadCharges(int offset) {
        addDisposable(DataManager.getInstance().getFinProductRepository().getCharges(this, product, offset, PAGE_SIZE)
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<Pair<Integer, List<UserCharge>>>() {
                    @Override
                    public void accept(Pair<Integer, List<UserCharge>> result) throws Exception {
                        TextView chargeCountText = (TextView) ViewUtils.findView(rootView, R.id.charge_count);
                        chargeCountText.setText(String.format("流水记录:%s条", result.first));
                        List<UserCharge> charges = result.second;

                        adapter.addCharges(charges);
                        // The offset grows by the size of the page actually returned. For example,
                        // pages of 20 and then 7 leave loadedCount at 27, and an empty page leaves
                        // it unchanged.
                        loadedCount += charges.size();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.d("loadCharges failed->", throwable);
                        showToast("读取数据失败");
                    }
                }));
    }

    /**
     * Both the addition and redeem buttons log an EventTracker event, start their screen with this
     * product and null, and then dismiss the dialog; cancel only dismisses it.
     */
    private void showChangeDialog() {
        final Dialog dialog = new ChangeDialog(this);
        dialog.setContentView(R.layout.view_fin_product_change_dialog);
        View additional = dialog.findViewById(R.id.additional_money);
        additional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(getContext(), "fixed_fin_product_addition", "固定收益理财追加购买");
                startActivity(FixedFINProductAdditionActivity.createIntent(getContext(), product, null));
                dialog.dismiss();
            }
        });
        View partialRedeem = dialog.findViewById(R.id.part_redeem);
        partialRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(getContext(), "fixed_fin_product_redeem", "固定收益理财部分赎回");
                startActivity(FixedFINProductRedeemActivity.createIntent(getContext(), product, null));
                dialog.dismiss();
            }
        });

        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                // Opens the add screen in edit form by passing null first and this product second.
                startActivity(FixedFINProductAddActivity.createIntent(this, null, product));
                break;
            case R.id.change_account:
                showChangeDialog();
                break;
            case R.id.close_account:
                startActivity(FixedFINProductEndActivity.createIntent(this, product, null));
                break;
            case R.id.layout_charge_count:
                RecyclerView chargeList = (RecyclerView) ViewUtils.findView(rootView, R.id.charge_list);
                LinearLayout headerLayout = (LinearLayout) ViewUtils.findView(rootView, R.id.app_bar_child);
                // Collapsing hides the charge list and clears the scroll flags, so the app-bar
                // child stops scrolling away. Expanding shows the list and restores
                // SCROLL_FLAG_SCROLL. setLayoutParams is called again so the changed flags take
                // effect.
                if (chargeListExpanded) {
                    chargeList.setVisibility(View.GONE);
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
                    params.setScrollFlags(0);
                    headerLayout.setLayoutParams(params);
                    chargeListExpanded = false;
                } else {
                    chargeList.setVisibility(View.VISIBLE);
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                    headerLayout.setLayoutParams(params);
                    chargeListExpanded = true;
                }
                break;
            case R.id.helper:
                toggleHelper();
                break;
        }
    }

    /**
     * Any state other than GONE, INVISIBLE included, is switched to GONE; only GONE is switched to
     * VISIBLE.
     */
    private void toggleHelper() {
        TextView helperText = (TextView) ViewUtils.findView(rootView, R.id.helper_text);
        if (helperText.getVisibility() == View.GONE) {
            helperText.setVisibility(View.VISIBLE);
        } else {
            helperText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the term to the start date at midnight, with timeType 0 meaning days, 1 months and
     * anything else years. bindHeader compares this date against today to choose the status text.
     * The parameter hides the product field of the same name.
     */
    private Date computeEndDate(FixedFinanceProduct product) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(product.getStartDate());
        DateUtils.clearTime(cal);
        int time = product.getTime();
        int type = product.getTimeType();
        if (type == 0) {
            cal.add(Calendar.DAY_OF_YEAR, time);
        } else if (type == 1) {
            cal.add(Calendar.MONTH, time);
        } else {
            cal.add(Calendar.YEAR, time);
        }
        return cal.getTime();
    }
}
