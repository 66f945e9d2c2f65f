/*
 * Owns the app's single SQLite database "iCityDB" and the tables for sync, places and programs
 * data. getInstance creates the helper once and opens a writable connection, which is kept in the
 * public db field. The static execSQL and query wrappers use that connection and turn an
 * SQLiteException into a logged false or null result. A new database gets its tables plus the
 * statements from assets/zip.sql, and a version change drops and recreates the tables. The
 * resource, export and asset methods close db, copy the database file byte by byte, then reopen
 * db.
 */
package com.belnovo.icity.application.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.icity.modules.programs.data.Program;
import com.belnovo.icity.modules.programs.data.ProgramCategory;
import com.belnovo.icity.modules.programs.data.ProgramDate;
import com.peldevo.library.utils.YWIOUtils;
import com.zalmerel.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASENAME = "iCityDB";
    /**
     * Any change from the installed version makes onUpgrade drop and recreate every table,
     * discarding their rows.
     */
    private static final int DATABASEVERSION = 123; 
    
    private static DatabaseHelper instance;
    
    public SQLiteDatabase db;
    private Context context;
    
    public SQLiteException lastSQLException;
    
    private DatabaseHelper(Context ctx) {
		super(ctx, DATABASENAME, null, DATABASEVERSION);
		context = ctx;
		// getWritableDatabase runs onCreate or onUpgrade here when needed, before getInstance has
		// stored instance.
		db = getWritableDatabase();
		db.setLockingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Statements run on the database passed in rather than getInstance().db, because this is
		// called from the constructor before instance is set. Going through getInstance would
		// build a second helper. zip.sql is split on a semicolon followed by a newline; a failing
		// statement is logged by execSQL and the rest still run.
		createTables(database);
		// The postal code tables of the ZIP module ship as SQL statements in assets/zip.sql.
		for (String sql : new String((byte[]) YWIOUtils.getFileContentFromAssets(context, "zip.sql", true), Charset.forName("UTF-8")).split(";\n"))
			execSQL(database, sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		AppManager.log("DatabaseHelper.onUpgrade()");
		// Rows are discarded, not migrated; lastSyncTime in the default shared preferences is then
		// reset to 0 to match the empty tables.
		dropTables(database);
		createTables(database);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor edit = prefs.edit();
    	edit.putLong("lastSyncTime", 0);
    	edit.commit();		
	}

	private void dropTables(SQLiteDatabase database) {
		AppManager.log("DatabaseHelper.dropTables()");
		
		// Tables are dropped in the same order createTables creates them.
		SyncProperty.dropDBTable(database);
		
		PlaceCategory.dropDBTable(database);
		Place.dropDBTable(database);
		
		ProgramCategory.dropDBTable(database);
		ProgramDate.dropDBTable(database);
		Program.dropDBTable(database);
	}

	private void createTables(SQLiteDatabase database) {
		AppManager.log("DatabaseHelper.createTables()");
		
		// createDBTableIfNotExists leaves a table that already exists as it is.
		SyncProperty.createDBTableIfNotExists(database);

		PlaceCategory.createDBTableIfNotExists(database);
		Place.createDBTableIfNotExists(database);

		ProgramCategory.createDBTableIfNotExists(database);
		ProgramDate.createDBTableIfNotExists(database);
		Program.createDBTableIfNotExists(database);		
	}
	
	/**
	 * Asks each table class to list its rows, using the live db connection.
	 */
	public void writeDBOut() {
		SyncProperty.listDBTable(db);
		
		PlaceCategory.listDBTable(db);
		Place.listDBTable(db);

		ProgramCategory.listDBTable(db);
		ProgramDate.listDBTable(db);
		Program.listDBTable(db);
	}
	
	/**
	 * Runs on the shared connection; returns false instead of throwing on an SQLiteException.
	 */
	public static boolean execSQL(String sql) {
		return execSQL(getInstance().db, sql);
	}
	
	public static boolean execSQL(SQLiteDatabase database, String sql) {
		boolean r = true;
		try {
			database.execSQL(sql);
		} catch (SQLiteException e) {
			AppManager.log(e);
			r = false;
		}
		return r;
	}
	
	public static Cursor query(boolean distinct, String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limitBy) {
		return query(getInstance().db, distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limitBy);
	}
	
	/**
	 * Returns null when the query throws an SQLiteException, so callers must check for null before
	 * using the cursor.
	 */
	public static Cursor query(SQLiteDatabase database, boolean distinct, String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limitBy) {
		Cursor cur = null;
		try {
			cur = database.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limitBy);
		} catch (SQLiteException e) {
			AppManager.log(e);
		}
		return cur;
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one helper.
	 */
	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper(AppManager.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Opening the "sqlite.db" asset only checks that it exists. A missing asset throws, and false
	 * is returned before db is closed. Then the asset named dbname is copied over the database
	 * file. db is reopened whether or not the copy worked, since copyDatabase leaves it closed.
	 */
	public boolean openWithAssets(String dbname) {
		boolean r = false;
		try {
			InputStream is = AppManager.getApplicationContext().getAssets().open("sqlite.db");
			is.close();
			String filePath = db.getPath();
			
			r = copyDatabase(dbname, filePath);
			if (r) {
				db = getWritableDatabase();
			} else {
				db = getWritableDatabase();
			}
		} catch (Exception e) {
			AppManager.log(e);
			r = false;
		}
		return r;
	}
	
	/**
	 * Closes db, overwrites the database file with the raw resource in 1 KB chunks, and then
	 * reopens db whether the copy worked or not.
	 */
	public boolean openWithResource(int resource) {
		boolean r = false;
		String filePath = db.getPath();
		db.close();
		AppManager.log("copyDatabase: " + filePath);
		
		InputStream is = null;
		OutputStream os = null;

		try {
			is = AppManager.getApplicationContext().getResources().openRawResource(resource); 
			OutputStream fileOut = new FileOutputStream(filePath);
			os = fileOut;
			
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				fileOut.write(buffer, 0, length);
			}
			
			fileOut.flush();
			fileOut.close();
			is.close();
			r = true;
		} catch (Exception e) {
			AppManager.log(e);
			r = false;
		} finally {
			// On success the streams were already closed above; any error from closing them here
			// is ignored.
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
			} 
		}
		
		db = getWritableDatabase();

		return r;
	}
	
	/**
	 * Copies the closed database file to filePath, creating the file if needed, then reopens db.
	 * Failures are logged under the tag iCityDB and return false.
	 */
	public boolean exportDatabase(String filePath) {
		boolean r = false;
		String devDbName = db.getPath();
		db.close();
		
		InputStream is = null;
		OutputStream os = null;
		
		try {
			is = new FileInputStream(devDbName);
			File fos = new File(filePath);
			fos.createNewFile();
			os = new FileOutputStream(fos);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			
			os.flush();
			os.close();
			is.close();
			r = true;
		} catch (Exception e) {
			Log.i("iCityDB", e.toString());
			r = false;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
			} 
		}
		
		db = getWritableDatabase();
		
		return r;
	}
	
	/**
	 * Leaves db closed; the caller must reopen it with getWritableDatabase.
	 */
	private boolean copyDatabase(String orig, String filePath) {
		AppManager.log("copyDatabase: " + orig + " - " + filePath);
		boolean r = false;
		db.close();
		
		InputStream is = null;
		OutputStream os = null;
		
		try {
			is = AppManager.getApplicationContext().getAssets().open(orig);
			OutputStream fileOut = new FileOutputStream(filePath);
			os = fileOut;
			
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				fileOut.write(buffer, 0, length);
			}
			
			fileOut.flush();
			fileOut.close();
			is.close();
			r = true;
		} catch (Exception e) {
			AppManager.log(e);
			r = false;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
			} 
		}

		return r;
	}
}
