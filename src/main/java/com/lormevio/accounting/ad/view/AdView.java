package com.lormevio.accounting.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lormevio.accounting.ad.AdType;
import com.lormevio.accounting.ad.AdView2;
import com.lormevio.accounting.ad.adview.AdBannerView;
import com.lormevio.accounting.ad.adview.AdBcmsView;
import com.lormevio.accounting.ad.adview.AdBlockView;
import com.lormevio.accounting.ad.adview.AdCheckView;
import com.lormevio.accounting.ad.adview.AdGridView;
import com.lormevio.accounting.ad.adview.AdHScrollView;
import com.lormevio.accounting.ad.adview.AdListItemView;
import com.lormevio.accounting.ad.adview.AdNoticeView;
import com.lormevio.accounting.ad.adview.AdPagerView;
import com.lormevio.accounting.ad.adview.AdPublicityView;
import com.lormevio.accounting.ad.adview.AdScratchView;
import com.lormevio.accounting.ad.adview.AdTextLinkView;
import com.lormevio.accounting.ad.adview.AdXzbView;
import com.lormevio.accounting.ad.model.AdItem;

import java.util.List;

/**
 * The ads of a position, one view per ad item, and below them the pager of ad groups if one is set.
 */
public class AdView extends LinearLayout {

    private AdPagerView pagerView;
    private boolean loaded;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the items in the list's order, each in the view of its type (items as AdManager.prepare
     * leaves them: of a known type).
     */
    @SuppressWarnings("unchecked")
    public void setAds(List<AdItem> items, String pos) {
        removeAllViews();
        for (AdItem item : items) {
            AdView2 view = newAdView(getContext(), item.getType());
            view.bindAds(item.getAds(item.getType().model), pos);
            addView((View) view);
        }
        if (pagerView != null) {
            addView(pagerView);
        }
        loaded = true;
    }

    /**
     * Whether setAds has been called.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Puts the pager below the ads, in place of an earlier one.
     */
    public void setPagerView(AdPagerView pager) {
        removeView(pagerView);
        pagerView = pager;
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A new, empty view for ads of the type.
     */
    public static AdView2 newAdView(Context context, AdType type) {
        switch (type) {
            case H_SCROLL:
                return new AdHScrollView(context);
            case SCRATCH:
                return new AdScratchView(context);
            case NOTICE:
                return new AdNoticeView(context);
            case BANNER:
                AdBannerView banner = new AdBannerView(context);
                // a position's banners take turns in one place
                banner.setBannerShowType(1);
                return banner;
            case CHECK:
                return new AdCheckView(context);
            case LIST:
                return new AdListItemView(context);
            case BLOCK:
                return new AdBlockView(context);
            case LINK:
                return new AdTextLinkView(context);
            case GRID:
                return new AdGridView(context);
            case PUBLICITY:
                return new AdPublicityView(context);
            case BCMS:
                return new AdBcmsView(context);
            default:
                return new AdXzbView(context);
        }
    }
}
