/*
 * Holds one loan_owed row in memory, with dates as Date and with the reminder and the three fund
 * accounts as objects in place of the table's id columns. It is a plain bean: nothing here reads
 * or stores it, and unlike FixedFinanceProduct it can't be written to a Parcel or serialised.
 */
package com.lormevio.accounting.db;

import java.util.Date;

/**
 * A loan out (type 0) or owed record. thisFund is the record's own account (the loan or owed
 * account that holds it), targetFund the account the money left or entered when the record
 * opened, eTargetFund the account it was settled with.
 */
public class LoanOwed {

    private String loanId;
    private String userId;
    /**
     * 0 is a loan out; the class comment calls the other case owed.
     */
    private int type;
    private String lenderOrBorrower;
    /**
     * A double, like the REAL column it maps to.
     */
    private double loanOwedMoney;
    /**
     * The three dates map to INTEGER epoch-millis columns; any of them may be null here.
     */
    private Date loanOwedDate;
    private Date endDate;
    private Date recoverOrRePayDate;
    private double rate;
    /**
     * isInterest and isEnd are int flags stored as INTEGER; isEnd defaults to 0 in the table.
     */
    private int isInterest;
    private int interestType;
    private int isEnd;
    private String memo;
    /**
     * 2 marks the row deleted, as in the other tables.
     */
    private int operationType;
    /**
     * The table keeps only remindId, thisFundId, targetFundId and eTargetFundId; these fields hold
     * the objects those ids point to.
     */
    private Remind remind;
    private FundAccount thisFund;
    private FundAccount targetFund;
    private FundAccount eTargetFund;

    public String getLoanId() { return loanId; }
    public void setLoanId(String loanId) { this.loanId = loanId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getLenderOrBorrower() { return lenderOrBorrower; }
    public void setLenderOrBorrower(String lenderOrBorrower) { this.lenderOrBorrower = lenderOrBorrower; }
    public double getLoanOwedMoney() { return loanOwedMoney; }
    public void setLoanOwedMoney(double loanOwedMoney) { this.loanOwedMoney = loanOwedMoney; }
    public Date getLoanOwedDate() { return loanOwedDate; }
    public void setLoanOwedDate(Date loanOwedDate) { this.loanOwedDate = loanOwedDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public Date getRecoverOrRePayDate() { return recoverOrRePayDate; }
    public void setRecoverOrRePayDate(Date recoverOrRePayDate) { this.recoverOrRePayDate = recoverOrRePayDate; }
    public double getRate() { return rate; }
    public void setRate(double rate) { this.rate = rate; }
    public int getIsInterest() { return isInterest; }
    public void setIsInterest(int isInterest) { this.isInterest = isInterest; }
    public int getInterestType() { return interestType; }
    public void setInterestType(int interestType) { this.interestType = interestType; }
    public int getIsEnd() { return isEnd; }
    public void setIsEnd(int isEnd) { this.isEnd = isEnd; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public int getOperationType() { return operationType; }
    public void setOperationType(int operationType) { this.operationType = operationType; }
    public Remind getRemind() { return remind; }
    public void setRemind(Remind remind) { this.remind = remind; }
    public FundAccount getThisFund() { return thisFund; }
    public void setThisFund(FundAccount thisFund) { this.thisFund = thisFund; }
    public FundAccount getTargetFund() { return targetFund; }
    public void setTargetFund(FundAccount targetFund) { this.targetFund = targetFund; }
    /**
     * The accessor names keep the field's lower-case e, so geteTargetFund and seteTargetFund are
     * the names to call.
     */
    public FundAccount geteTargetFund() { return eTargetFund; }
    public void seteTargetFund(FundAccount eTargetFund) { this.eTargetFund = eTargetFund; }
}
