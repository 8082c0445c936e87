/*
 * Carries one fixed-income product between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the fields in the same fixed order, so the constructor reads back
 * exactly what was written. The reminder and the fund account travel as Serializable objects
 * inside the parcel. Android uses CREATOR to rebuild single instances and arrays.
 */
package com.lormevio.accounting.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A fixed-income product. rateType 0 daily, 1 monthly, 2 yearly rate; timeType 0 days, 1 months,
 * 2 years of term. money is the first principal; additions ("15") and redemptions change it.
 */
public class FixedFinanceProduct implements Parcelable {

    /**
     * Mirrors the fixed_products columns, but remind and thisFund hold whole objects where the
     * table keeps remindId and thisFundId.
     */
    private String productId;
    private String userId;
    private String name;
    private double money;
    private double rate;
    private int rateType;
    private int interestType;
    /**
     * Kept as a Date here; the table stores it as epoch millis in an INTEGER column.
     */
    private Date startDate;
    private int time;
    private int timeType;
    private String memo;
    /**
     * An int flag that matches the isEnd column, which defaults to 0.
     */
    private int isEnd;
    private Remind remind;
    private FundAccount thisFund;

    public FixedFinanceProduct() {
    }

    /**
     * Reads must follow writeToParcel field for field; swapping two lines, or adding a field to
     * only one of the two methods, shifts every later read onto the wrong data.
     */
    protected FixedFinanceProduct(Parcel in) {
        productId = in.readString();
        userId = in.readString();
        name = in.readString();
        money = in.readDouble();
        rate = in.readDouble();
        rateType = in.readInt();
        interestType = in.readInt();
        // readSerializable returns Object, so each cast must match what writeToParcel stored at
        // that position; Date, Remind and FundAccount are all Serializable.
        startDate = (Date) in.readSerializable();
        time = in.readInt();
        timeType = in.readInt();
        memo = in.readString();
        isEnd = in.readInt();
        remind = (Remind) in.readSerializable();
        thisFund = (FundAccount) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeDouble(money);
        dest.writeDouble(rate);
        dest.writeInt(rateType);
        dest.writeInt(interestType);
        // Serialisation writes copies, so the rebuilt product gets its own Date, Remind and
        // FundAccount objects, not the sender's.
        dest.writeSerializable(startDate);
        dest.writeInt(time);
        dest.writeInt(timeType);
        dest.writeString(memo);
        dest.writeInt(isEnd);
        dest.writeSerializable(remind);
        dest.writeSerializable(thisFund);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild the object; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<FixedFinanceProduct> CREATOR = new Creator<FixedFinanceProduct>() {
        @Override
        public FixedFinanceProduct createFromParcel(Parcel in) {
            return new FixedFinanceProduct(in);
        }

        @Override
        public FixedFinanceProduct[] newArray(int size) {
            return new FixedFinanceProduct[size];
        }
    };

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getMoney() { return money; }
    public void setMoney(double money) { this.money = money; }
    public double getRate() { return rate; }
    public void setRate(double rate) { this.rate = rate; }
    public int getRateType() { return rateType; }
    public void setRateType(int rateType) { this.rateType = rateType; }
    public int getInterestType() { return interestType; }
    public void setInterestType(int interestType) { this.interestType = interestType; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getTimeType() { return timeType; }
    public void setTimeType(int timeType) { this.timeType = timeType; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public int getIsEnd() { return isEnd; }
    public void setIsEnd(int isEnd) { this.isEnd = isEnd; }
    public Remind getRemind() { return remind; }
    public void setRemind(Remind remind) { this.remind = remind; }
    public FundAccount getThisFund() { return thisFund; }
    public void setThisFund(FundAccount thisFund) { this.thisFund = thisFund; }
}
