/*
 * Opens one activity in Robolectric and prints the texts it shows. The activity comes from the
 * system property activity, and extras comes from a comma-separated list of key=value pairs. JUnit
 * applies the app rule around launch, so whatever it sets up is in place before any step here. The
 * sample records are written before the activity is built, then the activity is run to visible and
 * idled. The last step prints its visible texts depth-first, followed by the latest toast.
 */
package com.lormevio.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.utils.DateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/**
 * Starts one screen in Robolectric and prints the texts it shows (see README):
 * mvn test -Dtest=AppLauncher -Dactivity=LoanOwedDetailActivity -Dextras=PARAM_LOAN_OWED_ID=loan1,PARAM_LOAN_OWED_TYPE=int:0
 * Extras are strings unless written int:N or bool:B. The database first gets a few sample records.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "ServicePageActivity");
        // A name with a dot is used as a full class name. asSubclass throws ClassCastException
        // when the class is not an Activity.
        Class<? extends Activity> type = Class.forName(name.contains(".") ? name
                : "com.lormevio.accounting.jz." + name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // An empty property splits into one empty string, which has no '=' and is skipped.
        for (String extra : System.getProperty("extras", "").split(",")) {
            // The limit of 2 keeps any further '=' in the value, so a=b=c gives key a with value
            // b=c.
            String[] pair = extra.split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            if (pair[1].startsWith("int:")) {
                // "int:0" becomes the Integer 0. A value that is not a number throws
                // NumberFormatException and fails the run.
                intent.putExtra(pair[0], Integer.parseInt(pair[1].substring(4)));
            } else if (pair[1].startsWith("bool:")) {
                // parseBoolean returns true only for "true", in any case, and false for anything
                // else.
                intent.putExtra(pair[0], Boolean.parseBoolean(pair[1].substring(5)));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        // The records must exist before the activity is built so that its first load sees them.
        addSampleRecords();
        // setup() runs the activity through create, start, postCreate and resume, then makes it
        // visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestRule.idle();
        // An activity that finished itself during startup is still printed, marked as finished.
        System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView());
        // The shadow keeps only the latest toast, so earlier toasts are not printed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * loan1 (lent, with a repayment and the balance change change1), owed1, ended1 (lent and settled
     * through the app's own write path), product1 and one reminder; days counted from today.
     */
    private static void addSampleRecords() {
        Context context = RuntimeEnvironment.getApplication();
        String userId = JZApp.getCurrentUser().getUserId();
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        // stringForQuery throws when no row matches, so the database must already hold accounts
        // with these names.
        String cash = fundId(db, "现金");
        // Each row gives an id, a type ('0' for the two lent records, '1' for owed1) and the name
        // of the record's own fund account.
        String[][] records = {{"loan1", "0", "借出款"}, {"owed1", "1", "欠款"}, {"ended1", "0", "借出款"}};
        for (String[] record : records) {
            // Every record starts 60 days ago and is due in 30, with 800, rate 0.1 and interest
            // on. Its own account is thisFundId and the cash account is targetFundId.
            db.execSQL("INSERT INTO loan_owed (loanId, userId, type, lenderOrBorrower, loanOwedMoney, loanOwedDate,"
                    + " recoverOrRePayDate, rate, isInterest, interestType, memo, thisFundId, targetFundId)"
                    + " VALUES (?, ?, ?, '张三', 800, ?, ?, 0.1, 1, 0, '样例', ?, ?)", new Object[]{record[0], userId,
                    record[1], day(-60), day(30), fundId(db, record[2]), cash});
            // Bill 3 goes with a lent record and 4 with an owed one, and other takes the remaining
            // one of the two.
            String bill = "0".equals(record[1]) ? "3" : "4";
            String other = "3".equals(bill) ? "4" : "3";
            // The opening is a pair of 1000 charges that point at each other through relatedId,
            // one on the record's account and one on cash.
            addCharge(db, record[0] + "-open", record[0] + "-cash", userId, bill, 1000, -60, fundId(db, record[2]), record[0]);
            addCharge(db, record[0] + "-cash", record[0] + "-open", userId, other, 1000, -60, cash, record[0]);
            // A single 200 repayment on cash, 20 days ago, with no related charge. It uses bill 8
            // for lent records and 7 for owed1.
            addCharge(db, record[0] + "-back", null, userId, "0".equals(record[1]) ? "8" : "7", 200, -20, cash, record[0]);
        }
        // change1 is a second linked pair on loan1: 50, ten days ago, with bills 9 and 10.
        addCharge(db, "change1", "change1-cash", userId, "9", 50, -10, fundId(db, "借出款"), "loan1");
        addCharge(db, "change1-cash", "change1", userId, "10", 50, -10, cash, "loan1");
        // get() throws NoSuchElementException if the service returns no value for ended1.
        LoanOwed ended = DataManager.getInstance().getLoanOwedService().getLoanOwedById(context, "ended1").blockingGet().get();
        ended.setIsEnd(1);
        ended.setEndDate(new Date(day(0)));
        // blockingGet makes the app's own end write finish before the activity starts.
        DataManager.getInstance().getLoanOwedService().endLoanOwed(context, userId, ended, 800, 12.5).blockingGet();
        // The reminder starts five days from today.
        db.execSQL("INSERT INTO reminds (remindId, userId, name, startDate, state) VALUES ('remind1', ?, '还信用卡', ?, 1)",
                new Object[]{userId, day(5)});
        // The product starts 30 days ago and is funded from the cash account.
        db.execSQL("INSERT INTO fixed_products (productId, userId, name, money, rate, rateType, interestType, startDate,"
                + " time, timeType, memo, thisFundId) VALUES ('product1', ?, '定期理财', 10000, 0.04, 2, 0, ?, 6, 1, '样例', ?)",
                new Object[]{userId, day(-30), cash});
    }

    private static void addCharge(SQLiteDatabase db, String id, String relatedId, String userId, String billId,
                                  double money, int day, String fundId, String loanId) {
        db.execSQL("INSERT INTO charges (chargeId, relatedId, userId, billId, money, date, fundId, loanId)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{id, relatedId, userId, billId, money, day(day), fundId, loanId});
    }

    private static String fundId(SQLiteDatabase db, String name) {
        return DatabaseUtils.stringForQuery(db, "SELECT fundId FROM fund_accounts WHERE accountName = ?", new String[]{name});
    }

    /**
     * Returns today's midnight moved by offset days, in milliseconds, so -60 gives midnight 60
     * days ago. Adding to DAY_OF_YEAR rolls over into other months and years.
     */
    private static long day(int offset) {
        Calendar calendar = Calendar.getInstance();
        DateUtils.clearTime(calendar);
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return calendar.getTimeInMillis();
    }

    /**
     * Walks the views depth-first in child order. A view that is not VISIBLE is skipped together
     * with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields extend TextView, so their texts are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
