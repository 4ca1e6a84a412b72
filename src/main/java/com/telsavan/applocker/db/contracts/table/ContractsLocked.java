package com.telsavan.applocker.db.contracts.table;

import android.net.Uri;

import com.telsavan.applocker.db.AppContentProvider;

import java.util.Arrays;

/**
 * The lock state chosen for each package, one row per package.
 */
public class ContractsLocked {
    public static final String TABLE_NAME = "locked";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AppContentProvider.AUTHORITY_URI, TABLE_NAME);

    public static final String C_ID = "_id";
    public static final String C_PACKAGE = "package";
    public static final String C_ISLOCKED = "islocked";

    private static final String[] COLUMNS = {C_ID, C_PACKAGE, C_ISLOCKED};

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
