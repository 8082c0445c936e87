/*
 * Base for the query services. Row readers turn cursor rows into FundAccount, UserCharge and
 * Remind objects. query and queryFirst wrap a raw SQL read in a Single that opens the writable
 * database, maps every row and closes the cursor. write runs a Writer inside one transaction, and
 * exec binds and runs a single statement. Nothing runs until a Single is subscribed; fund and
 * remind block the calling thread on their own query.
 */
package com.lormevio.accounting.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.utils.DataResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Shared by the services: cursor readers, and Singles that run their query or write when subscribed.
 */
abstract class DataService {

    /** Charges with their fund account; a condition follows. */
    static final String CHARGES = "SELECT c.*, f.accountName, f.icon, f.startColor, f.endColor"
            + " FROM charges c LEFT JOIN fund_accounts f ON f.fundId = c.fundId WHERE ";

    /**
     * Reads columns by name, so each one must be in the cursor or getColumnIndexOrThrow throws. On
     * a charge row the name, icon and colors come from the LEFT JOIN and are null when no account
     * matches.
     */
    static final Function<Cursor, FundAccount> FUND = new Function<Cursor, FundAccount>() {
        @Override
        public FundAccount apply(Cursor c) {
            FundAccount fund = new FundAccount();
            fund.setFundId(str(c, "fundId"));
            fund.setAccountName(str(c, "accountName"));
            fund.setIcon(str(c, "icon"));
            fund.setStartColor(str(c, "startColor"));
            fund.setEndColor(str(c, "endColor"));
            return fund;
        }
    };

    /**
     * Maps a CHARGES row: the charge's own columns, plus the account read from the same row by
     * FUND.
     */
    static final Function<Cursor, UserCharge> CHARGE = new Function<Cursor, UserCharge>() {
        @Override
        public UserCharge apply(Cursor c) throws Exception {
            UserCharge charge = new UserCharge();
            charge.setChargeId(str(c, "chargeId"));
            charge.setUserId(str(c, "userId"));
            charge.setBillId(str(c, "billId"));
            charge.setMoney(num(c, "money"));
            charge.setDate(date(c, "date"));
            charge.setMemo(str(c, "memo"));
            charge.setLoanId(str(c, "loanId"));
            charge.setProductId(str(c, "productId"));
            // Here the account's fundId is the charge's own fundId column, since the join adds
            // only the name, icon and colors.
            charge.setFundAccount(FUND.apply(c));
            return charge;
        }
    };

    static final Function<Cursor, Remind> REMIND = new Function<Cursor, Remind>() {
        @Override
        public Remind apply(Cursor c) {
            Remind remind = new Remind();
            remind.setRemindId(str(c, "remindId"));
            remind.setName(str(c, "name"));
            remind.setStartDate(date(c, "startDate"));
            remind.setState(integer(c, "state"));
            remind.setOperationType(integer(c, "operationType"));
            return remind;
        }
    };

    /** Writes in one transaction and returns the number of rows written. */
    interface Writer {
        /**
         * Throwing leaves the transaction unmarked, so write rolls it back.
         */
        int write(SQLiteDatabase db) throws Exception;
    }

    static SQLiteDatabase db(Context context) {
        return DBHelper.getInstance(context).getWritableDatabase();
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static double num(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    static Date date(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        // Dates are stored as epoch milliseconds. SQL NULL becomes null instead of the epoch.
        return c.isNull(index) ? null : new Date(c.getLong(index));
    }

    /**
     * Boxed so that a null date binds as SQL NULL in exec.
     */
    static Long millis(Date date) {
        return date == null ? null : date.getTime();
    }

    /** Reads every row and closes the cursor. */
    static <T> List<T> list(Cursor c, Function<Cursor, T> row) throws Exception {
        List<T> result = new ArrayList<>();
        // The finally block closes the cursor even when a row reader throws partway through.
        try {
            while (c.moveToNext()) {
                result.add(row.apply(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    static <T> DataResult<T> first(List<T> list) {
        // No rows gives an empty result through DataResult.of(null); rows after the first are
        // dropped.
        return DataResult.of(list.isEmpty() ? null : list.get(0));
    }

    static <T> Single<List<T>> query(final Context context, final Function<Cursor, T> row, final String sql, final String... args) {
        return Single.fromCallable(new Callable<List<T>>() {
            @Override
            public List<T> call() throws Exception {
                // Runs on the subscribing thread, and each subscription runs the query again.
                return list(db(context).rawQuery(sql, args), row);
            }
        });
    }

    static <T> Single<DataResult<T>> queryFirst(Context context, Function<Cursor, T> row, String sql, String... args) {
        return query(context, row, sql, args).map(new Function<List<T>, DataResult<T>>() {
            @Override
            public DataResult<T> apply(List<T> list) {
                return first(list);
            }
        });
    }

    /**
     * A null id returns null without a query. Otherwise it waits on the calling thread, and orNull
     * gives null when no row matches.
     */
    static FundAccount fund(Context context, String fundId) {
        return fundId == null ? null
                : queryFirst(context, FUND, "SELECT * FROM fund_accounts WHERE fundId = ?", fundId).blockingGet().orNull();
    }

    static Remind remind(Context context, String remindId) {
        return remindId == null ? null
                : queryFirst(context, REMIND, "SELECT * FROM reminds WHERE remindId = ?", remindId).blockingGet().orNull();
    }

    /** Runs one statement with its values bound and returns the rows it changed. */
    static int exec(SQLiteDatabase db, String sql, Object... args) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                // Statement parameters are 1-based; bindObjectToProgram picks the bind type from
                // each value's class.
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    static Single<Integer> write(final Context context, final Writer writer) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SQLiteDatabase db = db(context);
                // setTransactionSuccessful is reached only when the writer returns, so any
                // exception makes endTransaction roll back every write and the Single errors.
                db.beginTransaction();
                try {
                    int rows = writer.write(db);
                    db.setTransactionSuccessful();
                    return rows;
                } finally {
                    db.endTransaction();
                }
            }
        });
    }
}
