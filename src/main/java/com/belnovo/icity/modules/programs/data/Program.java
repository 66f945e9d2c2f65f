/*
 * Represents one program row of the SQLite table "Programs": it can be built from a database row,
 * from a JSON object or by id, and it is saved with an insert or an update depending on whether a
 * row with the same id already exists. The rep_ strings hold repetition rules. On the first
 * in-range call, isValidForDate parses them through parseListTo into masks and offset lists, then
 * tests a date against them. Two static caches are shared: getVector keeps every row ordered by
 * start_date, and getDateVector walks each program day by day to build a sorted list of distinct
 * dates on which any program occurs. init clears both caches, while deleteProgram clears only the
 * program list.
 */
package com.belnovo.icity.modules.programs.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnovo.icity.application.data.DatabaseHelper;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.ObjectWithId;
import com.peldevo.library.SQLWrapperData;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Program extends SQLWrapperData implements ObjectWithId {

	// DATA MEMBERS //----------------------------------------------
	public long id;
	public String method;
	public String title;
	public String description;
	public String thumbnail;
	public String start_date;
	/**
	 * Parsed form of start_date; null when the string is missing or fails to parse, in which case
	 * isValidForDate takes 0 as the start timestamp.
	 */
	public ProgramDate2 startPD;
	public String start_time;
	/**
	 * Comma list for daily repetition: plain or "+" numbers are exact day offsets from the start,
	 * and "*n" means every n-th day.
	 */
	public String rep_daily_offs;
	/**
	 * Comma list of weekday numbers, where 1 is Monday and 7 is Sunday; ranges such as "1-2" are
	 * expanded.
	 */
	public String rep_weekly;
	/**
	 * Comma list mixing plain calendar-week numbers (1-6), letters a-e for 7-day blocks of the
	 * month, "+n" week offsets and "*n" week repeats.
	 */
	public String rep_weekly_offs;
	/**
	 * Comma list of days of the month (1-31).
	 */
	public String rep_monthly;
	/**
	 * Comma list mixing plain month numbers (1 is January), "+n" month offsets and "*n" month
	 * repeats.
	 */
	public String rep_monthly_offs;
	public String end_date;
	public ProgramDate2 endPD;
	public String end_time;
	public long date_id;
	public long place_id;
	public long category_id;
	public long count;
	public String text;

	// SQL METADATA //----------------------------------------------
	private static final String TABLENAME = "Programs";
	/**
	 * Alternating column name and SQL type; parseCursor looks columns up by name, so the order
	 * here only affects the table and the generated queries.
	 */
	private static final String[] COLUMNS = 
		{
			"id", "INTEGER PRIMARY KEY" ,
			"method", "VARCHAR" ,
			"title", "VARCHAR" ,
			"description", "VARCHAR" ,
			"thumbnail", "VARCHAR" ,
			"date_id", "INTEGER" ,
			"start_date", "VARCHAR",
			"start_time", "VARCHAR",
			"end_date", "VARCHAR",
			"end_time", "VARCHAR",
			"rep_daily_offs", "VARCHAR" ,
			"rep_weekly", "VARCHAR" ,
			"rep_weekly_offs", "VARCHAR" ,
			"rep_monthly", "VARCHAR" ,
			"rep_monthly_offs", "VARCHAR" ,
			"place_id", "INTEGER" ,
			"category_id", "INTEGER" ,
			"count", "INTEGER" ,
			"text", "VARCHAR" 
		};
	/**
	 * Set once the rep_ strings have been parsed into the fields below; the parsed form is not
	 * refreshed when the strings change unless this flag is reset to false, as
	 * clearForDateValidationTest does.
	 */
	private boolean datevalidation_prepared = false;
	/**
	 * Parsed rule caches filled by isValidForDate; a boolean mask with no matching list entries is
	 * all true, and an empty offset vector disables its check.
	 */
	Vector<Integer> monthly_relative_offsets_repeated;
	Vector<Integer> monthly_relative_offsets_fix;
	boolean[] monthly_direct_month_indices;
	Vector<Integer> weekly_relative_offsets_repeated;
	Vector<Integer> weekly_relative_offsets_fix;
	boolean[] weekly_direct_numeric_week_indices;
	boolean[] weekly_direct_calendar_week_indices;
	Vector<Integer> daily_relative_offsets_repeated;
	Vector<Integer> daily_relative_offsets_fix;
	boolean[] weekly_direct_day_mask;
	boolean[] monthly_direct_day_mask;

	// CACHE //-----------------------------------------------------
	private static Vector<Program> programsVector = null;
	/**
	 * Sorted distinct dates on which at least one program is valid; built once by getDateVector
	 * and kept until init sets it back to null.
	 */
	private static Vector<ProgramDate2> programDatesVector = null;

	
	
	
	
	// CONSTRUCTOR //-----------------------------------------------
	public Program(long id) throws IllegalArgumentException { this( DatabaseHelper.getInstance().db, id); }
	/**
	 * Uses -1 as a "not loaded" marker, so a null cursor, or a row whose id is -1, ends in
	 * IllegalArgumentException; a missing column also throws IllegalArgumentException from
	 * getColumnIndexOrThrow.
	 */
	public Program(Cursor c) throws IllegalArgumentException{
		id = -1;
		if ( c != null )
			parseCursor(c);
		if ( id == -1 )
			throw (new IllegalArgumentException() );
	}
	/**
	 * Reads only the first row matching the id and closes the cursor before checking the marker,
	 * so an unknown id throws IllegalArgumentException.
	 */
	public Program(SQLiteDatabase db, long id) throws IllegalArgumentException {
		this.id = -1;
		Cursor c = DatabaseHelper.query(db, false, TABLENAME, justColumnNames(COLUMNS), "id=" + id, null, null, null, null, null);
		if ( c != null && c.moveToFirst() )
			parseCursor(c);
		if ( c != null && !c.isClosed() )
			c.close();
		if ( this.id == -1 )
			throw (new IllegalArgumentException() );
	}
	public Program(XMLElement plistElement) {
		
	}
	/**
	 * The JSON keys repeat_daily_offset, repeat_weekly and so on map onto the shorter rep_ fields.
	 */
	public Program(JSONObject jo) throws JSONException {
		id = jo.getLong("id");
		method = jo.getString("method");
		title = jo.getString("title");
		description = jo.getString("description");
		thumbnail = jo.getString("thumbnail");
		// Each optional key is wrapped so that a missing key or an unparsable date yields "" (or 0
		// for numbers) and a null parsed date instead of aborting the whole object.
		try {	start_date = jo.getString("start_date");
		startPD = new ProgramDate2(start_date);		
		} catch ( Exception ex ) {
			start_date = "";
			startPD = null;
		}
		
		try {	start_time = jo.getString("start_time");
		} catch ( Exception ex ) {
			start_time = "";
		}
		
		try {	rep_daily_offs = jo.getString("repeat_daily_offset");
		} catch ( Exception ex ) {
			rep_daily_offs = "";
		}
		
		try {	rep_weekly = jo.getString("repeat_weekly");
		} catch ( Exception ex ) {
			rep_weekly = "";
		}
		
		try {	rep_weekly_offs = jo.getString("repeat_weekly_offset");
		} catch ( Exception ex ) {
			rep_weekly_offs = "";
		}
		
		try {	rep_monthly = jo.getString("repeat_monthly");
		} catch ( Exception ex ) {
			rep_monthly = "";
		}
		
		try {	rep_monthly_offs = jo.getString("repeat_monthly_offset");
		} catch ( Exception ex ) {
			rep_monthly_offs = "";
		}
		
		try {	end_date = jo.getString("end_date");
				endPD = new ProgramDate2(end_date);		
		} catch ( Exception ex ) {
				end_date = "";
				endPD = null;
		}

		try {	end_time = jo.getString("end_time");
		} catch ( Exception ex ) {
				end_time = "";
		}
		
		try {	date_id = jo.getLong("date_id");
		} catch ( Exception ex ) {
			date_id = 0;
		}
		
		// place_id, category_id and text have no fallback, so a missing key throws JSONException
		// out of the constructor, as it does for id, method, title, description and thumbnail.
		place_id = jo.getLong("place_id");
		category_id = jo.getLong("category_id");
		text = jo.getString("text");  
		
		try {	count = jo.getInt("count");
		} catch ( Exception ex ) {
			count = 0; 
		}

	}

	/**
	 * Only the date and time reads are guarded; every other column must exist or
	 * getColumnIndexOrThrow throws.
	 */
	public void parseCursor(Cursor c) {
		id = c.getLong( c.getColumnIndexOrThrow( "id" ) );
		method = c.getString( c.getColumnIndexOrThrow( "method" ) );
		title = c.getString( c.getColumnIndexOrThrow( "title" ) );
		description = c.getString( c.getColumnIndexOrThrow( "description" ) );
		thumbnail = c.getString( c.getColumnIndexOrThrow( "thumbnail" ) );
		
		start_date = c.getString( c.getColumnIndexOrThrow( "date_id" ) );
		
		try {	start_date = c.getString( c.getColumnIndexOrThrow( "start_date" ) );
				startPD = new ProgramDate2(start_date);		
		} catch ( Exception ex ) {
				start_date = "";
				startPD = null;
		}

		try {	start_time = c.getString( c.getColumnIndexOrThrow( "start_time" ) );
		} catch ( Exception ex ) {
				start_time = "";
		}

		
		// These strings may be null when the column holds NULL; parseListTo then fails on split,
		// and the failure is logged, not thrown.
		rep_daily_offs = c.getString( c.getColumnIndexOrThrow( "rep_daily_offs" ) );
		rep_weekly = c.getString( c.getColumnIndexOrThrow( "rep_weekly" ) );
		rep_weekly_offs = c.getString( c.getColumnIndexOrThrow( "rep_weekly_offs" ) );
		rep_monthly = c.getString( c.getColumnIndexOrThrow( "rep_monthly" ) );
		rep_monthly_offs = c.getString( c.getColumnIndexOrThrow( "rep_monthly_offs" ) );

		
		try {	end_date = c.getString( c.getColumnIndexOrThrow( "end_date" ) );
				endPD = new ProgramDate2(end_date);		
		} catch ( Exception ex ) {
				end_date = "";
				endPD = null;
		}

		try {	end_time = c.getString( c.getColumnIndexOrThrow( "end_time" ) );
		} catch ( Exception ex ) {
				end_time = "";
		}


		
		
		date_id = c.getLong( c.getColumnIndexOrThrow( "date_id" ) );
		place_id = c.getLong( c.getColumnIndexOrThrow( "place_id" ) );
		category_id = c.getLong( c.getColumnIndexOrThrow( "category_id" ) );
		count = c.getLong( c.getColumnIndexOrThrow( "count" ) );
		text = c.getString( c.getColumnIndexOrThrow( "text" ) );


		// The self-test overwrites startPD, endPD and all rep_ fields of this very instance, and
		// it runs at most once per object because the flag is cleared afterwards.
		if ( perform_date_validation_test ) {
			performDateValidationTests();
			perform_date_validation_test = false;			
		}
	}

	// ABSTRACT REQUIRED METHODS //---------------------------------
	public static void init(SQLiteDatabase db) {
		// The database argument is not used; only the static caches are dropped, so the next
		// getVector and getDateVector calls reload.
		programsVector = null;
		programDatesVector = null;
	}	

	public long saveToDBTable(SQLiteDatabase db) {
		// findPreviousOne returns -1 when no row has this id, which selects the insert branch.
		boolean newcreated = !( findPreviousOne(db) != -1 );
		
		if ( newcreated ) {
			
			String insertQuery = buildInsertQuery(TABLENAME, COLUMNS, true);
			DatabaseHelper.execSQL(db, insertQuery);
			AppManager.log("Program saved: " + id);
		} else {
			String updateQuery = buildUpdateQuery(TABLENAME, COLUMNS);
			DatabaseHelper.execSQL(db, updateQuery);
			AppManager.log("Program updated: " + id);

			// Only updates drop cached files whose name contains "event_" plus the id; neither
			// branch touches the static program or date caches.
			AppManager.clearFileCacheWithNamePart("event_" + id);
		}
		
		return id;
	}

	/**
	 * Returns the existing row's id, or -1 when the table has no row with this id.
	 */
	public long findPreviousOne(SQLiteDatabase db) {
		long r = -1;
		String[] columns = {"id"};
		String where = "id=" + id; 
		Cursor c = DatabaseHelper.query( db, false, TABLENAME, columns, where, null, null, null, null, null );
		if ( c != null && c.moveToFirst() && c.getCount() > 0 )
			r = c.getLong(0);
		if ( c != null && !c.isClosed() )
			c.close();
		return r;
	}

	public static void listDBTable(SQLiteDatabase db) { listDBTable(db, TABLENAME, COLUMNS); }
	public static void createDBTableIfNotExists(SQLiteDatabase db) { createDBTableIfNotExists(db, TABLENAME, COLUMNS); }
	public static void dropDBTable(SQLiteDatabase db) { dropDBTable(db, TABLENAME); }
	public static void resetDBTable(SQLiteDatabase db) { resetDBTable(db, TABLENAME, COLUMNS); } 

	// UTILITY	//--------------------------------------------------
	public static Vector<Program> getVector(boolean force, String where) {
		// With no where clause, the shared programsVector is filled and returned. With a where
		// clause, a new vector is built each time and never cached.
		if ( programsVector == null )
			programsVector = new Vector<Program>();
		
		Vector<Program> r;
		if ( where != null && !where.equals("") )
			r = new Vector<Program>();
		else
			r = programsVector;
		
		// Reloads when the vector is empty or force is set, so an empty table is queried again on
		// every call.
		if ( r.size() == 0 || force ) { 
			r.removeAllElements();
			
			String query = "SELECT * FROM " + TABLENAME;
			// The where text is appended verbatim as SQL.
			if ( where != null && !where.equals("") )
				query += " WHERE " + where;
			
			// start_date is a VARCHAR, so the rows are ordered by string comparison.
			query += " ORDER BY start_date";
			Cursor c = DatabaseHelper.getInstance().db.rawQuery( query, null );
			if ( c != null && c.moveToFirst() ) {
				do {
					try {
						// Rows that fail to construct are logged and skipped, so the result can
						// hold fewer programs than the table has rows.
						Program p = new Program(c);
						r.add(p);
					} catch ( Exception ex ) { AppManager.log(ex); }
				} while ( c.moveToNext() );
			}
			if ( c != null && !c.isClosed() ) 
				c.close();
		}	
		return r;
	}
	/**
	 * Linear search over the shared cache, which is loaded on first use; returns null when no
	 * program has the id.
	 */
	public static Program findProgramWithId( long id ) {
		Program r = null;
		Vector<Program> ps = getVector(false, null);
		int i = 0;
		while ( i < ps.size() && r == null ) {
			if ( ps.elementAt(i).id == id )
				r = ps.elementAt(i);
			else
				i++;
		}
		return r;
	}
	public String toString() { return title; }
	@Override
	public Long getId() {
		return id;
	}
	
	
	public static Vector<ProgramDate2> getDateVector() {
		// Built only while the cache is null. Every program is scanned from max(start, today)
		// forward one day at a time, and each valid day not yet present is inserted in dateStr
		// order.
		if ( programDatesVector == null ) {
			programDatesVector = new Vector<ProgramDate2>();
			
			Vector<Program> programs = getVector(false, null);
			long elapsed = System.currentTimeMillis();
			
			for ( int i=0; i<programs.size(); i++ ) {
				Program program = programs.elementAt(i);
				
				Date startDate;
				if ( program.startPD != null  )
					startDate = new Date(Math.max( program.startPD.date.getTime(), today().getTime() ));
				else
					startDate = today();
				
				Date endDate;
				// Without an end date, the end is the earlier of the start and today plus 30 days.
				// A past start therefore checks only today, and a start 40 days ahead checks from
				// that day to today plus 30 days, which is an empty range.
				if ( program.endPD != null ) 
					endDate = program.endPD.date;
				else
					endDate = new Date( Math.min(startDate.getTime(), today().getTime() + (30L * 24 * 60 * 60 * 1000) ) );

				
					AppManager.log("Program nr. " + i + " " + program.start_date + "-" + program.end_date + " / " + startDate +"-"+endDate);
				
				long timestamp = startDate.getTime();
				long endtimestamp = endDate.getTime() + (24L *60*60*1000);
				long day = 0;
				long activeday = 0;
				// The end bound is exclusive after adding one day, so the end day itself is
				// checked. Each program contributes at most 365 scanned days and stops after 90
				// matching days.
				while ( timestamp < endtimestamp && day < 365 && activeday < 90 ) {
					
						AppManager.log("Day nr. "+ day);
					
					try {
						
						ProgramDate2 pd = new ProgramDate2(new Date(timestamp));
						if ( program.isValidForDate(pd) ) {
							activeday++;
							// Duplicates are detected with contains, which relies on
							// ProgramDate2's equals.
							if ( !programDatesVector.contains(pd) ) {
								//	binary search for the sorted insert position
								int si = 0;
								int ei = programDatesVector.size()-1;
								// Ends with si at the first index whose dateStr sorts after the
								// new one. For example, inserting 04 into [01,03,05] goes si=1,
								// then si=2, then ei=1, so the date is inserted at index 2.
								while ( si <= ei ) {
									int ti = (si + ei) / 2;
									if ( programDatesVector.elementAt(ti).dateStr.compareTo(pd.dateStr) <= 0 )
										si = Math.max(si+1, ti);
									else
										ei = Math.min(ti-1, ti);									
								}
								
								// An insert position at or past the end appends, which also covers
								// the empty vector.
								if ( programDatesVector.size() == 0 || si >= programDatesVector.size() )
									programDatesVector.add(pd);
								else
									programDatesVector.insertElementAt(pd, si);
							}
						}
							
					} catch ( Exception ex ) { AppManager.log(ex); }
					
					timestamp += (24L * 60 * 60 * 1000);
					day++;
				}
			}
			
			elapsed = System.currentTimeMillis() - elapsed;
			AppManager.log("Date list built in " + elapsed + " millisecods.");
		}
		return programDatesVector;
	}
	
	
	/**
	 * Midnight of the current local day, using the deprecated Date setters; milliseconds are left
	 * as they were.
	 */
	private static Date today() {
		Date r = new Date();
		r.setHours(0);
		r.setMinutes(0);
		r.setSeconds(0);
		return r;
	}
	
	public boolean isValidForDate(ProgramDate2 pd) {
		boolean r = false;
		
		// A missing end makes the start day the only valid day.
		long sts = (startPD == null ) ? 0 : startPD.date.getTime();
		long ets = (endPD == null) ? sts : endPD.date.getTime();
		long ts = pd.date.getTime();
		
		if ( ts >= sts && ts < ets + (24L * 60 * 60 * 1000) ) {
			// The rep_ strings are parsed once per instance, on the first date that falls inside
			// the range.
			if ( !datevalidation_prepared ) {
				//	daily repeating
				daily_relative_offsets_fix = new Vector<Integer>();
				parseListTo( rep_daily_offs, daily_relative_offsets_fix, true, false, false, false, false );
				daily_relative_offsets_repeated = new Vector<Integer>();
				parseListTo( rep_daily_offs, daily_relative_offsets_repeated, true, false, false, false, true );
				
				//	weekly repeating
				weekly_direct_day_mask = new boolean[7];
				parseListTo( rep_weekly, weekly_direct_day_mask, true, false, false, true, false );
				weekly_direct_calendar_week_indices = new boolean[6];
				parseListTo( rep_weekly_offs, weekly_direct_calendar_week_indices, false, false, false, false, false );
				weekly_direct_numeric_week_indices = new boolean[5];
				parseListTo( rep_weekly_offs, weekly_direct_numeric_week_indices, false, false, true, false, false );
				weekly_relative_offsets_fix = new Vector<Integer>();
				parseListTo( rep_weekly_offs, weekly_relative_offsets_fix, false, true, false, false, false );
				weekly_relative_offsets_repeated = new Vector<Integer>();
				parseListTo( rep_weekly_offs, weekly_relative_offsets_repeated, false, false, false, false, true );
				
				//	monthly repeating
				monthly_direct_day_mask = new boolean[31];
				parseListTo( rep_monthly, monthly_direct_day_mask, true, false, false, true, false );
				monthly_direct_month_indices = new boolean[12];
				parseListTo( rep_monthly_offs, monthly_direct_month_indices, false, false, false, false, false );
				monthly_relative_offsets_fix = new Vector<Integer>();
				parseListTo( rep_monthly_offs, monthly_relative_offsets_fix, false, true, false, false, false );
				monthly_relative_offsets_repeated = new Vector<Integer>();
				parseListTo( rep_monthly_offs, monthly_relative_offsets_repeated, false, false, false, false, true );
				
				datevalidation_prepared = true;
			} 
			
			r = true;
			
			
			if ( r && daily_relative_offsets_fix.size() > 0 ) {
				//	daily
				long elapsed_days = (ts - sts + 12L*60*60*1000) / (24L*60*60*1000);
				r = daily_relative_offsets_fix.contains(new Integer((int)elapsed_days));
			}
			
			// Day 0 always passes, because 0 % n is 0; a "*0" entry divides by zero.
			if ( r && daily_relative_offsets_repeated.size() > 0 ) {
				r = false;
				long elapsed_days = (ts - sts + 12L*60*60*1000) / (24L*60*60*1000);
				for ( int i=0; !r && i<daily_relative_offsets_repeated.size(); i++ ) {
					if ( elapsed_days % daily_relative_offsets_repeated.elementAt(i) == 0 )
						r = true;
					else
						r = false;
				}
			}	
			
			//	specific weekdays
			if ( r ) {
				//	weekly
				int day = pd.date.getDay() - 1;
				// getDay gives 0 for Sunday, so this maps Monday to 0 and Sunday to 6, matching
				// weekday number minus one in rep_weekly.
				if ( day < 0 ) day = 6;
				r = weekly_direct_day_mask[ day ];
			}
			
			//	specific calendar weeks of the month
			if ( r ) {
				Calendar cal = Calendar.getInstance();
				// With a minimum of one day in the first week, the week holding the 1st is week 1.
				// Week borders follow the default locale's first day of the week, so indices run
				// from 0 to 5.
				cal.setMinimalDaysInFirstWeek(1);
				cal.setTime(pd.date);
				int calendar_week_index = cal.get(Calendar.WEEK_OF_MONTH) - 1;
				r = weekly_direct_calendar_week_indices[calendar_week_index];
			}
			
			//	specific week inmonth
			if ( r ) {
				// Days 1-7 give 0 (letter a), days 8-14 give 1, and days 29-31 give 4 (letter e).
				int numeric_week_index = (pd.date.getDate() - 1) / 7;
				r = weekly_direct_numeric_week_indices[numeric_week_index];
			}
			
			//	specific week offsets
			if ( r && weekly_relative_offsets_fix.size() > 0 ) {
				long elapsed_weeks = (ts - sts + 12L * 60L * 60L * 1000L) / (7L * 24L * 60L * 60L * 1000L);
				// Week offset 0 always passes, alongside the listed "+n" offsets.
				if ( elapsed_weeks == 0 || weekly_relative_offsets_fix.contains( new Integer((int) elapsed_weeks) ) )
					r = true;
				else
					r = false;
			}
			
			//	every X weeks
			if ( r && weekly_relative_offsets_repeated.size() > 0 ) {
				r = false;
				long elapsed_weeks = (ts - sts + 12L * 60 * 60 * 1000) / (7L * 24 * 60 * 60 * 1000);
				for ( int i=0; !r && i<weekly_relative_offsets_repeated.size(); i++ ) 
					if ( elapsed_weeks % weekly_relative_offsets_repeated.elementAt(i) == 0 )
						r = true;
					else
						r = false;
			}
			
			
			//	specific month days
			if ( r ) {
				//	monthly & direct days
				r = monthly_direct_day_mask[ pd.date.getDate()-1  ];
			}
			
			//	specific months
			if ( r ) {
				//	monthly & direct months
				r = monthly_direct_month_indices[ pd.date.getMonth()  ];
			}

			//	specific month offsets
			if ( r && monthly_relative_offsets_fix.size() > 0 ) {
				long elapsed_months;
				// Counts calendar months, not elapsed time. For a start in January 2012, February
				// 2014 gives 12 - 0 + 12 + 1 = 25. Only the year difference matters, so the 1900
				// offset of getYear cancels out.
				if ( startPD.date.getYear() == pd.date.getYear() )
					elapsed_months = pd.date.getMonth() - startPD.date.getMonth();
				else
					elapsed_months = 12 - startPD.date.getMonth() +
										((pd.date.getYear()-startPD.date.getYear()-1)*12) +
										pd.date.getMonth() ;
				
				// As with weeks, month offset 0 always passes, so "+2" admits months 0 and 2.
				if ( elapsed_months == 0 || monthly_relative_offsets_fix.contains(new Integer((int)elapsed_months)) )
					r = true;
				else
					r = false;
			}
			
			//	every X months
			if ( r && monthly_relative_offsets_repeated.size() > 0 ) {
				r = false;
				long elapsed_months;
				if ( startPD.date.getYear() == pd.date.getYear() )
					elapsed_months = pd.date.getMonth() - startPD.date.getMonth();
				else
					elapsed_months = 12 - startPD.date.getMonth() +
										((pd.date.getYear()-startPD.date.getYear()-1)*12) +
										pd.date.getMonth() ;
				// January 2013 against a January 2012 start gives 12, which "*2" accepts.
				for ( int i=0; !r && i<monthly_relative_offsets_repeated.size(); i++ )
					if ( elapsed_months % monthly_relative_offsets_repeated.elementAt(i) == 0 )
						r = true;
					else
						r = false;
			}
		}
		
		return r;
	}

	/**
	 * Splits the definition on commas and lower-cases each part, then strips "+" and "*" while
	 * remembering them. Each part is kept only if its "+" and "*" markers and its letter or number
	 * kind match the flags, and ranges are expanded into target. A skip flag accepts both forms.
	 * Otherwise the need flag demands the marker, and its absence forbids it.
	 */
	private void parseListTo( String definition, Vector<Integer> target, boolean skip_plus, boolean need_plus, boolean abcde_mode, boolean skip_star, boolean need_star ) {
		try {
			//	break to parts by comma.
			String[] parts = definition.split(",");
			
			int i, j;
			String allowedChars = "abcde";
			
			for ( i=0; i<parts.length; i++ ) {
				String part = parts[i].toLowerCase();
				//	1. plus sign?
				boolean relative;
				if ( part.contains("+") ) {
					part = part.replace("+", "");
					relative = true;
				} else
					relative = false;
				
				//	2. star sign?
				boolean repeating;
				if ( part.contains("*") ) {
					part = part.replace("*", "");
					repeating = true;
				} else
					repeating = false;
				
				//	3. char or number?
				boolean abcde;
				// Dashes are removed before the test so that "1-3" counts as a number; anything
				// else is taken as letters, and a to e become 1 to 5.
				abcde = !isNumber( part.replace("-", "") );
				if ( abcde ) 
					for ( j=0; j<allowedChars.length(); j++ ) 
						part = part.replace( allowedChars.substring(j,j+1), "" + (j+1) );
				
				if ( skip_plus || (need_plus && relative) || (!need_plus && !relative) )
					if ( skip_star || (need_star && repeating) || (!need_star && !repeating) )
						if ( abcde_mode == abcde ) {
							//	determine limits
							int istart, iend;
							// For "2-4", this adds 2, 3 and 4; a reversed range such as "4-2" adds
							// nothing.
							boolean interval = part.contains("-");
							if ( interval ) {
								String[] ps = part.split("-");
								istart = Integer.parseInt(ps[0]);
								iend = Integer.parseInt(ps[1]);
							} else
								istart = iend = Integer.parseInt(part);
							
							//	copy numbers
							for ( j = istart; j <= iend; j++ ) 
								target.add( new Integer(j) );
						}
			}
		} catch ( Exception ex ) { AppManager.log(ex); }
	}
	
	private void parseListTo( String definition, boolean[] target, boolean skip_plus, boolean need_plus, boolean abcde_only, boolean skip_star, boolean need_star ) {
		Vector<Integer> temp = new Vector<Integer>();
		parseListTo( definition, temp, skip_plus, need_plus, abcde_only, skip_star, need_star );
		for ( int i=0; i<target.length; i++ ) {
			// Entry i is true when i+1 was listed. When no part qualified, every entry is true, so
			// an empty rule does not restrict anything.
			target[i] = temp.contains( new Integer(i+1) ) || temp.size()==0;
		}
	}
	
	/**
	 * Initialised before any constructor body runs, so parseCursor sees false unless it is set
	 * elsewhere.
	 */
	private boolean perform_date_validation_test = false;
	/**
	 * Runs fixed cases against a range from 2012-01-02, which is a Monday, to 2014-12-31. Because
	 * each check is guarded by r, the first failure keeps r false for the rest; the result is
	 * logged and returned.
	 */
	public boolean performDateValidationTests() {
		boolean r = true;
		try {	
			startPD = new ProgramDate2("2012-01-02");
			endPD = new ProgramDate2("2014-12-31");
			
			//--	test fixed day offset
			clearForDateValidationTest();
			// "2" is an exact offset, so only 2012-01-04 passes, not 01-05 or 01-06.
			rep_daily_offs = "2";
			if ( r && isValidForDate(new ProgramDate2("2012-01-04")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-05")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-06")) )
				r = true;
			else
				r = false;

			//--	test every second day
			clearForDateValidationTest();
			// "*2" accepts even day counts: 01-04 is day 2 and 01-06 is day 4.
			rep_daily_offs = "*2";
			if ( r && isValidForDate(new ProgramDate2("2012-01-04")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-05")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-01-06")) )
				r = true;
			else
				r = false;

			//	test mon-tue, thu
			clearForDateValidationTest();
			rep_weekly = "1-2,4";
			if ( r && isValidForDate(new ProgramDate2("2012-01-02")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-01-03")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-04")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-01-05")) )
				r = true;
			else
				r = false;
			

			//	test second calendar week of the month
			clearForDateValidationTest();
			// Passing 01-04 as calendar week 2 holds only when weeks start on Monday, since
			// 2012-01-01 is a Sunday.
			rep_weekly_offs = "2";
			if ( r && isValidForDate(new ProgramDate2("2012-01-04")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-11")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-18")) )
				r = true;
			else
				r = false;

			//	test every second week
			clearForDateValidationTest();
			// Day counts 2, 9 and 16 round to weeks 0, 1 and 2, so only the odd week fails.
			rep_weekly_offs = "*2";
			if ( r && isValidForDate(new ProgramDate2("2012-01-04")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-11")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-01-18")) )
				r = true;
			else
				r = false;

			//	1st and 3rd week of every month.
			clearForDateValidationTest();
			// Letters a and c cover days 1-7 and 15-21, so 01-07 passes and 01-08 does not.
			rep_weekly_offs = "A,C";
			if ( r && isValidForDate(new ProgramDate2("2012-01-04")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-01-07")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-08")) )
				r = true;
			else
				r = false;

			//	days 1-20 of every month
			clearForDateValidationTest();
			rep_monthly = "1-20";
			if ( r && isValidForDate(new ProgramDate2("2012-01-02")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-01-31")) )
				r = true;
			else
				r = false;
			
			//	only in feb and april
			clearForDateValidationTest();
			// Plain numbers in rep_monthly_offs are 1-based months, so 2 and 4 mean February and
			// April.
			rep_monthly_offs = "2,4";
			if ( r && !isValidForDate(new ProgramDate2("2012-01-02")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-02-02")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-03-02")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-04-02")) )
				r = true;
			else
				r = false;
			
			//	month offsets 0 and 2
			clearForDateValidationTest();
			rep_monthly_offs = "+2";
			if ( r && isValidForDate(new ProgramDate2("2012-01-02")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-02-02")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-03-02")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-04-02")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-05-02")) )
				r = true;
			else
				r = false;

			//	every second month
			clearForDateValidationTest();
			// Months 0, 2, 4 and 12 pass, while month 25 (February 2014) fails.
			rep_monthly_offs = "*2";
			if ( r && isValidForDate(new ProgramDate2("2012-01-02")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-02-02")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-03-02")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2012-04-02")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2012-05-02")) )
				r = true;
			else
				r = false;
			if ( r && isValidForDate(new ProgramDate2("2013-01-02")) )
				r = true;
			else
				r = false;
			if ( r && !isValidForDate(new ProgramDate2("2014-02-02")) )
				r = true;
			else
				r = false;
		} catch ( Exception ex ) {
			AppManager.log(ex);
		}
		
		if ( r )
			AppManager.log( "DATE VALIDATION TEST SUCCESSFULLY FINISHED!");
		else
			AppManager.log( 2, "DATE VALIDATION TEST FAILED!");
		
		
		
		return r;
	}
	
	/**
	 * Clearing the flag forces the next isValidForDate call to parse the new rule strings.
	 */
	private void clearForDateValidationTest() {
		// enables re-creation
		rep_daily_offs="";
		rep_weekly="";
		rep_weekly_offs="";
		rep_monthly="";
		rep_monthly_offs="";
		datevalidation_prepared = false;
	}
	
	/**
	 * Only non-negative integers count; an empty or signed string is treated as letters by
	 * parseListTo.
	 */
	private boolean isNumber(String t) {
		boolean r = false;
		try {
			int i = Integer.parseInt(t);
			r = (i >= 0);
		} catch ( Exception ex ) { r = false; }
		return r;
	}	
	
	
	
	/**
	 * Dropping programsVector forces the next getVector to reload, but programDatesVector keeps
	 * any dates it already held.
	 */
	public static void deleteProgram(SQLiteDatabase db, long id) {		
		String query = "DELETE FROM " + TABLENAME;
		query += " WHERE id=" + id;
		DatabaseHelper.execSQL(db, query);
		
		programsVector = null;
	}
}
