/*
 * Tests FixedFINProductDetailActivity on fixed-term products and charges written directly into the
 * local database. The tests check the shown principal, interest and dates, the paging of the
 * charge list, the buttons that open other screens, and the reload on ChargeChangedEvent. product
 * and charge build rows through insert, and day gives midnights relative to today so that dates
 * track the day the tests run. Each case works out its expected amounts in the comment above it.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.R;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.event.ChargeChangedEvent;
import com.lormevio.accounting.utils.DateUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FixedFINProductDetailActivityTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * The app's writable database from the DBHelper singleton. setUp also captures the current
     * user's id, which every seeded row carries.
     */
    private SQLiteDatabase db;
    private String userId;

    @Before
    public void setUp() {
        userId = JZApp.getCurrentUser().getUserId();
        db = DBHelper.getInstance(JZApp.getAppContext()).getWritableDatabase();
    }

    @Test
    public void showsProductPagesChargesAndFollowsChanges() {
        // 10000 at 3.65% a year for one year, started 73 days ago, no additions or redemptions
        String id = product(10000, 0.0365, 2, 0, day(-73), 1, 2, null);
        for (int i = 0; i < 25; i++) {
            charge(id, "4", 10, day(-73 + i));
        }
        FixedFINProductDetailActivity a = open(id);

        assertEquals("定期", a.getTitle().toString());
        // At 3.65 % a year, 10000 earns 1 a day, so 73 days give 73 accrued and 10073 on the head,
        // and the full year gives 365. The 25 charges with bill "4" leave the principal at 10000.
        assertEquals("10073.00", text(a, R.id.head_money));
        assertEquals("73.00", text(a, R.id.generated_interest));
        assertEquals("365.00", text(a, R.id.total_interest));
        assertEquals("3.65%", text(a, R.id.rate));
        assertEquals("年化收益率", text(a, R.id.rate_type));
        assertEquals("到期日期", text(a, R.id.text_date));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(day(-73));
        end.add(Calendar.YEAR, 1);
        // rateType 2 and timeType 2 with time 1 make a one-year term. With no remind id, the date
        // row shows maturity at start plus one year.
        assertEquals(DateUtils.formatDate(end.getTime()), text(a, R.id.remind_date));
        assertEquals("memo", text(a, R.id.memo));
        assertEquals(View.GONE, a.findViewById(R.id.ffp_status).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.change_account).getVisibility());

        // a page of 20, the next page when the list nears its end
        assertEquals("流水记录:25条", text(a, R.id.charge_count));
        RecyclerView list = a.findViewById(R.id.charge_list);
        // The first page holds 20 of the 25 charges. Scrolling to position 19 loads the remaining
        // 5.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        AppTestRule.idle();
        assertEquals(25, list.getAdapter().getItemCount());

        // Tapping the count row hides the list and clears the app bar scroll flags to 0. Tapping
        // it again restores the list and SCROLL.
        a.findViewById(R.id.layout_charge_count).performClick();
        assertEquals(View.GONE, list.getVisibility());
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) a.findViewById(R.id.app_bar_child).getLayoutParams();
        assertEquals(0, params.getScrollFlags());
        a.findViewById(R.id.layout_charge_count).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL, params.getScrollFlags());
        a.findViewById(R.id.helper).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.helper_text).getVisibility());

        // Edit, the partial-redeem option in the change dialog, and close each start their own
        // screen, checked in order from the started-activity queue.
        a.findViewById(R.id.edit).performClick();
        assertStarted(a, FixedFINProductAddActivity.class);
        a.findViewById(R.id.change_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.part_redeem).performClick();
        assertStarted(a, FixedFINProductRedeemActivity.class);
        a.findViewById(R.id.close_account).performClick();
        assertStarted(a, FixedFINProductEndActivity.class);

        // an addition of 1000 today reloads the screen from its first page
        charge(id, "15", 1000, day(0));
        // An addition with bill "15" dated today raises the head by 1000 with no extra interest
        // yet. The count becomes 26, the list restarts at a page of 20, and the new charge sits in
        // row 0.
        JZApp.getEBus().post(new ChargeChangedEvent(id));
        AppTestRule.idle();
        assertEquals("流水记录:26条", text(a, R.id.charge_count));
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("11073.00", text(a, R.id.head_money));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("追加购买 " + DateUtils.formatDate(new Date(day(0))) + " 1000.00", text(row, R.id.charge_name)
                + " " + text(row, R.id.charge_date) + " " + text(row, R.id.charge_money));
        // a change of another product leaves this one
        JZApp.getEBus().post(new ChargeChangedEvent(product(500, 0.01, 2, 0, day(-1), 1, 2, null)));
        AppTestRule.idle();
        assertEquals("11073.00", text(a, R.id.head_money));

        // Once the row is marked ended, the next change event closes the screen.
        db.execSQL("UPDATE fixed_products SET isEnd = 1 WHERE productId = ?", new Object[]{id});
        JZApp.getEBus().post(new ChargeChangedEvent(id));
        AppTestRule.idle();
        assertTrue(a.isFinishing());

        // Without a product id in the intent, the screen finishes at once and toasts.
        a = Robolectric.buildActivity(FixedFINProductDetailActivity.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maturedProductsSplitInterestAtEachChangeDate() {
        // 10000 at 0.1% a day for 100 days from 2024-01-01 (maturity 2024-04-10): +1000 on day 20,
        // +500 and -2000 on day 50. Interest 20 * 10 + 30 * 11 + 50 * 9.5
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2024, Calendar.JANUARY, 1);
        // rateType 0 with timeType 0 means a daily rate over 100 days. Interest is 200 + 330 + 475
        // = 1005 on principals of 10000, 11000 and 9500, and the head is 9500 + 1005 = 10505. Past
        // maturity, the status shows and the change button hides.
        String id = product(10000, 0.001, 0, 0, start.getTimeInMillis(), 100, 0, null);
        start.add(Calendar.DAY_OF_YEAR, 20);
        charge(id, "15", 1000, start.getTimeInMillis());
        start.add(Calendar.DAY_OF_YEAR, 30);
        charge(id, "15", 500, start.getTimeInMillis());
        charge(id, "16", 2000, start.getTimeInMillis());
        FixedFINProductDetailActivity a = open(id);
        assertEquals("1005.00", text(a, R.id.total_interest));
        assertEquals("1005.00", text(a, R.id.generated_interest));
        assertEquals("10505.00", text(a, R.id.head_money));
        assertEquals("已过期", text(a, R.id.ffp_status));
        assertEquals(View.GONE, a.findViewById(R.id.change_account).getVisibility());

        // A 30-day term started 30 days ago matures today, which has its own status and also hides
        // the change button.
        a = open(product(10000, 0.001, 0, 0, day(-30), 30, 0, null));
        assertEquals("今日到期", text(a, R.id.ffp_status));
        assertEquals(View.GONE, a.findViewById(R.id.change_account).getVisibility());
    }

    @Test
    public void interestType1AddsTheRestOfTheTermOnTheCurrentPrincipal() {
        // 10000 at 0.1% a day for 30 days from 10 days ago, +2000 five days ago: accrued 5 * 10 + 5 * 12,
        // the remaining 20 days at 12 a day
        String id = product(10000, 0.001, 0, 1, day(-10), 30, 0, "r1");
        charge(id, "15", 2000, day(-5));
        insert("reminds", "remindId", "r1", "userId", userId, "name", "到期", "startDate", day(15), "state", 1);
        FixedFINProductDetailActivity a = open(id);
        // Worked out: 5 * 10 + 5 * 12 = 110 accrued, and 110 + 20 * 12 = 350 in total. The head is
        // 12000 + 110.
        assertEquals("110.00", text(a, R.id.generated_interest));
        assertEquals("350.00", text(a, R.id.total_interest));
        assertEquals("12110.00", text(a, R.id.head_money));
        // Because the product has a remind row, the date label switches and shows the remind's
        // start date instead of maturity.
        assertEquals("提醒日期", text(a, R.id.text_date));
        assertEquals(DateUtils.formatDate(new Date(day(15))), text(a, R.id.remind_date));
    }

    private FixedFINProductDetailActivity open(String productId) {
        return Robolectric.buildActivity(FixedFINProductDetailActivity.class,
                FixedFINProductDetailActivity.createIntent(JZApp.getAppContext(), productId)).setup().get();
    }

    private String product(double money, double rate, int rateType, int interestType, long start, int time, int timeType, String remindId) {
        String id = UUID.randomUUID().toString();
        // Takes the fund account id the database returns first for the user, so the product has an
        // owning account.
        String fundId = DatabaseUtils.stringForQuery(db, "SELECT fundId FROM fund_accounts WHERE userId = ?", new String[]{userId});
        insert("fixed_products", "productId", id, "userId", userId, "name", "定期", "money", money, "rate", rate,
                "rateType", rateType, "interestType", interestType, "startDate", start, "time", time, "timeType", timeType,
                "memo", "memo", "remindId", remindId, "thisFundId", fundId);
        return id;
    }

    private void charge(String productId, String billId, double money, long date) {
        insert("charges", "chargeId", UUID.randomUUID().toString(), "userId", userId, "billId", billId,
                "money", money, "date", date, "productId", productId);
    }

    /**
     * Takes alternating column names and values, so the count must be even. Values are stored as
     * strings, with null kept as null, which leaves numeric columns to SQLite type affinity.
     * insertOrThrow makes a bad seed row fail the test at once.
     */
    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        db.insertOrThrow(table, null, values);
    }

    /** Midnight of today moved by the given number of days. */
    private static long day(int offset) {
        Calendar c = Calendar.getInstance();
        DateUtils.clearTime(c);
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c.getTimeInMillis();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes the next started intent, so consecutive calls check screens in the order
     * they were started.
     */
    private static void assertStarted(Activity a, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
