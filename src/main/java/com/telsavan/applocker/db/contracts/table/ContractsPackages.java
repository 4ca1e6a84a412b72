package com.telsavan.applocker.db.contracts.table;

import android.net.Uri;

import com.telsavan.applocker.db.AppContentProvider;

import java.util.Arrays;

/**
 * The installed apps shown in the list: package name and label.
 */
public class ContractsPackages {
    public static final String TABLE_NAME = "packages";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AppContentProvider.AUTHORITY_URI, TABLE_NAME);

    public static final String C_ID = "_id";
    public static final String C_PACKAGE = "package";
    public static final String C_TITLE = "title";

    private static final String[] COLUMNS = {C_ID, C_PACKAGE, C_TITLE};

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
