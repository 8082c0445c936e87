/*
 * Shows the first notice ad of a list as one row: an optional icon loaded with Picasso, the title
 * text, and a click handler that records an event and hands the ad to AdHelper. bindAds is the
 * entry point. It stores the position string before anything else, so that applyTheme, called near
 * its end, can pick the "service" colours and background. onMeasure fixes the row at 40dp whenever
 * the parent does not give an exact height.
 */
package com.lormevio.accounting.ad.adview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.AdHelper;
import com.lormevio.accounting.ad.AdView2;
import com.lormevio.accounting.ad.model.NoticeAd;
import com.lormevio.accounting.utils.EventTracker;
import com.lormevio.accounting.utils.CommonUtils;
import com.skin.manager.SkinManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row for a notice ad. Its content, visibility and click listener are all rewritten by each
 * bindAds call, so one instance can be rebound many times.
 */
public class AdNoticeView extends LinearLayout implements AdView2<NoticeAd> {

    private ImageView iconView;
    private TextView textView;
    /**
     * Kept for the colour lookups in applyTheme.
     */
    private Context context;
    /**
     * Set by setAdPos, which bindAds calls first. Only the value "service" changes how the row
     * looks.
     */
    private String adPos;

    public AdNoticeView(Context context) {
        super(context);
        init(context);
    }

    public AdNoticeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdNoticeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. The layout is inflated into this view, which is what lets
     * the findViewById calls below find the icon and text.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The default background is looked up by name through SkinManager. applyTheme replaces it
        // with a plain resource when the position is "service".
        setBackgroundDrawable(SkinManager.getInstance().getResourceManager().getDrawable("skin_bg_view_selector"));
        LayoutInflater.from(context).inflate(R.layout.ad_notice_view, this, true);
        iconView = (ImageView) findViewById(R.id.ad_notice_icon);
        textView = (TextView) findViewById(R.id.ad_notice_text);
    }

    @Override
    public void bindAds(List<NoticeAd> ads, final String adPos) {
        setAdPos(adPos);
        // The view is hidden, not cleared, when there is nothing to show: a null or empty list, a
        // blank title, or a first ad that fails isValid. A later valid ad shows it again.
        if (ads == null || ads.size() == 0) {
            setVisibility(GONE);
            return;
        }
        // Only the first ad is used; any later ads in the list are ignored.
        final NoticeAd ad = ads.get(0);
        if (TextUtils.isEmpty(ad.getTitle())) {
            setVisibility(GONE);
            return;
        }
        if (!ad.isValid()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The icon is loaded only when the ad has one. Otherwise an earlier ad's icon is cleared.
        if (!TextUtils.isEmpty(ad.getIcon()))
            Picasso.with(getContext()).load(CommonUtils.toImageUrl(ad.getIcon())).tag(this).noFade().into(iconView);
        else {
            // Cancelling first means a load still pending for an earlier ad cannot land after the
            // icon is cleared.
            Picasso.with(getContext()).cancelRequest(iconView);
            iconView.setImageDrawable(null);
        }
        textView.setText(ad.getTitle());
        applyTheme();
        // A new listener replaces the old one on every bind. It holds this bind's ad and adPos
        // parameter, not the field.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(getContext(), adPos, "通知广告", "url", ad.getUrl());
                AdHelper.onAdClick(getContext(), ad);
            }
        });
    }

    @Override
    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For AT_MOST or UNSPECIFIED height modes the height becomes exactly 40dp, converted to
        // pixels by CommonUtils.dip2px. An EXACTLY spec passes through as given, and the width
        // spec is never changed.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY ?
                MeasureSpec.makeMeasureSpec(CommonUtils.dip2px(getContext(), 40.0F), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    private void applyTheme() {
        // For any other position the skin background from init and the layout's text colour stay
        // in place.
        if (TextUtils.equals(adPos, "service")) {
            int cTitlePrimary = ContextCompat.getColor(context, R.color.text_primary);

            textView.setTextColor(cTitlePrimary);
            setBackgroundResource(R.drawable.skin_bg_view_selector);
        }
    }
}
