/*
 * A plain value object for one fund account row, Serializable so that it can travel inside the
 * parcels of FixedFinanceProduct.
 */
package com.lormevio.accounting.db;

import java.io.Serializable;

/**
 * A fund account; colours are "#RRGGBB" strings, the icon a drawable name.
 */
public class FundAccount implements Serializable {

    /**
     * The id that AccountSelectDialog compares to tell accounts apart; two objects with the same
     * fundId count as the same account there.
     */
    private String fundId;
    private String accountName;
    private String icon;
    private String startColor;
    private String endColor;

    public String getFundId() { return fundId; }
    public void setFundId(String fundId) { this.fundId = fundId; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getStartColor() { return startColor; }
    public void setStartColor(String startColor) { this.startColor = startColor; }
    public String getEndColor() { return endColor; }
    public void setEndColor(String endColor) { this.endColor = endColor; }
}
