/*
 * Lists the bill types of one account book, mapping each bill_types row to a UserBillType through
 * the BILL_TYPE cursor mapper.
 */
package com.lormevio.accounting.data;

import android.content.Context;
import android.database.Cursor;

import com.lormevio.accounting.db.UserBillType;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public class UserBillTypeService extends DataService {

    /**
     * Reads only id, name, icon and type; userId, booksId and operationType stay in the table.
     */
    private static final Function<Cursor, UserBillType> BILL_TYPE = new Function<Cursor, UserBillType>() {
        @Override
        public UserBillType apply(Cursor c) {
            UserBillType billType = new UserBillType();
            billType.setId(str(c, "id"));
            billType.setName(str(c, "name"));
            billType.setIcon(str(c, "icon"));
            billType.setType(integer(c, "type"));
            return billType;
        }
    };

    /**
     * The bill types of one account book of the given type (1 expense, 0 income), in their order.
     */
    public Single<List<UserBillType>> getBillTypes(Context context, String userId, String booksId, int type) {
        // The type goes in as a string bind argument, and the column's integer affinity makes "1"
        // match a stored 1; rows with operationType 2 are skipped and rowid keeps insertion order.
        return query(context, BILL_TYPE, "SELECT * FROM bill_types WHERE userId = ? AND booksId = ? AND type = ?"
                + " AND operationType <> 2 ORDER BY rowid", userId, booksId, String.valueOf(type));
    }
}
