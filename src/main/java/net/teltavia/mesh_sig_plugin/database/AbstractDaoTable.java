/*
 * Generic base class that runs SQL for one SQLite table holding model type T. Subclasses supply
 * the column list, value tuple, projections, single-row selection, delete and update statements,
 * and the cursor-to-model conversion. Writes go through execSQL with SQL text built by string
 * concatenation. Reads go through query, and the cursor is closed before each normal return. The
 * handle may be null until setDatabase is called, so it must be set before any read or write.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDaoTable<T extends AbstractDaoModel> {

    /**
     * Handle used by every instance method except createTable and deleteTable, which take their
     * own.
     */
    private SQLiteDatabase database;
    private String tableName;

    public AbstractDaoTable(String tableName, SQLiteDatabase db) {

        this.tableName = tableName;
        database = db;
    }

    public void create(T element) {

        getDatabase().execSQL(getCreateQuery(element));
    }

    public void delete(T element) {

        getDatabase().execSQL(getDeleteQuery(element));
    }

    public abstract void createTable(SQLiteDatabase db);

    public abstract String[] getProjections();

    public void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

    public List<T> getAll() {
        List<T> result = new ArrayList<>();

        Cursor cursor = getDatabase().query(getTableName(), getProjections(), "", null, null, null, null);

        // moveToFirst is false for an empty result, so an empty table gives an empty list instead
        // of an attempt to convert a missing row.
        if (cursor.moveToFirst()) {
            do {
                result.add(convertToType(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public abstract String getColumns();

    /**
     * INSERT OR REPLACE replaces a row that clashes on a primary key, so create also overwrites
     * existing rows. Example: columns (a, b) with values ("x", "y") give INSERT OR REPLACE INTO t
     * (a, b) VALUES ("x", "y");
     */
    public String getCreateQuery(T element) {
        return "INSERT OR REPLACE INTO " + getTableName() + " " + getColumns() + " VALUES " + getValues(element) + ";";
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * The selection arguments are bound to the "?" placeholders of getOneSelection. Returns the
     * first matching row, or null.
     */
    public T getOne(String... selectionArgs) {
        Cursor cursor = getDatabase().query(getTableName(), getProjections(), getOneSelection(), selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            T result = convertToType(cursor);
            cursor.close();
            return result;
        }
        cursor.close();
        return null;
    }

    public abstract String getOneSelection();

    // Embedded quotes are doubled so the value stays a single SQL literal.
    public String getStringWithQuotes(String input) {
        return "\"" + String.valueOf(input).replace("\"", "\"\"") + "\"";
    }

    public String getStringWithSimpleQuotes(String input) {
        return "'" + String.valueOf(input).replace("'", "''") + "'";
    }

    public String getTableName() {
        return tableName;
    }

    public abstract T convertToType(Cursor cursor);

    public abstract String getDeleteQuery(T element);

    public abstract String getUpdateQuery(T element);

    public abstract String getValues(T element);

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void update(T element) {

        getDatabase().execSQL(getUpdateQuery(element));
    }
}
