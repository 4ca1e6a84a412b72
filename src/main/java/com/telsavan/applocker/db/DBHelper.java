/*
 * Defines and seeds the SQLite schema behind the content provider. onCreate builds the packages,
 * favourites, locked and check-notif tables from SQL strings, then a view that left-joins the
 * favourites and locked flags onto packages, then inserts the recommended package lists from
 * assets as favourites. The view must be created after the tables it selects from. onUpgrade drops
 * everything and calls onCreate again, so a version change discards stored locks and favourites
 * and restores only the seeded defaults.
 */
package com.telsavan.applocker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.db.contracts.table.ContractsCheckNotif;
import com.telsavan.applocker.db.contracts.table.ContractsFavourites;
import com.telsavan.applocker.db.contracts.table.ContractsLocked;
import com.telsavan.applocker.db.contracts.table.ContractsPackages;
import com.telsavan.applocker.db.contracts.view.ContractsPackageView;
import com.telsavan.applocker.util.AssetUtil;

import java.util.HashSet;
import java.util.Set;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createPackagesTable());
        db.execSQL(createFavouritesTable());
        db.execSQL(createLockedTable());
        db.execSQL(createCheckNotifTable());
        db.execSQL(createPackageView());

        writeInitialInfo(db);
    }

    private String createCheckNotifTable() {
        StringBuilder res = new StringBuilder();
        // The statement holds an autoincrement id, a not-null package text column and a last-notif
        // time defaulting to 0 (int8 has integer affinity in SQLite). It ends with a unique
        // constraint on the package, which lets the provider's CONFLICT_REPLACE inserts keep one
        // row per package.
        res.append("create table ");res.append(ContractsCheckNotif.TABLE_NAME);res.append("( ");

        res.append(ContractsCheckNotif.C_ID);res.append(" integer primary key autoincrement, ");
        res.append(ContractsCheckNotif.C_CHECKNOTIFPACK);res.append(" text not null, ");
        res.append(ContractsCheckNotif.C_LAST_NOTIF_TIME);res.append(" int8 default 0, ");

        res.append(" unique (");
        res.append(ContractsCheckNotif.C_CHECKNOTIFPACK);
        res.append(")");

        res.append(");");
        return res.toString();
    }

    private void writeInitialInfo(SQLiteDatabase db) {
        // A set merges the two asset lists, so a package named in both is inserted once. With the
        // unique package column, a second plain insert of the same name would fail and return -1.
        Set<String> favouritePackages = new HashSet<>();
        favouritePackages.addAll(AssetUtil.readAppsFromAssets(AppLockApplication.get(), "recommended.txt"));
        favouritePackages.addAll(AssetUtil.readAppsFromAssets(AppLockApplication.get(), "recommended_system.txt"));

        for(String pack : favouritePackages) {
            ContentValues values = new ContentValues();
            values.put(ContractsFavourites.C_PACKAGE,pack);
            // Seeded rows get flag 1; the column default is 0.
            values.put(ContractsFavourites.C_ISFAVOURITE,1);
            db.insert(ContractsFavourites.TABLE_NAME, null, values);
        }
    }

    private String createPackagesTable() {
        StringBuilder res = new StringBuilder();
        res.append("create table ");res.append(ContractsPackages.TABLE_NAME);res.append("( ");

            res.append(ContractsPackages.C_ID);res.append(" integer primary key autoincrement, ");
            res.append(ContractsPackages.C_PACKAGE);res.append(" text not null, ");
            // This table has no unique constraint, so repeated inserts of one package make
            // duplicate rows. fullUpdateDB avoids them by deleting the whole table first.
            res.append(ContractsPackages.C_TITLE);res.append(" text");

        res.append(");");
        return res.toString();
    }

    private String createFavouritesTable() {
        StringBuilder res = new StringBuilder();
        res.append("create table ");res.append(ContractsFavourites.TABLE_NAME);res.append("( ");

        res.append(ContractsFavourites.C_ID);res.append(" integer primary key autoincrement, ");
        res.append(ContractsFavourites.C_PACKAGE);res.append(" text not null,");
        res.append(ContractsFavourites.C_ISFAVOURITE);res.append(" tinyint default 0");

        res.append(", unique (");
        res.append(ContractsFavourites.C_PACKAGE);
        res.append(")");

        res.append(");");
        return res.toString();
    }

    private String createLockedTable() {
        StringBuilder res = new StringBuilder();
        res.append("create table ");res.append(ContractsLocked.TABLE_NAME);res.append("( ");

        res.append(ContractsLocked.C_ID);res.append(" integer primary key autoincrement, ");
        res.append(ContractsLocked.C_PACKAGE);res.append(" text not null,");
        res.append(ContractsLocked.C_ISLOCKED);res.append(" tinyint default 0");

        res.append(", unique (");
        res.append(ContractsLocked.C_PACKAGE);
        res.append(")");

        res.append(");");
        return res.toString();
    }

    private String createPackageView() {
        StringBuilder res = new StringBuilder();

        res.append("create view ");res.append(ContractsPackageView.TABLE_NAME);
        // The view selects every packages column plus the favourite and locked flags, joining
        // favourites as fa and locked as lo onto packages as D. Left outer joins keep every
        // package row, and a package with no favourites or locked row gets null in that flag.
        res.append(" as select D.*, fa.");res.append(ContractsPackageView.C_ISFAVOURITE);
        res.append(", lo.");res.append(ContractsPackageView.C_ISLOCKED);
        res.append(" from (");
            res.append(ContractsPackages.TABLE_NAME);res.append(" D ");
            res.append(" left outer join ");
            res.append(ContractsFavourites.TABLE_NAME);res.append(" fa ");
                // Both joins use ContractsPackageView's package column name on all three tables,
                // so that name must match the package column in each table.
                res.append(" on D.").append(ContractsPackageView.C_PACKAGE);
                res.append(" = fa.").append(ContractsPackageView.C_PACKAGE);
            res.append(" left outer join ");
            res.append(ContractsLocked.TABLE_NAME);res.append(" lo ");
                res.append(" on D.").append(ContractsPackageView.C_PACKAGE);
                res.append(" = lo.").append(ContractsPackageView.C_PACKAGE);
        res.append(" )");
        return res.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The check-notif table and its timestamps are dropped too; onCreate then rebuilds and
        // reseeds.
        db.execSQL("drop table if exists " + ContractsPackages.TABLE_NAME);
        db.execSQL("drop table if exists " + ContractsFavourites.TABLE_NAME);
        db.execSQL("drop table if exists " + ContractsLocked.TABLE_NAME);
        db.execSQL("drop table if exists " + ContractsCheckNotif.TABLE_NAME);
        db.execSQL("drop view if exists " + ContractsPackageView.TABLE_NAME);
        onCreate(db);
    }

}
