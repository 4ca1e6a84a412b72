package com.telsavan.applocker.db.contracts.view;

import android.net.Uri;

import com.telsavan.applocker.db.AppContentProvider;

/**
 * The packages table joined with the favourite and locked flags of each package.
 */
public class ContractsPackageView {
    public static final String TABLE_NAME = "packageview";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AppContentProvider.AUTHORITY_URI, TABLE_NAME);

    public static final String C_PACKAGE = "package";
    public static final String C_ISFAVOURITE = "isfavourite";
    public static final String C_ISLOCKED = "islocked";
}
