/*
 * Builds ad cells from a cell layout and places them in horizontal rows stacked vertically: each
 * bindAds discards the old rows, then fills new ones. Subclasses choose how many cells a row holds
 * and which layout a cell uses. Each cell loads its image with Picasso and, on tap, records a
 * tracking event under the current position before handing the ad to AdHelper to open.
 */
package com.lormevio.accounting.ad.adview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.AdHelper;
import com.lormevio.accounting.ad.AdView2;
import com.lormevio.accounting.ad.model.AdModelBase;
import com.lormevio.accounting.utils.EventTracker;
import com.lormevio.accounting.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Ads in rows, one per row, each its image (if any) beside its title. Subclasses set the cells per
 * row and the cell layout. A tap records the event and opens the ad.
 */
public class AdListItemView extends LinearLayout implements AdView2<AdModelBase> {

    /**
     * 1 gives one cell per row; 0 gives a single row holding every ad; any other positive n gives
     * rows of n.
     */
    private final int columns;
    private final int cellLayout;
    /**
     * Read when a cell is tapped, not when it is built, so a later setAdPos changes what taps
     * already on screen report.
     */
    private String adPos;

    public AdListItemView(Context context) {
        this(context, 1, R.layout.ad_list_item);
    }

    /**
     * @param columns cells per row, 0 for all in one row
     */
    protected AdListItemView(Context context, int columns, int cellLayout) {
        super(context);
        this.columns = columns;
        this.cellLayout = cellLayout;
        setOrientation(VERTICAL);
    }

    @Override
    public void bindAds(List<AdModelBase> ads, String pos) {
        setAdPos(pos);
        // Rebinding replaces every earlier row, so calling bindAds again with the same list does
        // not duplicate cells.
        removeAllViews();
        if (ads == null || ads.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        LinearLayout row = null;
        for (int i = 0; i < ads.size(); i++) {
            // With columns 4 and 6 ads, a row starts at i 0 and i 4, giving rows of 4 and 2; with
            // columns 0 only the first pass starts a row.
            if (row == null || columns > 0 && i % columns == 0) {
                row = new LinearLayout(getContext());
                if (columns > 0) {
                    // a short last row keeps the cell width of the full ones
                    row.setWeightSum(columns);
                }
                addView(row);
            }
            row.addView(createCell(row, ads.get(i)));
        }
    }

    @Override
    public void setAdPos(String pos) {
        this.adPos = pos;
    }

    private View createCell(ViewGroup row, final AdModelBase ad) {
        // Inflated against the row so the row's layout params apply, but not attached; the caller
        // adds it.
        View cell = LayoutInflater.from(getContext()).inflate(cellLayout, row, false);
        ((TextView) cell.findViewById(R.id.ad_title)).setText(ad.getTitle());
        ImageView imageView = (ImageView) cell.findViewById(R.id.ad_image);
        // Without an image URL the image view is hidden, so the title takes the cell alone.
        if (TextUtils.isEmpty(ad.getImageUrl())) {
            imageView.setVisibility(GONE);
        } else {
            Picasso.with(getContext()).load(CommonUtils.toImageUrl(ad.getImageUrl()))
                    .placeholder(R.drawable.ic_image_holder).into(imageView);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runtime class is used, so subclasses such as AdGridView report their own
                // simple name.
                EventTracker.trackEvent(getContext(), adPos, AdListItemView.this.getClass().getSimpleName(), "url",
                        ad.getUrl());
                AdHelper.onAdClick(getContext(), ad, ad.getTitle(), ad.getImageUrl());
            }
        });
        return cell;
    }
}
