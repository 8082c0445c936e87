package com.lormevio.accounting.ad.adview;

import android.content.Context;

/**
 * Scratch-card ads: one block per row.
 */
public class AdScratchView extends AdBlockView {

    public AdScratchView(Context context) {
        super(context, 1);
    }
}
