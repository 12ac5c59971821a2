/*
 * Records which devices belong to which realm as rows of two uuids in lio_realm_device_table, and
 * supplies the SQL pieces and cursor mapping for AbstractDaoTable. The pair is the primary key, so
 * a row is found and deleted by both uuids together.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LioRealmDeviceTable extends AbstractDaoTable<LioRealmDeviceModel> {

    public final static String DEVICE_UUID = "device_uuid";
    public final static String TABLE_NAME = "lio_realm_device_table";
    public final static String REALM_UUID = "realm_uuid";

    public LioRealmDeviceTable(SQLiteDatabase database) {
        super(TABLE_NAME, database);
    }

    @Override
    public String getColumns() {
        return "(" + REALM_UUID + ", " + DEVICE_UUID + ")";
    }

    @Override
    public String getOneSelection() {
        // Placeholders are realm uuid first, then device uuid.
        return REALM_UUID + " like ? AND " + DEVICE_UUID + " like ?";
    }

    @Override
    public String getUpdateQuery(LioRealmDeviceModel object) {
        return null;
    }

    @Override
    public String[] getProjections() {
        // There is no id column; the two uuids are the whole row.
        return new String[]{REALM_UUID, DEVICE_UUID};
    }

    @Override
    public LioRealmDeviceModel convertToType(Cursor cursor) {
        return new LioRealmDeviceModel(
                cursor.getString(cursor.getColumnIndex(REALM_UUID)),
                cursor.getString(cursor.getColumnIndex(DEVICE_UUID))
        );
    }

    @Override
    public String getDeleteQuery(LioRealmDeviceModel object) {
        // Both uuids must match, so deleting one link leaves the device's links to other realms in
        // place.
        return "DELETE FROM " + getTableName() + " WHERE "
                + REALM_UUID + " like " + getStringWithQuotes(object.getRealmUuid())+ " AND "
                + DEVICE_UUID + " like " + getStringWithQuotes(object.getDeviceUuid());
    }

    /**
     *
     * @param database database used for the creation
     */
    @Override
    public void createTable(SQLiteDatabase database){
        // The composite primary key makes inserting the same realm and device pair twice fail,
        // while one device may still appear under several realms.
        database.execSQL("CREATE TABLE " +
                TABLE_NAME +" ("+
                REALM_UUID + " TEXT, "+
                DEVICE_UUID + " TEXT, "+
                "PRIMARY KEY (" + REALM_UUID + ", " + DEVICE_UUID + "), "+
                "FOREIGN KEY(" + REALM_UUID + ") REFERENCES "
                    + LioRealmTable.TABLE_NAME + "(" + LioRealmTable.REALM_UUID + ")"
                + "FOREIGN KEY(" + DEVICE_UUID + ") REFERENCES "
                    + "lio_device_table(uuid)" +")"
        );
    }

    @Override
    public String getValues(LioRealmDeviceModel object) {
        // Order matches getColumns: realm uuid, then device uuid.
        return "(" + getStringWithQuotes(object.getRealmUuid())
                + ", " + getStringWithQuotes(object.getDeviceUuid())+ ")";
    }

}
