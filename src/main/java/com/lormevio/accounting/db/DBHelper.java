/*
 * Opens the local SQLite database file and creates its tables on first use. getInstance hands out
 * one shared helper for each application context, and when the application context changes it
 * closes the old helper and makes a new one. onCreate runs each CREATE TABLE statement in TABLES,
 * in order.
 */
package com.lormevio.accounting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database. Money is REAL, dates are epoch millis; operationType 2 marks a deleted row.
 * A charge's relatedId names the charge it was written with (each side of a transfer pair names
 * the other).
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Each statement runs only from onCreate, so a column added here reaches only databases
     * created afterwards, because the version stays 1 and onUpgrade does nothing.
     */
    private static final String[] TABLES = {
            "CREATE TABLE users (userId TEXT PRIMARY KEY, mobileNo TEXT, booksId TEXT, current INTEGER DEFAULT 0)",
            "CREATE TABLE account_books (booksId TEXT PRIMARY KEY, userId TEXT, booksName TEXT)",
            "CREATE TABLE fund_accounts (fundId TEXT PRIMARY KEY, userId TEXT, accountName TEXT, icon TEXT,"
                    + " startColor TEXT, endColor TEXT, operationType INTEGER DEFAULT 0)",
            "CREATE TABLE charges (chargeId TEXT PRIMARY KEY, userId TEXT, billId TEXT, money REAL, date INTEGER,"
                    + " memo TEXT, fundId TEXT, loanId TEXT, productId TEXT, relatedId TEXT, operationType INTEGER DEFAULT 0)",
            "CREATE TABLE loan_owed (loanId TEXT PRIMARY KEY, userId TEXT, type INTEGER, lenderOrBorrower TEXT,"
                    + " loanOwedMoney REAL, loanOwedDate INTEGER, endDate INTEGER, recoverOrRePayDate INTEGER, rate REAL,"
                    + " isInterest INTEGER, interestType INTEGER, isEnd INTEGER DEFAULT 0, memo TEXT, remindId TEXT,"
                    + " thisFundId TEXT, targetFundId TEXT, eTargetFundId TEXT, operationType INTEGER DEFAULT 0)",
            "CREATE TABLE reminds (remindId TEXT PRIMARY KEY, userId TEXT, name TEXT, startDate INTEGER,"
                    + " state INTEGER, operationType INTEGER DEFAULT 0)",
            "CREATE TABLE user_images (id TEXT PRIMARY KEY, userId TEXT, pid TEXT, imageType INTEGER, imageUrl TEXT,"
                    + " operationType INTEGER DEFAULT 0)",
            "CREATE TABLE bill_types (id TEXT PRIMARY KEY, userId TEXT, booksId TEXT, name TEXT, icon TEXT,"
                    + " type INTEGER, operationType INTEGER DEFAULT 0)",
            "CREATE TABLE fixed_products (productId TEXT PRIMARY KEY, userId TEXT, name TEXT, money REAL, rate REAL,"
                    + " rateType INTEGER, interestType INTEGER, startDate INTEGER, time INTEGER, timeType INTEGER,"
                    + " memo TEXT, isEnd INTEGER DEFAULT 0, remindId TEXT, thisFundId TEXT, operationType INTEGER DEFAULT 0)"
    };

    /**
     * Shared across calls and guarded by the class lock that getInstance holds.
     */
    private static DBHelper instance;

    /**
     * Always the application context; getInstance compares it by identity to tell applications
     * apart.
     */
    private final Context context;

    private DBHelper(Context context) {
        super(context, "jz.db", null, 1);
        this.context = context;
    }

    /**
     * The helper of this application (a new application, as each test starts, gets its own).
     */
    public static synchronized DBHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context means a new application, so the old helper is closed
        // before the new one replaces it.
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DBHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the file has no schema yet, inside one
        // transaction, so a failing statement rolls back the tables made before it.
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
