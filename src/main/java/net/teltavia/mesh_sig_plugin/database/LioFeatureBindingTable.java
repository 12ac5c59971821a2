/*
 * Persists feature bindings in lio_feature_binding_table; each row is a LioFeatureBindingModel
 * with an autoincrement id and a foreign key from its realm id to LioRealmTable. createOrUpdate
 * inserts only after getOneFromIotHub finds no row whose seven stored fields all match, so
 * duplicates are skipped rather than updated. getOneSelection and getDeleteQuery work by id.
 * getAllBindingsFromRealm loads every row and filters by realm in memory.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LioFeatureBindingTable extends AbstractDaoTable<LioFeatureBindingModel> {

    public final static String ID = "id";
    public final static String TABLE_NAME = "lio_feature_binding_table";
    /**
     * Holds a realm uuid, which the foreign key built in createTable checks against
     * LioRealmTable's realm uuid column.
     */
    public final static String REALM_ID = "realm_id";

    public final static String EMITTER_ID = "emitter_id";
    public final static String EMITTER_FEATURE_ID = "emitter_feature_id";
    public final static String EMITTER_FEATURE_INDEX = "emitter_feature_index";

    public final static String RECEIVER_ID = "receiver_id";
    public final static String RECEIVER_FEATURE_ID = "receiver_feature_id";
    public final static String RECEIVER_FEATURE_INDEX = "receiver_feature_index";

    public LioFeatureBindingTable(SQLiteDatabase database) {
        super(TABLE_NAME, database);
    }

    /**
     * creates the binding only if an identical one doesn't exist yet
     * @param model binding to store
     */
    public void createOrUpdate(LioFeatureBindingModel model){
        // When a match exists the table is left untouched, so calling this twice with the same
        // binding adds one row, not two. Bindings that differ in any single field, for example
        // emitter feature index 0 versus 1, are stored separately.
        LioFeatureBindingModel found = getOneFromIotHub(model);
        if(found== null){
            create(model);
        }
    }

    @Override
    public String getColumns() {
        // Leaves out id so SQLite assigns it; the order must match getValues.
        return "(" + REALM_ID
                + ", " + EMITTER_ID + ", " + EMITTER_FEATURE_ID+", " + EMITTER_FEATURE_INDEX
                + ", " + RECEIVER_ID + ", " + RECEIVER_FEATURE_ID + ", " + RECEIVER_FEATURE_INDEX + ")";
    }
    @Override
    public String getOneSelection() {
        return ID + " like ?";
    }

    @Override
    public String getUpdateQuery(LioFeatureBindingModel model) {
        return null;
    }

    public LioFeatureBindingModel getOneFromIotHub(LioFeatureBindingModel model){
        // Every field must match. The numeric fields are turned into strings with String.valueOf
        // and like compares them as text, so an emitter feature id of 3 matches a stored 3. The
        // text fields match ignoring ASCII case, with % and _ acting as wildcards.
        Cursor cursor = getDatabase().query(
                getTableName(),   // The table to query
                getProjections(), // The array of columns to return (pass null to get all)
                REALM_ID+ " like ? AND "
                        + EMITTER_ID+ " like ? AND "
                        + EMITTER_FEATURE_ID+ " like ? AND "
                        + EMITTER_FEATURE_INDEX+ " like ? AND "

                        + RECEIVER_ID+ " like ? AND "
                        + RECEIVER_FEATURE_ID+ " like ? AND "
                        + RECEIVER_FEATURE_INDEX+ " like ?",                 // The columns for the WHERE clause
                new String[] { model.getRealmUuid(),
                        model.getEmitterId(),
                        String.valueOf(model.getEmitterFeatureId()),
                        String.valueOf(model.getEmitterFeatureIndex()),

                        model.getReceiverId(),
                        String.valueOf(model.getReceiverFeatureId()),
                        String.valueOf(model.getReceiverFeatureIndex())
                },  // The values for the WHERE clause
                null,    // don't group the rows
                null,     // don't filter by row groups
                null      // The sort order
        );
        // Only the first matching row is read, and the cursor is closed on both paths before
        // returning.
        if (cursor.moveToFirst()){
            LioFeatureBindingModel result = convertToType(cursor);
            cursor.close();
            return result;
        }else{
            cursor.close();
            return null;
        }
    }

    @Override
    public String[] getProjections() {
        return new String[]{
                ID,
                REALM_ID,

                EMITTER_ID,
                EMITTER_FEATURE_ID,
                EMITTER_FEATURE_INDEX,

                RECEIVER_ID,
                RECEIVER_FEATURE_ID,
                RECEIVER_FEATURE_INDEX
        };
    }

    @Override
    public LioFeatureBindingModel convertToType(Cursor cursor) {
        // Column values are read by name and passed in the eight-argument constructor's order,
        // with id first.
        return new LioFeatureBindingModel(
                cursor.getInt(cursor.getColumnIndex(ID)),
                cursor.getString(cursor.getColumnIndex(REALM_ID)),

                cursor.getString(cursor.getColumnIndex(EMITTER_ID)),
                cursor.getInt(cursor.getColumnIndex(EMITTER_FEATURE_ID)),
                cursor.getInt(cursor.getColumnIndex(EMITTER_FEATURE_INDEX)),

                cursor.getString(cursor.getColumnIndex(RECEIVER_ID)),
                cursor.getInt(cursor.getColumnIndex(RECEIVER_FEATURE_ID)),
                cursor.getInt(cursor.getColumnIndex(RECEIVER_FEATURE_INDEX))
        );
    }

    @Override
    public String getDeleteQuery(LioFeatureBindingModel model) {
        // Targets the row by the model's id. A model built without one keeps id 0, which matches
        // no autoincrement row because SQLite starts those at 1.
        return "DELETE FROM " + getTableName() + " WHERE "
                + ID + " like " + model.getId();
    }

    /**
     *
     * @param database database used for the creation
     */
    @Override
    public void createTable(SQLiteDatabase database){
        // Feature ids and indexes are INTEGER columns. The realm id carries a foreign key to
        // LioRealmTable, which SQLite enforces only when foreign key support is switched on for
        // the connection.
        database.execSQL("CREATE TABLE " +
                TABLE_NAME +" ("+
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                REALM_ID + " TEXT, "+

                EMITTER_ID + " TEXT, "+
                EMITTER_FEATURE_ID + " INTEGER, "+
                EMITTER_FEATURE_INDEX + " INTEGER, "+

                RECEIVER_ID+ " TEXT, "+
                RECEIVER_FEATURE_ID + " INTEGER, "+
                RECEIVER_FEATURE_INDEX + " INTEGER,"+

                "FOREIGN KEY(" + REALM_ID + ") REFERENCES "
                + LioRealmTable.TABLE_NAME + "(" + LioRealmTable.REALM_UUID + ")" +")"
        );
    }

    /**
     * Scans all rows and keeps those whose realm uuid equals the argument ignoring case. An
     * unknown realm yields an empty list.
     */
    public List<LioFeatureBindingModel> getAllBindingsFromRealm(String realmUuid){
        List<LioFeatureBindingModel> bindingModelList = new ArrayList<>();
        List<LioFeatureBindingModel> allBindings =
                getAll();
        for(LioFeatureBindingModel bindingModel : allBindings){
            if(bindingModel.getRealmUuid().equalsIgnoreCase(realmUuid)){
                bindingModelList.add(bindingModel);
            }
        }
        return bindingModelList;
    }

    @Override
    public String getValues(LioFeatureBindingModel model) {
        // The integers are wrapped in quotes as text, and the INTEGER affinity of those columns
        // stores them back as integers; for example, '2' becomes 2.
        return "(" + getStringWithQuotes(model.getRealmUuid())
                + ", " + getStringWithQuotes(model.getEmitterId())
                + ", " + getStringWithQuotes(""+model.getEmitterFeatureId())
                + ", " + getStringWithQuotes(""+model.getEmitterFeatureIndex())

                + ", " + getStringWithQuotes(model.getReceiverId())
                + ", " + getStringWithQuotes(""+model.getReceiverFeatureId())
                + ", " + getStringWithQuotes(""+model.getReceiverFeatureIndex())
                + ")";
    }

}
