package com.telsavan.applocker.db;

import android.database.Cursor;

public class CursorUtils {

    /**
     * True for a null cursor or one without rows; otherwise the cursor is left on its first row.
     */
    public static boolean isEmpty(Cursor cursor) {
        return cursor == null || !cursor.moveToFirst();
    }
}
