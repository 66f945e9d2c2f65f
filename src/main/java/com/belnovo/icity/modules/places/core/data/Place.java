/*
 * Holds one place record and moves it between server JSON, three SQLite tables and a shared
 * in-memory list. The JSON and cursor constructors fill the public fields, and saveToDBTable
 * writes them back: the main row is inserted or updated, and the video and category child rows are
 * deleted and rewritten. The static getVector keeps the cached list in placesVector, and
 * deletePlace and init reset it. getWebContent, isOpen and updateDistance derive display data from
 * the loaded fields, and event places built by the five-argument constructor are only ever
 * attached to lists through setNonOriginal.
 */
package com.belnovo.icity.modules.places.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.StreamingPlayer;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.data.DatabaseHelper;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.ObjectWithId;
import com.peldevo.library.SQLWrapperData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place extends SQLWrapperData implements ObjectWithId {
	/**
	 * Shared cache filled by getVector when it is called with no extra filter; deletePlace and
	 * init set it to null so the next call rebuilds it from the database.
	 */
	private static Vector<Place> placesVector;
	
	public double latitude;
	public double longitude;
	public String title;
	public String subtitle;
	public long category_id;
	public long count;
	public String thumbnail;
	/**
	 * Category ids linked to the place; null when the JSON has no list or the database has no
	 * PlacesSystems rows.
	 */
	public Integer[] systems;
	/**
	 * Parallel to captions; slot i holds the video whose 1-based order value is i + 1, and slots
	 * with no video stay null.
	 */
	public String[] videos;
	public String[] captions;
	public String orderableTitle;
	public String orderableSubtitle;
	public String text;
	public long id;
	public String method;
	/**
	 * TYPE_ORIGINAL for places from JSON or the database, TYPE_EVENT for the event constructor;
	 * getVector strips trailing entries that are not TYPE_ORIGINAL.
	 */
	public int type;
	public boolean bookmarked;
	public int bookmark_count;
	/**
	 * Set only by updateDistance, in metres; it is not one of the stored columns.
	 */
	public double distance;
	public boolean mark;
	public String facebook;
	public String channelType;
	public String web;
	
	public final static int TYPE_ORIGINAL = 0;
	public final static int TYPE_EVENT = 1;
	
	private static final String TABLENAME = "Places";
	/**
	 * Name and SQL type pairs read two at a time; parseCursor reads each name by hand, so a column
	 * added here must also be read there.
	 */
	private static final String[] COLUMNS =	{
		"id", 					"INTEGER PRIMARY KEY", 				
		"method", 				"VARCHAR",
		"latitude", 			"DOUBLE",
		"longitude", 			"DOUBLE",
		"title",				"VARCHAR",
		"subtitle", 			"VARCHAR",
		"orderableTitle",		"VARCHAR",
		"orderableSubtitle",	"VARCHAR",
		"category_id",			"INTEGER",
		"count",				"INTEGER",
		"thumbnail", 			"VARCHAR",
		"text",					"VARCHAR",
		"bookmarked", 			"INTEGER",
		"bookmark_count",		"INTEGER",
		"facebook",				"VARCHAR",
		"channelType", 			"VARCHAR",
		"web",					"VARCHAR" 
	};

	private static final String TABLENAME2 = "PlacesVideos";
	/**
	 * One row per video; ordr is the 1-based slot in videos and captions, so saving slot i as i +
	 * 1 and loading ordr - 1 round-trips the position.
	 */
	private static final String[] COLUMNS2 =	{
		"id", 				"INTEGER PRIMARY KEY AUTOINCREMENT",
		"place_id",			"INTEGER",
		"url", 				"VARCHAR",
		"caption",			"VARCHAR",
		"ordr",				"INTEGER"
	};
	
	private static final String TABLENAME3 = "PlacesSystems";
	/**
	 * Has no key, so saveToDBTable deletes all rows of a place before inserting, which keeps
	 * duplicates from building up.
	 */
	private static final String[] COLUMNS3 =	{
		"PlaceId", 	"INTEGER",
		"CategoryId","INTEGER"
	};
	
	public Place(XMLElement plistElement) {
	}
	
	/**
	 * Missing id, method, title or category_id throws JSONException out of the constructor; the
	 * other keys fall back to defaults.
	 */
	public Place(JSONObject jo) throws JSONException {
		type = TYPE_ORIGINAL;
		id = jo.getLong("id");

		method = jo.getString("method");
		
		channelType = "";
		// A failure stops the block at that point, so a missing latitude leaves latitude,
		// longitude and channelType at 0, 0 and "".
		try {
			latitude = jo.getDouble("latitude");
			channelType = jo.getString("longitude");
			longitude = jo.getDouble("longitude");
		}
		catch (Exception e) {
		}

		title = jo.getString("title");
		
		orderableTitle = makeOrderable(title);
		
		// isNull is also true for a missing key, so both cases give "" and makeOrderable never
		// gets null.
		subtitle = jo.isNull("subtitle") ? "" : jo.getString("subtitle");
		
		orderableSubtitle = makeOrderable(subtitle);

		category_id = jo.getLong("category_id");
		
		// An explicit "order" value overrides both sort keys
		try {
			String order = jo.getString("order");
			if ((order != null) && !order.equals("")) {
				orderableTitle = orderableSubtitle = makeOrderable(order);
			}
		}
		catch (Exception e) {
			
		}
		
		count = 0;
		try {
			count = jo.getLong("count");
		}
		catch (Exception ex) {
		}
		
		thumbnail = "";
		try {
			thumbnail = jo.getString("thumbnail");
		}
		catch (Exception ex) {
		}

		facebook = "";
		try {
			facebook = jo.getString("facebook");
		}
		catch (Exception ex) {
		}
		
		text = "";
		try {
			text = jo.getString("text");
		}
		catch (Exception ex) {
		}
		
		// Cut out the block between the first two IPAD markers
		int p1 = text.indexOf("<!-- IPAD -->");
		// The marker is 13 characters long, so e.g. "A<!-- IPAD -->B<!-- IPAD -->C" becomes "AC";
		// with only one marker the text is kept unchanged.
		if (p1 != -1) {
			int p2 = text.indexOf("<!-- IPAD -->", p1 + 1);
			if (p2 != -1) {
				text = text.substring(0, p1) + text.substring(p2 + 13);
			}
		}

		bookmarked = false;
		bookmark_count = 0;
		try {
			String[] s = new String[] {"bookmarked, bookmark_count"};
			// Bookmark state comes from the row already stored for this id rather than from the
			// JSON, so a fresh download keeps the local values; any failure leaves false and 0.
			Cursor query = DatabaseHelper.query(DatabaseHelper.getInstance().db, false, TABLENAME, s, "id="+id, null, null, null, null, null);
			if ((query != null) && query.moveToFirst() && (query.getCount() > 0)) {
				bookmarked = query.getInt(0) != 0;
				bookmark_count = query.getInt(1);
			}
			if ((query != null) && (!query.isClosed())) {
				query.close();
			}
		}
		catch (Exception ex) {
		}
		
		videos = null;
		captions = null;
		if (count > 0) {
			// count sizes both arrays; with count 3 and videos of order 1 and 3, slots 0 and 2 are
			// filled and slot 1 stays null, while order 0 or above count is skipped.
			videos = new String[(int) count];
			captions = new String[(int) count];

			try {
				JSONArray jos = jo.getJSONArray("videos");
				if (jos != null) {
					for (int i = 0; i < jos.length(); i++) {
						JSONObject j2 = jos.getJSONObject(i);
						
						String url		= j2.getString("url");
						String caption	= j2.getString("caption");
						int order		= j2.getInt("order");
						
						if ((order > 0) && (order - 1 < count)) {
							videos[order - 1] = url;
							captions[order - 1] = caption;
						}
					}
				}
			}
			catch (Exception ex) {
			}
		}
		
		systems = null;
		try {
			JSONArray jos = null;
			
			// The first key wins; the second list is read only when the first key is absent.
			if (jo.has("szakrendszerek"))
				jos = jo.getJSONArray("szakrendszerek");
			
			if ((jos == null) && (jo.has("izek")))
				jos = jo.getJSONArray("izek");
			
			if (jos != null) {
				systems = new Integer[jos.length()];
				
				for (int i = 0; i < jos.length(); i++) {
					int sid = jos.getInt(i);
					systems[i] = sid;
				}
			}
		}
		catch (Exception ex) {
		}
		
		web = "";
		if (jo.has("contact")) {
			// A contact object without url throws JSONException out of the constructor.
			web = jo.getJSONObject("contact").getString("url");
		}
	}

	/**
	 * Builds a place for an event; the id is the negated event id, e.g. event 42 gets id -42, so
	 * it is kept apart from places with non-negative ids.
	 */
	public Place(long eventId, double lat, double lon, String title, String subtitle) throws JSONException {
		type = TYPE_EVENT;
		id = -eventId;

		method = "";
		
		latitude = lat;
		longitude = lon;
		
		this.title = title;
		
		this.subtitle = subtitle;
		
		orderableSubtitle = makeOrderable(subtitle);
		orderableTitle = makeOrderable(title);

		category_id = -1;
		
		count = 0;
		
		thumbnail = "";
		
		text = "";
		
		bookmarked = false;
		
		bookmark_count = 0;
		
		videos = null;
		captions = null;
		
		systems = null;
		
		facebook = "";
		channelType = "";
		web = "";
	}
	
	// Accented letters become sequences that sort after their plain counterparts
	public static String makeOrderable(String s) {
		// Sort keys must be built this way on every path, since getVector orders by the stored
		// keys; e.g. "Ábel" becomes "azbel", which sorts after "abc" and before "b".
		String r = s.toLowerCase();
		
		r = r.replace("\u00E1", "az"); r = r.replace("\u00E9", "ez"); r = r.replace("\u00ED", "iz"); r = r.replace("\u00F3", "oz");
		r = r.replace("\u00F6", "ozz"); r = r.replace("\u0151", "ozzz"); r = r.replace("\u00FA", "uz"); r = r.replace("\u00FC", "uzz");
		r = r.replace("\u0171", "uzzz");
		
		return r;
	}

	public static String makeComparable(String s) {
		// Maps each accented vowel to its plain letter one character for one, so the length is
		// kept, e.g. "Őr" becomes "or".
		String r = s.toLowerCase();
		
		r = r.replace('\u00E1', 'a'); r = r.replace('\u00E9', 'e'); r = r.replace('\u00ED', 'i'); r = r.replace('\u00F3', 'o');
		r = r.replace('\u00F6', 'o'); r = r.replace('\u0151', 'o'); r = r.replace('\u00FA', 'u'); r = r.replace('\u00FC', 'u');
		r = r.replace('\u0171', 'u');
		
		return r;
	}
	
	public Place(long pid) throws IllegalArgumentException {
		this(DatabaseHelper.getInstance().db, pid);
	}
	
	public Place(SQLiteDatabase db, long pid) throws IllegalArgumentException {
		// -1 marks "no row read"; if the query finds nothing it stays -1 and the constructor
		// throws IllegalArgumentException.
		id = -1;
		
		Cursor c = DatabaseHelper.query(db, false, TABLENAME, justColumnNames(COLUMNS), "id="+pid, null, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				parseCursor(c);
			}
		}
		if ((c != null) && (!c.isClosed())) {
			c.close();
		}

		if (id == -1) {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Reads the row the cursor already points at; the caller positions and closes it, and a null
	 * cursor ends in IllegalArgumentException.
	 */
	public Place(Cursor c) throws IllegalArgumentException {
		id = -1;
		
		if (c != null) {
			parseCursor(c);
		}

		if (id == -1) {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Columns are looked up by name, so the column order of a SELECT * does not matter; the child
	 * tables are then read through the query overload that takes no database argument.
	 */
	public void parseCursor(Cursor c) {
		type = TYPE_ORIGINAL;
		
		id = c.getLong(c.getColumnIndexOrThrow("id"));
		method = c.getString(c.getColumnIndexOrThrow("method"));
		latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
		longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
		title = c.getString(c.getColumnIndexOrThrow("title"));
		orderableTitle = c.getString(c.getColumnIndexOrThrow("orderableTitle"));
		subtitle = c.getString(c.getColumnIndexOrThrow("subtitle"));
		orderableSubtitle = c.getString(c.getColumnIndexOrThrow("orderableSubtitle"));
		category_id = c.getLong(c.getColumnIndexOrThrow("category_id"));
		count = c.getLong(c.getColumnIndexOrThrow("count"));
		thumbnail = c.getString(c.getColumnIndexOrThrow("thumbnail"));
		text = c.getString(c.getColumnIndexOrThrow("text"));
		bookmarked = c.getInt(c.getColumnIndexOrThrow("bookmarked")) != 0;
		bookmark_count = c.getInt(c.getColumnIndexOrThrow("bookmark_count"));
		facebook = c.getString(c.getColumnIndexOrThrow("facebook"));
		channelType = c.getString(c.getColumnIndexOrThrow("channelType"));
		web = c.getString(c.getColumnIndexOrThrow("web"));
		
		videos = null;
		captions = null;
		
		// Same slot rule as the JSON path: a row with ordr n fills slot n - 1 of arrays sized by
		// count.
		if (count > 0) {
			videos = new String[(int) count];
			captions = new String[(int) count];
			
			String[] ojCols = {"url","caption","ordr"};
			Cursor oCursor = DatabaseHelper.query(false, TABLENAME2, ojCols, "place_id="+id, null, null, null, null, null);
			if (oCursor != null) {
				if (oCursor.moveToFirst()) {
					do {
						String url = oCursor.getString(0);
						String caption = oCursor.getString(1);
						int ordr = oCursor.getInt(2);
						
						if (ordr - 1 < count) {
							videos[ordr - 1] = url;
							captions[ordr - 1] = caption;
						}
					} while (oCursor.moveToNext());
				}
			}
			if ((oCursor != null) && (!oCursor.isClosed())) {
				oCursor.close();
			}
		}
		
		systems = null;
		// systems stays null when there are no rows, matching a JSON place with no category list.
		Cursor oSysCursor = DatabaseHelper.query(false, TABLENAME3, new String[] {"CategoryId"}, "PlaceId="+id, null, null, null, null, null);
		if (oSysCursor != null) {
			if (oSysCursor.moveToFirst()) {
				ArrayList<Integer> systemArray = new ArrayList<Integer>();

				do {
					int cid = oSysCursor.getInt(0);
					systemArray.add(cid);
				} while(oSysCursor.moveToNext());

				systems = systemArray.toArray(new Integer[systemArray.size()]);
			}
		}
		if ((oSysCursor != null) && (!oSysCursor.isClosed())) {
			oSysCursor.close();
		}
	}
	
	/**
	 * Drops the cached list and reloads it at once, so later getVector calls start from fresh
	 * data.
	 */
	public static void init(SQLiteDatabase db) {
		placesVector = null;
		
		getVector(false, null, false);
	}
	
	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}
	
	public boolean getBookmarked() {
		return bookmarked;
	}
	
	public void setBookmarkCount(int count) {
		this.bookmark_count = count;
	}
	
	public int getBookmarkCount() {
		return bookmark_count;
	}
	
	@Override
	public long saveToDBTable(SQLiteDatabase db) {
		// Chooses insert or update by whether a row with this id exists.
		boolean b = (findPreviousOne(db) != -1);
		
		if (!b) {
			DatabaseHelper.execSQL(db, buildInsertQuery(TABLENAME, COLUMNS, true));
			AppManager.log("Place saved: " + id);
		}
		else {
			DatabaseHelper.execSQL(db, buildUpdateQuery(TABLENAME, COLUMNS));
			AppManager.log("Place updated: " + id);
			
			// After an update, cached files whose names contain the place id are cleared so they
			// are rebuilt from the new data.
			AppManager.clearFileCacheWithNamePart("place_" + id);
			AppManager.clearFileCacheWithNamePart("plc_" + id);
		}
		
		// Child rows are always rewritten in full, so arrays that became shorter or null leave no
		// old rows behind.
		DatabaseHelper.execSQL(db, "DELETE FROM "+TABLENAME2+" WHERE place_id="+id);
		if (videos != null) {
			for (int i = 0; i < videos.length; i++) {
				if ((videos[i] != null) || (captions[i] != null)) {
					DatabaseHelper.execSQL(db, "INSERT INTO "+TABLENAME2+" (place_id, url, caption, ordr) VALUES ("+id+",'"+String.valueOf(videos[i]).replace("'", "''")+"','"+String.valueOf(captions[i]).replace("'", "''")+"',"+(i + 1)+")");
				}
			}
		}
		
		DatabaseHelper.execSQL(db, "DELETE FROM "+TABLENAME3+" WHERE PlaceId="+id);
		if (systems != null) {
			for (int i = 0; i < systems.length; i++) {
				if (systems[i] != null) {
					// systems[i] is written as a quoted value into the INTEGER column.
					DatabaseHelper.execSQL(db, "INSERT INTO "+TABLENAME3+" (PlaceId, CategoryId) VALUES ("+id+",'"+systems[i]+"')");
				}
			}
		}
		
		return id;
	}
	
	public long findPreviousOne(SQLiteDatabase db) {
		// Returns the id of the stored row with this id, or -1 when there is none.
		long result = -1;
		String[]		queryElements	= new String[] {"id"};	

		Cursor c = DatabaseHelper.query(db,false,TABLENAME,queryElements,"id="+id,null,null,null,null,null);
		if (c != null) {
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					result = c.getLong(0);
				}
			}
			c.close();
		}
		
		return result;
	}
	
	public static void listDBTable(SQLiteDatabase db) {
		listDBTable(db, TABLENAME, COLUMNS);
		listDBTable(db, TABLENAME2, COLUMNS2);
		listDBTable(db, TABLENAME3, COLUMNS3);
	}
	
	public static void createDBTableIfNotExists(SQLiteDatabase db) {
		createDBTableIfNotExists(db, TABLENAME, COLUMNS);
		createDBTableIfNotExists(db, TABLENAME2, COLUMNS2);
		createDBTableIfNotExists(db, TABLENAME3, COLUMNS3);
	}
	
	public static void dropDBTable(SQLiteDatabase db) {
		dropDBTable(db, TABLENAME);
		dropDBTable(db, TABLENAME2);
		dropDBTable(db, TABLENAME3);
	}
	
	public static void resetDBTable(SQLiteDatabase db) {
		resetDBTable(db, TABLENAME, COLUMNS);
		resetDBTable(db, TABLENAME2, COLUMNS2);
		resetDBTable(db, TABLENAME3, COLUMNS3);
	}
	
	/**
	 * One extra place that getVector appends when asked; set through setNonOriginal.
	 */
	private static Place nonOriginal;
	/**
	 * An empty or null exWhere uses the shared cache, while a filter builds a new vector on every
	 * call. Either list is reloaded when it is empty or forceUpdate is set, so an empty table is
	 * queried again on each call.
	 */
	public static Vector<Place> getVector(boolean forceUpdate, String exWhere, boolean withNonOriginal) {
		if (placesVector == null) {
			placesVector = new Vector<Place>();
		}
		
		Vector<Place> result = null;
		if ((exWhere != null) && (!exWhere.equals(""))) {
			result = new Vector<Place>();
		}
		else {
			result = placesVector;
		}
		
		if ((result.size() == 0) || forceUpdate) {
			result.removeAllElements();
			
			String query = "SELECT * FROM "+TABLENAME;
			
			// A nonzero xrCategory is left out of every list, and the extra filter is joined to it
			// with AND.
			if (ConfigManager.getInstance().xrCategory != 0) {
				query += " WHERE category_id != "+ConfigManager.getInstance().xrCategory;
				if ((exWhere != null) && (!exWhere.equals(""))) {
					query += " AND "+exWhere;
				}
			}
			else {
				if ((exWhere != null) && (!exWhere.equals(""))) {
					query += " WHERE "+exWhere;
				}
			}
			
			// A nonzero SORT_WITH_SUBTITLES answer sorts by subtitle key first, then title key.
			Object oObject = MessageCenter.getInstance().requestInfo("SORT_WITH_SUBTITLES", null);
			boolean swithsubtitles = false;
			Integer swithsubtitlesNum = 0;
			if (oObject != null) {
				swithsubtitlesNum = (Integer) oObject;
				swithsubtitles = (oObject != null) && (swithsubtitlesNum != 0);
			}
			
			if (swithsubtitles) {
				query += " ORDER BY orderableSubTitle, orderableTitle";
			}
			else {
				query += " ORDER BY orderableTitle";
			}
			
			Cursor c = DatabaseHelper.getInstance().db.rawQuery(query,null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						try {
							// A row that fails to parse is logged and skipped, so the rest of the
							// list still loads.
							Place e = new Place(c);
							result.add(e);
						}
						catch (Exception ex) {
							AppManager.log(ex);
						}
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		
		// Drop trailing non-original entries left over from earlier calls
		for (int i = result.size() - 1; (i >= 0) && (result.elementAt(i).type != TYPE_ORIGINAL); i--) {
			result.removeElementAt(i);
		}
		
		if (withNonOriginal && (nonOriginal != null)) {
			result.add(nonOriginal);
		}
		
		return result;
	}
	
	/**
	 * Builds a filter such as "id IN (3,7)" from the place ids in Programs; if that query throws,
	 * the filter becomes "" and the full cached list is returned.
	 */
	public static Vector<Place> getValuableVector() {
		String w = "id IN (";
		boolean first = true;
		try {
			Cursor c = DatabaseHelper.getInstance().db.rawQuery("SELECT DISTINCT(place_id) FROM Programs",null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						if (!first) {
							w += ",";
						}
						long pid = c.getLong(0);
						w += Long.toString(pid);
						first = false;
					} while (c.moveToNext());
				}
				c.close();
			}
			w += ")";
		}
		catch (Exception ex) {
			w = "";
		}
		
		return getVector(false, w, false);
	}
	
	/**
	 * Linear search of the cached list; returns null when absent, and event places are never found
	 * because the extra place is not appended.
	 */
	public static Place findPlaceWithId(long id) {
		Place result = null;
		
		Vector<Place> ps = getVector(false, null, false);
		for (int i = 0; (i < ps.size()) && (result == null); i++) {
			if (ps.elementAt(i).id == id) {
				result = ps.elementAt(i);
			}
		}
		
		return result;
	}
	
	/**
	 * Same search, but force reloads the cache from the database first.
	 */
	public static Place findPlaceWithId(long id, boolean force) {
		Place result = null;
		
		Vector<Place> ps = getVector(force, null, false);
		for (int i = 0; (i < ps.size()) && (result == null); i++) {
			if (ps.elementAt(i).id == id) {
				result = ps.elementAt(i);
			}
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		return title;
	}
	
	@Override
	public Long getId() {
		return id;
	}

	public static void setNonOriginal(Place place) {
		Place.nonOriginal = place;
	}
	
	/**
	 * Fills the placeholders in the stored HTML: BM_COUNT with the bookmark count, BKMRK with an
	 * add or remove link, and "hang" with a play or stop caption.
	 */
	public String getWebContent() {
		String html = text;
		
		html = html.replace("width=640; initial-scale=0.5; maximum-scale=0.5; minimum-scale=0.5; user-scalable=no", "width=640px;");

		html = html.replace("BM_COUNT", String.valueOf(getBookmarkCount()));
		if (getBookmarked()) {
			html = html.replace("BKMRK", "<a href='removebookmark' class='removebookmark'>"+MessageCenter.getInstance().requestInfo("BOOKMARK_REMOVE_CAPTION", null)+"</a>");
		}
		else {
			html = html.replace("BKMRK", "<a href='bookmark' class='bookmark'>"+MessageCenter.getInstance().requestInfo("BOOKMARK_ADD_CAPTION", null)+"</a>");
		}
		
		String playSoundCaption = (String) MessageCenter.getInstance().requestInfo("PLAY_SOUND_CAPTION", null);
		String stopSoundCaption = (String) MessageCenter.getInstance().requestInfo("STOP_SOUND_CAPTION", null);
		
		// Both captions must be available, otherwise the sound placeholder is left as it is.
		if ((playSoundCaption != null) && (stopSoundCaption != null)) {
			boolean isPlaying = StreamingPlayer.isPlaying();
			
			if (isPlaying) {
				// While the player is playing, the stop caption is used and the element id "voice"
				// becomes "stop_voice".
				html = replaceHang(html, stopSoundCaption).replace("id=\"voice\"", "id=\"stop_voice\"");
			}
			else {
				html = replaceHang(html, playSoundCaption);
			}
		}
		
		return html;
	}
	
	// Replaces the word "hang" with the caption when it stands alone between '>' and '<'
	String replaceHang(String _html, String c) {
		String html = _html;
		
		int f = html.indexOf("hang") - 1;
		int e = f + 5;

		if (f > 0) {
			while (f > 0) {
				char ch = html.charAt(f);
				
				if (Character.isWhitespace(ch)) {
					f -= 1;
				}
				else {
					break;
				}
			}

			while (e < html.length()) {
				char ch = html.charAt(e);
				
				if (Character.isWhitespace(ch)) {
					e += 1;
				}
				else {
					break;
				}
			}
			
			if ((html.charAt(f) == '>') && (html.charAt(e) == '<')) {
				f = html.indexOf("hang");
				e = f + 4;
				html = html.substring(0, f) + c + html.substring(e);
			}
		}
		return html;
	}
	
	/**
	 * Removes the place and its child rows, clears its cached files, and drops the shared list so
	 * the next getVector reloads it.
	 */
	public static void deletePlace(SQLiteDatabase db, long id) {
		String query = "DELETE FROM "+TABLENAME+" WHERE id="+id;
		DatabaseHelper.execSQL(db, query);

		DatabaseHelper.execSQL(db, "DELETE FROM "+TABLENAME2+" WHERE place_id="+id);
		DatabaseHelper.execSQL(db, "DELETE FROM "+TABLENAME3+" WHERE PlaceId="+id);

		AppManager.clearFileCacheWithNamePart("place_"+id);
		AppManager.clearFileCacheWithNamePart("plc_"+id);
		
		placesVector = null;
	}

	public void updateBookmark() {
		// Rewrites every column of the row, not only the bookmark ones, from the current fields.
		DatabaseHelper.execSQL(DatabaseHelper.getInstance().db, buildUpdateQuery(TABLENAME, COLUMNS));
	}
	
	public void updateDistance(Location myLocation) {
		Location placeLoc = new Location("");
		placeLoc.setLatitude(latitude);
		placeLoc.setLongitude(longitude);
		// Distance is in metres along the earth's surface, as Location.distanceTo returns it.
		distance = placeLoc.distanceTo(myLocation);
	}
	
	/**
	 * Deletes every place whose id is below untilId, each through deletePlace, so child rows and
	 * cached files go too.
	 */
	public static void massDeleteToId(SQLiteDatabase db, int untilId) {
		String[]		queryElements	= new String[] {"id"};	

		Cursor c = DatabaseHelper.query(db, false, TABLENAME, queryElements, "id<"+String.valueOf(untilId), null, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					long pid = c.getLong(0);
					deletePlace(db, pid); 
					
					c.moveToNext();
				}
			}
		}
		if (c != null)
			c.close();
	}
	
	public static Vector<Place> getCategoryVector(long categoryId, Location l) {
		Vector<Place> result = new Vector<Place>();
		
		String orderBy;
		String query;
		if (l != null) {
			// Locale.US makes the decimal separator a dot, so the numbers are valid SQL literals
			// under any device locale.
			String myLatitude = String.format(Locale.US,"%.6f",l.getLatitude());
			String myLongitude = String.format(Locale.US,"%.6f",l.getLongitude());
			// Squared difference in degrees, used only for ordering; e.g. a place 0.1 degrees
			// north scores 0.01. parseCursor does not read the distance column, so the distance
			// field stays 0.
			orderBy = "(latitude - "+myLatitude+")*(latitude - "+myLatitude+") + (longitude - "+myLongitude+")*(longitude - "+myLongitude+")";
			// Only the 25 nearest places of the category are returned; without a location it is
			// the first 25 by title key.
			query = "SELECT *, " + orderBy +" AS distance FROM "+TABLENAME+" WHERE category_id = "+String.valueOf(categoryId) + " ORDER BY distance" + " LIMIT 25";
		}
		else {
			orderBy = "orderableTitle";
			query = "SELECT * FROM "+TABLENAME+" WHERE category_id = "+String.valueOf(categoryId) + " ORDER BY " + orderBy + " LIMIT 25";
		}
		
		
		Cursor c = DatabaseHelper.getInstance().db.rawQuery(query,null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					try {
						Place e = new Place(c);
						result.add(e);
					}
					catch (Exception ex) {
						AppManager.log(ex);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		
		return result;
	}
	
	// Opening hours are stored in the text as "day#from-to#from-to#...#"
	public boolean isOpen() {
		String t = text;
		
		boolean result = false;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE",Locale.US);
		Date date = new Date();
		// Gives a three-letter English day such as "mon", which is why four characters are skipped
		// below to pass the name and its '#'.
		String dayName = dateFormat.format(date).toLowerCase(); 
		
		int i = t.indexOf(dayName + "#");
		if (i != -1) {
			// kk gives zero-padded 01 to 24 hours, so plain string comparison orders the times;
			// midnight reads as "24:xx".
			dateFormat = new SimpleDateFormat("kk:mm",Locale.US);
			
			t = t.substring(i + 4);
			
			// Each pass reads one "from-to#" pair; an empty segment or the end of text stops the
			// loop.
			while ((t.length() > 0) && (t.charAt(0) != '#')) {
				i = t.indexOf('-');
				
				try {
					String fromS = t.substring(0, i);
					t = t.substring(i + 1);
					i = t.indexOf('#');
					String toS = t.substring(0, i);
					t = t.substring(i + 1);

					String currentS = dateFormat.format(new Date());
					
					
					if ((currentS.compareTo(fromS) > 0) && (currentS.compareTo(toS) < 0)) {
						result = true;
						break;
					}
				}
				catch (Exception ex) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first stored place with the same facebook value and a different id, or null.
	 */
	public static Place matchPlacesByFacebook(String facebook, long current) {
		Place result = null;
		
		String query = "SELECT * FROM "+TABLENAME+" WHERE Facebook = '"+String.valueOf(facebook).replace("'", "''")+"' AND Id <> '"+Long.toString(current)+"'";
		
		Cursor c = DatabaseHelper.getInstance().db.rawQuery(query,null);
		if (c != null) {
			if (c.moveToFirst()) {
				try {
					result = new Place(c);
				}
				catch (Exception ex) {
					AppManager.log(ex);
				}
			}
			c.close();
		}
		
		return result;
	}

	/**
	 * Returns the first stored place whose Latitude column equals the given string, or null when
	 * none matches.
	 */
	public static Place placeForChannel(String _channelId) {
		Place result = null;
		
		String query = "SELECT * FROM "+TABLENAME+" WHERE Latitude = '"+String.valueOf(_channelId).replace("'", "''")+"'";
		
		Cursor c = DatabaseHelper.getInstance().db.rawQuery(query,null);
		if (c != null) {
			if (c.moveToFirst()) {
				try {
					result = new Place(c);
				}
				catch (Exception ex) {
					AppManager.log(ex);
				}
			}
			c.close();
		}
		
		return result;
	}
}
