package com.lormevio.accounting.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.lormevio.accounting.utils.CommonUtils;

/**
 * A rounded background running from startColor to endColor, left to right or, when vertical, top to bottom.
 */
public class GradientBackgroundDrawable extends GradientDrawable {

    public GradientBackgroundDrawable(Context context, int startColor, int endColor, boolean vertical) {
        super(vertical ? Orientation.TOP_BOTTOM : Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        setCornerRadius(CommonUtils.dip2px(context, 10));
    }
}
