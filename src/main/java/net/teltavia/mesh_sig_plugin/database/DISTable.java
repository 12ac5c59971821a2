/*
 * Keeps one row per device id holding six text attributes: manufacturer name, model number,
 * software, hardware and firmware versions, and serial number. createOrUpdate looks the id up
 * through getOne with the like selection. It then inserts through the inherited create or rewrites
 * the six attributes through getUpdateQuery. Lookups, updates and deletes all compare device_id
 * with like, which in SQLite ignores ASCII letter case by default, so ids that differ only in case
 * reach the same row.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DISTable extends AbstractDaoTable<DISModel> {

    public static final String TABLE_NAME = "dis_table";
    public static final String DEVICE_ID = "device_id";

    public static final String MANUFACTURER_NAME = "manufacturer_name";
    public static final String MODEL_NUMBER = "model_number";
    public static final String SOFTWARE_VERSION = "software_version";
    public static final String HARDWARE_VERSION = "hardware_version";
    public static final String SERIAL_NUMBER = "serial_number";
    public static final String FIRMWARE_VERSION = "firmware_version";

    public DISTable(SQLiteDatabase db) {
        super(TABLE_NAME, db);
    }

    @Override
    public void createTable(SQLiteDatabase db) {

        // device_id is the primary key; the other columns are nullable text.
        db.execSQL("CREATE TABLE " + getTableName() + " (" +
                DEVICE_ID + " TEXT PRIMARY KEY, " +
                MANUFACTURER_NAME + " TEXT, " +
                MODEL_NUMBER + " TEXT, " +
                SOFTWARE_VERSION + " TEXT, " +
                HARDWARE_VERSION + " TEXT, " +
                SERIAL_NUMBER + " TEXT, " +
                FIRMWARE_VERSION + " TEXT" + ")");

    }

    @Override
    public String getColumns() {
        return "(" + DEVICE_ID + ", " + MANUFACTURER_NAME + ", " + MODEL_NUMBER + ", " + SOFTWARE_VERSION + ", " + HARDWARE_VERSION + ", " + SERIAL_NUMBER + ", " + FIRMWARE_VERSION + ")";
    }

    @Override
    public String getOneSelection() {
        // The single ? is bound to the device id passed to getOne.
        return DEVICE_ID + " like ?";
    }

    @Override
    public String[] getProjections() {
        return new String[]{DEVICE_ID, MANUFACTURER_NAME, MODEL_NUMBER, SOFTWARE_VERSION, HARDWARE_VERSION, SERIAL_NUMBER, FIRMWARE_VERSION};
    }

    @Override
    public DISModel convertToType(Cursor cursor) {

        // Columns are looked up by name, so the order in getProjections does not matter here.
        DISModel result = new DISModel(
                cursor.getString(cursor.getColumnIndex(DEVICE_ID)),
                cursor.getString(cursor.getColumnIndex(MANUFACTURER_NAME)),
                cursor.getString(cursor.getColumnIndex(MODEL_NUMBER)),
                cursor.getString(cursor.getColumnIndex(SOFTWARE_VERSION)),
                cursor.getString(cursor.getColumnIndex(HARDWARE_VERSION)),
                cursor.getString(cursor.getColumnIndex(SERIAL_NUMBER)),
                cursor.getString(cursor.getColumnIndex(FIRMWARE_VERSION)));
        return result;
    }

    @Override
    public String getDeleteQuery(DISModel element) {

        return "DELETE FROM " + getTableName() + " WHERE " + DEVICE_ID + " like " + getStringWithQuotes(element.getDeviceId());
    }

    /**
     * The branch depends on whether getOne finds a match. With no match, all seven values are
     * inserted. With a match, the six attribute columns of the matching rows are updated and their
     * stored device_id is kept.
     */
    public void createOrUpdate(DISModel dis) {

        DISModel device = getOne(new String[]{dis.getDeviceId()});

        if (device == null) {

            create(dis);
        } else {

            update(dis);
        }
    }

    @Override
    public String getUpdateQuery(DISModel element) {

        // Every attribute is rewritten, including ones that are null on the model;
        // getStringWithQuotes turns those into the text null, not SQL NULL.
        return "UPDATE " + getTableName() +
                " SET " + MANUFACTURER_NAME + " = " + getStringWithQuotes(element.getManufacturerName()) +
                ", " + MODEL_NUMBER + " = " + getStringWithQuotes(element.getModelNumber()) +
                ", " + SOFTWARE_VERSION + " = " + getStringWithQuotes(element.getSoftwareVersion()) +
                ", " + HARDWARE_VERSION + " = " + getStringWithQuotes(element.getHardwareVersion()) +
                ", " + SERIAL_NUMBER + " = " + getStringWithQuotes(element.getSerialNumber()) +
                ", " + FIRMWARE_VERSION + " = " + getStringWithQuotes(element.getFirmwareVersion()) +
                " WHERE " + DEVICE_ID + " like " + getStringWithQuotes(element.getDeviceId());
    }

    @Override
    public String getValues(DISModel element) {

        // Order must match getColumns: device id first, then the six attributes.
        return "(" + getStringWithQuotes(element.getDeviceId()) + ", " +
                getStringWithQuotes(element.getManufacturerName()) + ", " +
                getStringWithQuotes(element.getModelNumber()) + ", " +
                getStringWithQuotes(element.getSoftwareVersion()) + ", " +
                getStringWithQuotes(element.getHardwareVersion()) + ", " +
                getStringWithQuotes(element.getSerialNumber()) + ", " +
                getStringWithQuotes(element.getFirmwareVersion()) + ")";
    }
}
