package com.lormevio.accounting.ad.model;

/**
 * Two-column title block; the left title is the ad's title.
 */
public class PublicityAd extends AdModelBase {

    private String subTitle;
    private String rightTitle;
    private String rightSubTitle;

    public String getSubTitle() {
        return subTitle;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public String getRightSubTitle() {
        return rightSubTitle;
    }
}
