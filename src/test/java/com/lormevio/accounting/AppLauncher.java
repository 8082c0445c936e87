package com.lormevio.accounting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one screen in Robolectric and prints the texts it shows (see README):
 * mvn test -Dtest=AppLauncher -Dactivity=LoanOwedDetailActivity -Dextras=PARAM_LOAN_OWED_ID=1,PARAM_LOAN_OWED_TYPE=int:0
 * Extras are strings unless written int:N or bool:B.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "ServicePageActivity");
        Class<? extends Activity> type = Class.forName(name.contains(".") ? name
                : "com.lormevio.accounting.jz." + name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            if (pair[1].startsWith("int:")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1].substring(4)));
            } else if (pair[1].startsWith("bool:")) {
                intent.putExtra(pair[0], Boolean.parseBoolean(pair[1].substring(5)));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestRule.idle();
        System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
