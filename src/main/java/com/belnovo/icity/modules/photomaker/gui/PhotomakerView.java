package com.belnovo.icity.modules.photomaker.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.modules.photomaker.data.PhotosItem;
import com.belnovo.icity.modules.photomaker.data.PhotosItemListAdapter;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Photomaker content view holding the list of photos, which can be saved
 * to private storage
 */
public class PhotomakerView extends LinearLayout implements
		CommunicatorDelegate, ViewForVTab {

	public PhotomakerTab.MyLocationListener locListener; // GPS/Location Listener
	public LocationManager locManager; // GPS/Location Manager
	VTabForPagedContent tab;
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	public List<PhotosItem> newsItems = null;
	GridView grItems = null;
	public PhotosItemListAdapter newsItemListAdapter = null;
	String imei = "000000000000001";
	Handler handler = new Handler();
	public Uri pictureUri = null;
	public String message = null;
	public int pictype = -1;
	public Location location = null;
	public int uploadDone = 0;
	public File currentfile = null;
	Context mContext = null;
	/**
	 * Saving to storage happens only when this is exactly "false".
	 */
	String only_online = "false";
	String prefix = "photomaker";
	/**
	 * 0 hides the remove buttons on the grid. Any other value shows them.
	 */
	public int gridEditMode = 0;
	public ProgressDialog pd = null;

	public PhotomakerView(HandlerAndResourceOwner tHARO, String tCaption,
			VTabForPagedContent tParent,String _only_online,String _prefix) {
		// The application, not an activity, is used as the view's context.
		super(tHARO.getApplication());
		haro = tHARO;
		prefix = _prefix;
		parent = tParent;
		only_online = _only_online;
		mContext = AppManager.getApplicationContext();
		Log.d("TST","photomaker init done");
	}

	/**
	 * React to item click
	 */
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
	}

	/**
	 * This is called when connection done
	 */
	@Override
	public void communicatorDataReceived(Communicator c) {
		// Anyone listening externally stop the Progress Dialog now
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}
	
	/**
	 * This is called when connection dropped
	 */
	@Override
	public void communicatorInterrupted(Communicator c) {
		// Anyone listening externally stop the Progress Dialog now
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	/**
	 * This is called when connection done but no data can be received
	 */
	@Override
	public void communicatorDataNotReceived(Communicator c) {
		// Anyone listening externally stop the Progress Dialog now
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);
	}

	/**
	 * View callbacks: getView(), open(), close()
	 */
	@Override
	public View getView(VTab tab) {
		return null;
	}

	@Override
	public void open(VTab tab) {
	}

	@Override
	public void close(VTab tab) {
	}
	
    public void saveList()
    {
    	// Any value other than "false", including null, skips saving. equals on the literal does
    	// not throw on null.
    	if ("false".equals(only_online))
    	{
            try {
            	// Each prefix gets its own file in app-private storage, so views with different
            	// prefixes keep separate lists. MODE_PRIVATE replaces the previous file.
            	FileOutputStream fos = AppManager.getApplicationContext().openFileOutput(prefix+"_test.dat", Context.MODE_PRIVATE);
                try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // The whole list is written in one object. Each PhotosItem stores only its fields
                // and date, not its thumbnail.
                os.writeObject(newsItems);
                // Closing the object stream flushes its buffered data to the file.
                os.close();
                } finally {
                fos.close();           
                }
            } catch (FileNotFoundException e) {
                     // Failures are only printed. The caller gets no signal that saving failed.
                     e.printStackTrace();
            } catch (IOException e) {
                     e.printStackTrace();
            }   
    	}
    }	

}
