/*
 * Tracks which local user is current and builds a new user's starting data. getCurrentUser reads
 * the users row flagged current = 1 and, when there is none, calls login with a fresh id. login
 * creates the user if its id is unknown, moves the current flag to it and reads it back through
 * getCurrentUser. createUser runs inside login's write and seeds an account book, fund accounts
 * and bill types from the asset file. Both public methods block on their Single.
 */
package com.lormevio.accounting.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lormevio.accounting.db.AccountBook;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserExtra;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Scanner;

import io.reactivex.functions.Function;

/**
 * Local users. A new user gets a current account book, fund accounts and bill types from the
 * default data file in the assets.
 */
public class UserService extends DataService {

    /**
     * Read by createUser, which expects "book" as a string and "funds" and "billTypes" as arrays.
     */
    static final String DEFAULT_DATA = "default_data.json";

    /**
     * Fills only userId, mobileNo and the current booksId; the account book carries no other
     * field.
     */
    private static final Function<Cursor, User> USER = new Function<Cursor, User>() {
        @Override
        public User apply(Cursor c) {
            AccountBook book = new AccountBook();
            book.setBooksId(str(c, "booksId"));
            UserExtra extra = new UserExtra();
            extra.setAccountBook(book);
            User user = new User();
            user.setUserId(str(c, "userId"));
            user.setMobileNo(str(c, "mobileNo"));
            user.setUserExtra(extra);
            return user;
        }
    };

    /**
     * The current user; when there is none yet, a new local user is made current.
     */
    public synchronized User getCurrentUser(Context context) {
        List<User> users = query(context, USER, "SELECT * FROM users WHERE current = ?", "1").blockingGet();
        // The nested login call comes back here and finds the row it just flagged, so the
        // recursion stops after one round; synchronized is reentrant, so the same thread may enter
        // again.
        return users.isEmpty() ? login(context, newId(), null) : users.get(0);
    }

    /**
     * Makes the user current, creating it first when it is new; a given mobile number is stored.
     */
    public synchronized User login(final Context context, final String userId, final String mobileNo) {
        write(context, new Writer() {
            @Override
            public int write(SQLiteDatabase db) throws Exception {
                // The row count decides whether the user is new; an existing user keeps its books
                // and data.
                if (DatabaseUtils.queryNumEntries(db, "users", "userId = ?", new String[]{userId}) == 0) {
                    createUser(context, db, userId);
                }
                // Clearing the flag on every row first leaves this user as the only current one;
                // COALESCE keeps the stored number when mobileNo is null.
                return exec(db, "UPDATE users SET current = 0")
                        + exec(db, "UPDATE users SET current = 1, mobileNo = COALESCE(?, mobileNo) WHERE userId = ?", mobileNo, userId);
            }
        }).blockingGet();
        return getCurrentUser(context);
    }

    private static void createUser(Context context, SQLiteDatabase db, String userId) throws Exception {
        Scanner scanner = new Scanner(context.getAssets().open(DEFAULT_DATA), "UTF-8");
        JSONObject data;
        try {
            // The \A delimiter makes the whole stream one token; an empty file makes next() throw.
            data = new JSONObject(scanner.useDelimiter("\\A").next());
        } finally {
            scanner.close();
        }
        // The same new booksId goes on the users row and on every seeded bill type, which ties
        // them to this book.
        String booksId = newId();
        exec(db, "INSERT INTO account_books (booksId, userId, booksName) VALUES (?, ?, ?)", booksId, userId, data.getString("book"));
        exec(db, "INSERT INTO users (userId, booksId) VALUES (?, ?)", userId, booksId);
        JSONArray funds = data.getJSONArray("funds");
        for (int i = 0; i < funds.length(); i++) {
            JSONObject fund = funds.getJSONObject(i);
            exec(db, "INSERT INTO fund_accounts (fundId, userId, accountName, icon, startColor, endColor) VALUES (?, ?, ?, ?, ?, ?)",
                    newId(), userId, fund.getString("name"), fund.getString("icon"), fund.getString("startColor"), fund.getString("endColor"));
        }
        JSONArray billTypes = data.getJSONArray("billTypes");
        for (int i = 0; i < billTypes.length(); i++) {
            JSONObject billType = billTypes.getJSONObject(i);
            exec(db, "INSERT INTO bill_types (id, userId, booksId, name, icon, type) VALUES (?, ?, ?, ?, ?, ?)",
                    newId(), userId, booksId, billType.getString("name"), billType.getString("icon"), billType.getInt("type"));
        }
    }
}
