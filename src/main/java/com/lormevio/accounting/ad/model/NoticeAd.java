package com.lormevio.accounting.ad.model;

/**
 * One-line notice with an icon.
 */
public class NoticeAd extends AdModelBase {

    private String icon;

    public String getIcon() {
        return icon;
    }
}
