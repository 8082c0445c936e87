/*
 * Loan list row fields read by jsoniter from matching JSON keys. The figure arrives as a string
 * with its own explanation, and the four opi texts sit top, below, left and right.
 */
package com.lormevio.accounting.ad.model;

/**
 * Row of a loan list: icon, name, a figure with its explanation and up to four notes.
 */
public class BcmsAd extends AdModelBase {

    private String iconUrl;
    private String name;
    private String num;
    private String numExplain;
    private String opiTop;
    /**
     * Stays false when the JSON omits it, so the top note is plain unless asked.
     */
    private boolean opiTopBold;
    private String opiBelow;
    private String opiLeft;
    private String opiRight;
    /**
     * A missing key leaves this null.
     */
    private String buttonText;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getNumExplain() {
        return numExplain;
    }

    public String getOpiTop() {
        return opiTop;
    }

    public boolean isOpiTopBold() {
        return opiTopBold;
    }

    public String getOpiBelow() {
        return opiBelow;
    }

    public String getOpiLeft() {
        return opiLeft;
    }

    public String getOpiRight() {
        return opiRight;
    }

    public String getButtonText() {
        return buttonText;
    }
}
