package com.lormevio.accounting.ad.adview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.ad.model.AdModelBase;
import com.lormevio.accounting.utils.CommonUtils;

/**
 * The title of the group an ad belongs to, shown above the ad when it has one.
 */
public class AdThemeTitle extends TextView {

    public AdThemeTitle(Context context) {
        this(context, null);
    }

    public AdThemeTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = CommonUtils.dip2px(context, 15);
        setPadding(side, CommonUtils.dip2px(context, 10), side, CommonUtils.dip2px(context, 6));
        setTextSize(14);
        setTypeface(Typeface.DEFAULT_BOLD);
        setVisibility(GONE);
    }

    /**
     * Shows the ad's theme title, or hides when it has none. "service" uses the fixed colours,
     * other positions the skin's.
     */
    public void setAd(AdModelBase ad, String pos) {
        setVisibility(TextUtils.isEmpty(ad.getThemeTitle()) ? GONE : VISIBLE);
        setText(ad.getThemeTitle());
        setTextColor(TextUtils.equals(pos, "service") ? ContextCompat.getColor(getContext(), R.color.text_primary)
                : CommonUtils.getColor(getContext(), R.color.skin_color_text_primary));
    }
}
