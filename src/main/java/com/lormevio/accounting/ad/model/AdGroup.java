package com.lormevio.accounting.ad.model;

import java.util.List;

/**
 * A group of ad items on the service page: type 1 groups are shown in a list, type 2 groups as
 * the tabs of a pager (title over subtitle).
 */
public class AdGroup {

    private int type;
    private String title;
    private String subTitle;
    private List<AdItem> ads;
    private int order;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<AdItem> getAds() {
        return ads;
    }

    public int getOrder() {
        return order;
    }
}
