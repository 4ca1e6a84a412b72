/*
 * Exposes the app-lock SQLite database to content resolvers. A UriMatcher maps five paths under
 * AUTHORITY to a packages table, favourites and locked tables, a check-notif table and a package
 * view, and each CRUD method switches on that code to run the matching SQLiteDatabase call through
 * a DBHelper made in onCreate. Writes to favourites and locked notify both their own URI and the
 * view's URI, because the view joins those tables to packages, and query cursors register for the
 * same URIs. applyBatch wraps a list of operations in one transaction, and those operations
 * re-enter insert, update and delete on this same provider.
 */
package com.telsavan.applocker.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telsavan.applocker.db.contracts.table.ContractsCheckNotif;
import com.telsavan.applocker.db.contracts.table.ContractsFavourites;
import com.telsavan.applocker.db.contracts.table.ContractsLocked;
import com.telsavan.applocker.db.contracts.table.ContractsPackages;
import com.telsavan.applocker.db.contracts.view.ContractsPackageView;

import java.util.ArrayList;

public class AppContentProvider extends ContentProvider {
    /**
     * Passed to DBHelper; raising it makes DBHelper.onUpgrade drop and rebuild every table and the
     * view on the next open.
     */
    public final static int DB_VERSION = 2;
    public final static String DB_NAME = "applock.db";

    /**
     * Each code pairs with one path registered in the static block, and a switch below must list
     * it for that path to be handled there.
     */
    public final static int URI_MATCHER_CODE_ROOT = 0;
    public final static int URI_MATCHER_CODE_PACKAGES = 1;
    public final static int URI_MATCHER_CODE_FAVOURITES = 2;
    public final static int URI_MATCHER_CODE_LOCKED = 3;
    public final static int URI_MATCHER_CODE_PACKAGE_VIEW = 4;
    public final static int URI_MATCHER_CODE_CHECK_NOTIF = 5;
    public final static String AUTHORITY = "com.telsavan.applocker";
    public final static Uri AUTHORITY_URI = Uri.parse("content://"+AppContentProvider.AUTHORITY);

    private DBHelper mDbHelper;

    /**
     * URI_MATCHER_CODE_ROOT is never registered, so it is returned for unmatched URIs and such
     * URIs act as no-ops here.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(URI_MATCHER_CODE_ROOT);
    static {
        sUriMatcher.addURI(AUTHORITY, "packages", URI_MATCHER_CODE_PACKAGES);
        sUriMatcher.addURI(AUTHORITY, "favourites", URI_MATCHER_CODE_FAVOURITES);
        sUriMatcher.addURI(AUTHORITY, "locked", URI_MATCHER_CODE_LOCKED);
        sUriMatcher.addURI(AUTHORITY, "packageview", URI_MATCHER_CODE_PACKAGE_VIEW);
        sUriMatcher.addURI(AUTHORITY, "checknotif", URI_MATCHER_CODE_CHECK_NOTIF);
    }

    private SQLiteDatabase getReadableDB() {
        return mDbHelper.getReadableDatabase();
    }

    /**
     * SQLiteOpenHelper opens the file on first call and returns the same cached connection
     * afterwards. As a result, operations that applyBatch runs through insert, update and delete
     * join the transaction it began.
     */
    private SQLiteDatabase getWritableDB() {
        return mDbHelper.getWritableDatabase();
    }






    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting from packages sends no change notice, so the caller has to notify;
        // UpdatePackagesUtil.fullUpdateDB does so after its batch. Unknown URIs, and also
        // packageview and checknotif, delete nothing and return 0.
        switch (sUriMatcher.match(uri)) {
            case URI_MATCHER_CODE_PACKAGES:
                return getWritableDB().delete(ContractsPackages.TABLE_NAME, selection, selectionArgs);
            case URI_MATCHER_CODE_FAVOURITES: {

                int result = getWritableDB().delete(ContractsFavourites.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(ContractsFavourites.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ContractsPackageView.CONTENT_URI, null);
                return result;
            }
            case URI_MATCHER_CODE_LOCKED: {

                int result = getWritableDB().delete(ContractsLocked.TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(ContractsLocked.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ContractsPackageView.CONTENT_URI, null);
                return result;
            }
        }
        return 0;
    }





    @Override
    public String getType(Uri uri) {
        // Each type is the standard cursor prefix plus "/vnd." plus authority and path, e.g. the
        // directory type ending ".favourites". Only packageview gets the single-item prefix, and
        // unknown URIs get null.
        switch (sUriMatcher.match(uri)) {
            case URI_MATCHER_CODE_PACKAGES:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AppContentProvider.AUTHORITY+".packages";
            case URI_MATCHER_CODE_FAVOURITES:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AppContentProvider.AUTHORITY+".favourites";
            case URI_MATCHER_CODE_LOCKED:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AppContentProvider.AUTHORITY+".locked";
            case URI_MATCHER_CODE_PACKAGE_VIEW:
                return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AppContentProvider.AUTHORITY+".packageview";
            case URI_MATCHER_CODE_CHECK_NOTIF:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AppContentProvider.AUTHORITY+".checknotif";

        }
        return null;
    }





    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the incoming URI unchanged and discards the new row id, so callers cannot learn
        // the inserted id from here. Packages inserts use plain insert and send no notice.
        // Favourites, locked and checknotif use CONFLICT_REPLACE, so inserting a package that
        // already has a row (their package column is unique) deletes that row and writes a new one
        // with a new id.
        switch (sUriMatcher.match(uri)) {
            case URI_MATCHER_CODE_PACKAGES:
                getWritableDB().insert(ContractsPackages.TABLE_NAME, null, values);
                break;
            case URI_MATCHER_CODE_FAVOURITES: {
                getWritableDB().insertWithOnConflict(ContractsFavourites.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(ContractsFavourites.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ContractsPackageView.CONTENT_URI, null);
                break;
            }
            case URI_MATCHER_CODE_LOCKED: {
                getWritableDB().insertWithOnConflict(ContractsLocked.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(ContractsLocked.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ContractsPackageView.CONTENT_URI, null);
                break;
            }
            case URI_MATCHER_CODE_CHECK_NOTIF: {
                getWritableDB().insertWithOnConflict(ContractsCheckNotif.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            }
        }
        return uri;
    }





    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is created or upgraded on the first
        // getReadableDB or getWritableDB call.
        mDbHelper = new DBHelper(getContext(),AppContentProvider.DB_NAME,null,AppContentProvider.DB_VERSION);
        return true;
    }





    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        switch (sUriMatcher.match(uri)) {
            case URI_MATCHER_CODE_PACKAGES:
                // Each branch except the package view first hands the projection to its contract's
                // checkColumns.
                ContractsPackages.checkColumns(projection);
                result = getReadableDB().query(ContractsPackages.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), ContractsPackages.CONTENT_URI);
                break;
            case URI_MATCHER_CODE_FAVOURITES:
                ContractsFavourites.checkColumns(projection);
                result = getReadableDB().query(ContractsFavourites.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), ContractsFavourites.CONTENT_URI);
                break;
            case URI_MATCHER_CODE_LOCKED:
                ContractsLocked.checkColumns(projection);
                result = getReadableDB().query(ContractsLocked.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), ContractsLocked.CONTENT_URI);
                break;
            case URI_MATCHER_CODE_PACKAGE_VIEW:

                result = getReadableDB().query(ContractsPackageView.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                result.setNotificationUri(getContext().getContentResolver(), ContractsPackageView.CONTENT_URI);
                break;
            case URI_MATCHER_CODE_CHECK_NOTIF:
                ContractsCheckNotif.checkColumns(projection);
                // This cursor gets no notification URI, and inserts into this table send no
                // notice, so its observers hear of no changes.
                result = getReadableDB().query(ContractsCheckNotif.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            // Unmatched URIs return a null cursor rather than throwing.
            default:
                return null;
        }
        return result;
    }






    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        // Only packages, favourites and locked can be updated. Packages notifies its own URI but
        // not the view, while favourites and locked notify the view as well. Any other URI updates
        // nothing and returns 0.
        switch (sUriMatcher.match(uri)) {
            case URI_MATCHER_CODE_PACKAGES:
                result = getWritableDB().update(ContractsPackages.TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(ContractsPackages.CONTENT_URI, null);
                break;
            case URI_MATCHER_CODE_FAVOURITES:
                result = getWritableDB().update(ContractsFavourites.TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(ContractsFavourites.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ContractsPackageView.CONTENT_URI, null);
                break;
            case URI_MATCHER_CODE_LOCKED:
                result = getWritableDB().update(ContractsLocked.TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(ContractsLocked.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ContractsPackageView.CONTENT_URI, null);
                break;
        }

        return result;
    }






    /**
     * All operations share one transaction. If any operation throws OperationApplicationException,
     * the transaction is rolled back and the exception goes on to the caller.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] result = new ContentProviderResult[operations.size()];
        int i = 0;
        SQLiteDatabase db = getWritableDB();
        db.beginTransaction();
        try{
            for(ContentProviderOperation op : operations){
                // The third argument is the count of back-reference results available: the i
                // results before this operation, since result[i] is assigned only after apply
                // returns.
                result[i] = op.apply(this, result, i);
                i++;
            }
            // Reached only when every operation applied; without it endTransaction rolls
            // everything back.
            db.setTransactionSuccessful();
        }catch(OperationApplicationException e){
            // The exception is logged, then rethrown, and endTransaction in finally runs with no
            // success mark, so none of the batch is kept. Other exception types also skip
            // setTransactionSuccessful and roll back, but propagate unlogged.
            e.printStackTrace();
            throw e;
        } finally{
            db.endTransaction();
        }
        return result;
    }
}
