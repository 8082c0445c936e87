/*
 * Banner ad fields filled by jsoniter from JSON keys of the same names; any key the JSON omits
 * stays null. The money figure, its unit and its description are kept as strings and shown as
 * sent.
 */
package com.lormevio.accounting.ad.model;

/**
 * Banner: an image, or (without one) a cover with texts about money.
 */
public class BannerAd extends AdModelBase {

    /**
     * Used for the cover image when the banner has no main image.
     */
    private String coverUrl;
    private String labelUrl;
    private String money;
    private String moneyDesc;
    private String moneyUnit;
    private String desc;
    private String memo;
    private String imageDesc;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public String getMoney() {
        return money;
    }

    public String getMoneyDesc() {
        return moneyDesc;
    }

    public String getMoneyUnit() {
        return moneyUnit;
    }

    public String getDesc() {
        return desc;
    }

    public String getMemo() {
        return memo;
    }

    public String getImageDesc() {
        return imageDesc;
    }
}
