/*
 * Reads a user's fund accounts, either all non-deleted ones in creation order or one by id, with
 * the shared FUND reader.
 */
package com.lormevio.accounting.data;

import android.content.Context;

import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.utils.DataResult;

import java.util.List;

import io.reactivex.Single;

public class FundAccountService extends DataService {

    /**
     * All the user's accounts, in the order they were made.
     */
    public Single<List<FundAccount>> getFundAccounts(Context context, String userId) {
        return query(context, FUND, "SELECT * FROM fund_accounts WHERE userId = ? AND operationType <> 2 ORDER BY rowid", userId);
    }

    public Single<DataResult<FundAccount>> getFundAccountById(Context context, String userId, String fundId) {
        // The result is empty when no account with this id belongs to the user.
        return queryFirst(context, FUND, "SELECT * FROM fund_accounts WHERE userId = ? AND fundId = ?", userId, fundId);
    }
}
