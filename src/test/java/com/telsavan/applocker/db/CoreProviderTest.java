/*
 * Tests the app's content provider through ContentResolver. The test inserts into the packages,
 * favourites, locked and checknotif tables. It then reads the packageview, which shows each
 * package with its favourite and locked flags. It also checks projection validation, and that
 * ContentProviderUtils applies a long operation list as separate transactions. Helpers build
 * ContentValues from key/value pairs, read one package's flags as a string, and count rows.
 */
package com.telsavan.applocker.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.telsavan.applocker.db.contracts.table.ContractsFavourites;
import com.telsavan.applocker.db.contracts.table.ContractsLocked;
import com.telsavan.applocker.db.contracts.table.ContractsPackages;
import com.telsavan.applocker.db.contracts.view.ContractsPackageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoreProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Arguments alternate key and value, so values("package", "a") puts package=a; an odd count
     * throws ArrayIndexOutOfBoundsException at the last key.
     */
    static ContentValues values(String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return v;
    }

    /** Returns "isfavourite/islocked" of the package's packageview row, null when there is none. */
    static String flags(ContentResolver resolver, String pack) {
        try (Cursor c = resolver.query(ContractsPackageView.CONTENT_URI, null, "package = ?", new String[]{pack}, null)) {
            if (!c.moveToFirst()) return null;
            // Each package must appear exactly once in the view.
            assertEquals(1, c.getCount());
            // A null column becomes the text "null" through concatenation, so "null/1" means no
            // favourite flag but locked.
            return c.getString(c.getColumnIndex("isfavourite")) + "/" + c.getString(c.getColumnIndex("islocked"));
        }
    }

    static int count(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void tablesAndViewThroughResolver() {
        for (String p : new String[]{"com.whatsapp", "com.example.fav", "com.example.locked", "com.example.plain"}) {
            // Four package rows; their flags come only from the separate tables below.
            resolver.insert(ContractsPackages.CONTENT_URI, values("package", p, "title", p));
        }
        resolver.insert(ContractsFavourites.CONTENT_URI, values("package", "com.example.fav", "isfavourite", "1"));
        resolver.insert(ContractsLocked.CONTENT_URI, values("package", "com.example.locked", "islocked", "1"));

        assertEquals("1/null", flags(resolver, "com.whatsapp")); // favourite from recommended.txt at creation
        assertEquals("1/null", flags(resolver, "com.example.fav"));
        assertEquals("null/1", flags(resolver, "com.example.locked"));
        // With no favourite or locked row, both flags read null, not 0.
        assertEquals("null/null", flags(resolver, "com.example.plain"));

        // a second insert for the same package replaces its row
        resolver.insert(ContractsLocked.CONTENT_URI, values("package", "com.example.locked", "islocked", "0"));
        assertEquals("null/0", flags(resolver, "com.example.locked"));
        // The second insert leaves a single locked row.
        assertEquals(1, count(resolver, ContractsLocked.CONTENT_URI));

        // Builds the checknotif URI by appending its path to the provider authority.
        Uri checkNotif = Uri.withAppendedPath(AppContentProvider.AUTHORITY_URI, "checknotif");
        resolver.insert(checkNotif, values("checknotifpack", "com.example.plain", "lastnotiftime", "5"));
        // The same checknotifpack again replaces the row, leaving one row with lastnotiftime 7.
        resolver.insert(checkNotif, values("checknotifpack", "com.example.plain", "lastnotiftime", "7"));
        try (Cursor c = resolver.query(checkNotif, new String[]{"lastnotiftime"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals(7, c.getLong(0));
        }

        try {
            // isfavourite exists in the view, but a query on the packages table rejects it with
            // IllegalArgumentException.
            resolver.query(ContractsPackages.CONTENT_URI, new String[]{"package", "isfavourite"}, null, null, null);
            fail("unknown column accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void batchesCommitChunkByChunk() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContractsPackages.CONTENT_URI).withValues(values("package", "a")).build());
        ops.add(ContentProviderOperation.newInsert(ContractsPackages.CONTENT_URI).withValues(values("package", "b")).build());
        ops.add(ContentProviderOperation.newInsert(ContractsPackages.CONTENT_URI).withValues(values("package", "c")).build());
        // An assert-query expecting 99 rows, which fails with only three packages present.
        ops.add(ContentProviderOperation.newAssertQuery(ContractsPackages.CONTENT_URI).withExpectedCount(99).build());
        ops.add(ContentProviderOperation.newInsert(ContractsPackages.CONTENT_URI).withValues(values("package", "d")).build());
        try {
            // Chunk size 3 splits the five operations into ops 0–2 and ops 3–4. The assert fails
            // in the second chunk, so d is never inserted.
            ContentProviderUtils.applyBigTransactionPartially(ops, 3, resolver);
            fail("a failed batch is reported as done");
        } catch (OperationApplicationException expected) {
        }
        // the first chunk is kept, the failing second one is rolled back
        assertEquals(3, count(resolver, ContractsPackages.CONTENT_URI));
    }
}
