package com.lormevio.accounting.ad.adview;

import android.content.Context;

/**
 * Text links: list rows, whose image shows only when the ad has one.
 */
public class AdTextLinkView extends AdListItemView {

    public AdTextLinkView(Context context) {
        super(context);
    }
}
