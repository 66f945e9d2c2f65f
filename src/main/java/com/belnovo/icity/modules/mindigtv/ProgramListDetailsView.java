/*
 * Shows the details of one TV program on a chosen channel, and lets the user bookmark it or share
 * it. The constructor inflates the layout and starts loading the channel thumbnail. It also sends
 * a request for the full program record, marks the bookmark state from the saved "bookmark" JSON
 * array, and wires the buttons. communicatorDataReceived parses the reply and posts the view
 * updates to haro's handler. open and close add and remove this view as an FbHandler listener, so
 * post results reach onPostSucceeded while it is open.
 */
package com.belnovo.icity.modules.mindigtv;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.programsettings.gui.ProgramSettingsTab;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.ViewForVTab;
import com.peldevo.library.fb.FbHandler;
import com.peldevo.library.fb.FbHandlerListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramListDetailsView extends LinearLayout implements ViewForVTab,CommunicatorDelegate,FbHandlerListener {
	HandlerAndResourceOwner haro = null;
	Context mContext = null;
	Place selectedChannel;
	JSONObject program;
	String baseUrl;
	private DynamicImageDownloader did;
	LinearLayout layout = null;
	boolean isFavorited = false;
	JSONObject fullJSON = null; 
	int imdbId = 0;
		
	public ProgramListDetailsView(HandlerAndResourceOwner haro,Place selectedChannel,JSONObject program,String baseUrl) {
		// The application from haro is the Context for this LinearLayout; the inflated layout is
		// its only child.
		super(haro.getApplication());
						
		this.haro = haro;
		this.selectedChannel = selectedChannel;
		this.program = program;
	
		mContext = AppManager.getApplicationContext();		
		layout = (LinearLayout)AppManager.inflate(R.layout.programlist_details,null,false);		
		addView(layout);

		Log.d("TST", "selected:"+(int)selectedChannel.latitude);
		Log.d("TST", "program:"+program);
				
		// The shared FbHandler is set up here, before open registers this view as a listener;
		// publish_stream is the permission needed for wall posts.
		FbHandler.setContext(AppManager.getApplicationContext());
		FbHandler.setAppID("YOUR_FACEBOOK_APP_ID");
		FbHandler.getInstance().addPermissions(new String[] {"publish_stream"});
        
        String url = null;
    	String thumb = selectedChannel.thumbnail.replace("place_", "plc_").replace("PLACE_", "plc_");
		ImageView div = (ImageView)findViewById(R.id.programlist_channelthumbnail);											
        String extension = "";
        if (thumb.toLowerCase().startsWith("http")) {
        	url = thumb;
       		thumb = AppManager.lastStringPart(thumb,"/");
       		url = url.substring(0,url.length()-thumb.length()-1);
       	}        
        
        if (thumb.indexOf(".") != -1) {
        	extension = AppManager.lastStringPart(thumb,".");
        	thumb = thumb.substring(0,thumb.length()-extension.length()-1);
        }
        
    	did = new DynamicImageDownloader(2);
    	// Nothing loads when the view is missing or no base name is left.
    	if ((div != null) && (thumb.length()>0)) {        		        		
    		did.load(haro.getHandler(),div,thumb,"",extension,"",true,true,"",false,url,null,null);
    	}
		
		int i = baseUrl.lastIndexOf('/');
		if (i > 0) {
			try
	    	{
				url = baseUrl.substring(0,i+1)+"update_epg_musor/"+program.getString("film_id");
				Communicator c = new Communicator(url,null,this,false);				
				c.start(true);
	    	} catch (JSONException e1) {
				e1.printStackTrace();
			}						
		}

		// A bookmark store that cannot be parsed counts as empty. The program is marked only when
		// an entry has the same id. An entry without an id throws, and the outer catch then leaves
		// isFavorited false.
		try {
			String id = program.getString("id");
			String res = AppManager.loadString(AppManager.getApplicationContext(),"","bookmark","[]");
			JSONArray data;
			try {
				data = new JSONArray(res);
			} catch (JSONException e) {
				data = new JSONArray();
			}
			for (int i0 = 0; i0 < data.length(); i0++) {
				JSONObject o = data.getJSONObject(i0);
				String lid = o.getString("id");
				if (id.contentEquals(lid)) {
					isFavorited = true;
					break;
				}
			}
		} catch (Exception e) {}
		
		ImageButton ibImdb = (ImageButton)layout.findViewById(R.id.progamlistdetails_imdb);
		// imdbId is read when the button is clicked, so the link uses the value that
		// communicatorDataReceived fills in later; until then it is 0.
		ibImdb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppManager.getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://www.imdb.com/title/tt"+imdbId)));
			}
		});	    
			
		final ImageButton btnFavorite = (ImageButton)layout.findViewById(R.id.progamlistdetails_bookmark);
		final Button btnFavoriteLabel = (Button)layout.findViewById(R.id.progamlistdetails_bookmark_label);
		if (isFavorited) 
			btnFavorite.setBackgroundResource(R.drawable.programlistdetails_mark_on);
		
		// The bookmark controls are hidden once the reminder time has passed. The timestamp is in
		// seconds and is scaled to ms. Setting 1 moves it 900000 ms earlier, and setting 2 moves
		// it 1800000 ms earlier. Any other value leaves the air time itself. A missing or
		// non-numeric timestamp keeps the controls visible.
		try {
			String timeStr = program.getString("timestamp");
			long timeStamp = Long.parseLong(timeStr)*1000;			
			int notify = AppManager.loadInt(mContext,"mindigtv", "notifyint", 0);
			if (notify == 1)
				timeStamp -=60*15*1000;
			if (notify == 2)
				timeStamp -=60*30*1000;
			
			if (timeStamp < System.currentTimeMillis()) {
				btnFavorite.setVisibility(GONE);
				btnFavoriteLabel.setVisibility(GONE);
			}
		} catch (Exception e) {}
		
		// The button and its label share one handler. It reloads the store on every click, so
		// changes made elsewhere are not overwritten.
		OnClickListener favOnclick = new View.OnClickListener() {
			public void onClick(View v) {
				String res = AppManager.loadString(AppManager.getApplicationContext(),"","bookmark","[]");
				JSONArray data;
				try {				
					data = new JSONArray(res);
				} catch (JSONException e) {
					data = new JSONArray();
				}
								
				if (isFavorited) {
					// remove the program from the bookmarks
					try {
						String id = program.getString("id");
						JSONArray data2 = new JSONArray();
						for (int i = 0; i < data.length(); i++) {
							JSONObject o = data.getJSONObject(i);
							String lid = o.getString("id");
							if (!lid.contentEquals(id)) {
								data2.put(o);
							}
						}
						data = data2;
					} catch (Exception e) {}
					btnFavorite.setBackgroundResource(R.drawable.programlistdetails_mark);
				}
				else {
					// The whole program object is appended, so the array holds full program
					// records keyed by "id".
					data.put(program);
					btnFavorite.setBackgroundResource(R.drawable.programlistdetails_mark_on);
					int notify = AppManager.loadInt(mContext,"mindigtv", "notifyint", 0);
					if (notify != 0) {  // 1-15 perccel hamarabb, 2-es index 30 perccel hamarabb
						Intent intent = new Intent(mContext,ProgramAlarmReceiver.class);
						long timeStamp = 0;
						String timeStr;
						// The message reads as title plus air time, e.g. "Mar 05 20:30"; kk gives
						// hours 1 to 24. The offset is subtracted only after formatting, so the
						// message shows the real start. If parsing fails, timeStamp stays 0, a
						// past time, which AlarmManager delivers at once.
						try {
							timeStr = program.getString("timestamp");
					
							timeStamp = Long.parseLong(timeStr)*1000;
							Date dt = new Date(timeStamp);
							SimpleDateFormat sdf = new SimpleDateFormat("MMM dd kk:mm");
							String str = program.getString("title")+" ("+sdf.format(dt)+")";
							if (notify == 1)
								timeStamp -=60*15*1000;
							if (notify == 2)
								timeStamp -=60*30*1000;
					
							intent.putExtra("alarm_message", str);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The request code is 192837 plus the bookmark's place in the list, as
						// ProgramSettingsTab.recreateAlarms gives it, so each bookmark keeps its own alarm.
						PendingIntent sender = PendingIntent.getBroadcast(mContext, 192837 + data.length() - 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager am = (AlarmManager) AppManager.getLastActivity().getSystemService(Context.ALARM_SERVICE);
						am.set(AlarmManager.RTC_WAKEUP, timeStamp, sender);
					}				
				}
				// The toggle comes after both branches, because each branch tests the old state.
				isFavorited = !isFavorited;
				// The list is saved before recreateAlarms runs, so after a removal the alarms are
				// rebuilt from the stored list.
				AppManager.saveString(AppManager.getApplicationContext(),"","bookmark", data.toString());
				if (!isFavorited) ProgramSettingsTab.recreateAlarms();
			}
		};
		
		btnFavorite.setOnClickListener(favOnclick);
		btnFavoriteLabel.setOnClickListener(favOnclick);
		
		
		
		// The title and attributes from the list entry show at once; communicatorDataReceived
		// replaces them with the fetched values.
		try {			
						
						// Program title and attributes
						TextView tvTitle = (TextView) layout.findViewById(R.id.programlistdetails_title);
						tvTitle.setText(program.getString("title"));
	
						TextView tvAttrib = (TextView) layout.findViewById(R.id.programlistdetails_attrib);
						tvAttrib.setText(program.getString("attributes"));						
		} catch (Exception e) {}
	}
	
	public View getView(VTab tab) {		
		return this;
	}

	/**
	 * Registering only while the tab is open keeps Facebook callbacks from reaching a closed view.
	 */
	public void open(VTab tab) {
		FbHandler.getInstance().addListener(this);
	}
	public void close(VTab tab) {
		FbHandler.getInstance().removeListener(this);		
	}
	
	/**
	 * The progress indicator is hidden first, whatever the reply holds. The record is read at
	 * data.films.<film_id>. A missing key throws before anything is posted, so the views keep
	 * their list values, although fullJSON is already set.
	 */
	public void communicatorDataReceived(Communicator c) {
    	MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true /* block_activity */);
    	
    	try {				
    		JSONObject jo = new JSONObject(c.resultString);
    		fullJSON = jo;
    		final JSONObject data = jo.getJSONObject("data").getJSONObject("films").getJSONObject(program.getString("film_id"));
    		final String detail = data.getString("description");
    		final String title = data.getString("title");
    		final String attrib = data.getString("attrib");    		
    		imdbId = data.getInt("imdb_id");
    		    		    		   		    		    		    		
    		// All view changes go through haro's handler; the parsed values are final locals so
    		// the Runnable can use them.
    		haro.getHandler().post(new Runnable() {
        		public void run() {
        			
        			ImageView imImdb = (ImageView)layout.findViewById(R.id.progamlistdetails_imdb);
        		    // An imdbId of 0 means there is no IMDb entry, so both the button and its
        		    // caption are hidden.
        		    imImdb.setVisibility(imdbId==0?GONE:VISIBLE);

        	    
        			ImageView imFaceBook = (ImageView)layout.findViewById(R.id.progamlistdetails_facebook);
        			imFaceBook.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {        					
        					// The "facebook" setting defaults to enabled. When the user has turned
        					// it off, only an alert is shown.
        					if (!AppManager.loadBool(mContext,"mindigtv", "facebook", true)) {
        						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(AppManager.getLastActivity());		 
        						myAlertDialog.setTitle("Figyelmeztetés");
        						myAlertDialog.setMessage("A facebook nincs engedélyezve!");
        						myAlertDialog.setPositiveButton("OK", null);
        						myAlertDialog.show();					
        					}
        					else {
        			        	// A tap that has to log in does not post. The user must tap again
        			        	// once the session is valid.
        			        	FbHandler.getInstance().checkLogin();	
        			        	if (!FbHandler.getInstance().isValid())
        			        		FbHandler.getInstance().Login(AppManager.getLastActivity());
        			        	else {        			        		
        			        		Log.d("TST","Post to FB:"+selectedChannel.title +" "+title);
        							String s2 = "MinDig TV\nMinőség havidíj nélkül!\nAjánlom figyelmedbe: ";
        							s2+=title +" ("+selectedChannel.title+")\nvia MinDig TV Android";
        			        		FbHandler.getInstance().postSimpleTextToWall(s2);
        						}
        					}
        				}
        			});
        			
        			
        		    TextView tvImdbText = (TextView) layout.findViewById(R.id.progamlistdetails_imdb_text);
        		    tvImdbText.setVisibility(imdbId==0?GONE:VISIBLE);

        		    TextView tvTrailerText = (TextView) layout.findViewById(R.id.programlistdetails_description);
            		tvTrailerText.setText(detail); 
            		
					TextView tvTitle = (TextView) layout.findViewById(R.id.programlistdetails_title);
					tvTitle.setText(title);

        			TextView tvAttrib = (TextView) layout.findViewById(R.id.programlistdetails_attrib);
    				tvAttrib.setText(attrib);

    				// start download "global image"
            		String thumb,baseUrl=null;
        			// The same split as in the constructor is applied to the program picture.
        			// Without an "http" prefix, baseUrl stays null. A missing "pic" object skips
        			// the image and leaves the other fields set.
        			try {
        				thumb = data.getJSONObject("pic").getString("link");
        				ImageView div = (ImageView)findViewById(R.id.programlistdetails_thumbnail);											
        		        String extension = "";
        		        if (thumb.toLowerCase().startsWith("http")) {
        		        	baseUrl = thumb;
        		       		thumb = AppManager.lastStringPart(thumb,"/");
        		       		baseUrl = baseUrl.substring(0,baseUrl.length()-thumb.length()-1);
        		       	}        		        
        		        
        		        if (thumb.indexOf(".") != -1) {
        		        	extension = AppManager.lastStringPart(thumb,".");
        		        	thumb = thumb.substring(0,thumb.length()-extension.length()-1);
        		        }
        		        
        		    	did = new DynamicImageDownloader(2);
        		    	if ((div != null) && (thumb.length()>0)) {        		        		
        		    		did.load(haro.getHandler(),div,thumb,"",extension,"",true,true,"",false,baseUrl,null,null);
        		    	}        			        			        			
        			}
        			catch (Exception e) {}
        		}
    		});
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Interrupted and failed requests also hide the progress indicator, so it is never left up.
	 * The views keep the values from the list entry.
	 */
	public void communicatorInterrupted(Communicator c) {
    	MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true /* block_activity */);
	}

	public void communicatorDataNotReceived(Communicator c) {
    	MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true /* block_activity */);
	}

	/**
	 * Login and logout results need no action; after logging in, the user shares with another tap.
	 */
	@Override
	public void onLoginSucceeded() {
	}

	@Override
	public void onLoginFailed() {
	}

	@Override
	public void onLogoutSucceeded() {
	}

	@Override
	public void onLogoutFailed() {
	}

	/**
	 * The confirmation appears on the last activity. It arrives only while this view is registered
	 * between open and close.
	 */
	@Override
	public void onPostSucceeded() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(AppManager.getLastActivity());		 
		myAlertDialog.setTitle("Facebook");
		myAlertDialog.setMessage("Üzenetedet sikeresen elküldük");
		myAlertDialog.setPositiveButton("OK", null);
		myAlertDialog.show();					
	}

	@Override
	public void onPostFailed() {
	}
}
