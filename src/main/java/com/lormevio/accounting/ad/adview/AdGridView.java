package com.lormevio.accounting.ad.adview;

import android.content.Context;

/**
 * Ads as blocks in a grid of four columns.
 */
public class AdGridView extends AdBlockView {

    public AdGridView(Context context) {
        super(context, 4);
    }
}
