package com.lormevio.accounting.db;

/**
 * What a user works in: the current account book.
 */
public class UserExtra {

    private AccountBook accountBook;

    public AccountBook getAccountBook() { return accountBook; }
    public void setAccountBook(AccountBook accountBook) { this.accountBook = accountBook; }
}
