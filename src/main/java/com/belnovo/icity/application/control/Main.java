/*
 * Main activity that builds its tabs from the modules listed in the configuration and keeps them
 * ordered by tab index. It subscribes to MessageCenter for progress, sync and activity-result
 * messages, and registers for push messages on creation. It runs a sync from the menu or on
 * request, and offers a full offline download. For that download, a background thread gathers the
 * media links of every place and program. downloadNext then fetches them one at a time through
 * Communicator, whose callbacks store each file in the file cache and move on.
 */
package com.belnovo.icity.application.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import com.belnovo.icity.GCM_Handler;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.data.DatabaseHelper;
import com.belnovo.icity.application.data.SyncEngine;
import com.belnovo.icity.application.data.SyncEngineDelegate;
import com.belnovo.icity.application.gui.WebAndImagesView;
import com.belnovo.icity.modules.photomaker.data.AppConstants;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.programs.data.Program;
import com.belnovo.kekkh.R;
import com.flurry.android.FlurryAgent;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.fb.FbHandler;

import java.util.Vector;

public class Main extends VTabActivity implements MessageCenterDelegate, SyncEngineDelegate, CommunicatorDelegate {

	private final static int PROGRESSDIALOG = 1;
	
	/**
	 * Created in onCreateDialog when showDialog(PROGRESSDIALOG) first runs and discarded by
	 * removeDialog, so its settings reset each time it is shown anew.
	 */
	ProgressDialog progressDialog;
	MenuItem syncMI;
	MenuItem exportDatabase;
	MenuItem downloadAll;
	
	/**
	 * The Communicator fetching the head of filesToDownload, kept so a cancel can interrupt it.
	 */
	Communicator c = null;
	/**
	 * Volatile because the cancel listener sets it on the UI thread while the scanning thread
	 * reads it.
	 */
	private volatile boolean downloadCancelled;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		
        super.onCreate(savedInstanceState);
        // handler is created on the UI thread, so the Runnables that showProgress, hideProgress
        // and showError post to it run there.
        handler = new Handler();
        Vector<Module> modules = new Vector<Module>();
        XMLElement modulesConfig = ConfigManager.getInstance().getModules();
        if (modulesConfig != null)
        {
        	XMLElement lastKeyElement = null;
        	// The modules config is read as alternating key and dict children. Each dict is paired
        	// with the nearest key before it, and a dict that comes before any key is skipped.
        	for (int i = 0; i < modulesConfig.getChildCount(); i++)
        	{
        		
        		XMLElement element = modulesConfig.getElement(i);
        		if (element.getName().equalsIgnoreCase("key")) lastKeyElement = element;
        		else if (element.getName().equalsIgnoreCase("dict") && lastKeyElement != null)
        		{
        			try
        			{
        				String className = "com.belnovo.icity.modules." + lastKeyElement.getText();
        				// Only the text before the first space is used, e.g. key "places.Core
        				// extra" gives com.belnovo.icity.modules.places.Core.
        				int j = className.indexOf(' ');
        				if (j != -1)
        				{
        					className = className.substring(0, j);
        				}
        				Class<?> cls = Class.forName(className);
        				Module module = (Module)cls.newInstance(); 
        				// Modules whose setConfig returns false are dropped.
        				if (module.setConfig(element))
        				{
        					boolean added = false;
        					// Keeps modules sorted by tab index by placing the new one before the
        					// first larger index. E.g. indices 1, 3 plus a new 2 give 1, 2, 3, and
        					// a new 3 goes after the existing 3, so ties keep config order.
        					for (int mi = 0; !added && mi < modules.size(); mi++)
        					{
        						if (modules.elementAt(mi).getTabIndex() > module.getTabIndex())
        						{
        							modules.insertElementAt(module, mi);
        							added = true;
        						}
        					}
        					if (!added)
        					{
        						modules.add(module);
        					}
        				}
        			}
        			catch (Exception ex)
        			{
        				// A module that fails to load or cast is logged and skipped, and the rest
        				// still load.
        				AppManager.log(ex);
        			}
        		}
        		
        	}
        }
        
        for (int i = 0; i < modules.size(); i++)
        {
        	try
        	{
	        	Module m = modules.elementAt(i);
	        	m.initTab(this);
	        	VTab t = m.getTab();
	        	// Modules that return no tab are initialised but get no tab.
	        	if (t != null)
	        	{
	        		addTab(t, m.getIcon(), ConfigManager.getInstance().tabsColor);
	        	}
        	}
        	catch (Exception ex)
        	{
        		AppManager.log(ex);
        	}
        	
        }
        
        showTab(ConfigManager.getInstance().startIndex, false);
        MessageCenter.getInstance().subscribe(this);
        
        // Runs on each onCreate; GCM_Handler itself decides whether a GCM or server call is
        // needed.
        GCM_Handler.getInstance(this).register();        
        
        
        
    }
	

	@Override
	public void onPause(){
		super.onPause();		
		ConfigManager.getInstance().stopLocationing();
	}

	@Override
	public Object infoRequired(String request, Object param) 
	{
		// Main answers no info requests, so MessageCenter.requestInfo moves on to the next
		// subscriber.
		Object o = null;
		
		return o;
	}

	@Override
	public boolean messageReceived(String message, Object param) 
	{
		boolean handled = false;
		if (message.equals("SHOW_PROGRESS"))
		{
			showProgress();
			handled = true;
		}
		else if (message.equals("HIDE_PROGRESS"))
		{
			hideProgress();
			handled = true;
		}
		else if (message.equals("START_SYNC"))
		{
			// START_SYNC returns unhandled, so a non-broadcast sendMessage still offers it to
			// later subscribers.
			showProgress();
			SyncEngine se = new SyncEngine(this, progressDialog, handler);
			se.performSync(false, false);
		}
		
		return handled;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ConfigManager.getInstance().startGeoRequest();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, ConfigManager.getInstance().flurrySession);
	}
	
	@Override
	public void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		// reset removes every subscriber, not only this activity.
		MessageCenter.getInstance().reset();
		AppManager.clearFileCacheWithDefaultLimits();
		AppManager.init(null);
		super.onDestroy();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TST", "onActivityResult, requestcode:" + requestCode + " resultCode:" + resultCode);
                
        // Facebook login result
        if (requestCode == AppConstants.FACEBOOK_LOGIN) {
        	FbHandler.getInstance().onActivityResult(requestCode, resultCode, data);
        	try {
        		MessageCenter.getInstance().sendMessage("FB_LOGIN", resultCode, false);
            } catch (Exception ex){
            	AppManager.log(ex);
            }
        }
            
        
        // Any result other than the two picture requests may carry a PLACE_ID extra. It becomes a
        // SHOW_PLACE message when the place is found.
        if (requestCode != AppConstants.REQUEST_TAKE_PICTURE && requestCode != AppConstants.REQUEST_GALLERY_PICTURE)
        {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("PLACE_ID")) {
                try {
                    Place place = Place.findPlaceWithId(data.getExtras().getLong("PLACE_ID"));
                    if (place != null) {
                        MessageCenter.getInstance().sendMessage("SHOW_PLACE", place, false);
                    }
                } catch (Exception ex) {
                    AppManager.log(ex);
                }
            }
        }

		Log.d("TST", "Test 2");

		if (requestCode == AppConstants.REQUEST_TAKE_PICTURE && resultCode == RESULT_OK)
		{
			try {
				MessageCenter.getInstance().sendMessage("PHOTO_TAKEN", 0, false);
            } 
            catch (Exception ex)
            {
            	AppManager.log(ex);
            }
		}

		Log.d("TST", "Test 3");

		if (requestCode == AppConstants.REQUEST_GALLERY_PICTURE && resultCode == RESULT_OK) {
			try {
				// Passes the picked image's Uri from the result intent to subscribers.
				MessageCenter.getInstance().sendMessage("GALLERY_PHOTO_TAKEN", data.getData(), false);
            } 
            catch (Exception ex)
            {
            	AppManager.log(ex);
            }
		}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The items all use id 0, so onOptionsItemSelected matches them by object identity.
		syncMI = menu.add(0, 0, 0, ConfigManager.getInstance().syncMenu);
		downloadAll = menu.add(0, 0, 0, R.string.start_full_sync);
		// The database export item is only added in debug mode, so exportDatabase stays null
		// otherwise.
		if (AppManager.isInDebugMode()) exportDatabase = menu.add(0, 0, 0, "export DB");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item == syncMI)
		{
			// showDialog creates progressDialog on first use, so it exists before it is handed to
			// SyncEngine.
			showDialog(PROGRESSDIALOG);
			SyncEngine se = new SyncEngine(this, progressDialog, handler);
			se.performSync(false, false);
		}
		else if (item == exportDatabase)
		{
			// Copies the database to sqlite.db at the root of external storage.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sqlite.db";
			DatabaseHelper.getInstance().exportDatabase(path);
		}
		else if (item == downloadAll)
		{
			showDialog(PROGRESSDIALOG);
			// Only the full download can be cancelled, since onCreateDialog makes the dialog
			// uncancelable each time it is created.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					// Cancel stops the current fetch, empties the queue and calls downloadNext,
					// which then finds nothing and hides the dialog.
					downloadCancelled = true;
					if (c != null) c.interrupt(false);
					filesToDownload.removeAllElements();
					downloadNext();				
				}
			});
			downloadCancelled = false;
			filesToDownload = new Vector<Pair<String,String>>();
			// The database scan runs off the UI thread; only the message text is posted back to
			// the handler.
			Thread localThread = new Thread() 
			{
				@Override
				public void run() 
				{
					
					Vector<Place> places = Place.getVector(false, null, false);
					Vector<Program> programs = Program.getVector(false, null);
					progressDialog.setMax(places.size() + programs.size());
					progressDialog.setProgress(0);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.setMessage(ConfigManager.getInstance().fullSyncInProgress);
						}
					});
					//get places photos url
					String url = (String)MessageCenter.getInstance().requestInfo("PLACES_PHOTOS_URL", null);
					// With a configured photos URL, per-place pictures are fetched under
					// base/locations/pictures/.
					if (url != null && !url.equals(""))
					{
						if (!url.endsWith("/"))
						{
							url += "/";
						}
						url += "locations/pictures/";
					}
					// The media root is lowercased so the search below matches links
					// case-insensitively against the lowercased text.
					String media_root = ((String)MessageCenter.getInstance().requestInfo("MEDIA_ROOT", null)).toLowerCase();
					String c, lcc;
					int i, j, k, lastj;
					for (i = 0; i < places.size(); i++)
					{
						progressDialog.setProgress(progressDialog.getProgress() + 1);
						Place p = places.get(i);
						// Only http thumbnails are queued, cached under the name
						// AppManager.lastStringPart gives for the link.
						if (p.thumbnail.startsWith("http://"))
						{
							String cache = AppManager.lastStringPart(p.thumbnail, "/");
							if (!AppManager.existsInFileCache(cache))
							{
								filesToDownload.add(new Pair<String, String>(p.thumbnail, cache));
							}	
						}
						c = p.text;
						lastj = -1;
						// Finds each link in the place text that starts with the media root and is
						// quoted with a double quote or, failing that, a single quote. lastj keeps
						// each search past the previous hit. E.g. with root /media/, the text
						// src="/media/a.jpg" gives the link /media/a.jpg, cached as cwc_, then
						// WebAndImagesView.md5 of the link, then _a.jpg.
						do
						{
							lcc = c.toLowerCase();
							String limiter = "\"";
							j = lcc.indexOf(limiter + media_root, lastj + 1);
							if (j == -1) 
							{
								limiter = "\'";
								j = lcc.indexOf(limiter + media_root, lastj + 1);
							}
							if (j > -1)
							{
								lastj = j;
								// Steps past the opening quote. k is the closing quote, and when
								// none is found no link is taken and the search moves on.
								j++;
								k = c.indexOf(limiter, j);
								if (k == -1) continue;
								String fullLink = c.substring(j, k);
								String fileName = AppManager.lastStringPart(fullLink, "/");
								String fileNameInCache;
								try 
								{
									fileNameInCache = "cwc_" + WebAndImagesView.md5(fullLink) + "_" + fileName;
									if (!AppManager.existsInFileCache(fileNameInCache))
									{
										filesToDownload.add(new Pair<String, String>(fullLink, fileNameInCache));
									}
								} catch (Exception e) 
								{
								}
							}
						} while (j > -1);
						// Queues p.count numbered photos. E.g. id 42 with count 2 gives
						// 42/42.1.jpg and 42/42.2.jpg under the photos URL, cached as
						// place_42.1.jpg and place_42.2.jpg.
						for (j = 0; j < p.count; j++)
						{
							String id = Long.toString(places.get(i).id);
							String path = url + id + "/" + id + "." + Integer.toString(j + 1) + ".jpg";
							String cache = "place_" + id + "." + Integer.toString(j + 1) + ".jpg";
							if (!AppManager.existsInFileCache(cache))
							{
								filesToDownload.add(new Pair<String, String>(path, cache));
							}
						}
					}
					for (i = 0; i < programs.size(); i++)
					{
						Program p = programs.get(i);
						progressDialog.setProgress(progressDialog.getProgress() + 1);
						if (p.thumbnail.startsWith("http://"))
						{
							String cache = AppManager.lastStringPart(p.thumbnail, "/");
							if (!AppManager.existsInFileCache(cache))
							{
								filesToDownload.add(new Pair<String, String>(p.thumbnail, cache));
							}	
						}
					}
					// The dialog's range switches from items scanned to files to fetch, and
					// downloadNext then counts one step per call.
					progressDialog.setProgress(0);
					progressDialog.setMax(filesToDownload.size());
					// A cancel during the scan has already hidden the dialog, so the queued files
					// are not fetched.
					if (!downloadCancelled) downloadNext();
				}
			};
			localThread.start();
		}
		return true;
	}

	@Override
	public void syncFinished(String error, boolean hasUpdatedData) 
	{
		hideProgress();
		// Errors are shown in a dialog that finishes Main when dismissed. Otherwise SPPU is
		// broadcast to every subscriber when data changed or in debug mode.
		if (error != null)
		{
			showError(error);
		}
		else
		{
			if (hasUpdatedData || AppManager.isInDebugMode()) MessageCenter.getInstance().sendMessage("SPPU", null, true);
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch (id) 
		{
	        case PROGRESSDIALOG:    	        	
	        	progressDialog = new ProgressDialog(this);
	        	progressDialog.setMessage(ConfigManager.getInstance().syncMessage);
	        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        	progressDialog.setCancelable(false);
	        	progressDialog.setProgress(0);
	        	dialog = progressDialog;
	            break;
	        default:
	        	dialog = null;
		}
		return dialog;        
	}
	
	private Handler handler;
	
	@Override
	public void showProgress()
	{
		handler.post(new Runnable() {			
			@Override
			public void run() {
				showDialog(PROGRESSDIALOG);
			}
		});
	}
	
	
	@Override
	public void hideProgress()
	{
		handler.post(new Runnable() {			
			@Override
			public void run() {
				removeDialog(PROGRESSDIALOG);
			}
		});
	}
	
	/**
	 * Queue of (download URL, file-cache name) pairs; its head is the file currently being
	 * fetched.
	 */
	Vector<Pair<String, String>> filesToDownload;
	
	private void showError(final String error)
	{
		handler.post(new Runnable() 
		{			
			@Override
			public void run() 
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(Main.this);
				alert.setMessage(error);
				alert.setTitle(getResources().getText(R.string.error_title));
				alert.setPositiveButton("OK", null);
				alert.setCancelable(true);
				AlertDialog ad = alert.create();
				ad.setOnDismissListener(new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();						
					}
				});
				ad.show();
			}
		});
	}

	/**
	 * Advances the progress bar, then starts fetching the queue head, or hides the dialog once the
	 * queue is empty. Each Communicator callback calls it again, so files download one after
	 * another.
	 */
	private void downloadNext()
	{
		progressDialog.setProgress(progressDialog.getProgress() + 1);
		if (filesToDownload.size() > 0)
		{
			Pair<String, String> item = filesToDownload.get(0);
			c = new Communicator(item.first, null, this, true);
			c.start(false);
		}
		else
		{
			hideProgress();
		}
	}
	
	@Override
	public void communicatorDataReceived(Communicator c) 
	{
		// The head is the pair this Communicator was started for, so its data is saved under that
		// cache name before the pair is removed.
		Pair<String, String> item = filesToDownload.get(0);
		AppManager.writeToFileCache(c.resultData, item.second);
		filesToDownload.remove(0);
		downloadNext();
	}
	
	@Override
	public void communicatorInterrupted(Communicator c) 
	{
		// An interrupted fetch ends the whole download by emptying the queue.
		filesToDownload.removeAllElements();
		downloadNext();
	}

	@Override
	public void communicatorDataNotReceived(Communicator c) 
	{
		// A failed file is dropped and the download moves on to the next one.
		filesToDownload.remove(0);
		downloadNext();
		
	}
}
