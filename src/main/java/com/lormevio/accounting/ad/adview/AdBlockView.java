package com.lormevio.accounting.ad.adview;

import android.content.Context;

import com.lormevio.accounting.R;

/**
 * Ads as blocks side by side in one row, each its image over its title.
 */
public class AdBlockView extends AdListItemView {

    public AdBlockView(Context context) {
        this(context, 0);
    }

    protected AdBlockView(Context context, int columns) {
        super(context, columns, R.layout.ad_block_item);
    }
}
