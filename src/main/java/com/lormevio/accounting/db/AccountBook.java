package com.lormevio.accounting.db;

/**
 * An account book of a user.
 */
public class AccountBook {

    private String booksId;

    public String getBooksId() { return booksId; }
    public void setBooksId(String booksId) { this.booksId = booksId; }
}
