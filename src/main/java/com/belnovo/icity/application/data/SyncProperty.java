/*
 * Stores named sync values in the SyncProperties table, one row per id with a long and a string
 * value, through the SQLWrapperData base class. The (database, id) constructor loads an existing
 * row and throws when none matches. saveToDBTable uses findPreviousOne to decide between an insert
 * and an update of the same row. The static methods pass this table's name and column spec to the
 * base class to create, drop, reset or list the table.
 */
package com.belnovo.icity.application.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.SQLWrapperData;

import org.json.JSONException;

public class SyncProperty extends SQLWrapperData {
    private static final String TABLENAME = "SyncProperties";
    /**
     * Entries alternate column name and SQL type. Since id is the primary key, the table holds at
     * most one row per id.
     */
    private static final String[] COLUMNS = { "id", "VARCHAR PRIMARY KEY", "longValue", "INTEGER", "strValue", "VARCHAR" };

    public String id;
    public long longValue;
    public String strValue;

    public SyncProperty(String id) throws IllegalArgumentException {
        this(DatabaseHelper.getInstance().db, id);
    }

    // findOne
    public SyncProperty(SQLiteDatabase database, String id) throws IllegalArgumentException {
        // A null id marks "not found". Only a matched row sets it, and the check after the cursor
        // is closed relies on that.
        this.id = null;
        // String.valueOf turns a null id into the text "null", so a null argument matches only a
        // row stored under that literal id.
        Cursor cursor = DatabaseHelper.query(database, false, TABLENAME, justColumnNames(COLUMNS), "id" + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            this.longValue = cursor.getLong(cursor.getColumnIndexOrThrow("longValue"));
            this.strValue = cursor.getString(cursor.getColumnIndexOrThrow("strValue"));
        }
        // The cursor is closed before the throw below, so a miss does not leave it open.
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        if(this.id == null)
            throw new IllegalArgumentException();
    }

    public SyncProperty(XMLElement element) {
    }

    public SyncProperty(String AID, long ALongValue, String AStrValue) throws JSONException {
        this.id = AID;
        this.longValue = ALongValue;
        this.strValue = AStrValue;
    }

    @Override
    public long saveToDBTable(SQLiteDatabase database) {
        // The existence check picks the statement: a new id is inserted, and a known id has its
        // row updated in place.
        boolean contains = (findPreviousOne(database) != null);
        if(!contains) {
            DatabaseHelper.execSQL(database, buildInsertQuery(TABLENAME, COLUMNS, true));
            AppManager.log("SyncProperty saved: " + this.id);
        }
        else {
            DatabaseHelper.execSQL(database, buildUpdateQuery(TABLENAME, COLUMNS));
            AppManager.log("SyncProperty updated: " + this.id);
        }
        // Returns -1 on both paths, whether it inserted or updated.
        return -1L;
    }

    /**
     * Returns the stored id when a row with this object's id exists, and null otherwise. The
     * cursor is closed in both cases.
     */
    public String findPreviousOne(SQLiteDatabase database) {
        String[] columns = {"id"};
        String exists = null;
        Cursor cursor = DatabaseHelper.query(database, false, TABLENAME, columns, "id" + "=?", new String[] { String.valueOf(this.id) }, null, null, null, null);
        if(cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
            exists = cursor.getString(0);
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        return exists;
    }

    public static void listDBTable(SQLiteDatabase database) {
        listDBTable(database, TABLENAME, COLUMNS);
    }

    public static void createDBTableIfNotExists(SQLiteDatabase database) {
        createDBTableIfNotExists(database, TABLENAME, COLUMNS);
    }

    public static void dropDBTable(SQLiteDatabase database) {
        dropDBTable(database, TABLENAME);
    }

    public static void resetDBTable(SQLiteDatabase database) {
        resetDBTable(database, TABLENAME, COLUMNS);
    }

    public static void init(SQLiteDatabase database) {
    }
}
