/*
 * Keeps one row per device uuid with its realm uuid, Bluetooth identifier and configured flag, and
 * refers to lio_realm_table's realm_uuid by a foreign key. createOrUpdate turns a LioDevice plus a
 * realm uuid into a LioDeviceModel. It inserts or updates depending on whether getOne finds the
 * uuid. getAllDevicesFromRealm reads the full table through getAll and filters in memory.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.teltavia.mesh_sig_plugin.models.LioDevice;

public class LioDeviceTable extends AbstractDaoTable<LioDeviceModel> {

    public static final String TABLE_NAME = "lio_device_table";
    public static final String UUID = "uuid";
    public static final String REALM_ID = "realm_id";
    public static final String BLUETOOTH_IDENTIFIER = "bluetooth_identifier";
    public static final String CONFIGURED = "configured";

    public LioDeviceTable(SQLiteDatabase db) {
        super(TABLE_NAME, db);
    }

    /**
     * The realm comes from the argument, not from the device. The update branch rewrites realm,
     * identifier and flag while keeping the stored uuid, and both branches return the device uuid.
     */
    public String createOrUpdate(LioDevice device, String realmUuid) {

        LioDeviceModel result = getOne(new String[]{device.getUuid()});

        if (result == null) {

            create(new LioDeviceModel(device.getUuid(), realmUuid, device.getBluetoothIdentifier(), device.isConfigured()));
        } else {
            update(new LioDeviceModel(device.getUuid(), realmUuid, device.getBluetoothIdentifier(), device.isConfigured()));
        }
        return device.getUuid();
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + getTableName() + " (" +
                UUID + " TEXT PRIMARY KEY, " +
                REALM_ID + " TEXT, " +
                BLUETOOTH_IDENTIFIER + " TEXT, " +
                CONFIGURED + " INTEGER," +
                " FOREIGN KEY(" + REALM_ID + ") REFERENCES lio_realm_table(realm_uuid))");
    }

    /**
     * Realm matching ignores case, as the like-based SQL lookups do for ASCII letters; an unknown
     * realm gives an empty list.
     */
    public List<LioDeviceModel> getAllDevicesFromRealm(String realmUuid) {

        List<LioDeviceModel> list = new ArrayList<>();

        List<LioDeviceModel> allDevices = getAll();

        for (LioDeviceModel element : allDevices) {

            if (element.getRealmUuid().equalsIgnoreCase(realmUuid)) {

                list.add(element);
            }
        }

        return list;
    }

    @Override
    public String getColumns() {
        return "(" + UUID + ", " + REALM_ID + ", " + BLUETOOTH_IDENTIFIER + ", " + CONFIGURED + ")";
    }

    @Override
    public String getOneSelection() {
        return UUID + " like ?";
    }

    @Override
    public String[] getProjections() {

        return new String[]{UUID, REALM_ID, BLUETOOTH_IDENTIFIER, CONFIGURED};
    }

    @Override
    public LioDeviceModel convertToType(Cursor cursor) {

        // configured is true for any nonzero stored value, matching the 1 or 0 written by
        // getValues and getUpdateQuery.
        LioDeviceModel result = new LioDeviceModel(
                cursor.getString(cursor.getColumnIndex(UUID)),
                cursor.getString(cursor.getColumnIndex(REALM_ID)),
                cursor.getString(cursor.getColumnIndex(BLUETOOTH_IDENTIFIER)),
                cursor.getInt(cursor.getColumnIndex(CONFIGURED)) != 0);
        return result;
    }

    @Override
    public String getDeleteQuery(LioDeviceModel element) {

        return "DELETE FROM " + getTableName() + " WHERE " + UUID + " like " + getStringWithQuotes(element.getUuid());
    }

    @Override
    public String getUpdateQuery(LioDeviceModel element) {

        // The boolean is written as a bare 1 or 0, while the text fields go through
        // getStringWithQuotes.
        return "UPDATE " + getTableName() +
                " SET " + REALM_ID + " = " + getStringWithQuotes(element.getRealmUuid()) +
                ", " + BLUETOOTH_IDENTIFIER + " = " + getStringWithQuotes(element.getBluetoothIdentifier()) +
                ", " + CONFIGURED + " = " + (element.isConfigured() ? 1 : 0) +
                " WHERE " + UUID + " like " + getStringWithQuotes(element.getUuid());
    }

    @Override
    public String getValues(LioDeviceModel element) {

        // Order must match getColumns: uuid, realm, identifier, configured.
        return "(" + getStringWithQuotes(element.getUuid()) + ", " +
                getStringWithQuotes(element.getRealmUuid()) + ", " +
                getStringWithQuotes(element.getBluetoothIdentifier()) + ", " +
                (element.isConfigured() ? 1 : 0) + ")";
    }
}
