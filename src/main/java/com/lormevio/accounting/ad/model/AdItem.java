package com.lormevio.accounting.ad.model;

import com.jsoniter.any.Any;
import com.lormevio.accounting.ad.AdType;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of ads of the same type. The JSON's "type" is the AdType name ("BANNER", "BCMS"...);
 * the ads stay raw until a view asks for them as its model class.
 */
public class AdItem {

    private String type;
    private List<Any> ads;
    /** How many ads a BCMS or XZB list shows before its "more" footer; -1 shows all */
    private int showCount = -1;
    private int order;

    /**
     * The type, or null when the JSON names none this app knows.
     */
    public AdType getType() {
        for (AdType t : AdType.values()) {
            if (t.name().equals(type)) {
                return t;
            }
        }
        return null;
    }

    public List<Any> getAdList() {
        return ads;
    }

    public <T> List<T> getAds(Class<T> cls) {
        List<T> ret = new ArrayList<>();
        if (ads != null) {
            for (Any ad : ads) {
                ret.add(ad.as(cls));
            }
        }
        return ret;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getOrder() {
        return order;
    }
}
