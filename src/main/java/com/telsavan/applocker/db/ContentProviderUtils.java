/*
 * Applies content-provider operations in fixed-size batches, one after another.
 */
package com.telsavan.applocker.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

public class ContentProviderUtils {

    /**
     * Applies the operations to AppContentProvider in batches of chunkSize, each batch in its own
     * transaction.
     */
    public static void applyBigTransactionPartially(ArrayList<ContentProviderOperation> operations, int chunkSize,
                                                    ContentResolver resolver) throws RemoteException, OperationApplicationException {
        // With 250 operations and chunkSize 100, the batches cover 0-99, 100-199 and 200-249.
        // chunkSize must be above zero, or i never advances. A failing batch throws and leaves the
        // earlier batches applied.
        for (int i = 0; i < operations.size(); i += chunkSize) {
            // subList is a view, so it is copied into the ArrayList that applyBatch takes.
            ArrayList<ContentProviderOperation> chunk = new ArrayList<ContentProviderOperation>(
                    operations.subList(i, Math.min(i + chunkSize, operations.size())));
            resolver.applyBatch(AppContentProvider.AUTHORITY, chunk);
        }
    }
}
