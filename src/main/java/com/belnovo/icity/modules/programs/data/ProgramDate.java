/*
 * Maps a program date, stored as text, to the ProgramDates table and keeps a static cache of all
 * dates for display. It follows the same pattern as the category table: construction from a row,
 * cursor or JSON, upsert by id, and table helpers. getVector loads on first use, when forced, or
 * into a fresh vector for a where filter, and init discards the cache.
 */
package com.belnovo.icity.modules.programs.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnovo.icity.application.data.DatabaseHelper;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.ObjectWithId;
import com.peldevo.library.SQLWrapperData;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDate extends SQLWrapperData implements ObjectWithId {
  // presentation data
  private static Vector<ProgramDate> programDatesVector;

  // data

  // STORED VARIABLES
  public long id;
  public String datestr;

  // object

  public ProgramDate(JSONObject jo) throws JSONException {
    // The JSON key is date while the column is datestr; a missing key throws JSONException.
    id = jo.getLong("id");
    datestr = jo.getString("date");
  }

  /**
   * Sets no fields, leaving id at 0 and datestr null.
   */
  public ProgramDate(XMLElement plistElement) {
    super();
    // TODO
  }



  public ProgramDate(long programDateId) throws IllegalArgumentException {
    this(DatabaseHelper.getInstance().db, programDateId);
  }

  public ProgramDate(SQLiteDatabase db, long programDateId) throws IllegalArgumentException {
    super();
    // -1 means no row was read; it makes the constructor throw IllegalArgumentException for an
    // unknown id.
    id = -1;

    // Only the first row with this id is parsed, and the cursor is closed either way.
    Cursor c = DatabaseHelper.query(db, false, TABLENAME, justColumnNames(COLUMNS), "id=" + programDateId, null, null, null, null, null);
    if (c != null) {
      if (c.moveToFirst()) {
        parseCursor(c);
      }

    }
    if (c != null)
      if (!c.isClosed())
        c.close();

    if (id == -1)
      throw new IllegalArgumentException();
  }

  public ProgramDate(Cursor c) throws IllegalArgumentException  {
    super();
    id = -1;

    // Parses the cursor's current row without moving it; a null cursor goes straight to the
    // exception.
    if (c != null)
      parseCursor(c);

    if (id == -1)
      throw new IllegalArgumentException();
  }

  public void parseCursor(Cursor c) {
    id = c.getLong(c.getColumnIndexOrThrow("id"));
    datestr = c.getString(c.getColumnIndexOrThrow("datestr"));
  }

  // init()
  public static void init(SQLiteDatabase db) {
    programDatesVector = null;
  }

  // data operations

  public long saveToDBTable(SQLiteDatabase db) {
    // Updates when a row with this id exists and inserts otherwise, so repeated saves do not
    // duplicate rows.
    boolean prev = findPreviousOne(db) != -1;
    if (!prev) {
      DatabaseHelper.execSQL(db, buildInsertQuery(TABLENAME, COLUMNS, true));
      AppManager.log("ProgramDate saved: " + id);
    }
    else { 
      DatabaseHelper.execSQL(db, buildUpdateQuery(TABLENAME, COLUMNS));
      AppManager.log("ProgramDate updated: " + id);
    }
    return id;
  }

  public long findPreviousOne(SQLiteDatabase db) {
    // Yields the matching stored id, or -1 when there is none.
    long r = -1;
    String[] columns = {"id"};
    Cursor c = DatabaseHelper.query(db, false, TABLENAME, columns, "id=" + id, null, null, null, null, null);
    if (c != null) {
      if (c.moveToFirst()) {
        if (c.getCount() > 0) {
          r = c.getLong(0);
        }
      }
    }
    if (c != null)
      if (!c.isClosed())
        c.close();
    return r;
  }

  // TABLENAME variables
  private static final String TABLENAME = "ProgramDates";
  /**
   * Alternating column names and SQL types, with id as the primary key.
   */
  private static final String[] COLUMNS = 
    {
    "id","INTEGER PRIMARY KEY",
    "datestr","VARCHAR"  
  };
  // TABLENAME methods 

  public static void listDBTable(SQLiteDatabase db) {
    listDBTable(db, TABLENAME, COLUMNS); 
  }

  public static void createDBTableIfNotExists(SQLiteDatabase db) {
    createDBTableIfNotExists(db, TABLENAME, COLUMNS);
  }

  public static void dropDBTable(SQLiteDatabase db) {
    dropDBTable(db, TABLENAME);
  }

  public static void resetDBTable(SQLiteDatabase db) {
    resetDBTable(db, TABLENAME, COLUMNS);
  }

  // presentation static methods

  public static Vector<ProgramDate> getVector(boolean forceNewArray, String where) 
  {
    if (programDatesVector == null) programDatesVector = new Vector<ProgramDate>();

    Vector<ProgramDate> r;
    // A filtered call gets its own vector; only unfiltered calls share and refill the cache.
    if (where != null && !where.equals(""))
    {
      r = new Vector<ProgramDate>();
    }
    else
    {
      r = programDatesVector;
    }

    // An empty vector triggers a query, so with an empty table every call queries again.
    // forceNewArray reloads a filled cache in place, and callers already holding that vector see
    // the change.
    if (r.size() == 0 || forceNewArray) 
    {
      r.removeAllElements();

      String query = "SELECT * FROM " + TABLENAME;
      if (where != null && !where.equals("")) query += " WHERE " + where;
      // Rows are sorted by the text of datestr, not by a parsed date.
      query += " ORDER BY datestr";

      Cursor c = DatabaseHelper.getInstance().db.rawQuery(query, null);
      if (c != null)
      {
        if (c.moveToFirst())
        {
          do
          {
            try
            {
              // Rows that fail to parse are logged and left out.
              ProgramDate pd = new ProgramDate(c);
              r.add(pd);
            }
            catch (Exception ex)
            {
              AppManager.log(ex);
            }

          }
          while (c.moveToNext());
        }
      }

      if (c != null)
        if (!c.isClosed())
          c.close();
    }
    return r;
  }

  // presentation methods 

  public static ProgramDate findProgramDateWithId(long programDateId) {
    // Searches the unfiltered cache, loading it first if it is empty; returns null when no id
    // matches.
    ProgramDate r = null;
    Vector<ProgramDate> pds = getVector(false, null);
    for (int i = 0; i < pds.size() && r == null; i++) {
      if (pds.elementAt(i).id == programDateId) {
        r = pds.elementAt(i);
      }
    }
    return r;
  }

  public String toString() {
    return datestr;
  }

  // ObjectWithId implementation

  public Long getId() {
    return id;
  }
}
