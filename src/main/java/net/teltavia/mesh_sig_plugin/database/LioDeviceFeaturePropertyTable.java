/*
 * Stores one integer value per (device uuid, feature index, property id) triple, linked to
 * lio_device_table's uuid by a foreign key. Single-row lookups, updates and deletes match all
 * three key parts with like. Of the per-device methods, one deletes by uuid in SQL and the other
 * loads every row and filters in Java. Numbers are written quoted in inserts and bare in updates
 * and deletes, and the INTEGER columns' affinity turns numeric text back into integers.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LioDeviceFeaturePropertyTable extends AbstractDaoTable<LioDeviceFeaturePropertyModel> {

    public static final String TABLE_NAME = "lio_device_feature_property_table";
    public static final String DEVICE_UUID = "device_uuid";
    public static final String FEATURE_INDEX = "feature_index";
    public static final String PROPERTY_ID = "property_id";
    public static final String VALUE = "value";


    public LioDeviceFeaturePropertyTable(SQLiteDatabase db) {
        super(TABLE_NAME, db);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The composite primary key lets INSERT OR REPLACE overwrite the value for an existing
        // triple instead of adding a row.
        db.execSQL("CREATE TABLE " + getTableName() + " (" +
                DEVICE_UUID + " TEXT, " +
                FEATURE_INDEX + " INTEGER, " +
                PROPERTY_ID + " INTEGER, " +
                VALUE + " INTEGER," +
                " PRIMARY KEY (" + DEVICE_UUID + ", " + FEATURE_INDEX + ", " + PROPERTY_ID + ")," +
                " FOREIGN KEY(" + DEVICE_UUID + ") REFERENCES " + LioDeviceTable.TABLE_NAME +
                "(" + LioDeviceTable.UUID + "))"
        );
    }

    /**
     * Removes every property of one device in a single statement; like makes the uuid match ignore
     * ASCII case.
     */
    public void deleteAllFromDeviceUuid(String deviceUuid) {
        getDatabase().execSQL("DELETE FROM " + getTableName() + " WHERE " + DEVICE_UUID + " like " + getStringWithQuotes(deviceUuid));
    }

    /**
     * Loads the whole table and filters in memory, ignoring case as the SQL paths' like does.
     */
    public List<LioDeviceFeaturePropertyModel> getAllFromDeviceUuid(String uuid) {
        List<LioDeviceFeaturePropertyModel> list = new ArrayList<>();
        List<LioDeviceFeaturePropertyModel> all = getAll();

        for (LioDeviceFeaturePropertyModel element : all) {
            if (element.getDeviceUuid().equalsIgnoreCase(uuid)) {
                list.add(element);
            }
        }
        return list;
    }

    @Override
    public String getColumns() {
        return "(" + DEVICE_UUID + ", " + FEATURE_INDEX + ", " + PROPERTY_ID + ", " + VALUE + ")";
    }

    @Override
    public String getOneSelection() {
        // getOne needs three arguments in this order: uuid, feature index and property id, all as
        // strings. like on the integer columns compares their text forms, so "3" matches 3.
        return DEVICE_UUID + " like ? AND " + FEATURE_INDEX + " like ? AND " + PROPERTY_ID + " like ?";
    }

    @Override
    public String[] getProjections() {
        return new String[]{DEVICE_UUID, FEATURE_INDEX, PROPERTY_ID, VALUE};
    }

    @Override
    public LioDeviceFeaturePropertyModel convertToType(Cursor cursor) {
        LioDeviceFeaturePropertyModel result = new LioDeviceFeaturePropertyModel(
                cursor.getString(cursor.getColumnIndex(DEVICE_UUID)),
                cursor.getInt(cursor.getColumnIndex(FEATURE_INDEX)),
                cursor.getInt(cursor.getColumnIndex(PROPERTY_ID)),
                cursor.getLong(cursor.getColumnIndex(VALUE)));
        return result;
    }

    @Override
    public String getDeleteQuery(LioDeviceFeaturePropertyModel element) {
        return "DELETE FROM " + getTableName() + " WHERE " + DEVICE_UUID + " like " + getStringWithQuotes(element.getDeviceUuid()) +
                " AND " + FEATURE_INDEX + " like " + element.getFeatureIndex() +
                " AND " + PROPERTY_ID + " like " + element.getPropertyId();
    }

    @Override
    public String getUpdateQuery(LioDeviceFeaturePropertyModel element) {
        // Example: value 42 for ("abc", 1, 7) gives UPDATE lio_device_feature_property_table SET
        // value=42 WHERE device_uuid like "abc" AND feature_index like 1 AND property_id like 7.
        return "UPDATE " + getTableName() + " SET " + VALUE + "=" + element.getValue() +
                " WHERE " + DEVICE_UUID + " like " + getStringWithQuotes(element.getDeviceUuid()) +
                " AND " + FEATURE_INDEX + " like " + element.getFeatureIndex() +
                " AND " + PROPERTY_ID + " like " + element.getPropertyId();
    }

    @Override
    public String getValues(LioDeviceFeaturePropertyModel element) {
        // Feature index, property id and value are turned into text and quoted, e.g. 5 becomes
        // "5", so they rely on column affinity to be stored as integers.
        return "(" + getStringWithQuotes(element.getDeviceUuid()) + ", " +
                getStringWithQuotes("" + element.getFeatureIndex()) + ", " +
                getStringWithQuotes("" + element.getPropertyId()) + ", " +
                getStringWithQuotes("" + element.getValue()) + ")";
    }
}
