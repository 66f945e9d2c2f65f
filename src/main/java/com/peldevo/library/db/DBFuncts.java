package com.peldevo.library.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peldevo.library.utils.SysLog;
import com.peldevo.library.utils.YWLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * A class that abstracts the general functions of a database
 */
public class DBFuncts {
    protected interface DBExtraCalls {
        public void onCreate(SQLiteDatabase db);
        public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }

	public static final String LOG_TAG = "DBFuncts";

	private String dbName = "DBName";
	protected int dbVersion = 1;
	protected int pragmaSyncLevel = 0;
	
	protected final Context context;
	protected SQLiteDatabase db = null;

	protected SysLog sysLog = null;
	
	private DatabaseHelper dbHelper = null;
	private DBDefines dbDefines = null;
	private DBExtraCalls dbExtraCalls = null;

	/**
	 * Constructor, simple without any extra help in creating and upgrading the database
	 * @param ctx	Context
	 * @param dbDefines	DBDefines
	 * @param dbName	Database name
	 * @param dbVersion	Database version
	 */
	protected DBFuncts(final Context ctx, DBDefines dbDefines, String dbName, int dbVersion) {
		context = ctx;
		sysLog = new SysLog(context, this.toString());
		this.dbDefines = dbDefines;
		this.dbVersion = dbVersion;
		this.dbName = dbName;
		// The helper is built last because its constructor reads dbName and dbVersion from this
		// instance; creating it before those assignments would open the default name and version.
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Constructor, more complicated one with ability to run extra calls in the creating and upgrading the database
	 * @param ctx	Context
	 * @param dbDefines	DBDefines
	 * @param dbName	Database name
	 * @param dbVersion	Database version
	 * @param dbExtraCalls	DBExtraCalls
	 */
	protected DBFuncts(final Context ctx, DBDefines dbDefines, String dbName, int dbVersion, DBExtraCalls dbExtraCalls) {
		context = ctx;
		sysLog = new SysLog(context, this.toString());
		this.dbDefines = dbDefines;
		this.dbVersion = dbVersion;
		this.dbName = dbName;
		this.dbExtraCalls = dbExtraCalls;
		// The helper must come after dbName, dbVersion and dbExtraCalls are set, since it reads
		// them.
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Opens a database for this service and returns it
	 * @return	This service once you open it
	 * @throws SQLException 
	 */
	public DBFuncts open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		setSynchronousity(pragmaSyncLevel);
		return this;
	}
	
	/**
	 * Opens a database, overwriting the one in the app, with one stored in the assets dir.
	 * @param assetsDBPath The string path of the asset to be used as the new DB
	 * @return	This service here, or null if the copy failed
	 * @throws SQLException 
	 */
	public DBFuncts openWithAssets(String assetsDBPath) throws SQLException {
		// Opening first creates the file if it is absent, which runs onCreate, and gives the real
		// on-disk path to overwrite.
		db = dbHelper.getWritableDatabase();
		
		// remember the real file path, then close the db so it can be overwritten
		String realDBPath = db.getPath();
		db.close();
		
		if(copyDatabase(assetsDBPath, realDBPath)) {
			// The reopen goes through the helper, so the copied file's schema version is compared
			// with dbVersion. A lower version triggers onUpgrade, which drops the copied tables.
			return this.open();
		} else {
			// On failure the database is left closed, so callers must check for null.
			return null;
		}
	}
	
	/**
	 * Closes this service and database
	 */
	public void close() {
		sysLog.doLogDebug("Closing database.");

		dbHelper.close();
	}
	
	/**
	 * Resets this service (i.e. drops all tables of the db)
	 */
	public void resetDB() {
		// Tables are only dropped, not recreated. db must already be open.
		dbHelper.dropAllTables(db);
	}
	
	/**
	 * Begin a transaction
	 */
	public synchronized void beginTransaction() {
		// Pairs with commitTransaction, which always marks the transaction successful before
		// ending it.
		db.beginTransaction();
	}
	
	/**
	 * End a transaction
	 */
	public synchronized void commitTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Set synchronousity. 
	 * @param _level 0=OFF, 1=NORMAL, 2=FULL	(rest ignored)
	 */
	public synchronized void setSynchronousity(int _level) {
		// Any other level leaves the current setting unchanged.
		switch(_level) {
			case 0:
				db.execSQL("PRAGMA synchronous=OFF");
				break;
			case 1:
				db.execSQL("PRAGMA synchronous=NORMAL");
				break;
			case 2:
				db.execSQL("PRAGMA synchronous=FULL");
				break;
		}
	}
	
	/**
	 * Copy the database from assets to the given DB path
	 * @param assetsDBPath	Asset path of the DB (from assets folder)
	 * @param dbPath	Path to copy it to
	 * @return	TRUE if successful
	 */
	private boolean copyDatabase(String assetsDBPath, String dbPath) {
		boolean success = false;
		
		Context appContext = context;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		try {
			inputStream = appContext.getAssets().open(assetsDBPath);
			outputStream = new FileOutputStream(dbPath);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0){
				outputStream.write(buffer, 0, length);
			}

			outputStream.flush();
			outputStream.close();
			inputStream.close();
			
			// Only reached after the copy and all closes finish without an exception.
			success = true;
		} catch(Exception ex) {
			YWLog.log(LOG_TAG, ex);
		} finally {
			// make sure all resources are closed
			try {
				if(inputStream != null) { inputStream.close(); }
				if(outputStream != null) { outputStream.close(); }
			} catch (Exception ex) {
				YWLog.log(LOG_TAG, ex);
			}
		}
		
		return success;
	}
	
	/**
	 * Maps 0=Sunday..6=Saturday to Calendar constants, e.g. 3 gives Calendar.WEDNESDAY (4).
	 * Anything else gives -1.
	 */
	public static int getCalendarDayFromSqlDay(int _sqlDay) {
		int _calDay = -1;
		
		switch(_sqlDay) {
		case 0:
			_calDay = Calendar.SUNDAY;
			break;
		case 1:
			_calDay = Calendar.MONDAY;
			break;
		case 2:
			_calDay = Calendar.TUESDAY;
			break;
		case 3:
			_calDay = Calendar.WEDNESDAY;
			break;
		case 4:
			_calDay = Calendar.THURSDAY;
			break;
		case 5:
			_calDay = Calendar.FRIDAY;
			break;
		case 6:
			_calDay = Calendar.SATURDAY;
			break;
		}
		
		return _calDay;
	}

	/**
	 * Inverse of the above, e.g. Calendar.MONDAY (2) gives 1. Unknown values give -1.
	 */
	public static int getSqlDayFromCalendarDay(int _calDay) {
		int _sqlDay = -1;
		
		switch(_calDay) {
		case Calendar.SUNDAY:
			_sqlDay = 0;
			break;
		case Calendar.MONDAY:
			_sqlDay = 1;
			break;
		case Calendar.TUESDAY:
			_sqlDay = 2;
			break;
		case Calendar.WEDNESDAY:
			_sqlDay = 3;
			break;
		case Calendar.THURSDAY:
			_sqlDay = 4;
			break;
		case Calendar.FRIDAY:
			_sqlDay = 5;
			break;
		case Calendar.SATURDAY:
			_sqlDay = 6;
			break;
		}
		
		return _sqlDay;
	}

	/**
	 * Private internal class that extends SqlOpenHelper
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(final Context context) {
			super(context, dbName, null, dbVersion);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			if(dbDefines != null && dbDefines.getCreates() != null) {
				for(String _create : dbDefines.getCreates()) {
					db.execSQL(_create);
				}
			}
			
			if(dbExtraCalls != null) {
				dbExtraCalls.onCreate(db);
			}
		}
		
		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldVersion, 
				int newVersion) {
			Log.w(this.toString(), "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data.");

			// An upgrade discards all data: tables are dropped, recreated, and only then does the
			// extra onUpdate run against the fresh schema.
			dropAllTables(db);
			
			onCreate(db);
			
			if(dbExtraCalls != null) {
				dbExtraCalls.onUpdate(db, oldVersion, newVersion);
			}
		}
		
		public void dropAllTables(SQLiteDatabase db) {
			if(dbDefines != null && dbDefines.getNames() != null) {
				for(String _name : dbDefines.getNames()) {
					// Names are concatenated into the SQL unquoted, so each must be a valid table
					// identifier.
					db.execSQL("DROP TABLE IF EXISTS " + _name + ";");
				}
			}
		}
	}
}
