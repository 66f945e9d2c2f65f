/*
 * Holds place categories and moves them between JSON, rows of the PlaceCategories SQLite table and
 * a static cached list. An object is built from a JSON object, from the row matching an id, or
 * from a cursor already on a row. saveToDBTable inserts or updates that row depending on whether
 * the id already exists. getVector keeps the full list, sorted by ordr, in a static Vector that
 * filtered queries leave alone, and init empties it so the next call reloads. findCategoryWithId
 * searches that cached list.
 */
package com.belnovo.icity.modules.places.core.data;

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

public class PlaceCategory extends SQLWrapperData implements ObjectWithId {
  public long id;
  public String title;
  public String subtitle;
  public String color;
  public long ordr;
  public boolean isother;
  
  private static final String TABLENAME = "PlaceCategories";
  /**
   * Alternating column names and SQLite types for six columns; id is the primary key, which is
   * what lets saving find an existing row.
   */
  private static final String[] COLUMNS = {"id","INTEGER PRIMARY KEY","title","VARCHAR","subtitle","VARCHAR","color","VARCHAR","ordr","INTEGER","isother","INTEGER"};
  /**
   * Null until the first getVector call and set back to null by init.
   */
  private static Vector<PlaceCategory> placeCategoriesVector=null;
  
  /**
   * id, title and order are required and throw JSONException when missing. subtitle and color are
   * read in one try block, so a JSON object without subtitle leaves color as "" even when color is
   * present.
   */
  public PlaceCategory(final JSONObject jo) throws JSONException {
    id=jo.getLong("id");
    title=jo.getString("title");
    subtitle="";
    color="";
    try {
      subtitle=jo.getString("subtitle");
      color=jo.getString("color");
    }
    catch(final Exception e) {
    }
    // The JSON key "order" is stored in the ordr field and column.
    ordr=jo.getLong("order");
    // Objects built from JSON always get false here; only parseCursor reads a real value.
    isother=false;
  }
  
  public PlaceCategory(final XMLElement plistElement) {
  }
  
  public PlaceCategory(final long _id) throws IllegalArgumentException {
    this(DatabaseHelper.getInstance().db,_id);
  }
  
  /**
   * id starts at -1 as a marker: if no row has this id, the cursor is closed and
   * IllegalArgumentException is thrown.
   */
  public PlaceCategory(final SQLiteDatabase db,final long _id) throws IllegalArgumentException {
    id=-1;
    final Cursor c=DatabaseHelper.query(db,false,TABLENAME,justColumnNames(COLUMNS),"id="+_id,null,null,null,null,null);
    if ( c!=null && c.moveToFirst() ) {
      parseCursor(c);
    }
    if ( c!=null && !c.isClosed() ) {
      c.close();
    }
    if ( id==-1 ) {
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * The cursor must already be on a row; it is read where it stands and not moved. A null cursor
   * throws.
   */
  public PlaceCategory(final Cursor c) throws IllegalArgumentException {
    id=-1;
    if ( c!=null ) {
      parseCursor(c);
    }
    if ( id==-1 ) {
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Columns are looked up by name, so their order in the query does not matter; any nonzero
   * isother counts as true.
   */
  public void parseCursor(final Cursor c) {
    id=c.getLong(c.getColumnIndexOrThrow("id"));
    title=c.getString(c.getColumnIndexOrThrow("title"));
    subtitle=c.getString(c.getColumnIndexOrThrow("subtitle"));
    color=c.getString(c.getColumnIndexOrThrow("color"));
    ordr=c.getLong(c.getColumnIndexOrThrow("ordr"));
    isother=c.getInt(c.getColumnIndexOrThrow("isother"))!=0;
  }
  
  /**
   * db is not used; only the cache is dropped.
   */
  public static void init(final SQLiteDatabase db) {
    placeCategoriesVector=null;
  }
  
  @Override
  public long saveToDBTable(final SQLiteDatabase db) {
    // Whether to insert or update is decided only by whether a row with this id exists.
    final boolean exists=(findPreviousOne(db)!=-1);
    if ( !exists ) {
      DatabaseHelper.execSQL(db,buildInsertQuery(TABLENAME,COLUMNS,true));
      AppManager.log("PlaceCategory saved: "+id); 
    }
    else {
      DatabaseHelper.execSQL(db,buildUpdateQuery(TABLENAME,COLUMNS));
      AppManager.log("PlaceCategory updated: "+id); 
    }
    // Returns the object's own id, the same for insert and update.
    return id;
  }
  
  /**
   * Returns the id of the stored row with this object's id, or -1 when there is none.
   */
  public long findPreviousOne(final SQLiteDatabase db) {
    long r=-1;
    final String[] columns={"id"};
    final Cursor c=DatabaseHelper.query(db,false,TABLENAME,columns,"id="+id,null,null,null,null,null);
    if ( c!=null && c.moveToFirst() ) {
      if ( c.getCount()>0 ) {
        r=c.getLong(0);
      }
    }
    if ( c!=null && !c.isClosed() ) {
      c.close();
    }
    return r;
  }
  
  public static void listDBTable(final SQLiteDatabase db) {
    SQLWrapperData.listDBTable(db,TABLENAME,COLUMNS);
  }

  public static void createDBTableIfNotExists(final SQLiteDatabase db) {
    SQLWrapperData.createDBTableIfNotExists(db,TABLENAME,COLUMNS);
  }

  public static void dropDBTable(final SQLiteDatabase db) {
    SQLWrapperData.dropDBTable(db,TABLENAME);
  }
  
  public static void resetDBTable(final SQLiteDatabase db) {
    SQLWrapperData.resetDBTable(db,TABLENAME,COLUMNS);
  }
  
  public static void resetDBTable(final SQLiteDatabase db,final boolean isOther) {
    // Deletes only the rows whose isother flag matches; the static cache is not cleared.
    db.execSQL("DELETE FROM "+TABLENAME+" WHERE isother="+(isOther?1:0));
  }

  @Override
  public Long getId() {
    return id;
  }

  /**
   * With no where clause the shared cache is returned and reloaded when empty or when force is
   * set. A non-empty where clause always queries into a new Vector and leaves the cache untouched.
   * Rows that fail to parse are logged and skipped.
   */
  public static Vector<PlaceCategory> getVector(final boolean force,final String where) {
    if ( placeCategoriesVector==null ) {
      placeCategoriesVector=new Vector<PlaceCategory>();
    }
    Vector<PlaceCategory> r=placeCategoriesVector;
    if ( where!=null && !where.equals("") ) {
      r=new Vector<PlaceCategory>();
    }
    // If the table is empty the cache stays empty, so every later call queries again.
    if ( r.size()==0 || force ) {
      r.removeAllElements();
      String query="SELECT * FROM "+TABLENAME;
      if ( where!=null && !where.equals("") ) {
        // where is added to the SQL text as given.
        query+=" WHERE "+where;
      }
      query+=" ORDER BY ordr";
      final Cursor c=DatabaseHelper.getInstance().db.rawQuery(query,null);
      if ( c!=null && c.moveToFirst() ) {
        do {
          PlaceCategory p;
          try {
            p = new PlaceCategory(c);
            r.add(p);
          }
          catch(final Exception ex) {
            AppManager.log(ex);
          }
        }
        while ( c.moveToNext() );
      }
      if ( c!=null && !c.isClosed() ) {
        c.close();
      }
    }
    return r;
  }

  /**
   * Loads the cache if it is empty, then scans it in ordr order and returns the first match, or
   * null.
   */
  public static PlaceCategory findCategoryWithId(final long id) {
    PlaceCategory r=null;
    final Vector<PlaceCategory> pcs=getVector(false,null);
    for(int i=0;i<pcs.size() && r==null;i++) {
      if ( pcs.elementAt(i).id==id ) {
        r=pcs.elementAt(i);
      }
    }
    return r;
  }
  
  @Override
  public String toString() {
    return title;
  }
  
}
