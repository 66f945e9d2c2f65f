/*
 * Maps a program category to the ProgramCategories table and caches the full list for display.
 * Instances come from a database row looked up by id, from a cursor positioned on a row, or from
 * JSON; saveToDBTable inserts or updates by id. getVector fills a shared static cache on first use
 * or when forced, and init clears it so the next read queries again. findProgramCategoryWithId
 * searches that cache.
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

public class ProgramCategory extends SQLWrapperData implements ObjectWithId{
  // presentation data
  private static Vector<ProgramCategory> programCategoriesVector;
  
  // data

  // STORED VARIABLES
  public long id;
  public String title;

  // NON-STORED VARIABLES
  public String subtitle = "";
  public String color = "";

  // object

  public ProgramCategory(Cursor c) throws IllegalArgumentException  {
    super();
    // -1 means nothing was parsed; if it is still -1 after parsing, the constructor throws, so no
    // half-built category is returned.
    id = -1;

    // Reads the row the cursor is currently on without moving the cursor.
    if (c != null)
      parseCursor(c);

    if (id == -1)
      throw new IllegalArgumentException();
  }

  public ProgramCategory(SQLiteDatabase db, long programCategoryId) throws IllegalArgumentException {
    super();
    id = -1;

    // Only the first matching row is read, and the cursor is closed whether or not a row was
    // found.
    Cursor c = DatabaseHelper.query(db, false, TABLENAME, justColumnNames(COLUMNS), "id=" + programCategoryId, null, null, null, null, null);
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

  /**
   * Leaves every field at its default, so id is 0 rather than -1 and no exception is thrown.
   */
  public ProgramCategory(XMLElement plistElement)  {
    super();
    // TODO
  }

  /**
   * getLong and getString throw JSONException when id or title is missing; subtitle and color keep
   * their empty defaults.
   */
  public ProgramCategory(JSONObject jo) throws JSONException  {
    super();
    id = jo.getLong("id");
    title = jo.getString("title");
  }
  
  public ProgramCategory(long programCategoryId) throws IllegalArgumentException {
    this(DatabaseHelper.getInstance().db, programCategoryId);
  }

  public void parseCursor(Cursor c) {
    // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the id or title
    // column.
    id = c.getLong(c.getColumnIndexOrThrow("id"));
    title = c.getString(c.getColumnIndexOrThrow("title"));
    // non-stored variables here
  }

  // init()
  public static void init(SQLiteDatabase db) {
    programCategoriesVector = null;
  }

  // data operations

  public long saveToDBTable(SQLiteDatabase db) {
    // Chooses insert or update by whether a row with this id already exists, so saving twice
    // updates the row instead of duplicating it.
    boolean prev = findPreviousOne(db) != -1;
    if (!prev) {
      DatabaseHelper.execSQL(db, buildInsertQuery(TABLENAME, COLUMNS, true));
      AppManager.log("ProgramCategory saved: " + id);
    }
    else { 
      DatabaseHelper.execSQL(db, buildUpdateQuery(TABLENAME, COLUMNS));
      AppManager.log("ProgramCategory updated: " + id);
    }
    return id;
  }

  public long findPreviousOne(SQLiteDatabase db) {
    // Returns the stored id when a row matches, otherwise -1.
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
  private static final String TABLENAME = "ProgramCategories";
  /**
   * Flat name/type pairs: each even index holds a column name and the next index holds its SQL
   * type.
   */
  private static final String[] COLUMNS = 
    {
    "id","INTEGER PRIMARY KEY",
    "title","VARCHAR",
    "subtitle","VARCHAR",
    "color","VARCHAR"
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

  public static Vector<ProgramCategory> getVector(boolean forceNewArray, String where) 
  {
    if (programCategoriesVector == null) programCategoriesVector = new Vector<ProgramCategory>();

    Vector<ProgramCategory> r;
    // A filter gets a fresh vector on every call; only unfiltered calls use and refill the shared
    // cache.
    if (where != null && !where.equals(""))
    {
      r = new Vector<ProgramCategory>();
    }
    else
    {
      r = programCategoriesVector;
    }

    // An empty result counts as not loaded, so an empty table is queried again on every call.
    if (r.size() == 0 || forceNewArray) 
    {
      r.removeAllElements();

      String query = "SELECT * FROM " + TABLENAME;
      // The where text is appended as given; for example, id>3 yields SELECT * FROM
      // ProgramCategories WHERE id>3 ORDER BY title.
      if (where != null && !where.equals("")) query += " WHERE " + where;
      query += " ORDER BY title";

      Cursor c = DatabaseHelper.getInstance().db.rawQuery(query, null);
      if (c != null)
      {
        if (c.moveToFirst())
        {
          do
          {
            try
            {
              // A row that fails to parse is logged and skipped, and the remaining rows still
              // load.
              ProgramCategory pc = new ProgramCategory(c);
              r.add(pc);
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

  public static ProgramCategory findProgramCategoryWithId(long programCategoryId) {
    // Scans the cached list linearly and stops at the first match; returns null when no id
    // matches.
    ProgramCategory r = null;
    Vector<ProgramCategory> pcs = getVector(false, null);
    for (int i = 0; i < pcs.size() && r == null; i++) {
      if (pcs.elementAt(i).id == programCategoryId) {
        r = pcs.elementAt(i);
      }
    }
    return r;
  }

  public String toString() {
    return title;
  }

  // ObjectWithId implementation

  public Long getId() {
    return id;
  }
}
