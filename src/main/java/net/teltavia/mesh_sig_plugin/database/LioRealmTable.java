/*
 * Stores realms in lio_realm_table keyed by realm uuid and maps them to LioRealmModel for
 * AbstractDaoTable. New realms arrive either through the ContentValues-based create overload or
 * through createOrUpdateRealm. createOrUpdateRealm builds a model from an IotHubRealm and inserts
 * it only when no row with that uuid exists. Once stored, a realm is changed field by field
 * through the update methods, each of which binds its text values as parameters and selects the
 * row by uuid with like.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;

public class LioRealmTable extends AbstractDaoTable<LioRealmModel> {

    public final static String REALM_UUID = "realm_uuid";
    public final static String IOTHUB_KNOWN = "iothub_known";
    public final static String TABLE_NAME = "lio_realm_table";
    public final static String NAME = "name";
    public final static String NET_KEY = "net_key";
    public final static String APP_KEY = "app_key";
    public final static String BETA = "beta";
    public static final String SEQUENCE_NUMBER = "sequence_number";

    public LioRealmTable(SQLiteDatabase database) {
        super(TABLE_NAME, database);
    }

    /**
     * Inserts through ContentValues, so the values are bound rather than pasted into the SQL text.
     * iothub_known is not set and is left NULL.
     */
    public int create(String realmUuid, String name, String netKey, String appKey, boolean beta, String sequenceNumber){
        ContentValues values = new ContentValues();
        values.put(REALM_UUID, realmUuid);
        values.put(NAME, name);
        values.put(NET_KEY, netKey);
        values.put(APP_KEY, appKey);
        values.put(BETA, beta);
        values.put(SEQUENCE_NUMBER, sequenceNumber);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a duplicate realm uuid. The long result is narrowed to int.
        return (int) getDatabase().insert(getTableName(), null, values);
    }

    @Override
    public String getColumns() {
        // Order must match getValues, with the two flags in second and sixth place.
        return "(" + REALM_UUID
                + ", " + IOTHUB_KNOWN + ", " + NAME
                + ", " + NET_KEY + ", " + APP_KEY
                + ", " + BETA + ", " + SEQUENCE_NUMBER + ")";
    }

    @Override
    public String getOneSelection() {
        return REALM_UUID + " like ?";
    }

    @Override
    public String getUpdateQuery(LioRealmModel object){
        return null;
    }

    /**
     * String.valueOf turns a null uuid into the text null, so a null argument searches for that
     * literal rather than failing.
     */
    public LioRealmModel getOneFromRealmUuid(String realmUuid){
        Cursor cursor = getDatabase().query(
                getTableName(),   // The table to query
                getProjections(), // The array of columns to return (pass null to get all)
                REALM_UUID + " like ?",                 // The columns for the WHERE clause
                new String[] { String.valueOf(realmUuid) },  // The values for the WHERE clause
                null,    // don't group the rows
                null,     // don't filter by row groups
                null      // The sort order
        );
        // Only the first matching row is read, and the cursor is closed on both branches.
        if (cursor.moveToFirst()){
            LioRealmModel result = convertToType(cursor);
            cursor.close();
            return result;
        }else{
            cursor.close();
            return null;
        }
    }

    @Override
    public String[] getProjections() {
        return new String[]{REALM_UUID,IOTHUB_KNOWN,NAME,
                NET_KEY,APP_KEY,BETA, SEQUENCE_NUMBER};
    }

    @Override
    public LioRealmModel convertToType(Cursor cursor) {
        // The two flags are stored as integers and decoded as true for any nonzero value.
        return new LioRealmModel(
                cursor.getString(cursor.getColumnIndex(REALM_UUID)),
                cursor.getInt(cursor.getColumnIndex(IOTHUB_KNOWN))!=0,
                cursor.getString(cursor.getColumnIndex(NAME)),
                cursor.getString(cursor.getColumnIndex(NET_KEY)),
                cursor.getString(cursor.getColumnIndex(APP_KEY)),
                cursor.getInt(cursor.getColumnIndex(BETA))!=0,
                cursor.getString(cursor.getColumnIndex(SEQUENCE_NUMBER))
        );
    }

    @Override
    public String getDeleteQuery(LioRealmModel object) {
        return "DELETE FROM " + getTableName() + " WHERE "
                + REALM_UUID + " like " + getStringWithQuotes(object.getRealmUuid());
    }

    /**
     * The flag is written inline as 1 or 0, and only the uuid is bound. Because like matches uuids
     * ignoring ASCII case, every row equal to the argument in that sense is updated.
     */
    public void updateBeta(String realmUuid, boolean beta){
        getDatabase().execSQL("UPDATE " +
                getTableName()+
                " SET "+ BETA +" = " + (beta? 1:0) +
                " WHERE " + REALM_UUID + " like ?",
                new Object[]{realmUuid});
    }

    public void updateIotHubKnown(String realmUuid, boolean iotHubKnown){
        getDatabase().execSQL("UPDATE " +
                getTableName()+
                " SET "+ IOTHUB_KNOWN +" = " + (iotHubKnown? 1:0) +
                " WHERE " + REALM_UUID + " like ?",
                new Object[]{realmUuid});
    }

    /**
     * Both keys are written in one statement, bound in the order net key, app key, then uuid.
     */
    public void updateKeys(String realmUuid, String netKey, String appKey){
        getDatabase().execSQL("UPDATE " +
                getTableName()+
                " SET " + NET_KEY+ " = ?, "
                + APP_KEY + " = ?" +
                " WHERE " + REALM_UUID + " like ?",
                new Object[]{netKey, appKey, realmUuid});
    }

    public void updateName(String realmUuid, String name){
        getDatabase().execSQL("UPDATE " +
                getTableName()+
                " SET "+ NAME + " = ?" +
                " WHERE " + REALM_UUID + " like ?",
                new Object[]{name, realmUuid});
    }
    public void updateSequenceNumber(String realmUuid, String sequenceNumber){
        getDatabase().execSQL("UPDATE " +
                getTableName()+
                " SET "+ SEQUENCE_NUMBER + " = ?" +
                " WHERE " + REALM_UUID + " like ?",
                new Object[]{sequenceNumber, realmUuid});
    }

    /**
     * create a new realm if it doesn't exist already
     * @return the uuid of the realm
     */
    public String createOrUpdateRealm(IotHubRealm iotHubRealm){
        // A stored realm is returned unchanged: its name, keys, flags and sequence number are not
        // refreshed from iotHubRealm.
        LioRealmModel realmModel =getOneFromRealmUuid(iotHubRealm.getRealmUuid());
        if(realmModel==null){
            realmModel = new LioRealmModel(iotHubRealm.getRealmUuid(),
                    iotHubRealm.getIothubKnown(),
                    iotHubRealm.getName(),
                    iotHubRealm.getNetKey(),
                    iotHubRealm.getAppKey(),
                    iotHubRealm.getBeta(),
                    iotHubRealm.getSequenceNumber());
            // create must run first so the row exists for updateKeys to find. updateKeys then
            // writes the same net and app keys again, this time through bound parameters.
            create(realmModel);
            updateKeys(realmModel.getRealmUuid(),iotHubRealm.getNetKey(),iotHubRealm.getAppKey());
        }
        return realmModel.getRealmUuid();
    }

    /**
     *
     * @param database database used for the creation
     */
    @Override
    public void createTable(SQLiteDatabase database){
        // Flags are INTEGER columns holding 0 or 1, and the sequence number is TEXT.
        database.execSQL("CREATE TABLE " +
                TABLE_NAME +" ("+
                REALM_UUID + " TEXT PRIMARY KEY, "+
                IOTHUB_KNOWN + " INTEGER, "+
                NAME + " TEXT, " +
                NET_KEY + " TEXT, "+
                APP_KEY + " TEXT, "+
                BETA + " INTEGER, "+
                SEQUENCE_NUMBER + " TEXT "+")"
        );
    }

    @Override
    public String getValues(LioRealmModel object) {
        // Flags are written as unquoted 1 or 0, while the text fields go through
        // getStringWithQuotes.
        return "(" + getStringWithQuotes(object.getRealmUuid())
                + ", " + (object.getIothubKnown()? 1:0)
                + ", " + getStringWithQuotes(object.getName())
                + ", " + getStringWithQuotes(object.getNetKey())
                + ", " + getStringWithQuotes(object.getAppKey())
                + ", " + (object.getBeta()? 1:0)
                + ", " + getStringWithQuotes(object.getSequenceNumber())
                + ")";
    }

}
