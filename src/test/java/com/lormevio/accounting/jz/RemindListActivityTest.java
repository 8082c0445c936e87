/*
 * Tests the screen that lists reminders. It inserts reminder rows straight into the reminds table,
 * opens RemindListActivity, and checks which rows are listed and how one row is shown. It then
 * checks that tapping a row or the add button opens AddRemindActivity, and that both a
 * RemindChangeEvent and a BillChangeEvent reload the list. All of this runs in one test method,
 * because each step builds on the rows and activity left by the step before.
 */
package com.lormevio.accounting.jz;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.R;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.event.BillChangeEvent;
import com.lormevio.accounting.event.RemindChangeEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindListActivityTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    private SQLiteDatabase db;

    @Test
    public void listsLiveRemindsOpensThemAndReloadsOnEvents() {
        // The rows go in before the activity is built, so they are already there when it first
        // loads.
        db = DBHelper.getInstance(JZApp.getAppContext()).getWritableDatabase();
        String userId = JZApp.getCurrentUser().getUserId();
        remind("r1", userId, "还信用卡", 1, 0);
        remind("r2", userId, "交房租", 1, 2);
        remind("r3", userId, "理财到期", 0, 0);
        // This row has a different userId, so it checks that other users' reminders are left out.
        remind("r4", "someone-else", "别人的", 1, 0);
        // setup() takes the activity through create, start and resume, so the list is filled
        // before the checks.
        RemindListActivity a = Robolectric.buildActivity(RemindListActivity.class).setup().get();

        ListView list = a.findViewById(R.id.remind_list);
        // Only r1 and r3 are counted. r2 has operationType 2, r4 belongs to someone else, and r3
        // stays in the list even though its state is 0.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("理财到期", ((TextView) row.findViewById(R.id.remind_name)).getText().toString());
        assertEquals("2024-03-01", ((TextView) row.findViewById(R.id.remind_date)).getText().toString());
        // r3 was inserted with state 0, which is shown as this closed label.
        assertEquals("已关闭", ((TextView) row.findViewById(R.id.remind_state)).getText().toString());

        list.performItemClick(row, 1, 1);
        // getNextStartedActivity() takes the intent off the queue, so the call at 57 sees only the
        // intent from the add button.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AddRemindActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("r3", edit.getStringExtra(AddRemindActivity.EXTRA_REMIND_ID));
        a.findViewById(R.id.remind_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(AddRemindActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getStringExtra(AddRemindActivity.EXTRA_REMIND_ID));

        // This puts every row, r1 and r3 included, into the operationType 2 case that the count at
        // 46 already showed is left out, so the list becomes empty.
        db.execSQL("UPDATE reminds SET operationType = 2");
        JZApp.getEBus().post(new RemindChangeEvent());
        AppTestRule.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.remind_list_none).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // r5 is the only row whose operationType is not 2, so a reload should show exactly one
        // row. This time a BillChangeEvent is posted.
        remind("r5", userId, "记账", 1, 0);
        JZApp.getEBus().post(new BillChangeEvent());
        AppTestRule.idle();
        assertEquals(View.GONE, a.findViewById(R.id.remind_list_none).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }

    private void remind(String id, String userId, String name, int state, int operationType) {
        ContentValues values = new ContentValues();
        values.put("remindId", id);
        values.put("userId", userId);
        values.put("name", name);
        // Adding 12 h (43,200,000 ms) puts the time at midday, so the local date stays 2024-03-01
        // in any time zone less than twelve hours from UTC. That keeps the check at 49 from
        // depending on the machine's zone.
        values.put("startDate", 1709251200000L + 12 * 3600 * 1000L); // 2024-03-01 noon UTC
        values.put("state", state);
        values.put("operationType", operationType);
        // insertOrThrow makes a failed insert fail the test at once, rather than returning -1 and
        // letting a later count go wrong.
        db.insertOrThrow("reminds", null, values);
    }
}
