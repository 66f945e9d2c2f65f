/*
 * Gives stored objects shared SQL helpers: creating, dropping and resetting tables from a flat
 * column array, debug dumps of tables and cursors in 20-character columns, and text UPDATE and
 * INSERT statements. Field values in those statements come from getFieldSQLValue. Subclasses
 * implement saveToDBTable(db), and the no-argument form passes the DatabaseHelper singleton's
 * database.
 */
package com.peldevo.library;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belnovo.icity.application.data.DatabaseHelper;
import com.zalmerel.AppManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for objects stored in a SQL table.
 * Columns are given as name/type pairs, with the ID column first;
 * field values are read by reflection using the column names.
 */
public abstract class SQLWrapperData {
	
	public long saveToDBTable() {
		return saveToDBTable(DatabaseHelper.getInstance().db);
	}
	public abstract long saveToDBTable(SQLiteDatabase db);
	
	public static void listDBTable(SQLiteDatabase db, String DBTable, String[] DBColumns) {
		
		AppManager.log("TABLE " + DBTable);
		String s = "";
		// Names sit at even indexes and types at odd ones: {"id","INTEGER","name","TEXT"} gives 2
		// columns, and an odd trailing entry is ignored.
		String[] columnNames = new String[DBColumns.length/2];
		for (int i = 0; i < DBColumns.length/2; i++) {
			columnNames[i] = DBColumns[i*2+0];
			if (i > 0) s += " | ";
			s += limitOrPad(DBColumns[i*2+0]);
		}
		AppManager.log(s);
		// Rows are ordered by a column literally named id, so the table needs one.
		Cursor c = DatabaseHelper.query(db, false, DBTable, columnNames, null, null, null, null, "id ASC", null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					s = "";
					for (int i = 0; i < c.getColumnCount(); i++) {
						if (i > 0) s += " | ";
						s += limitOrPad(c.getString(i));
					}
					AppManager.log(s);
				} while (c.moveToNext());
			}
			if (!c.isClosed()) c.close();
		}
		
	}
	
	/**
	 * Rows are printed only in debug mode, but the cursor is closed whenever closeCursor is set.
	 */
	public static void listDBResult(Cursor c, boolean closeCursor) {
		if (c != null) {
			if (AppManager.isInDebugMode()) {
				AppManager.log("RESULT ");
				String s = "";
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (i > 0) s += " | ";
					s += limitOrPad(c.getColumnName(i));
				}
				AppManager.log(s);
				
				if (c.moveToFirst()) {
					do {
						s = "";
						for (int i = 0; i < c.getColumnCount(); i++) {
							if (i > 0) s += " | ";
							s += limitOrPad(c.getString(i));
						}
						AppManager.log(s);
					} while (c.moveToNext());
				}
			}
			if (closeCursor) {
				c.close();
			}
		}
	}
	
	protected String buildUpdateQuery(String DBTable, String[] DBColumns) {
		String q = "UPDATE " + DBTable + " SET";
		
		// Column 0 is left out of SET and used in WHERE instead: for columns id, name and done
		// with id 5, the result is "UPDATE t SET name='x', done=1 WHERE id=5".
		for (int i = 1; i < DBColumns.length/2; i++) {
			if (i > 1) q += ", "; else q += " ";
			q += DBColumns[i*2+0] + "=" + getFieldSQLValue(DBColumns[i*2+0]);
		}
		q += " WHERE " + DBColumns[0] + "=" + getFieldSQLValue(DBColumns[0]);
		
		return q;
	}
	
	protected String buildInsertQuery(String DBTable, String[] DBColumns, boolean withId) {
		String q = "INSERT INTO " + DBTable + " (";
		// With withId false, column 0 is left out of both lists, so the statement carries no id
		// value.
		for (int i = (withId ? 0 : 1); i < DBColumns.length/2; i++) {
			if (i > (withId ? 0 : 1)) q += ", "; else q += " ";
			q += DBColumns[i*2+0];
		}
		q += ") VALUES(";
		for (int i = (withId ? 0 : 1); i < DBColumns.length/2; i++) {
			if (i > (withId ? 0 : 1)) q += ", "; else q += " ";
			q += getFieldSQLValue(DBColumns[i*2+0]);
		}
		q += ")";
		
		return q;
	}
	
	public long getMaxId(SQLiteDatabase db, String DBTable, String[] DBColumns) {
		// Stays -1 only when the query returns no cursor or no row.
		long id = -1;
		String[] s = new String[1];
		s[0] = "MAX(" + DBColumns[0] + ")";
		Cursor c = DatabaseHelper.query(db, false, DBTable, s, null, null, null, null, null, null);
		
		if (c != null && c.moveToFirst())
			id = c.getLong(0);
		
		if (c != null && !c.isClosed()) c.close();
		return id;
	}
	
	public static void createDBTableIfNotExists(SQLiteDatabase db, String DBTable, String[] DBColumns) {
		String sql = "CREATE TABLE IF NOT EXISTS " + DBTable + " (";
		
		for (int i = 0; i < DBColumns.length/2; i++) {
			sql += DBColumns[i*2+0] + " " + DBColumns[i*2+1];
			// A comma follows every column but the last, giving "(id INTEGER, name TEXT);".
			if (i < DBColumns.length/2 - 1) sql += ", ";
		}
		sql += ");";
		
		// Failure is logged with the helper's last SQL exception, not thrown.
		if (!DatabaseHelper.execSQL(db, sql)) {
			AppManager.log(DatabaseHelper.getInstance().lastSQLException);
		}
		return;
	}
	
	public static void dropDBTable(SQLiteDatabase db, String DBTable) {
		String sql = "DROP TABLE IF EXISTS " + DBTable;
		DatabaseHelper.execSQL(db, sql);
		return;
	}
	
	public static void resetDBTable(SQLiteDatabase db, String DBTable, String[] DBColumns) {
		// Dropping first means every existing row is lost.
		dropDBTable(db, DBTable);
		createDBTableIfNotExists(db, DBTable, DBColumns);
		return;
	}
	
	public static String[] justColumnNames(String[] DBColumns) {
		String[] justColumnNames = new String[DBColumns.length/2];
		
		for (int i = 0; i < DBColumns.length/2; i++) {
			justColumnNames[i] = DBColumns[i*2+0];
		}
		
		return justColumnNames;
	}

	private static String limitOrPad(String s) {
		// Null prints as "NULL"; longer text is cut to 20 characters and shorter text is
		// right-padded, so "abc" gets 17 spaces.
		final int COLUMNSIZE = 20;
		if (s == null) s = "NULL";
		String r;
		if (s.length() > COLUMNSIZE) r = s.substring(0,COLUMNSIZE); else {
			r = s;
			while (r.length() < COLUMNSIZE) r += " ";
		}
		return r;
	}
	
	protected String getFieldSQLValue(String fieldName) {
		try {
			Class cls;
			cls = this.getClass();
			// getDeclaredField only sees fields declared on the runtime class itself, not
			// inherited ones.
			Field f = cls.getDeclaredField(fieldName);
			
			// Booleans become 1 or 0, strings are quoted and escaped, and dates become "yyyy-MM-dd
			// HH:mm:ss" in single quotes. Any other type, a missing field or an access failure
			// falls through to the NULL literal.
			if (f.getType().equals(boolean.class)) return f.getBoolean(this) ? "1" : "0";
			else if (f.getType().equals(int.class)) return Integer.toString(f.getInt(this));
			else if (f.getType().equals(long.class)) return Long.toString(f.getLong(this));
			else if (f.getType().equals(double.class)) return Double.toString(f.getDouble(this));
			else if (f.getType().equals(String.class)) return DatabaseUtils.sqlEscapeString((String)f.get(this));
			else if (f.getType().equals(Date.class)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return "'" + dateFormat.format((java.util.Date)f.get(this)) + "'";
			}
		} catch (Exception ex) {
			AppManager.log("fieldName = " + fieldName);
			AppManager.log(ex);
		}
		return "NULL";
	}
}
