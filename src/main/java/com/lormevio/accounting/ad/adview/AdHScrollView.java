/*
 * Lays out a position's ads as one unbounded row of blocks that the user scrolls sideways.
 */
package com.lormevio.accounting.ad.adview;

import android.content.Context;
import android.widget.HorizontalScrollView;

import com.lormevio.accounting.ad.AdView2;
import com.lormevio.accounting.ad.model.AdModelBase;

import java.util.List;

/**
 * A row of blocks that scrolls sideways.
 */
public class AdHScrollView extends HorizontalScrollView implements AdView2<AdModelBase> {

    private final AdBlockView blockView;

    public AdHScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        // AdBlockView built this way has 0 columns, so every ad lands in a single row, which is
        // wider than the screen and therefore needs this scroller.
        blockView = new AdBlockView(context);
        addView(blockView);
    }

    @Override
    public void bindAds(List<AdModelBase> ads, String pos) {
        blockView.bindAds(ads, pos);
        // The block view goes GONE on a null or empty list, so the scroller hides with it.
        setVisibility(blockView.getVisibility());
    }

    @Override
    public void setAdPos(String pos) {
        blockView.setAdPos(pos);
    }
}
