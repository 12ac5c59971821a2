/*
 * Stores access, refresh and ID tokens plus an expiration number as rows that never set ID, so
 * every row takes its default of 0. getOne and the delete query both select ID=0, which matches
 * every row. getOne therefore returns whichever row the cursor yields first, and delete empties
 * the table.
 */
package net.teltavia.mesh_sig_plugin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountAccessTokenTable extends AbstractDaoTable<AccountAccessTokenModel> {

    public final static String TABLE_NAME = "account_access_token_table";
    public final static String ACCESS_TOKEN = "access_token";
    public final static String REFRESH_TOKEN = "refresh_token";
    public final static String ID_TOKEN = "id_token";
    public final static String EXPIRATION_DATE = "expiration_date";

    public AccountAccessTokenTable(SQLiteDatabase db) {
        super(TABLE_NAME, db);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // access_token is the primary key, so inserting the same access token replaces that row,
        // while a different token adds a second row.
        db.execSQL("CREATE TABLE " + getTableName() + " (ID INTEGER DEFAULT 0, " + ACCESS_TOKEN + " TEXT PRIMARY KEY, " +
                REFRESH_TOKEN + " TEXT, " + ID_TOKEN + " TEXT, " + EXPIRATION_DATE + " INTEGER)");
    }

    @Override
    public String getColumns() {
        return "(" + ACCESS_TOKEN + ", " + REFRESH_TOKEN + ", " + ID_TOKEN + ", " + EXPIRATION_DATE + ")";
    }

    @Override
    public String getOneSelection() {
        return "ID=0";
    }

    @Override
    public String[] getProjections() {
        return new String[]{ACCESS_TOKEN, REFRESH_TOKEN, ID_TOKEN, EXPIRATION_DATE};
    }

    @Override
    public AccountAccessTokenModel convertToType(Cursor cursor) {
        AccountAccessTokenModel result = new AccountAccessTokenModel(
                cursor.getString(cursor.getColumnIndex(ACCESS_TOKEN)),
                cursor.getString(cursor.getColumnIndex(REFRESH_TOKEN)),
                cursor.getString(cursor.getColumnIndex(ID_TOKEN)),
                cursor.getLong(cursor.getColumnIndex(EXPIRATION_DATE)));
        return result;
    }

    @Override
    public String getDeleteQuery(AccountAccessTokenModel element) {

        return "DELETE FROM " + getTableName() + " WHERE " + "ID=0";
    }

    @Override
    public String getUpdateQuery(AccountAccessTokenModel element) {
        return null;
    }

    @Override
    public String getValues(AccountAccessTokenModel element) {
        // The expiration is turned into text and quoted; the INTEGER column's affinity stores
        // numeric text as an integer, which convertToType reads back with getLong.
        return "(" + getStringWithQuotes(element.getAccessToken()) + ", " +
                getStringWithQuotes(element.getRefreshToken()) + ", " +
                getStringWithQuotes(element.getIdToken()) + ", " +
                getStringWithQuotes(String.valueOf(element.getExpirationDate())) + ")";
    }
}
