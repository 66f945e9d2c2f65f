/*
 * Shows one channel's daily programme schedule as a list and lets the user pick the day and start
 * the channel's live stream. refresh loads the schedule for the selected date from the file cache
 * or downloads it; communicatorDataReceived caches the reply and hands it to loadData, which
 * builds the adapter on the handler and scrolls to the programme now on air. The same Communicator
 * callback also receives the stream lookups started by goToVideoDisplay, and it tells them apart
 * by URL: .m3u playlists, schedule URLs under baseUrl, and JSON replies carrying stream_url. open
 * and close start and stop a five-minute redraw timer.
 */
package com.belnovo.icity.modules.mindigtv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.StreamingPlayer;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.gui.ViewVideo;
import com.belnovo.icity.application.gui.WebAndImagesView;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramListView extends LinearLayout implements ViewForVTab, CommunicatorDelegate, DatePickerDialog.OnDateSetListener {
	
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	Context mContext = null;
	LinearLayout layout = null;
	ListView listView = null;
	/**
	 * Day whose schedule is shown. It starts as now, only onDateSet replaces it, and the date
	 * picker opens on it.
	 */
	Date date = new Date();
	ProgramListAdapter arrayAdapter = null;
	/**
	 * Root of the schedule URLs. refresh appends channel and day to it, the tokenized stream
	 * request replaces its last path segment, and replies whose URL starts with it are treated as
	 * schedule data.
	 */
	public String baseUrl;
	Place selectedChannel;
	/**
	 * Shared by the channel thumbnail and by each adapter built in loadData.
	 */
	private DynamicImageDownloader did;
	/**
	 * Redraws the list every 300000 ms (five minutes) without reloading data, and reschedules
	 * itself on each run. open starts the chain and close removes it; without that removal it
	 * keeps running on the handler.
	 */
	Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(arrayAdapter != null) arrayAdapter.notifyDataSetChanged();
			
			haro.getHandler().postDelayed(refreshRunnable, 300000);
		}
	};
		
	

	public ProgramListView(HandlerAndResourceOwner haro, Place place, VTabForPagedContent parent) {
		super(haro.getApplication());
		this.haro = haro;
		this.selectedChannel = place;
		this.parent = parent;
		mContext = AppManager.getApplicationContext();
		
		layout = (LinearLayout)AppManager.inflate(R.layout.programlist, null, false);
		addView(layout);
		listView = (ListView) layout.findViewById(R.id.programlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
				// Adapter rows are the JSONObject items of the channel's schedule array, passed on
				// unchanged to the details page.
				JSONObject item = (JSONObject) adapter.getItemAtPosition(position);
				ProgramListDetailsView details = new ProgramListDetailsView(ProgramListView.this.haro, selectedChannel, item, baseUrl);
				ProgramListView.this.parent.goToNextPage((ViewForVTab)details);
				
			}
		});
		
		// Normalises the thumbnail name to the plc_ prefix in either case, e.g. place_7.png
		// becomes plc_7.png.
		String thumbPrefLocal = place.thumbnail.replace("place_", "plc_");
		thumbPrefLocal = thumbPrefLocal.replace("PLACE_", "plc_");
		
		ImageView div = (ImageView) findViewById(R.id.programlist_channelthumbnail);
		String prefix = null;
		String postfix = "";
		// An absolute address is split into a directory prefix and a file name. For
		// ".../img/plc_7.png" the prefix is ".../img" and the name is "plc_7.png"; the minus one
		// drops the slash.
		if (thumbPrefLocal.toLowerCase().startsWith("http")) {
			prefix = thumbPrefLocal;
			thumbPrefLocal = AppManager.lastStringPart(prefix, "/");
			prefix = prefix.substring(0, prefix.length() - thumbPrefLocal.length() - 1);
		}
		
		// The extension after the last dot is split off, so "plc_7.png" becomes name "plc_7" and
		// postfix "png". A name without a dot keeps an empty postfix.
		if (thumbPrefLocal.indexOf(".") != -1) {
			postfix = AppManager.lastStringPart(thumbPrefLocal, ".");
			thumbPrefLocal = thumbPrefLocal.substring(0, thumbPrefLocal.length() - postfix.length() - 1);
		}
		
		did = new DynamicImageDownloader(2);
		// Nothing is downloaded when the layout lacks the thumbnail view or the name ended up
		// empty.
		if (div != null && thumbPrefLocal.length() > 0) {
			did.load(haro.getHandler(), div, thumbPrefLocal, "", postfix, "", true, true, "", true, prefix, null, null);
		}
		
		Button dateSelectButton = (Button) findViewById(R.id.programlist_date);
		
		ImageView dateSelectImage = (ImageView) findViewById(R.id.programlist_dateimg);
		
		OnClickListener dateOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the picker on the day currently shown, not on today. The choice arrives in
				// onDateSet.
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				
				DatePickerDialog dialog = new DatePickerDialog(AppManager.getLastActivity(), ProgramListView.this, year, month, day);
				dialog.show();
			}
		};
		dateSelectButton.setOnClickListener(dateOnClick);
		dateSelectImage.setOnClickListener(dateOnClick);
		
		// The live control shows when the channel has a stream address in facebook (non-empty and
		// not the text "null"), or when it is a "T" channel, whose address is fetched from the
		// server.
		boolean isLive = place.facebook.length() > 0 && !place.facebook.contentEquals("null");
		isLive |= place.channelType.contains("T");
		
		TextView tvLive = (TextView) findViewById(R.id.programlist_livetext);
		final ImageView ivLive = (ImageView) findViewById(R.id.progamlist_live);
		if (!isLive) {
			tvLive.setVisibility(View.GONE);
			ivLive.setVisibility(View.GONE);
			
		} 
		else {
			// Starts with the stop icon if this channel is already the one StreamingPlayer is
			// playing.
			if (StreamingPlayer.isPlaying() && StreamingPlayer.id == place.id) ivLive.setBackgroundResource(R.drawable.programlist_stop);
			
			OnClickListener liveOnClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the channel that is playing stops it and clears the player id, so
					// the playing check no longer matches this channel.
					if (StreamingPlayer.isPlaying() && StreamingPlayer.id == selectedChannel.id) {
						StreamingPlayer.stopPlaying();
						StreamingPlayer.id = 0;
						ivLive.setBackgroundResource(R.drawable.programlist_live);
					}
					else {
						// "G" channels play only when the configured geolocation is "HU";
						// elsewhere a warning is shown and nothing plays.
						if (selectedChannel.channelType.contains("G")) {
							if (!ConfigManager.getInstance().geoLocation.contentEquals("HU")) {
								AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(AppManager.getLastActivity());
								
								myAlertDialog.setTitle("Figyelmeztetés!");
								myAlertDialog.setMessage("A csatorna csak Magyarország területéről érhető el");
								myAlertDialog.setNeutralButton("OK", null);
								myAlertDialog.show();
								
								return;
							}
						}
						
						// Unless the mindigtv data_alert setting is off (it defaults to on),
						// starting playback while Wi-Fi is neither connected nor connecting asks
						// for confirmation first.
						Boolean alert = AppManager.loadBool(mContext, "mindigtv", "data_alert", true);
						
						ConnectivityManager conMan = (ConnectivityManager) AppManager.getLastActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
						if (alert && wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
							AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(AppManager.getLastActivity());
							
							myAlertDialog.setTitle("Figyelmeztetés!");
							myAlertDialog.setMessage("Jelenleg Wifi hálózat nem elérhető, biztos a lejátszás?");
							myAlertDialog.setPositiveButton("Igen", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									haro.getHandler().post(new Runnable() {
										@Override
										public void run() {
											goToVideoDisplay(selectedChannel);
											
										}
									});
								}
							});
							myAlertDialog.setNegativeButton("Nem", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							myAlertDialog.show();
						} 
						else {
							goToVideoDisplay(selectedChannel);
						}
					}
				}
			};
			ivLive.setOnClickListener(liveOnClick);
			tvLive.setOnClickListener(liveOnClick);
		}
	}
	
	/**
	 * Resolves the stream by channel type. "R" fetches place.facebook itself (an .m3u playlist or
	 * JSON), "T" requests a tokenized address from the server, and any other type plays
	 * place.facebook directly. Both fetches come back through communicatorDataReceived.
	 */
	private void goToVideoDisplay(Place place) {
		String url = place.facebook;
		
		// When the type contains both letters, "R" takes precedence over "T".
		if (selectedChannel.channelType.contains("R")) {
			Communicator c = new Communicator(url, null, this, false);
			c.start(true);
			return;
		}
		
		if (selectedChannel.channelType.contains("T")) {
			String tokenizerUrl = baseUrl;
			int index = tokenizerUrl.lastIndexOf('/');
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			// The request carries an md5 of the channel number, the current Unix seconds and a
			// fixed salt string.
			String hash = WebAndImagesView.md5((int) selectedChannel.latitude + timestamp + "YOUR_STREAM_SALT");
			// Replaces the last segment of baseUrl; for channel 12 the path becomes
			// update_tokenized_stream/12/android/<seconds>/<hash>/<lanWoReg>. Because this URL no
			// longer starts with baseUrl, its reply is parsed for stream_url.
			tokenizerUrl = tokenizerUrl.substring(0, index + 1) + "update_tokenized_stream/" + (int) selectedChannel.latitude + "/android/" + timestamp + "/" + hash + "/" + ConfigManager.getInstance().lanWoReg;
			
			Communicator c = new Communicator(tokenizerUrl, null, this, false);
			c.start(false);
			return;
		}
		
		startStream(url, null);
	}
	
	private void startStream(String url, String language) {
		// A null language means no choice has been made yet, so a channel with a web field is
		// offered a choice first.
		if (language == null && selectedChannel.web.length() > 0) {
			// language select 
			final String[] languages = selectedChannel.web.split("##");
			
			if (languages.length > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getLastActivity());
				builder.setTitle("Nyelvválasztás");
				final String streamUrl = url;
				String[] titles = new String[languages.length];
				final String[] codes = new String[languages.length];
				
				for (int i = 0; i < languages.length; i++) {
					int index = languages[i].indexOf('#');
					codes[i] = languages[i].substring(0, index);
					titles[i] = languages[i].substring(index + 1);
				}
				
				builder.setSingleChoiceItems(titles, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						// Re-enters with a non-null code, so the language step is skipped and the
						// same url goes on to variant selection.
						startStream(streamUrl, codes[item]);
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}
		}
		
		// With "a##b##c", no Wi-Fi picks c, Wi-Fi on a phone picks b, and Wi-Fi on a tablet picks
		// a. A single address is used as is.
		String[] parsedList = url.split("##");
		
		// pick the stream variant: last one without wifi, second one on phones, first one otherwise
		if (parsedList.length > 1) {
			ConnectivityManager conMan = (ConnectivityManager) AppManager.getLastActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) url = parsedList[parsedList.length - 1];
			else if (parsedList.length > 1 && !AppManager.ISTAB) url = parsedList[1];
			else url = parsedList[0];
		} 
		
		AppManager.log(getClass().getSimpleName() + "place.facebook : " + url);
		
		try {
			// YouTube addresses go to whichever app handles ACTION_VIEW, with a MIME type guessed
			// from the extension. All other addresses play in ViewVideo through the videofilename
			// extra.
			if (url.contains("youtube")) {
				String extension = MimeTypeMap.getFileExtensionFromUrl(url);
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
				mediaIntent.setDataAndType(Uri.parse(url), mimeType);
				AppManager.getLastActivity().startActivity(mediaIntent);
			}
			else {
				Intent intent = new Intent(AppManager.getApplicationContext(), ViewVideo.class);
				intent.putExtra("videofilename", url);
				AppManager.getLastActivity().startActivity(intent);
			}
		} 
		catch (Exception e) {
			// If starting the activity throws, the chosen address is shown in a toast instead.
			Toast.makeText(AppManager.getLastActivity(), "Video url:" + url, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Labels the date button with the weekday name, then shows the day's schedule from the file
	 * cache when an entry exists and is non-empty; otherwise it downloads the schedule.
	 */
	public void refresh() {
		SimpleDateFormat df = new SimpleDateFormat("EEEE");
		Button dateSelectButton = (Button) findViewById(R.id.programlist_date);
		dateSelectButton.setText(df.format(date));
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The cache key combines channel number and day; channel 12 gives "ch12#<yyyyMMdd>".
		// communicatorDataReceived writes under the same key.
		String filename = "ch" + (int) selectedChannel.latitude + "#" + sdf.format(date);
		
		if (AppManager.existsInFileCache(filename)) {
			byte[] data = AppManager.readFromFileCache(filename);
			String json;
			try {
				json = new String(data, "utf-8");
				if (json.length() > 0) {
					final String fJson = json;
					haro.getHandler().post(new Runnable() {

						@Override
						public void run() {
							loadData(fJson);
						}
					});
					
					// A cache hit returns before the progress indicator and the download. An
					// unreadable or empty entry falls through to the download.
					return;
				}
			} 
			catch (Exception e) {
			}
		}
		
		// Each of the three Communicator callbacks hides this indicator again.
		MessageCenter.getInstance().sendMessage("SHOW_PROGRESS", null, true);
		
		SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
		
		// For example, baseUrl/12/<yyyyMMdd>, with /r appended for "R" channels.
		String url = baseUrl + "/" + (int) selectedChannel.latitude + "/" + df1.format(date);
		if (selectedChannel.channelType.contains("R")) url += "/r";
		
		Communicator c = new Communicator(url, null, this, false);
		c.start(false);
	}

	@Override
	public void open(VTab tab) {
		// The first redraw comes five minutes after the tab opens.
		haro.getHandler().postDelayed(refreshRunnable, 300000);
	}

	@Override
	public void close(VTab tab) {
		haro.getHandler().removeCallbacks(refreshRunnable);
	}

	@Override
	public View getView(VTab tab) {
		return this;
	}

	@Override
	public void communicatorDataReceived(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
		
		if (c.url.endsWith(".m3u")) {
			String[] streams = c.resultString.split("\r?\n");
			
			for (int i = 0; i < streams.length; i++) {
				if (streams[i].startsWith("http://") && streams[i].endsWith(".mp3")) {
					final String stream = streams[i];
					haro.getHandler().post(new Runnable() {
						@Override
						public void run() {
							AppManager.getLastActivity().setProgressBarIndeterminateVisibility(true);
							((ImageView)findViewById(R.id.progamlist_live)).setBackgroundResource(R.drawable.programlist_stop);
						}
					});
					
					// Playback starts one second after the stop icon is shown. The player id is
					// set so the live toggle recognises this channel.
					haro.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							StreamingPlayer.startPlaying(stream);
							StreamingPlayer.id = selectedChannel.id;
							AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false);
						}
					}, 1000);
					
					break;
				}
			}
			
			return;
		}
		
		// For schedule replies the part after baseUrl is "/12/<yyyyMMdd>" or "/12/<yyyyMMdd>/r",
		// so element 2 of the split is the day.
		if (c.url.startsWith(baseUrl))
		{	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String day = c.url.substring(baseUrl.length()).split("/")[2];
			String filename = "ch" + (int) selectedChannel.latitude + "#" + day;
			
			// Every schedule reply is cached, but it is shown only if its day still matches the
			// selected date, so a late reply for a day the user has since left is kept but not
			// displayed.
			AppManager.writeToFileCache(c.resultData, filename, true);
			
			if (day.equals(sdf.format(date))) loadData(c.resultString);
		}
		else
		{
			try {
				// Any other reply is a stream lookup answered as JSON with stream_url. A parse
				// failure or a missing key posts a toast saying the channel is unavailable.
				JSONObject jo = new JSONObject(c.resultString);
				final String url = jo.getString("stream_url");
				haro.getHandler().post(new Runnable() {
					@Override
					public void run() {
						startStream(url, null);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				haro.getHandler().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AppManager.getLastActivity(), "A csatorna jelenleg nem érhető el", Toast.LENGTH_LONG).show();
					}
				});
			}
		
		}
	}

	@Override
	public void communicatorInterrupted(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void communicatorDataNotReceived(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	@Override
	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		// Keeps the current time of day, replaces only year, month and day, and then reloads.
		Calendar c = Calendar.getInstance();
		
		c.set(Calendar.YEAR, selectedYear);
		c.set(Calendar.MONTH, selectedMonth);
		c.set(Calendar.DAY_OF_MONTH, selectedDay);
		
		date = c.getTime();
		
		refresh();
	}
	
	/**
	 * Expects {"data":{"channels":{"<channel number>":[...]}}}, where each item holds timestamp
	 * and next_timestamp as strings of Unix seconds.
	 */
	void loadData(String string) {
		JSONObject jo;
		try {
			jo = new JSONObject(string);
			
			final JSONObject data = jo.getJSONObject("data");
			
			JSONObject channels = data.getJSONObject("channels");
			
			final JSONArray channel = channels.getJSONArray("" + (int) selectedChannel.latitude);
			
			final long unixTime = System.currentTimeMillis() / 1000;
			
			// find the programme that is on air right now
			int i = 0;
			for (i = 0; i < channel.length(); i++) {
				JSONObject o = channel.getJSONObject(i);
				long timestamp = Long.parseLong(o.getString("timestamp"));
				long nextTimestamp = Long.parseLong(o.getString("next_timestamp"));
				
				// Picks the first item whose open interval contains now. With items spanning
				// 1000–2000 and 2000–3000 and now at 1500, index 0 is picked; if no item matches,
				// index 0 is used as well.
				if (timestamp < unixTime && unixTime < nextTimestamp) {
					break;
				}
			}
			
			final int selected = (i < channel.length()) ? i : 0;
			
			haro.getHandler().post(new Runnable() {
				@Override
				public void run() {
					arrayAdapter = new ProgramListAdapter(haro, did, channel, true);
					listView.setAdapter(arrayAdapter);
					
					// Index 0 needs no scroll, so only later rows move the list.
					if (selected > 0) listView.setSelection(selected);
				}
			});
			
			
		} 
		catch (Exception e) {
			// Parse errors are only printed, and the list keeps its previous adapter.
			e.printStackTrace();
		}		
	}
}
