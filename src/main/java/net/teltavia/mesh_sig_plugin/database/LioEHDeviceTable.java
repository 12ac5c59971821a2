/*
 * Stores one row per device in lio_eh_device_table, keyed by its mac address, and supplies the SQL
 * pieces and cursor mapping that AbstractDaoTable expects. There is no numeric id: select, delete
 * and update all find the row by mac address with like, so matching ignores ASCII case.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LioEHDeviceTable extends AbstractDaoTable<LioEHDeviceModel> {

    public final static String MAC_ADDRESS = "mac_address";
    public final static String TABLE_NAME = "lio_eh_device_table";
    public final static String REALM_UUID = "realm_uuid";
    public final static String SECURITY_KEY = "security_key";
    public final static String NAME = "name";

    public LioEHDeviceTable(SQLiteDatabase database) {
        super(TABLE_NAME, database);
    }

    @Override
    public String getColumns() {
        return "(" + MAC_ADDRESS + ", " + REALM_UUID + ", " + SECURITY_KEY + ", " + NAME + ")";
    }

    @Override
    public String getOneSelection() {
        return MAC_ADDRESS + " like ?";
    }

    @Override
    public String[] getProjections() {
        // Only the four stored columns are listed. convertToType looks each one up by name, so
        // their order here does not matter.
        return new String[]{MAC_ADDRESS, REALM_UUID, SECURITY_KEY, NAME};
    }

    @Override
    public LioEHDeviceModel convertToType(Cursor cursor) {
        return new LioEHDeviceModel(cursor.getString(cursor.getColumnIndex(MAC_ADDRESS)),
                cursor.getString(cursor.getColumnIndex(REALM_UUID)),
                cursor.getString(cursor.getColumnIndex(SECURITY_KEY)),
                cursor.getString(cursor.getColumnIndex(NAME))
        );
    }

    @Override
    public String getDeleteQuery(LioEHDeviceModel object) {
        // Deletes by mac address only; the model's other fields are ignored.
        return "DELETE FROM " + getTableName() + " WHERE "
                + MAC_ADDRESS + " like " + getStringWithQuotes(object.getMacAddress());
    }

    /**
     *
     * @param database database used for the creation
     */
    @Override
    public void createTable(SQLiteDatabase database){

        // Mac address is the primary key, so inserting a second row with the same text fails.
        database.execSQL("CREATE TABLE " +
                TABLE_NAME +" ("+
                MAC_ADDRESS + " TEXT PRIMARY KEY, "+
                REALM_UUID + " TEXT, "+
                SECURITY_KEY + " TEXT, "+
                NAME + " TEXT)"
        );
    }


    @Override
    public String getUpdateQuery(LioEHDeviceModel object) {
        // Changes only the name. Realm uuid and security key keep the values they were inserted
        // with.
        return "UPDATE " +
                getTableName()+
                " SET "+ NAME +" = " + getStringWithQuotes(object.getName()) +
                " WHERE " + MAC_ADDRESS + " like " + getStringWithQuotes(object.getMacAddress());
    }

    @Override
    public String getValues(LioEHDeviceModel object) {
        // Order matches getColumns: mac address, realm uuid, security key, name.
        return "(" + getStringWithQuotes(object.getMacAddress())
                + ", " + getStringWithQuotes(object.getRealmUuid())
                + ", " + getStringWithQuotes(object.getSecurityKey())
                + ", " + getStringWithQuotes(object.getName())+ ")";
    }

}
