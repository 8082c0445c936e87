/*
 * Robolectric tests for the loan and owed detail, settle, settled-detail, change-charge and
 * add-success screens. Records and their charges are inserted with raw SQL helpers, and results
 * are read back through DataManager services. setUp finds the current user's cash, bank, loan and
 * owed fund accounts by name. Record ids come from the type and start offset, and charge dates are
 * midnights relative to today. One test swaps the RxAndroid main-thread scheduler, and tearDown
 * resets it for the others.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.R;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.UserImages;
import com.lormevio.accounting.event.LoanOwedEvent;
import com.lormevio.accounting.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loan and owed screens on records written to the local database: one test per screen, then the
 * interest and settlement rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LoanScreensTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    private Application ctx;
    private String userId;
    /**
     * Filled in setUp by matching each account name. A name that does not match leaves its field
     * null.
     */
    private FundAccount cash, bank, loanFund, owedFund;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        userId = JZApp.getCurrentUser().getUserId();
        for (FundAccount fund : DataManager.getInstance().getFundAccountService().getFundAccounts(ctx, userId).blockingGet()) {
            switch (fund.getAccountName()) {
                case "现金": cash = fund; break;
                case "储蓄卡": bank = fund; break;
                case "借出款": loanFund = fund; break;
                case "欠款": owedFund = fund; break;
            }
        }
    }

    @After
    public void tearDown() {
        RxAndroidPlugins.reset();
    }

    @Test
    public void detailShowsTheRecordAndOpensItsScreens() throws Exception {
        // A 1000 loan opened 146 days ago with recovery due today, at 10 % with interest type 0,
        // plus a repayment of 500 73 days ago. The opening pair and the repayment make three
        // changes.
        String id = addLoanOwed(0, 1000, 500, -146, 0, 0.1, 0);
        charge("r", id, "8", 500, -73, loanFund);
        sql("INSERT INTO user_images (id, userId, pid, imageType, imageUrl) VALUES (?, ?, ?, 2, 'a.webp')", id + "_1", userId, id);
        LoanOwedDetailActivity a = start(LoanOwedDetailActivity.class, LoanOwedDetailActivity.createIntent(ctx, id, 0));
        assertEquals("张三", text(a, R.id.loan_owed_person));
        assertEquals("1000.00", text(a, R.id.loan_owed_money));
        assertEquals("500.00", text(a, R.id.loan_owed_left_money));
        assertEquals("已收金额 500.00", text(a, R.id.interest_money_type) + " " + text(a, R.id.interest_money));
        assertEquals(DateUtils.formatDate(day(0)), text(a, R.id.date_end));
        assertEquals("变更记录:3条", text(a, R.id.change_count));

        ListView changes = a.findViewById(R.id.change_list);
        changes.performItemClick(null, 0, 0);   // newest first: the repayment
        assertStarted(a, ReceiveRefundMoneyActivity.class);
        changes.performItemClick(null, 1, 0);   // the cash side of the opening
        assertStarted(a, LOChangeChargeActivity.class);
        a.findViewById(R.id.change_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.additional).performClick();
        assertStarted(a, AdditionalLoanOwedActivity.class);
        a.findViewById(R.id.edit_loan_owed).performClick();
        assertEquals(id, assertStarted(a, AddLoanOwedActivity.class).getStringExtra("PARAM_LOAN_OWED_ID"));
        a.findViewById(R.id.close_account).performClick();
        assertStarted(a, EndLoanOwedActivity.class);

        RecyclerView images = a.findViewById(R.id.rv_images);
        // After one picture comes back from the album, there are two photos before the add cell,
        // so child 2 is the add cell that opens the camera.
        assertEquals(2, images.getAdapter().getItemCount());   // the photo and the add cell
        images.getChildAt(0).performClick();
        assertStarted(a, ChargeImageActivity.class);

        images.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(3, album.getIntExtra("selector_max_image_number", 0));
        shadowOf(a).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Collections.singletonList(picture(new File(ctx.getCacheDir(), "p.png"))))));
        AppTestRule.idle();

        images = a.findViewById(R.id.rv_images);
        images.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picture).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output file is written under files/camera using the URI's last segment
        // before the result arrives, so the screen finds a real image.
        picture(new File(ctx.getFilesDir(), "camera/" + output.getLastPathSegment()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        AppTestRule.idle();

        List<UserImages> stored = DataManager.getInstance().getUserImagesService().getUserImages(ctx, id).blockingGet();
        // Ids run id_1 to id_3, and the third image is copied into files/images. Child 2 is now
        // that photo, opened at position 2.
        assertEquals(3, stored.size());
        assertEquals(id + "_3", stored.get(2).getId());
        assertTrue(new File(ctx.getFilesDir(), "images/" + stored.get(2).getImageUrl()).isFile());
        images = a.findViewById(R.id.rv_images);
        assertEquals(4, images.getAdapter().getItemCount());
        images.getChildAt(2).performClick();
        assertEquals(2, assertStarted(a, ChargeImageActivity.class).getIntExtra("PARAM_POSITION", -1));
    }

    @Test
    public void endScreenChecksTheDateAndSettles() {
        String id = addLoanOwed(0, 1000, 500, -146, null, 0.1, 0);
        charge("r", id, "8", 500, -73, loanFund);
        final List<Object> events = new ArrayList<>();
        JZApp.getEBus().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                events.add(event);
            }
        });
        EndLoanOwedActivity a = start(EndLoanOwedActivity.class, EndLoanOwedActivity.newIntent(ctx, id, 0));
        assertEquals("500.00", text(a, R.id.loan_owed_money));
        assertEquals(DateUtils.formatDate(day(0)), text(a, R.id.date));
        // Here 1000 * 10 % * 73 / 365 = 20 and 500 * 10 % * 73 / 365 = 10.
        assertEquals("30.00", text(a, R.id.interest_money));   // 1000 for 73 days and 500 for 73 days at 10 %
        assertEquals("现金", text(a, R.id.account_type_name));

        a.findViewById(R.id.target_account).performClick();
        AlertDialog accounts = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the account list is the bank account.
        accounts.getListView().performItemClick(null, 1, 1);
        assertEquals("储蓄卡", text(a, R.id.account_type_name));

        // Day -147 is before the loan date and day -74 is before the repayment on day -73, so each
        // gives its own toast. Day -1 is accepted: 20 + 500 * 10 % * 72 / 365 = 29.86.
        pickEndDate(a, -147);
        assertEquals("结清日期不能小于借出日期", ShadowToast.getTextOfLatestToast());
        pickEndDate(a, -74);
        assertEquals("结清日期不能小于收款时间", ShadowToast.getTextOfLatestToast());
        pickEndDate(a, -1);
        assertEquals(DateUtils.formatDate(day(-1)), text(a, R.id.date));
        assertEquals("29.86", text(a, R.id.interest_money));

        // Settling toasts, opens the settled detail, finishes, and posts a LoanOwedEvent of type
        // 1. The record is ended into the bank on day -1, and that date carries bills "4" and "3"
        // of 500 and interest "5" of 29.86.
        a.findViewById(R.id.close_account).performClick();
        AppTestRule.idle();
        assertEquals("结清成功", ShadowToast.getTextOfLatestToast());
        assertEquals(id, assertStarted(a, LoanOwedEndDetailActivity.class).getStringExtra("PARAM_LOAN_OWED_ID"));
        assertTrue(a.isFinishing());
        assertEquals(1, ((LoanOwedEvent) events.get(0)).type);
        LoanOwed ended = loanOwed(id);
        assertEquals(1, ended.getIsEnd());
        assertEquals(1000, ended.getLoanOwedMoney(), 0.001);   // the repayment is put back
        assertEquals(bank.getFundId(), ended.geteTargetFund().getFundId());
        assertEquals(day(-1), ended.getEndDate());
        assertEquals("4 500.0, 3 500.0, 5 29.86", settlement(id));
    }

    @Test
    public void endDetailShowsTheSettledRecordAndDeletesIt() {
        // Settled through the service with 20 interest, so the total reads 1020. The opening pair
        // plus the settlement charges make five changes, and the images list has no add cell.
        String id = settled(addLoanOwed(0, 1000, 1000, -73, null, 0.1, 0), 20);
        sql("INSERT INTO user_images (id, userId, pid, imageType, imageUrl) VALUES (?, ?, ?, 2, 'a.webp')", id + "_1", userId, id);
        LoanOwedEndDetailActivity a = start(LoanOwedEndDetailActivity.class, LoanOwedEndDetailActivity.createIntent(ctx, id, 0));
        assertEquals("张三", text(a, R.id.loan_owed_person));
        assertEquals("现金", text(a, R.id.account_type_name));
        assertEquals("储蓄卡", text(a, R.id.e_account_type_name));
        assertEquals(DateUtils.formatDate(day(-73)), text(a, R.id.date_start));
        assertEquals(DateUtils.formatDate(day(0)), text(a, R.id.date_end));
        assertEquals("1020.00 1000.00 20.00", text(a, R.id.loan_owed_money) + " " + text(a, R.id.back_money) + " " + text(a, R.id.interest_money));
        assertEquals("变更记录:5条", text(a, R.id.change_count));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv_images)).getAdapter().getItemCount());   // read-only

        a.findViewById(R.id.delete_loan_owed).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the delete dialog toasts, finishes the screen, and leaves the record with
        // operationType 2.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestRule.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(2, loanOwed(id).getOperationType());

        // without its lend charge on the own fund every change stays listed
        id = settled(addLoanOwed(0, 500, 500, -30, null, 0.1, 0), 5);
        sql("DELETE FROM charges WHERE chargeId = ?", id + "o");
        a = start(LoanOwedEndDetailActivity.class, LoanOwedEndDetailActivity.createIntent(ctx, id, 0));
        assertEquals("变更记录:4条 5.00", text(a, R.id.change_count) + " " + text(a, R.id.interest_money));
    }

    @Test
    public void balanceChangeIsDeletableWhileTheRecordIsOpen() {
        // A 1000 opening raised to 1200 by a balance pair: b9 with bill "9" on the loan fund and
        // b10 with bill "10" on cash, each linked to the other through relatedId.
        String id = addLoanOwed(0, 1000, 1200, -73, null, 0, 0);
        charge("b9", id, "9", 200, -10, loanFund);
        charge("b10", id, "10", 200, -10, cash);
        sql("UPDATE charges SET relatedId = CASE chargeId WHEN 'b9' THEN 'b10' ELSE 'b9' END WHERE chargeId IN ('b9', 'b10')");
        // Results reach the screen after its whole start, as on a device: Robolectric idles between the
        // start steps, and onPostCreate would put the activity's title back on the toolbar.
        final TestScheduler main = new TestScheduler();
        RxAndroidPlugins.setMainThreadSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return main;
            }
        });
        LOChangeChargeActivity a = start(LOChangeChargeActivity.class, LOChangeChargeActivity.newIntent(ctx, id, "b9"));
        main.triggerActions();
        assertEquals("借出款余额变更增加", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals("转出账户 现金", text(a, R.id.account_text) + " " + text(a, R.id.account));
        assertEquals("200.00", text(a, R.id.money));
        // Deleting while the record is open removes the pair's effect, so the record falls back to
        // 1000.
        a.findViewById(R.id.delete).performClick();
        main.triggerActions();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(1000, loanOwed(id).getLoanOwedMoney(), 0.001);

        // On an ended record the same title shows for the cash side, but delete is hidden.
        sql("UPDATE loan_owed SET isEnd = 1 WHERE loanId = ?", id);
        a = start(LOChangeChargeActivity.class, LOChangeChargeActivity.newIntent(ctx, id, "b10"));
        main.triggerActions();
        assertEquals("借出款余额变更增加", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());   // the other side
        assertEquals(View.GONE, a.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void addSuccessFinishAndBackOpenTheDetail() {
        // its ads and empty view: LoanOwedAddSuccessAdsTest
        LoanOwedAddSuccessActivity a = start(LoanOwedAddSuccessActivity.class, LoanOwedAddSuccessActivity.newIntent(ctx, "L0", true));
        a.findViewById(R.id.finish).performClick();
        assertTrue(a.isFinishing());
        assertEquals("L0", assertStarted(a, LoanOwedDetailActivity.class).getStringExtra("PARAM_LOAN_OWED_ID"));

        a = start(LoanOwedAddSuccessActivity.class, LoanOwedAddSuccessActivity.newIntent(ctx, "L1", false));
        a.onBackPressed();
        assertEquals(1, assertStarted(a, LoanOwedDetailActivity.class).getIntExtra("PARAM_LOAN_OWED_TYPE", 0));
    }

    @Test
    public void detailInterestRules() {
        // Piecewise: 1000 for 73 days, then 500 after a repayment for 73 days, at 10 %.
        String id = addLoanOwed(0, 1000, 500, -146, 0, 0.1, 0);
        charge("r", id, "8", 500, -73, loanFund);
        assertEquals("预期利息 30.00", interestSummary(id, 0));
        // Interest type 1: simple interest on the start amount over the whole term (1000 * 3.65 % * 100 / 365).
        id = addLoanOwed(0, 1000, 500, -100, 0, 0.0365, 1);
        charge("r1", id, "8", 500, -50, loanFund);
        assertEquals("预期利息 10.00", interestSummary(id, 0));
        // Without an end date one day is shown: type 2 on the remaining amount, others on the total.
        id = addLoanOwed(1, 73000, 36500, -10, null, 0.1, 2);
        charge("r2", id, "7", 36500, -5, owedFund);
        assertEquals("每日利息 10.00", interestSummary(id, 1));
        sql("UPDATE loan_owed SET interestType = 0 WHERE loanId = ?", id);
        assertEquals("每日利息 20.00", interestSummary(id, 1));
        // Paid interest replaces the repaid amount; owed amounts are shown negative.
        charge("i2", id, "6", 15, -5, cash);
        LoanOwedDetailActivity a = start(LoanOwedDetailActivity.class, LoanOwedDetailActivity.createIntent(ctx, id, 1));
        assertEquals("已还利息 15.00 -36500.00", text(a, R.id.interest_money_type) + " " + text(a, R.id.interest_money) + " " + text(a, R.id.loan_owed_left_money));
    }

    @Test
    public void settlementRules() {
        // The amount must equal the remaining amount, and nothing is written otherwise.
        String id = addLoanOwed(1, 500, 300, -30, null, 0, 0);
        charge("r", id, "7", 200, -10, owedFund);
        EndLoanOwedActivity a = start(EndLoanOwedActivity.class, EndLoanOwedActivity.newIntent(ctx, id, 1));
        // A zero rate hides the interest row.
        assertEquals(View.GONE, a.findViewById(R.id.ll_interests).getVisibility());
        pickEndDate(a, -11);
        assertEquals("结清日期不能小于还款时间", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.loan_owed_money)).setText("");
        a.findViewById(R.id.close_account).performClick();
        assertEquals("请输入有效的金额", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.loan_owed_money)).setText("299");
        a.findViewById(R.id.close_account).performClick();
        assertEquals("结清金额须等于剩余金额哦。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, loanOwed(id).getIsEnd());
        // Without interest none is written whatever the field holds; an owed repayment ("7") is put back.
        ((TextView) a.findViewById(R.id.loan_owed_money)).setText("300");
        ((TextView) a.findViewById(R.id.interest_money)).setText("9");
        a.findViewById(R.id.close_account).performClick();
        AppTestRule.idle();
        // The amount goes back to 500, and the end date carries bills "3" and "4" of 300 with no
        // interest charge.
        assertEquals(500, loanOwed(id).getLoanOwedMoney(), 0.001);
        assertEquals("3 300.0, 4 300.0", settlement(id));
    }

    /**
     * Opens the detail and joins the interest label and its total with a space.
     */
    private String interestSummary(String id, int type) {
        LoanOwedDetailActivity a = start(LoanOwedDetailActivity.class, LoanOwedDetailActivity.createIntent(ctx, id, type));
        return text(a, R.id.text_interest) + " " + text(a, R.id.total_interest);
    }

    /**
     * Confirms the picker on the offset's date, then idles so either the validation toast or the
     * recomputed interest is shown.
     */
    private void pickEndDate(EndLoanOwedActivity a, int offset) {
        a.findViewById(R.id.end_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.setTime(day(offset));
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestRule.idle();
    }

    /** A record of the given type (0 loan out) opened with money from cash on day start, with its opening pair. */
    private String addLoanOwed(int type, double opened, double money, int start, Integer recover, double rate, int interestType) {
        // The id is "L" plus the type and start offset, for example L0-146. Two records with the
        // same type and start in one test would share an id.
        String id = "L" + type + start;
        FundAccount own = type == 0 ? loanFund : owedFund;
        // isInterest is 1 only when the rate is above zero, and a null recover stores a null date.
        sql("INSERT INTO loan_owed (loanId, userId, type, lenderOrBorrower, loanOwedMoney, loanOwedDate, recoverOrRePayDate,"
                        + " rate, isInterest, interestType, thisFundId, targetFundId) VALUES (?, ?, ?, '张三', ?, ?, ?, ?, ?, ?, ?, ?)",
                id, userId, type, money, day(start).getTime(), recover == null ? null : day(recover).getTime(), rate,
                rate > 0 ? 1 : 0, interestType, own.getFundId(), cash.getFundId());
        // The opening pair: the own fund gets bill "3" for a loan or "4" for owed, and cash gets
        // the other bill. The "o" and "c" suffixes let tests delete one side.
        charge(id + "o", id, type == 0 ? "3" : "4", opened, start, own);
        charge(id + "c", id, type == 0 ? "4" : "3", opened, start, cash);
        return id;
    }

    /** Settles the record today into the bank account through the data service. */
    private String settled(String id, double interest) {
        LoanOwed record = loanOwed(id);
        record.setEndDate(day(0));
        record.seteTargetFund(bank);
        // Settles for the record's current loanOwedMoney, so the amount always matches what
        // remains.
        DataManager.getInstance().getLoanOwedService().endLoanOwed(ctx, userId, record, record.getLoanOwedMoney(), interest).blockingGet();
        return id;
    }

    /**
     * Lists the bill and money of each charge dated on the record's end date, in the order the
     * service returns them. Money prints as a double, for example "500.0".
     */
    private String settlement(String id) {
        StringBuilder bills = new StringBuilder();
        for (UserCharge charge : DataManager.getInstance().getLoanOwedService().getLoanOwedCharges(ctx, userId, loanOwed(id)).blockingGet()) {
            if (charge.getDate().equals(loanOwed(id).getEndDate())) {
                bills.append(bills.length() > 0 ? ", " : "").append(charge.getBillId()).append(' ').append(charge.getMoney());
            }
        }
        return bills.toString();
    }

    private void charge(String chargeId, String loanId, String billId, double money, int offset, FundAccount fund) {
        sql("INSERT INTO charges (chargeId, userId, billId, money, date, fundId, loanId) VALUES (?, ?, ?, ?, ?, ?, ?)",
                chargeId, userId, billId, money, day(offset).getTime(), fund.getFundId(), loanId);
    }

    private void sql(String sql, Object... args) {
        DBHelper.getInstance(ctx).getWritableDatabase().execSQL(sql, args);
    }

    private LoanOwed loanOwed(String id) {
        return DataManager.getInstance().getLoanOwedService().getLoanOwedById(ctx, id).blockingGet().get();
    }

    /**
     * Returns midnight today shifted by the given days, as a Date.
     */
    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        DateUtils.clearTime(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    /**
     * Writes a 20 by 20 PNG, creating the parent folders first, and returns the file's path.
     */
    private static String picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestRule.idle();
        return activity;
    }

    /**
     * Consumes the next started intent and returns it so callers can check its extras.
     */
    private static Intent assertStarted(Activity activity, Class<? extends Activity> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
