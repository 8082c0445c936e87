/*
 * A charge as a bean, holding the fund account as an object where the charges table keeps fundId.
 * The table's relatedId and operationType columns have no field here, so code built on this class
 * can't see a transfer partner or a deletion mark.
 */
package com.lormevio.accounting.db;

import java.util.Date;

/**
 * A charge on a fund account. loanId / productId name the loan-owed record or fixed product it
 * belongs to, if any.
 */
public class UserCharge {

    private String chargeId;
    private String userId;
    private String billId;
    /**
     * A double, matching the REAL money column.
     */
    private double money;
    /**
     * Stored as epoch millis in the INTEGER date column.
     */
    private Date date;
    private String memo;
    private FundAccount fundAccount;
    /**
     * Matches the loanId of a LoanOwed; productId likewise matches a FixedFinanceProduct's
     * productId.
     */
    private String loanId;
    private String productId;

    public String getChargeId() { return chargeId; }
    public void setChargeId(String chargeId) { this.chargeId = chargeId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getBillId() { return billId; }
    public void setBillId(String billId) { this.billId = billId; }
    public double getMoney() { return money; }
    public void setMoney(double money) { this.money = money; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public FundAccount getFundAccount() { return fundAccount; }
    public void setFundAccount(FundAccount fundAccount) { this.fundAccount = fundAccount; }
    public String getLoanId() { return loanId; }
    public void setLoanId(String loanId) { this.loanId = loanId; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
}
