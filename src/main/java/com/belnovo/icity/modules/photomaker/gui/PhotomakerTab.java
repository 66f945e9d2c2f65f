/*
 * Lets the user take a camera photo or pick one from the gallery, add a message, and post it to a
 * configured URL as a multipart HTTP request that also carries the device id and, when available,
 * a network location. The constructor restores a saved list of PhotosItem objects and then opens
 * either the grid of saved items or the capture screen. Activity results arrive through
 * messageReceived, which opens the message screen. Sending runs on a worker thread that reports
 * back through the PhotomakerView handler. Every screen reads and writes shared PhotomakerView
 * fields such as pictureUri, location, pd, message and newsItems.
 */
package com.belnovo.icity.modules.photomaker.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.photomaker.data.AppConstants;
import com.belnovo.icity.modules.photomaker.data.PhotosItem;
import com.belnovo.icity.modules.photomaker.data.PhotosItemListAdapter;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.lists.ItemListAdapter;
import com.peldevo.library.utils.YWGUtils;
import com.peldevo.library.utils.YWIOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Of the three callback interfaces, only MessageCenterDelegate does work here; the item-click and
 * communicator callbacks are left empty.
 */
public class PhotomakerTab extends VTabForPagedContent implements AdapterView.OnItemClickListener,
        CommunicatorDelegate, MessageCenterDelegate
{
  final int REFRESH_TIME = 120000;
  private String            caption        = "";
  int                      pageNr         = 0;
  String                   version        = null;
  
  PhotomakerView photomaker = null;
  Context mContext = null;
  
  /**
   * Target of every POST made by uploadFile and uploadFiles.
   */
  String url = null;
  /**
   * Picks the layout resources prefix_main, prefix_messagedetail and prefix_images, and the
   * saved-list file prefix_test.dat.
   */
  String prefix = "";
  /**
   * Compared against the exact string "false"; any other value, null included, keeps the tab away
   * from the grid screen.
   */
  String only_online="false";
  String savedTitle;
  String custom_font="";
  /**
   * Set by MyLocationListener when the network provider is turned off and never cleared in this
   * class; it makes showMessageScreen show messageNoPosition instead of messageToText.
   */
  boolean positionDisabled = false;
  
  /**
   * Optional dialog texts: one after a successful single upload, one shown when the message screen
   * opens, and one shown there when no position is available.
   */
  String uploadMessage, messageToText, messageNoPosition;
  
  
  /**
   * The view is created and subscribed before the saved list is read, and the list is read before
   * the first screen is chosen, because that choice depends on the list size.
   */
  public PhotomakerTab(HandlerAndResourceOwner haro, String _caption,String _url,String _only_online,String _prefix,String _custom_font,String _upload,String _message_to_text,String _message_no_position)
  {
    super(haro, _caption,ConfigManager.getInstance().headerColor);
    Log.d("TST","PhotomakerTab");
    savedTitle = _caption;
    url=_url;
    prefix = _prefix;
    only_online = _only_online;
    custom_font = _custom_font;
    uploadMessage = _upload;
    messageToText = _message_to_text;
    messageNoPosition = _message_no_position;
    PhotomakerView nView = new PhotomakerView(haro, _caption,this,only_online,prefix);
    if (_custom_font!="") {
    	Log.d("TST","custom_font:"+_custom_font);
    	setChildFont(nView, _custom_font);
    }
    
    // Subscribing is what routes the PHOTO_TAKEN and GALLERY_PHOTO_TAKEN messages to
    // messageReceived.
    MessageCenter.getInstance().subscribe(this);
    
    photomaker=nView;
    mContext = AppManager.getApplicationContext(); 
    // An empty list is set before the file is read, so a missing or unreadable file still leaves a
    // usable, non-null list.
    photomaker.newsItems = new ArrayList<PhotosItem>();
    frame.addView(photomaker);
    
    FileInputStream fos = null;
    try {
    	// With prefix "pm" this opens "pm_test.dat" in the app's private files directory.
    	fos = mContext.openFileInput(prefix+"_test.dat");
    	ObjectInputStream ois = new ObjectInputStream(fos);
        // The stream must hold an ArrayList; any other object fails the cast, the exception is
        // caught below, and the empty list stays in place.
        photomaker.newsItems =  (ArrayList<PhotosItem>)ois.readObject();
        ois.close();
        fos.close();
    }
    catch(Exception e) {
    	e.printStackTrace();
    }
    finally {
    	// This close covers the case where the ObjectInputStream constructor or readObject throws
    	// before the explicit close above is reached.
    	if (fos!=null) try { fos.close(); } catch (Exception e) { }
    }
    
    TelephonyManager mTelephonyMgr;
	mTelephonyMgr = (TelephonyManager)AppManager.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	try {
		// If getDeviceId throws, imei keeps whatever value PhotomakerView gave it, and the uploads
		// send an empty client_id while it is null.
		photomaker.imei = mTelephonyMgr.getDeviceId();
	} catch (Exception e) {
		e.printStackTrace();
	}
    
	
	// The grid opens only when saved items exist and only_online is exactly "false".
	if (photomaker.newsItems.size()>0 && "false".equals(only_online)) { 
            showPictureGrid();
    } else showPhotomakerView();
    
  }
  
  /**
   * Resolves a resource id by type and name in AppManager.MAIN_PACKAGE, for example
   * getResId("layout","pm_main"). getIdentifier returns 0 when no such resource exists.
   */
  public int getResId(String parentname,String name)
  {
	  int resID = AppManager.getApplicationContext().getResources().getIdentifier(name, parentname, AppManager.MAIN_PACKAGE);
	  Log.d("TST","getresid:"+parentname+"."+name+resID);
	  return resID;
  }
  
  
  /**
   * The right button is hidden at once, but the view rebuild is posted to the owner's handler, so
   * it runs later, after the current call returns.
   */
  public void showPhotomakerView() {
	  rightButton.setVisibility(View.INVISIBLE);
	  haro.getHandler().post(new Runnable() {
	        public void run() {
	          Log.d("TST","ShowPhotomakerView");
	        // Clears whatever screen was showing before (grid or message screen) so that only the
	        // capture layout remains.
	        photomaker.removeAllViewsInLayout();
	        LinearLayout layout = (LinearLayout) AppManager.inflate(getResId("layout",prefix+"_main"),null,false);
	        
	        if (custom_font!="") {
	        	Log.d("TST","custom_font:"+custom_font);
	        	setChildFont(layout, custom_font);
	        }
	        photomaker.addView(layout);
	        
	        // The ids are looked up on photomaker after the layout is added, so the prefix_main
	        // layout must contain both buttons.
	        photomaker.findViewById(R.id.photomaker_PhotoButton).setOnClickListener(new View.OnClickListener()
	        {
	          @Override
	          public void onClick(View v)
	          {
	        	  takePhoto();
	          }
	        });
	        photomaker.findViewById(R.id.photomaker_PhotoSelectButton).setOnClickListener(new View.OnClickListener()
	        {
	          @Override
	          public void onClick(View v)
	          {
	          	  takeGalleryPhoto();
	          }
	        });
	        
	      }
	    });
	}
  
  @Override
  public void willShow(Object _contextualInfo)
  {
	  Log.d("TST","Willshow");
  }

  @Override
  public void willHide()
  {
	  
  } 

  @Override
  public void onItemClick(AdapterView<?> _av, View _v, int _pos, long _id)
  {
  }

@Override
  public void communicatorDataReceived(Communicator _communicator)
  {
  }

  @Override
  public void communicatorInterrupted(Communicator _communicator)
  {
  }

  @Override
  public void communicatorDataNotReceived(Communicator _communicator)
  {
  }

  /**
   * Builds a fresh adapter each time the grid is shown. photomaker.grItems must already be set,
   * which showPictureGrid does before it calls this method.
   */
  public void doSetupNewsItemListAdapter()
  {
    ItemListAdapter.ItemDisplayDelegate _cbk = new ItemListAdapter.ItemDisplayDelegate()
    {
      @Override
      public void displayItem(View _view, Object _item)
      {
      }
    };

    photomaker.newsItemListAdapter = new PhotosItemListAdapter(mContext, _cbk, photomaker);
    photomaker.newsItemListAdapter.setItemList(photomaker.newsItems);
    photomaker.grItems.setAdapter(photomaker.newsItemListAdapter);
  }
  
  /**
   * Any earlier listener is removed before a new one is registered, so repeated captures never
   * stack listeners. Updates come from the network provider at most every 5000 ms or 10 m. The
   * Android call attaches the listener to the calling thread's Looper; the callers here are click
   * handlers.
   */
  private void getMyLocation() {
	    Context mContext = AppManager.getApplicationContext();
	    PhotomakerView photomaker = this.photomaker;
	    photomaker.locManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	    if (photomaker.locListener!=null) photomaker.locManager.removeUpdates(photomaker.locListener);
	    photomaker.locListener = new MyLocationListener();
	    photomaker.locManager.requestLocationUpdates(
			  LocationManager.NETWORK_PROVIDER,
	              5000,
	              10,
				  photomaker.locListener);
	  }
  
  /**
   * The location request starts first, so a fix can arrive while the camera app is open.
   */
  private void takePhoto() {		
	  getMyLocation();
	  showNativeTakePictureApplication();
	}
  
  private void postPhoto(final String method) {		
	  photomaker.locManager.removeUpdates(photomaker.locListener);
	}

  /**
   * pictype 0 marks a gallery pick and 1 a camera shot. The chosen image's URI comes back later as
   * the extras of the GALLERY_PHOTO_TAKEN message.
   */
  private void takeGalleryPhoto() {		
	  getMyLocation();
	  Log.d("TST","select from gallery");
	  Intent photoGalleryIntent = new Intent();
	  photoGalleryIntent.setType("image/*");
	  photoGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
	  photoGalleryIntent.putExtra(MediaStore.EXTRA_OUTPUT,photomaker.pictureUri);
	  AppManager.getLastActivity().startActivityForResult(Intent.createChooser(photoGalleryIntent, "Kép kiválasztása"),AppConstants.REQUEST_GALLERY_PICTURE);						
	  photomaker.pictype=0;
	}
  
  	/**
  	 * A MediaStore row is inserted first so the camera app can write into its URI. External
  	 * storage is tried first and internal storage is the fallback. If both inserts fail, only a
  	 * toast is shown and the camera is not launched.
  	 */
  	private void showNativeTakePictureApplication() {
	  Intent cameraintent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	  photomaker.pictype=1;
	  ContentValues values = new ContentValues();        
	    values.put(MediaStore.Images.Media.TITLE, "cím");    
	    values.put(MediaStore.Images.Media.DESCRIPTION, "leírás");   

	    try {
	    	photomaker.pictureUri = mContext.getContentResolver().insert(
	    	    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    } catch (Exception e) {
	    	try {
	    		photomaker.pictureUri = mContext.getContentResolver().insert(
	        	    MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
	    	}
	    	catch(Exception e2) {
	    		e2.printStackTrace();
	    	}
	    }
	    // pictureUri stays set after launch; messageReceived reuses it when PHOTO_TAKEN arrives.
	    if (photomaker.pictureUri==null) {
	    	Toast.makeText(mContext, "Nem tudok fényképezni", Toast.LENGTH_SHORT).show();
	    } else {
	    	cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, photomaker.pictureUri);
	    	AppManager.getLastActivity().startActivityForResult(cameraintent,  AppConstants.REQUEST_TAKE_PICTURE);
	    	
	    }
	  
  	}

  /**
   * Replaces the content with the message layout, previews the image, wires the send and cancel
   * buttons and shows at most one info dialog. The image path is read from the DATA column of
   * pictureUri, so the provider must return a row that has that column.
   */
  public void showMessageScreen() {
	  Log.d("TST","ShowmessageScreen()");
	  ImageView im;
	  photomaker.removeAllViewsInLayout();
      LayoutInflater inflater = LayoutInflater.from(AppManager.getLastActivity());
      
      View textEntryView = inflater.inflate(getResId("layout",prefix+"_messagedetail"),
          null);
      im = (ImageView) textEntryView.findViewById(R.id.message_picture);
      photomaker.addView(textEntryView);
      if (custom_font!="") {
      	// The font is applied to the whole container after the layout has been added, not only to
      	// the inflated view.
      	setChildFont(photomaker, custom_font);
      }
      String[] proj = { MediaStore.Images.Media.DATA };
      Cursor actualimagecursor = mContext.getContentResolver().query(photomaker.pictureUri,proj,null,null,null);
      String img_path;
      try {
      int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      actualimagecursor.moveToFirst();          
      img_path = actualimagecursor.getString(actual_image_column_index);
      } finally {
      actualimagecursor.close();
      }
      RectF rfsmall = new RectF();
      // The preview is scaled to fit a 320 by 320 box.
      rfsmall.set(0.0f,0.0f,320.0f,320.0f);
      final Bitmap nBitmap = YWGUtils.getBitmapFromSourceScaledToSize(YWIOUtils.FileSource.FS_EXTERNAL,mContext, 0, null, img_path, rfsmall, true);
      im.setImageBitmap(nBitmap);
      
      
      photomaker.findViewById(R.id.message_send_button).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(final View v)
        {
        	// With no fix yet, a cancellable "waiting" dialog is shown and checkPosition polls.
        	// Otherwise the upload starts and a non-cancellable progress dialog is shown.
        	// uploadCallBack arrives later through the handler and dismisses pd, so pd must be set
        	// by then.
        	if (photomaker.location==null) {
	        	photomaker.pd = ProgressDialog.show(AppManager.getLastActivity(),"", "Pozíció lekérdezése", true, true,new DialogInterface.OnCancelListener() {
	        		@Override
	        		public void onCancel(DialogInterface dialog) {
	        			// Clearing pd is the signal that tells checkPosition to stop polling.
	        			photomaker.pd.dismiss();
	        			photomaker.pd = null;
	        		} 
	        	});
	        	checkPosition();
        	} else {
	        	startUpload();
	        	photomaker.pd = ProgressDialog.show(AppManager.getLastActivity(),"", "Feltöltés", false, false);
        	}
        	
        }
      }); 
      photomaker.findViewById(R.id.message_cancel_button).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(final View v)
        {
        	showPhotomakerView();
        }
      });
      
      // A disabled provider takes precedence over messageToText, so only one of the two dialogs
      // appears.
      if (positionDisabled  && messageNoPosition!=null && messageNoPosition.length()>0) {
    	    AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
    	    alert.setMessage(messageNoPosition); 
    	    alert.setPositiveButton("OK", null);
    	    alert.setCancelable(true);
    	    AlertDialog ad = alert.create();
    	    ad.show();
    	} else {
    		if (messageToText!=null && messageToText.length()>0) {
    	    AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
    	    alert.setMessage(messageToText); 
    	    alert.setPositiveButton("OK", null);
    	    alert.setCancelable(true);
    	    AlertDialog ad = alert.create();
    	    ad.show();
    	  }
      }
      
  }

 /**
  * Polls once a second while pd is non-null. When a fix arrives, it swaps the waiting dialog for
  * the upload dialog. For example, if the fix arrives 2.5 s after the first check, the checks at
  * 0, 1 and 2 s repost and the check at 3 s uploads. With no fix, polling continues until the user
  * cancels.
  */
 private void checkPosition() {
	 if (photomaker.pd!=null) {
	 if (photomaker.location!=null) {
		 photomaker.pd.dismiss();
		 startUpload();
    	photomaker.pd = ProgressDialog.show(AppManager.getLastActivity(),"", "Feltöltés", false, false);
		 
		 
	 }
	 else {
		 photomaker.handler.postDelayed(new Runnable() {
             public void run() {
            	 checkPosition();
             }
		 }, 1000);
		}
	 }
 }
 
  public void gridItemSelectListener(AdapterView<?> av, View v, int pos, long id) {
	  Log.d("Tag",
	          "ListItemSelected: Parent: "+av.toString()+" View: "+v.toString()+" Position:  Id: "+id);
    
  }
  
  
  /**
   * The right button toggles gridEditMode between 0 and 1, switches its label and refreshes the
   * adapter, which was built with photomaker.
   */
  public void showPictureGrid() {
	  
	  rightButton.setText("Szerkeszt");
	  rightButton.setVisibility(View.VISIBLE);
	  rightButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(final View v)
        {
        	if (photomaker.gridEditMode==0) {
        		photomaker.gridEditMode=1;
        	} else photomaker.gridEditMode=0;
    	  rightButton.setText(photomaker.gridEditMode==0 ? "Szerkeszt" : "Vissza");
    	  photomaker.newsItemListAdapter.notifyDataSetChanged();
        }
        
      });
	  
	  
	  Log.d("TST","ShowPictureGrid()");
	  photomaker.removeAllViewsInLayout();
      LayoutInflater inflater = LayoutInflater.from(AppManager.getLastActivity());
      View view = inflater.inflate(getResId("layout",prefix+"_images"),
              null);
      if (custom_font!="") {
       	setChildFont(view, custom_font);
      }
    
    // grItems must be assigned before doSetupNewsItemListAdapter runs, because that method sets
    // the adapter on it.
    GridView gv = (GridView) view.findViewById(R.id.image_grid); 
    photomaker.grItems = gv;
    photomaker.addView(view);
    photomaker.findViewById(R.id.pm_take_photo_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
    	    // Each grid action leaves edit mode and hides the toggle, because the grid is about to
    	    // be replaced.
    	    rightButton.setVisibility(View.INVISIBLE);
    	  	photomaker.gridEditMode=0;
      	  	takePhoto();
      }
    });
    photomaker.findViewById(R.id.pm_take_gallery_photo_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
    	    rightButton.setVisibility(View.INVISIBLE);
    	  	photomaker.gridEditMode=0;
      	  	takeGalleryPhoto();
      }
    });
    photomaker.findViewById(R.id.pm_send_all_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
    	    rightButton.setVisibility(View.INVISIBLE);
    	  	photomaker.gridEditMode=0;
        	// pd is shown before the worker starts, because uploadFiles dismisses it from the
        	// worker thread.
        	photomaker.pd = ProgressDialog.show(AppManager.getLastActivity(),"", "Feltöltés", false, false);
    		uploadFiles();	
      }
    });
   
    doSetupNewsItemListAdapter();
    
    photomaker.newsItemListAdapter.notifyDataSetChanged();
    gv.invalidate();
	  
  }
  
  /**
   * Keeps only the latest non-null fix in photomaker.location. As an inner class, it also writes
   * the tab's positionDisabled flag.
   */
  public class MyLocationListener implements LocationListener {

	  @Override
	  public void onLocationChanged(Location loc) {
	    if (loc != null) {
	    	photomaker.location=loc;
	    }
	  }

	  @Override
	  public void onProviderDisabled(String provider) {
		  positionDisabled=true;
	  }

	  @Override
	  public void onProviderEnabled(String provider) {
		  
	  }

	  @Override
	  public void onStatusChanged(String provider, int status, Bundle extras) {
	  }
	}
  
  
  /**
   * Sends one file on a new thread. Status codes: 0 means success, -1 means reading the response
   * failed, -2 means the status line was not exactly "HTTP/1.1 200 OK", -3 means the file is
   * missing, and -4 means any other exception. The final code is posted with the file to
   * uploadCallBack.
   */
  public void uploadFile(final File f) {
	    Thread uploader=new Thread() {
	      public void run()
	      {
	    	int uploadstatus = 0;
	    	// uploadDone is reset at the start and written only once, just before the result is
	    	// posted.
	    	photomaker.uploadDone = 0;
			try {
				if (f.exists()) {
				 System.gc();
				  final HttpParams httpParameters = new BasicHttpParams();
		          // Set the timeout in milliseconds until a connection is established.
		          HttpConnectionParams.setConnectionTimeout(httpParameters, AppConstants.CONNECTION_TIMEOUT);
		          // Set the default socket timeout (SO_TIMEOUT)
		          // in milliseconds which is the timeout for waiting for data.
		          HttpConnectionParams.setSoTimeout(httpParameters, AppConstants.SOCKET_TIMEOUT);
				  

				  HttpClient httpClient = new DefaultHttpClient(httpParameters);
				  httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				  HttpPost httpPost = new HttpPost(url);

				  MultipartEntity mpEntity = new MultipartEntity();
				  // Locale.ENGLISH forces a dot as the decimal separator; a latitude of 47.4979123
				  // becomes "47.497912". A Formatter accumulates its output, so longitude uses a
				  // second one.
				  Formatter formatter = new Formatter(Locale.ENGLISH);
			      ContentBody cbFile = new FileBody(f, "image/jpeg");
			      mpEntity.addPart("image", cbFile);

			      // An empty client_id is sent when no device id could be read.
			      mpEntity.addPart("client_id", new StringBody(photomaker.imei!=null ? photomaker.imei : "", Charset.forName("UTF-8")));
			      if (photomaker.location!=null) {
			    	  formatter.format("%.6f",photomaker.location.getLatitude());
			    	  mpEntity.addPart("latitude", new StringBody(formatter.toString(), Charset.forName("UTF-8")));
			    	  Formatter formatter2 = new Formatter(Locale.ENGLISH);
			    	  formatter2.format("%.6f",photomaker.location.getLongitude());
			    	  mpEntity.addPart("longitude", new StringBody(formatter2.toString(), Charset.forName("UTF-8")));
			      }
			      // photomaker.message was copied from the text field by startUpload before this
			      // thread started.
			      mpEntity.addPart("text", new StringBody(photomaker.message, Charset.forName("UTF-8")));
			      httpPost.setEntity(mpEntity);
			      HttpResponse response;
				  
			      try {
			      response = httpClient.execute(httpPost);

			      HttpEntity resEntity = response.getEntity();
			      if (resEntity != null) {
			    	  try {
			    		  final InputStream in=resEntity.getContent();
			    		  BufferedReader reader=new BufferedReader(new InputStreamReader(in));
			    		  StringBuilder responseBuilder=new StringBuilder();
			    		  String output="";
								while ((output=reader.readLine())!=null) {
									responseBuilder.append(output+"\n");
								}
								in.close();
								Log.d("",responseBuilder.toString());
							} catch (final Exception ex) {
								uploadstatus=-1;
								ex.printStackTrace();
							}
			    		  resEntity.consumeContent();
			    		  
			      }

							
			      } finally {
			      // Each upload uses its own client, and the client is shut down even when execute
			      // throws.
			      httpClient.getConnectionManager().shutdown();
			      }
			      // The whole status line is compared as text, so "HTTP/1.1 201 Created" or an
			      // HTTP/1.0 200 reply both give -2.
			      if (!response.getStatusLine().toString().equals("HTTP/1.1 200 OK")) uploadstatus=-2;
			      System.gc();
				} else {
					uploadstatus = -3;
				}
				}
			catch(Exception e) {
				e.printStackTrace();
				uploadstatus=-4;
			}
			Log.d("TST","uplodaDone:"+uploadstatus);
			photomaker.uploadDone = uploadstatus;
			// The callback runs through photomaker.handler, which lets it show dialogs and swap
			// screens.
			photomaker.handler.post(new Runnable() {
	            public void run() {
	            	uploadCallBack(f,photomaker.uploadDone,photomaker.pictype);
	            }
	          });
	      }
	    };
	    uploader.start();
  }
  
  /**
   * Sends every saved item in order, each with its own client. Each request carries a
   * "description" field holding the item title instead of "text", and uses the same status codes
   * as uploadFile. Items that succeed, or whose file is gone, are removed; the rest are kept and
   * saved.
   */
  public void uploadFiles() {
	    Thread uploader2=new Thread() {
	      public void run()
	      {
	    	int uploadstatus = 0;
	    	photomaker.uploadDone = 0;
			try {
				// The size is read again on every pass because removals shrink the list.
				for (int i=0;i<photomaker.newsItems.size();i++) {
					PhotosItem _item = photomaker.newsItems.get(i);
					
					File f = new File(_item.getFileName());
					
					// Once a failure is recorded, no further uploads are attempted in this run.
					if (f.exists() && uploadstatus==0) {
					  System.gc();
	                  HttpParams httpParameters = new BasicHttpParams();
	                  // Set the timeout in milliseconds until a connection is established.
	                  HttpConnectionParams.setConnectionTimeout(httpParameters, AppConstants.CONNECTION_TIMEOUT);
	                  // Set the default socket timeout (SO_TIMEOUT)
	                  // in milliseconds which is the timeout for waiting for data.
	                  HttpConnectionParams.setSoTimeout(httpParameters, AppConstants.SOCKET_TIMEOUT);

					  HttpClient httpClient = new DefaultHttpClient(httpParameters);
					  httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

					  HttpPost httpPost = new HttpPost(url);
					  MultipartEntity mpEntity = new MultipartEntity();
	                  Formatter formatter = new Formatter(Locale.ENGLISH);
				      ContentBody cbFile = new FileBody(f, "image/jpeg");
				      mpEntity.addPart("image", cbFile);

				      mpEntity.addPart("client_id", new StringBody(photomaker.imei!=null ? photomaker.imei : "", Charset.forName("UTF-8")));
				      if (photomaker.location!=null) {
				    	  formatter.format("%.6f",photomaker.location.getLatitude());
				    	  mpEntity.addPart("latitude", new StringBody(formatter.toString(), Charset.forName("UTF-8")));
				    	  Formatter formatter2 = new Formatter(Locale.ENGLISH);
				    	  formatter2.format("%.6f",photomaker.location.getLongitude());
				    	  mpEntity.addPart("longitude", new StringBody(formatter2.toString(), Charset.forName("UTF-8")));
				      }
				      mpEntity.addPart("description", new StringBody(_item.getTitle(), Charset.forName("UTF-8")));
	                  httpPost.setEntity(mpEntity);
					  HttpResponse response;
					  try {
					  response = httpClient.execute(httpPost);

					  HttpEntity resEntity = response.getEntity();
					  if (resEntity != null) {
				    	  try {
				    		  final InputStream in=resEntity.getContent();
				    		  BufferedReader reader=new BufferedReader(new InputStreamReader(in));
				    		  StringBuilder responseBuilder=new StringBuilder();
				    		  String output="";
								while ((output=reader.readLine())!=null) {
									responseBuilder.append(output+"\n");
								}
								in.close();
							} catch (final Exception ex) {
								uploadstatus=-1;
								ex.printStackTrace();
							}
				    		  resEntity.consumeContent();
					      }

								
					      } finally {
					      httpClient.getConnectionManager().shutdown();
					      }
					      if (!response.getStatusLine().toString().equals("HTTP/1.1 200 OK")) uploadstatus=-2;
					      System.gc();
	                }
					else if (uploadstatus==0) {
						// A missing file can never be sent, so the item is dropped below.
					}
					else {
						// After a failure, each later item replaces the code with -3 and stays in
						// the list. For example, with items A, B and C where B returns -2: A is
						// removed, B and C are kept, and the final code is -3.
						uploadstatus = -3;
					}
					// Only items that went through, or whose file no longer exists, are removed.
					// Decrementing i makes the next pass read the item that shifted into slot i.
					// For example, with three items and the first succeeding, index 0 is visited
					// again and now holds the old second item.
					if (uploadstatus==0 ) {
						photomaker.newsItems.remove(i);
						i--;
					}
				}
				}
			catch(Exception e) {
				e.printStackTrace();
				uploadstatus=-4;
			}
			Log.d("TST","uplodaDone:"+uploadstatus);
			photomaker.uploadDone = uploadstatus;
			// The progress dialog is closed here, before the outcome is posted.
			if (photomaker.pd.isShowing())
				photomaker.pd.dismiss();
			if (uploadstatus!=0) {
				// On failure, "retry" runs uploadFiles again over the items still in the list, and
				// "cancel" saves the list and refreshes the grid.
				photomaker.handler.post(new Runnable() {
		            public void run() {
		            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialog, int which) {
		                  switch (which){
		                  case DialogInterface.BUTTON_POSITIVE:
		                	  // pd is not replaced before the retry, so the retry runs with the
		                	  // already dismissed dialog and shows no progress.
		                	  uploadFiles();
		                	  break;
		                  case DialogInterface.BUTTON_NEUTRAL:
		                	  break;
		                  case DialogInterface.BUTTON_NEGATIVE:
		                		  Log.d("TST","Grid");
		                		  Location loc = new Location("0,0");
	                			  if (photomaker.location!=null) {
	                					loc.setLatitude(photomaker.location.getLatitude());
	                					loc.setLongitude(photomaker.location.getLongitude());
	                			  }
	                			  
	                		      photomaker.saveList();
	                		      
	                		      photomaker.newsItemListAdapter.notifyDataSetChanged();
		                		  break;
		                  }
		                }
		            };  
		            Context act = AppManager.getLastActivity();
		            if(photomaker.pd.isShowing())
		            	photomaker.pd.dismiss();
		            new AlertDialog.Builder(act)
		            .setMessage("A feltöltés sikertelen volt, próbálja meg később")
		            .setPositiveButton("Újra",dialogClickListener)
		            .setNegativeButton("Mégsem",dialogClickListener)
		            .show();
		            	
		            }
		          });
			} else {
				// the views may only be touched on the UI thread
				photomaker.handler.post(new Runnable() {
		            public void run() {
		            	// Every item has been removed when the code is still 0, so the list is
		            	// empty here and the capture screen is shown.
		            	if (photomaker.newsItems.size()>0 && "false".equals(only_online)) { 
		            		showPictureGrid();
		            	} else showPhotomakerView();
		            }
		          });
			}
			
			// Runs on the worker thread for both outcomes and persists whatever items remain.
			photomaker.saveList();
			  
			 
	      }
	    };
	    uploader2.start();
}
  
  /**
   * Must be called while the message screen is showing, because message_details belongs to that
   * layout. The text is read on the calling thread, and pictureUri is resolved to a file path
   * before the worker thread starts.
   */
  public void startUpload() {
	    photomaker.uploadDone = 0;
	    TextView tv = (TextView)photomaker.findViewById(R.id.message_details);
	    photomaker.message =	tv.getText().toString();	
		String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = mContext.getContentResolver().query(photomaker.pictureUri,proj, null, null, null);
	    try {
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    Log.d("TST","filePath:" + cursor.getString(column_index));
	    final File f = new File(cursor.getString(column_index));
	    uploadFile(f);
	    } finally {
	    cursor.close();
	    }
  }
  
  /**
   * On failure, the file is kept in currentfile. "Retry" sends it again with the current message,
   * and "cancel" stores it as a PhotosItem with the message, path and last fix. On success,
   * uploadMessage is shown. Either way, the screen switch at the end runs right away, before any
   * dialog button is pressed.
   */
  public void uploadCallBack(final File f, int uploadDone, int pictype)
  {
	  Log.d("TST","upLoadCallBack");
    if (uploadDone!=0) {
    	
		photomaker.currentfile = f;
		photomaker.pd.dismiss();
    	
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which){
          switch (which){
          case DialogInterface.BUTTON_POSITIVE:
        	  uploadFile(photomaker.currentfile);
        	  break;
          case DialogInterface.BUTTON_NEUTRAL:
        	  break;
          case DialogInterface.BUTTON_NEGATIVE:
        		  Log.d("TST","Grid");
        		  // A new Location starts at latitude and longitude 0.0, so an item saved without
        		  // a fix gets 0.0, 0.0.
        		  Location loc = new Location("0,0");
    			  if (photomaker.location!=null) {
    					loc.setLatitude(photomaker.location.getLatitude());
    					loc.setLongitude(photomaker.location.getLongitude());
    			  }
    			  
    			  PhotosItem _item = new PhotosItem(new Date(),photomaker.message,photomaker.currentfile.getPath(),loc.getLatitude(),loc.getLongitude());
    		      photomaker.newsItems.add(_item);
    		      photomaker.saveList();
    		      
    		      // The stored item is shown in the grid only when only_online is "false";
    		      // otherwise it is saved while the screen returns to capture.
    		      if ("false".equals(only_online)) {
	    		      showPictureGrid();
	    		      photomaker.newsItemListAdapter.notifyDataSetChanged();
    		      } else showPhotomakerView();
        		  break;
          }
        }
    };

    Context act = AppManager.getLastActivity();
    photomaker.pd.dismiss();
    
	new AlertDialog.Builder(act).setMessage("A feltöltés sikertelen volt, próbálja meg később")
    .setPositiveButton("Újra",dialogClickListener)
    .setNegativeButton("Mégsem",dialogClickListener)
    .show();
    } else {
    	AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
        alert.setMessage(uploadMessage); 
        alert.setPositiveButton("OK", null);
        alert.setCancelable(true);
        AlertDialog ad = alert.create();
        ad.show(); 
    	
    	photomaker.pd.dismiss();
    }
    // This switch happens before the user answers the dialog; pressing "cancel" later redraws the
    // grid again.
    if (photomaker.newsItems.size()>0 && "false".equals(only_online)) {
		showPictureGrid();
    } else showPhotomakerView();
  }
  
  /**
   * Returns true only for the two photo messages. A gallery pick brings its URI in extras, while a
   * camera shot reuses the pictureUri inserted before launch.
   */
  @Override
  public boolean messageReceived(String message, Object extras)
  {
	  boolean b=false;
      if (message.equals("GALLERY_PHOTO_TAKEN") || message.equals("PHOTO_TAKEN"))
      {
      	Log.d("TST","Gallery photo taken!");
        b=true;
        if (message.equals("GALLERY_PHOTO_TAKEN")) {
        	photomaker.pictureUri=(Uri)extras;
        } 
        Uri selectedImage = photomaker.pictureUri;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Log.d("TST","pictureUri:"+photomaker.pictureUri+" filepath:"+filePathColumn);
        // When there is no URI, for example when the gallery returned none, the tab goes back to
        // the grid or the capture screen instead of the message screen.
        if (photomaker.pictureUri!=null) {
    		showMessageScreen();
        }
        else {
        	if (photomaker.newsItems.size()>0 && "false".equals(only_online)) {
        		showPictureGrid();
        	} else showPhotomakerView();
        }
      }
      return b;
  }
  

  /**
   * No information is supplied for any request.
   */
  @Override
  public Object infoRequired(String message, Object extras)
  {
    return null;
  }
  
  /**
   * Classes must match exactly, so a Button passes only the second test, and subclasses of these
   * three, such as CheckBox, keep their typeface. The walk then goes depth first into every
   * ViewGroup.
   */
  public void setChildFontRecursive(View item , Typeface face) {
  if (item.getClass() == TextView.class )
      {
	  ((TextView)item).setTypeface(face);
      }
  if (item.getClass() == Button.class )
      {
  ((Button)item).setTypeface(face);
	  }
  if (item.getClass() == EditText.class )
  {
	  ((EditText)item).setTypeface(face);
		  }
      if(item instanceof ViewGroup)
      {
          int count = ((ViewGroup)item).getChildCount();
          for (int i = 0; i < count; i++)
          {
              View v = ((ViewGroup)item).getChildAt(i);
              setChildFontRecursive(v, face);
          }
      } 
  }
  /**
   * font_name is an asset path, and the typeface is loaded from assets again on every call.
   */
  public void setChildFont(View root, String font_name)
  {
      Typeface face = Typeface.createFromAsset(AppManager.getApplicationContext().getAssets(), font_name);
      setChildFontRecursive(root, face);
  }
}
