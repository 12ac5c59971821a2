/*
 * Maps LioUserModel rows to a SQLite table keyed by email and supplies the SQL fragments and
 * cursor conversion that AbstractDaoTable combines into queries. Inserts come from getColumns and
 * getValues, which list the same three columns in the same order. Reads go through getProjections
 * and convertToType.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class LioUserTable extends AbstractDaoTable<LioUserModel> {
    public final static String TABLE_NAME = "lio_user_table";
    public final static String EMAIL = "email";
    public final static String FIRSTNAME = "firstname";
    public final static String LASTNAME = "lastname";

    @Override
    public void createTable(SQLiteDatabase db) {
        // Email is the primary key, so SQLite refuses a second row with the same email.
        db.execSQL("CREATE TABLE " + getTableName() + " (" +
                EMAIL + " TEXT PRIMARY KEY, " +
                FIRSTNAME + " TEXT, " +
                LASTNAME + " TEXT)");
    }

    @Override
    public String getColumns() {
        return "(" + EMAIL + ", "
                + FIRSTNAME + ", "
                + LASTNAME + ")";
    }

    @Override
    public String getOneSelection() {
        // The email is not in this string; it is passed separately as the argument for the ?
        // placeholder.
        return EMAIL + " like ?";
    }

    public LioUserTable(SQLiteDatabase db) {
        super(TABLE_NAME, db);
    }

    @Override
    public String getDeleteQuery(LioUserModel modelToDelete) {
        return "DELETE FROM " + getTableName() + " WHERE " + EMAIL + " like " + quoted(modelToDelete.getEmail());
    }

    /**
     * Non-null values go through DatabaseUtils.sqlEscapeString, which wraps them in single quotes
     * and doubles any inner quote, so o'neil becomes 'o''neil'. Null goes to getStringWithQuotes
     * instead.
     */
    private String quoted(String value) {
        return value == null ? getStringWithQuotes(value) : DatabaseUtils.sqlEscapeString(value);
    }

    @Override
    public String[] getProjections() {
        return new String[] {
                EMAIL,
                FIRSTNAME,
                LASTNAME
        };
    }

    @Override
    public LioUserModel convertToType(Cursor cursor) {
        return new LioUserModel(
                cursor.getString(cursor.getColumnIndex(EMAIL)),
                cursor.getString(cursor.getColumnIndex(FIRSTNAME)),
                cursor.getString(cursor.getColumnIndex(LASTNAME)));
    }

    @Override
    public String getUpdateQuery(LioUserModel newUser) {
        return null;
    }

    @Override
    public String getValues(LioUserModel newUser) {
        return "(" + quoted(newUser.getEmail()) + ", "
                + quoted(newUser.getFirstName()) + ", "
                + quoted(newUser.getLastName()) + ")";
    }
}
