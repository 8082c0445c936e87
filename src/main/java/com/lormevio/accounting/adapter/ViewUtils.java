package com.lormevio.accounting.adapter;

import android.view.View;

public class ViewUtils {

    /**
     * The view with the given id under root, as the type the caller expects.
     */
    public static <T extends View> T findView(View root, int id) {
        return root.findViewById(id);
    }
}
