/*
 * Tests the ad area of LoanOwedAddSuccessActivity against AdStub. The activity loads the ads for
 * its position from the stub and shows either the ad view or the empty view. Because AppTestRule
 * trampolines io work, idling the main looper after setup applies the loaded result before the
 * views are read.
 */
package com.lormevio.accounting.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.accounting.AppTestRule;
import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.LoanOwedAddSuccessActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanOwedAddSuccessAdsTest {

    @Rule
    public AppTestRule app = new AppTestRule();
    @Rule
    public AdStub stub = new AdStub();

    /**
     * Builds the activity for record L1 through its own newIntent, with loan choosing the loan or
     * owed variant. It then idles so the ad result posted to the main thread is shown.
     */
    private Activity start(boolean loan) {
        Activity activity = Robolectric.buildActivity(LoanOwedAddSuccessActivity.class, LoanOwedAddSuccessActivity
                .newIntent(RuntimeEnvironment.getApplication(), "L1", loan)).setup().get();
        AppTestRule.idle();
        return activity;
    }

    /** "ad" when the ad view shows, "empty" when the empty view does */
    private static String shown(Activity activity) {
        View ads = activity.findViewById(R.id.ad_loan_create_ok);
        View empty = activity.findViewById(R.id.ad_loan_create_none);
        // Exactly one of the two views may show: the ad view is visible exactly when the empty
        // view is GONE.
        assertEquals(ads.getVisibility() == View.VISIBLE, empty.getVisibility() == View.GONE);
        return ads.getVisibility() == View.VISIBLE ? "ad" : "empty";
    }

    @Test
    public void showsTheAdsOfItsPositionAndOpensATappedOne() throws Exception {
        stub.serve("{'ads':{'complete_loan':[{'type':'LIST','ads':[{'title':'按时收款','url':'https://x.test/a'}]}]}}");
        Activity activity = start(true);
        assertEquals("ad", shown(activity));
        TextView title = activity.findViewById(R.id.ad_title);
        assertEquals("按时收款", title.getText().toString());
        ((View) title.getParent()).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://x.test/a", opened.getDataString());
    }

    @Test
    public void showsTheEmptyViewWhenNoAdIsValid() throws Exception {
        // complete_debt: an expired ad and a type this app does not know; complete_loan: none
        stub.serve("{'ads':{'complete_debt':[{'type':'LIST','ads':[{'title':'旧','endTime':1000}]},"
                + "{'type':'VIDEO','ads':[{'title':'新'}]}]}}");
        // The owed variant is the one reading complete_debt, just as the loan variant read
        // complete_loan in the test above.
        assertEquals("empty", shown(start(false)));
        assertEquals("empty", shown(start(true)));
        // With the server stopped the load itself fails, and a failed load also ends on the empty
        // view.
        stub.stop();
        assertEquals("empty", shown(start(true)));
    }
}
