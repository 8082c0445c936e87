package com.lormevio.accounting.ad;

import com.jsoniter.any.Any;
import com.lormevio.accounting.ad.model.AdItem;
import com.lormevio.accounting.ad.model.AdModelBase;
import com.lormevio.accounting.utils.Logger;

import java.util.Iterator;
import java.util.List;

public class AdManager {

    /**
     * Makes the items of a position ready to show, in place: each item keeps only its ads that are
     * valid now, and items of an unknown type or left without ads are removed.
     */
    public static void prepare(List<AdItem> items, String pos) {
        if (items == null) {
            return;
        }
        Iterator<AdItem> it = items.iterator();
        while (it.hasNext()) {
            AdItem item = it.next();
            List<Any> ads = item.getAdList();
            if (ads != null) {
                Iterator<Any> adIt = ads.iterator();
                while (adIt.hasNext()) {
                    if (!adIt.next().as(AdModelBase.class).isValid()) {
                        adIt.remove();
                    }
                }
            }
            if (item.getType() == null || ads == null || ads.isEmpty()) {
                it.remove();
            }
        }
        new Logger("AdManager").d(pos + ": " + items.size() + " ad items");
    }
}
