/*
 * Reads reminders from the reminds table through the query helpers it inherits, either one by its
 * id or every row of one user.
 */
package com.lormevio.accounting.data;

import android.content.Context;

import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.utils.DataResult;

import java.util.List;

import io.reactivex.Single;

public class RemindService extends DataService {

    public Single<DataResult<Remind>> getRemindById(Context context, String remindId) {
        // queryFirst keeps only the first matching row, wrapped in a DataResult; remindId is the
        // primary key, so at most one row can match.
        return queryFirst(context, REMIND, "SELECT * FROM reminds WHERE remindId = ?", remindId);
    }

    /**
     * The user's reminds, deleted ones (operationType 2) included, in the order they were made.
     */
    public Single<List<Remind>> getReminds(Context context, String userId) {
        return query(context, REMIND, "SELECT * FROM reminds WHERE userId = ? ORDER BY rowid", userId);
    }
}
