package com.lormevio.accounting.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * A toast on the application context, so it outlives the screen that shows it.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }
}
