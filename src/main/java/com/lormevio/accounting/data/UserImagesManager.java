/*
 * Reads and writes rows of user_images: getUserImages lists the live photos of one record through
 * the IMAGE mapper, and addUserImages upserts a batch of photos inside a single inherited write
 * call.
 */
package com.lormevio.accounting.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormevio.accounting.db.UserImages;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Photos attached to records.
 */
public class UserImagesManager extends DataService {

    /**
     * Copies every column of the row; id and userId go through the constructor because they are
     * final there.
     */
    private static final Function<Cursor, UserImages> IMAGE = new Function<Cursor, UserImages>() {
        @Override
        public UserImages apply(Cursor c) {
            UserImages image = new UserImages(str(c, "id"), str(c, "userId"));
            image.setPid(str(c, "pid"));
            image.setImageType(integer(c, "imageType"));
            image.setOperationType(integer(c, "operationType"));
            image.setImageUrl(str(c, "imageUrl"));
            return image;
        }
    };

    public Single<List<UserImages>> getUserImages(Context context, String pid) {
        // Rows marked deleted (operationType 2) are left out, and rowid keeps the order in which
        // they were stored.
        return query(context, IMAGE, "SELECT * FROM user_images WHERE pid = ? AND operationType <> 2 ORDER BY rowid", pid);
    }

    /**
     * Stores the photos (one with the same id is replaced) and emits how many were stored.
     */
    public Single<Integer> addUserImages(Context context, final List<UserImages> images) {
        return write(context, new Writer() {
            @Override
            public int write(SQLiteDatabase db) {
                // Sums what exec reports for each statement; an empty list runs nothing and the
                // writer returns 0.
                int rows = 0;
                for (UserImages image : images) {
                    // A replaced row takes the image's own operationType, so writing an image with
                    // operationType 2 hides it from getUserImages.
                    rows += exec(db, "INSERT OR REPLACE INTO user_images (id, userId, pid, imageType, imageUrl, operationType)"
                                    + " VALUES (?, ?, ?, ?, ?, ?)", image.getId(), image.getUserId(), image.getPid(),
                            image.getImageType(), image.getImageUrl(), image.getOperationType());
                }
                return rows;
            }
        });
    }
}
