package com.telsavan.applocker.db.contracts.table;

import java.util.Arrays;

/**
 * The time a notification was last shown for a package, one row per package.
 */
public class ContractsCheckNotif {
    public static final String TABLE_NAME = "checknotif";

    public static final String C_ID = "_id";
    public static final String C_CHECKNOTIFPACK = "checknotifpack";
    public static final String C_LAST_NOTIF_TIME = "lastnotiftime";

    private static final String[] COLUMNS = {C_ID, C_CHECKNOTIFPACK, C_LAST_NOTIF_TIME};

    /**
     * Throws IllegalArgumentException when the projection names a column this table lacks; a null
     * projection passes.
     */
    public static void checkColumns(String[] projection) {
        if (projection != null && !Arrays.asList(COLUMNS).containsAll(Arrays.asList(projection))) {
            throw new IllegalArgumentException("Unknown columns in projection");
        }
    }
}
