/*
 * Maps rows of lio_eh_binding_table to LioEHBindingModel objects by overriding the SQL-fragment
 * and cursor hooks of AbstractDaoTable, which receives the table name and database in the
 * constructor. Each row gets an autoincrement id, and delete and update both target that id.
 * getOneSelection instead picks a row by node uuid plus mac address. getAllBindingsFromDevice
 * builds on the inherited getAll and filters the rows in memory.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LioEHBindingTable extends AbstractDaoTable<LioEHBindingModel> {

    public final static String ID = "id";
    public final static String BINDING = "binding";
    public final static String TABLE_NAME = "lio_eh_binding_table";
    public final static String INTER_MAC_ADDRESS = "mac_address";
    public final static String NODE_UUID = "node_uuid";

    public LioEHBindingTable(SQLiteDatabase database) {
        super(TABLE_NAME, database);
    }

    @Override
    public String getColumns() {
        // Leaves out id so SQLite assigns it. The order must match getValues: node uuid, mac
        // address, binding.
        return "(" + NODE_UUID + ", " + INTER_MAC_ADDRESS + ", " + BINDING + ")";
    }

    @Override
    public String getOneSelection() {
        // Two placeholders, node uuid first and then mac address. SQLite like ignores ASCII case
        // and treats % and _ as wildcards.
        return NODE_UUID + " like ? AND " + INTER_MAC_ADDRESS + " like ?";
    }

    @Override
    public String[] getProjections() {
        // Includes id because convertToType reads it by name.
        return new String[]{
                ID,
                NODE_UUID,
                INTER_MAC_ADDRESS,
                BINDING
        };
    }

    @Override
    public LioEHBindingModel convertToType(Cursor cursor) {
        return new LioEHBindingModel(
                cursor.getInt(cursor.getColumnIndex(ID)),
                cursor.getString(cursor.getColumnIndex(NODE_UUID)),
                cursor.getString(cursor.getColumnIndex(INTER_MAC_ADDRESS)),
                cursor.getString(cursor.getColumnIndex(BINDING))
        );
    }

    @Override
    public String getDeleteQuery(LioEHBindingModel object) {
        return "DELETE FROM " + getTableName() + " WHERE "
                + ID + " like " + object.getId();
    }

    /**
     *
     * @param database database used for the creation
     */
    @Override
    public void createTable(SQLiteDatabase database){
        database.execSQL("CREATE TABLE " +
                TABLE_NAME +" ("+
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                NODE_UUID + " TEXT, "+
                INTER_MAC_ADDRESS+ " TEXT, "+
                BINDING+ " TEXT)"
        );
    }

    /**
     * Loads every row and keeps those whose node uuid equals the argument ignoring case, so a
     * request for ab12 also returns rows stored as AB12. An unknown uuid gives an empty list,
     * never null.
     */
    public List<LioEHBindingModel> getAllBindingsFromDevice(String nodeUuid){
        List<LioEHBindingModel> bindingModelList = new ArrayList<>();
        List<LioEHBindingModel> allBindings =
                getAll();
        for(LioEHBindingModel bindingModel : allBindings){
            if(bindingModel.getNodeUuid().equalsIgnoreCase(nodeUuid)){
                bindingModelList.add(bindingModel);
            }
        }
        return bindingModelList;
    }

    @Override
    public String getUpdateQuery(LioEHBindingModel object) {
        // Rewrites all three text columns of the row that has the model's id. The id itself is
        // never changed.
        return "UPDATE " +
                getTableName()+
                " SET "+ NODE_UUID +" = " + getStringWithQuotes(object.getNodeUuid())+ ", "
                + INTER_MAC_ADDRESS + " = " + getStringWithQuotes(object.getMacAddress()) + ", "
                + BINDING + " = " + getStringWithQuotes(object.getBinding()) +
                " WHERE "+ ID+ " like " + object.getId();
    }

    @Override
    public String getValues(LioEHBindingModel object) {
        return "(" + getStringWithQuotes(object.getNodeUuid())
                + ", " + getStringWithQuotes(object.getMacAddress())
                + ", " + getStringWithQuotes(object.getBinding()) + ")";
    }
}
