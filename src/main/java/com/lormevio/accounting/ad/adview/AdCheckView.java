package com.lormevio.accounting.ad.adview;

import android.content.Context;

/**
 * Check-in rows: shown as list rows.
 */
public class AdCheckView extends AdListItemView {

    public AdCheckView(Context context) {
        super(context);
    }
}
