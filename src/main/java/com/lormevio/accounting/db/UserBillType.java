/*
 * One bill type carried as a Parcelable; writeToParcel and the Parcel constructor handle id, name,
 * icon and type in that same order, and CREATOR rebuilds it on the receiving side.
 */
package com.lormevio.accounting.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bill type (category) of a user's account book.
 */
public class UserBillType implements Parcelable {

    private String id;
    private String name;
    private String icon;
    /**
     * 1 for expense and 0 for income, as UserBillTypeService queries it.
     */
    private int type;

    public UserBillType() {
    }

    /**
     * Must read in the order writeToParcel writes; a field added to only one of the two methods
     * shifts every later read.
     */
    protected UserBillType(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserBillType> CREATOR = new Creator<UserBillType>() {
        @Override
        public UserBillType createFromParcel(Parcel in) {
            return new UserBillType(in);
        }

        @Override
        public UserBillType[] newArray(int size) {
            return new UserBillType[size];
        }
    };

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
