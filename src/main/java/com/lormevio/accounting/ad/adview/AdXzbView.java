package com.lormevio.accounting.ad.adview;

import android.content.Context;

/**
 * Product list: list rows (the pager cuts it to its show count).
 */
public class AdXzbView extends AdListItemView {

    public AdXzbView(Context context) {
        super(context);
    }
}
