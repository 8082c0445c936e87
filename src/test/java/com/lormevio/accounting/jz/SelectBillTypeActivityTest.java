/*
 * Tests SelectBillTypeActivity, where bill types are picked for a budget. setUp loads the current
 * book's bill types, and ids() joins the ids at given list positions, so the tests take it that
 * the screen lists types in the same order the service returns them. Each case opens the screen
 * through createIntent with a starting choice and a modify flag. It then clicks rows, select-all
 * and OK, and reads either the result the finishing activity sets or the AddBudgetActivity intent
 * it starts.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.R;
import com.lormevio.accounting.data.DataManager;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserBillType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectBillTypeActivityTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    /** The current book's six default expense types. */
    private List<UserBillType> types;

    @Before
    public void setUp() {
        User user = JZApp.getCurrentUser();
        // blockingGet() waits for the load, so types is filled before any test calls ids().
        types = DataManager.getInstance().getUserBillTypeService().getBillTypes(JZApp.getAppContext(),
                user.getUserId(), user.getUserExtra().getAccountBook().getBooksId(), 1).blockingGet();
    }

    @Test
    public void choosingEveryTypeReturnsAll() {
        SelectBillTypeActivity a = open(ids(0, 1), false);
        RecyclerView list = a.findViewById(R.id.bill_type_list);
        assertEquals(6, list.getAdapter().getItemCount());
        // ic_book_edit_sel marks a chosen row and ic_book_edit_nol an unchosen one, so rows 0 and
        // 1 start chosen from ids(0, 1).
        assertEquals(R.drawable.ic_book_edit_sel, checkIcon(list, 0));
        assertEquals(R.drawable.ic_book_edit_nol, checkIcon(list, 2));

        UserBillType added = new UserBillType();
        added.setId("new");
        added.setName("宠物");
        // A type sent back under the activity's own REQUEST_CODE is added to the list, taking the
        // count from 6 to 7.
        a.onActivityResult(SelectBillTypeActivity.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("RESULT_USER_BILL", added));
        assertEquals(7, list.getAdapter().getItemCount());

        // The select-all icon is checked before each click, so it must stay unset until row 5 is
        // chosen. The added seventh row is never clicked, so select-all turning on at 152 needs
        // the added type not to hold it back.
        for (int i = 2; i < 6; i++) {
            assertEquals(R.drawable.ic_book_edit_nol, selectAllIcon(a));
            clickRow(list, i);
        }
        assertEquals(R.drawable.ic_book_edit_sel, selectAllIcon(a));
        a.findViewById(R.id.select_bill_ok).performClick();
        // When every type is chosen, the result is the word all rather than a list of ids.
        assertEquals("all", result(a));
    }

    @Test
    public void selectionRules() {
        // all: select-all toggles to none, and OK with nothing chosen only shows a toast
        SelectBillTypeActivity a = open("all", true);
        assertEquals(R.drawable.ic_book_edit_sel, selectAllIcon(a));
        // With everything chosen, tapping select-all clears every row.
        a.findViewById(R.id.fl_select_all).performClick();
        assertEquals(R.drawable.ic_book_edit_nol, selectAllIcon(a));
        a.findViewById(R.id.select_bill_ok).performClick();
        assertEquals("请至少选择一个类别哦", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // some, modified: cancel in the confirm dialog restores the original choice
        a = open(ids(0, 1), true);
        RecyclerView list = a.findViewById(R.id.bill_type_list);
        clickRow(list, 2);
        // With modify set and the choice changed, OK shows a confirm dialog instead of finishing.
        a.findViewById(R.id.select_bill_ok).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertEquals(R.drawable.ic_book_edit_nol, checkIcon(list, 2));
        // The choice now equals the starting one, so OK finishes at once, without the dialog, and
        // returns the original ids.
        a.findViewById(R.id.select_bill_ok).performClick();
        assertEquals(ids(0, 1), result(a));

        // the confirmed change is returned
        a = open(ids(0, 1), true);
        list = a.findViewById(R.id.bill_type_list);
        clickRow(list, 0);
        // Row 0 is unchosen and row 3 chosen, which leaves positions 1 and 3, returned in list
        // order as ids(1, 3).
        clickRow(list, 3);
        a.findViewById(R.id.select_bill_ok).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ids(1, 3), result(a));

        // no original choice: OK opens the new budget with the choice
        a = open(null, false);
        clickRow((RecyclerView) a.findViewById(R.id.bill_type_list), 4);
        a.findViewById(R.id.select_bill_ok).performClick();
        Intent budget = shadowOf(a).getNextStartedActivity();
        assertEquals(AddBudgetActivity.class.getName(), budget.getComponent().getClassName());
        assertEquals(ids(4), budget.getStringExtra(AddBudgetActivity.EXTRA_BILL_TYPE_LIST));
        assertTrue(a.isFinishing());
    }

    private SelectBillTypeActivity open(String billTypes, boolean modify) {
        return Robolectric.buildActivity(SelectBillTypeActivity.class,
                SelectBillTypeActivity.createIntent(JZApp.getAppContext(), billTypes, modify)).setup().get();
    }

    /**
     * Joins ids with commas and no trailing comma. For example, ids(1, 3) gives the id at position
     * 1, a comma, then the id at position 3. No positions give an empty string.
     */
    private String ids(int... positions) {
        StringBuilder ids = new StringBuilder();
        for (int p : positions) {
            ids.append(ids.length() == 0 ? "" : ",").append(types.get(p).getId());
        }
        return ids.toString();
    }

    private static void clickRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // works only for rows already on screen. The idle() call lets work queued by the click run
        // before the next check.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTestRule.idle();
    }

    private static int checkIcon(RecyclerView list, int position) {
        ImageView check = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bill_type_check);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which can be
        // compared with R.drawable ids.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    private static int selectAllIcon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.select_all)).getDrawable()).getCreatedFromResId();
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppTestRule.idle();
    }

    private static String result(Activity a) {
        // Checks that the activity is finishing with RESULT_OK before reading the extra, so a case
        // where the screen stayed open fails here instead of reading a missing result.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra(SelectBillTypeActivity.EXTRA_BILL_TYPE_LIST);
    }
}
