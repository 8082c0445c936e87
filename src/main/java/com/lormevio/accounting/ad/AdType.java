/*
 * Kinds of ad item, each tied to the model class its raw ads are read as. AdItem.getType matches
 * the JSON "type" string against these constant names exactly, so renaming a constant makes items
 * of that type unknown, and AdManager.prepare then drops them.
 */
package com.lormevio.accounting.ad;

import com.lormevio.accounting.ad.model.AdModelBase;
import com.lormevio.accounting.ad.model.BannerAd;
import com.lormevio.accounting.ad.model.BcmsAd;
import com.lormevio.accounting.ad.model.BlockAd;
import com.lormevio.accounting.ad.model.CheckAd;
import com.lormevio.accounting.ad.model.GridAd;
import com.lormevio.accounting.ad.model.HScrollAd;
import com.lormevio.accounting.ad.model.LinkAd;
import com.lormevio.accounting.ad.model.ListAd;
import com.lormevio.accounting.ad.model.NoticeAd;
import com.lormevio.accounting.ad.model.PublicityAd;
import com.lormevio.accounting.ad.model.ScratchAd;
import com.lormevio.accounting.ad.model.XzbAd;

/**
 * Kinds of ad item, each with the model class its ads are read as.
 */
public enum AdType {
    /**
     * AdView.newAdView switches on these; a constant added without its own case there falls to its
     * default and is shown as an AdXzbView.
     */
    H_SCROLL(HScrollAd.class), SCRATCH(ScratchAd.class), NOTICE(NoticeAd.class), BANNER(BannerAd.class),
    CHECK(CheckAd.class), LIST(ListAd.class), BLOCK(BlockAd.class), LINK(LinkAd.class), GRID(GridAd.class),
    PUBLICITY(PublicityAd.class), BCMS(BcmsAd.class), XZB(XzbAd.class);

    /**
     * AdView.setAds passes this class to AdItem.getAds, which converts each raw ad to it.
     */
    public final Class<? extends AdModelBase> model;

    AdType(Class<? extends AdModelBase> model) {
        this.model = model;
    }
}
