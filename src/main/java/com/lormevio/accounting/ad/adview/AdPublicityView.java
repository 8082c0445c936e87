/*
 * Shows the first publicity ad as four texts: a title and subtitle on the left, and a right title
 * and right subtitle. bindAds is the entry point. It stores the position before applyTheme runs,
 * so the "service" position gets primary and secondary text colours and a white background on the
 * inner root view. No click handling is set here.
 */
package com.lormevio.accounting.ad.adview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.AdView2;
import com.lormevio.accounting.ad.model.PublicityAd;

import java.util.List;

/**
 * A four-text block for publicity ads, rebound by each bindAds call.
 */
public class AdPublicityView extends LinearLayout implements AdView2<PublicityAd> {

    private TextView titleLeftTop;
    private TextView titleLeftBelow;
    private TextView titleRightTop;
    private TextView titleRightBelow;
    private Context context;
    /**
     * Set by setAdPos, which bindAds calls first. Only "service" changes the look.
     */
    private String adPos;
    /**
     * The inner view from the layout. applyTheme colours this view, not the outer LinearLayout.
     */
    private View rootView;

    public AdPublicityView(Context context) {
        super(context);
        init(context);
    }

    public AdPublicityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdPublicityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        // Inflated into this view so the findViewById calls below can resolve the root and the
        // four texts.
        LayoutInflater.from(context).inflate(R.layout.ad_title_view, this, true);
        rootView = findViewById(R.id.root_view);
        titleLeftTop = (TextView) findViewById(R.id.title_left_top);
        titleLeftBelow = (TextView) findViewById(R.id.title_left_below);
        titleRightTop = (TextView) findViewById(R.id.title_right_top);
        titleRightBelow = (TextView) findViewById(R.id.title_right_below);
    }

    @Override
    public void bindAds(List<PublicityAd> ads, String adPos) {
        setAdPos(adPos);
        // Hidden for a null or empty list, or when the first ad fails isValid; shown again by a
        // later valid ad.
        if (ads == null || ads.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        // Only the first ad is shown; later ads in the list are ignored.
        PublicityAd ad = ads.get(0);
        if (!ad.isValid()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Top texts hold the titles and bottom texts hold the subtitles, left and right.
        titleLeftTop.setText(ad.getTitle());
        titleRightTop.setText(ad.getRightTitle());
        titleLeftBelow.setText(ad.getSubTitle());
        titleRightBelow.setText(ad.getRightSubTitle());
        applyTheme();
    }

    @Override
    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }

    private void applyTheme() {
        // Titles take the primary colour and subtitles the secondary colour. Other positions keep
        // the layout's own colours and background.
        if (TextUtils.equals(adPos, "service")) {
            int cTitlePrimary = ContextCompat.getColor(context, R.color.text_primary);
            int cTitleSec = ContextCompat.getColor(context, R.color.text_second);

            titleLeftTop.setTextColor(cTitlePrimary);
            titleRightTop.setTextColor(cTitlePrimary);
            titleLeftBelow.setTextColor(cTitleSec);
            titleRightBelow.setTextColor(cTitleSec);
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }
}
