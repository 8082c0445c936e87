/*
 * A local user as UserService reads it from the users row.
 */
package com.lormevio.accounting.db;

/**
 * A local user.
 */
public class User {

    private String userId;
    private String mobileNo;
    /**
     * Wraps the current account book; UserService fills it with a book that has only its booksId.
     */
    private UserExtra userExtra;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getMobileNo() { return mobileNo; }
    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }
    public UserExtra getUserExtra() { return userExtra; }
    public void setUserExtra(UserExtra userExtra) { this.userExtra = userExtra; }
}
