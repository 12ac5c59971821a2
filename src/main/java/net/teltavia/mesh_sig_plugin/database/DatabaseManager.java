/*
 * Opens the app's SQLite database through SQLiteOpenHelper and owns one instance of each of the
 * ten table classes. The constructor calls getWritableDatabase, which runs onCreate on first use
 * to create every table, or onUpgrade on a version change. Only afterwards does it give each table
 * the writable handle. Accessors such as dis() or users() then return those shared instances,
 * found by table name.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseManager extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseManager";
    private static final String DATABASE_NAME = "teltavia_mesh_sig_sdk";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;
    /**
     * Instances start with a null handle, so their getDatabase-based methods fail until the
     * constructor's setDatabaseToTables has run; array order is the order in which tables are
     * created and cleared.
     */
    private AbstractDaoTable[] tables = new AbstractDaoTable[]{
            new AccountAccessTokenTable(null),
            new DISTable(null),
            new LioDeviceTable(null),
            new LioEHBindingTable(null),
            new LioFeatureBindingTable(null),
            new LioRealmTable(null),
            new LioUserTable(null),
            new LioRealmDeviceTable(null),
            new LioDeviceFeaturePropertyTable(null),
            new LioEHDeviceTable(null)

    };

    public DatabaseManager(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        db = this.getWritableDatabase();
        setDatabaseToTables(db);

    }

    /**
     * Linear scan by table name. A later match overwrites an earlier one, and an unknown name
     * returns null, which the typed accessors pass on after the cast.
     */
    private AbstractDaoTable getTable(String tableName) {
        AbstractDaoTable searched = null;
        for (AbstractDaoTable table : tables) {

            if (table.getTableName().equals(tableName)) {
                searched = table;
            }
        }
        return searched;
    }

    private void setDatabaseToTables(SQLiteDatabase db) {

        for (AbstractDaoTable table : tables) {

            table.setDatabase(db);
        }
    }

    public AccountAccessTokenTable accessToken() {
        return (AccountAccessTokenTable) getTable(AccountAccessTokenTable.TABLE_NAME);
    }

    /**
     * Drops and recreates each table in array order, removing all rows. It uses the db field, so
     * that handle must be set first, either by the constructor or by onUpgrade.
     */
    public void clearDatabase() {
        for (AbstractDaoTable table : tables) {
            table.deleteTable(db);
            table.createTable(db);
        }
    }

    public DISTable dis() {

        return (DISTable) getTable(DISTable.TABLE_NAME);
    }

    public LioFeatureBindingTable featureBindings() {

        return (LioFeatureBindingTable) getTable(LioFeatureBindingTable.TABLE_NAME);
    }

    public LioDeviceFeaturePropertyTable lioDeviceFeatureProperties() {

        return (LioDeviceFeaturePropertyTable) getTable(LioDeviceFeaturePropertyTable.TABLE_NAME);
    }

    public LioDeviceTable lioDevices() {

        return (LioDeviceTable) getTable(LioDeviceTable.TABLE_NAME);
    }

    public LioEHBindingTable lioEHBindings() {

        return (LioEHBindingTable) getTable(LioEHBindingTable.TABLE_NAME);
    }

    public LioEHDeviceTable lioEHDevices() {

        return (LioEHDeviceTable) getTable(LioEHDeviceTable.TABLE_NAME);
    }

    public LioRealmDeviceTable lioRealmDevices() {

        return (LioRealmDeviceTable) getTable(LioRealmDeviceTable.TABLE_NAME);
    }

    public LioRealmTable lioRealms() {

        return (LioRealmTable) getTable(LioRealmTable.TABLE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.v(TAG, "On create");
        // The table objects still have a null handle at this point, so creation uses the db passed
        // in.
        for (AbstractDaoTable table : tables) {
            Log.v(TAG, "Creating table : " + table.getTableName());
            table.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "On upgrade");
        // Any version change discards all data instead of migrating it. This runs inside the
        // constructor's getWritableDatabase, before the field holds the handle.
        this.db = db;
        clearDatabase();
    }

    public LioUserTable users() {

        return (LioUserTable) getTable(LioUserTable.TABLE_NAME);
    }

}
