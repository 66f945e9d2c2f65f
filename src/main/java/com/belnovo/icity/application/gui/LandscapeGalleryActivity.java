/*
 * Shows the photos of one Place as a landscape gallery. The place id and a 1-based picture index
 * come from the intent extras. One ImageView is built per picture and filled through
 * DynamicImageDownloader. The same views serve as GridView thumbnails through ImageAdapter and as
 * the source for the large view. Tapping a thumbnail or swiping horizontally on the large image
 * calls showPic, which copies that thumbnail's bitmap into the large view. When the device is held
 * upright again, the screen sends LANDSCAPE_EXIT and closes.
 */
package com.belnovo.icity.application.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.peldevo.library.DynamicImageDownloader;

public class LandscapeGalleryActivity extends Activity
{

	Place myPlace;
	
	/**
	 * One view per picture: index i holds picture number i+1. The array's length is the adapter's
	 * item count.
	 */
	ImageView[] pics = null; 
    ImageView imageView = null;
	private DynamicImageDownloader did;
    private Handler handler;

	private OrientationEventListener myOrientationListener;
	/**
	 * Zero-based index of the picture in the large view. The swipe handler keeps it within
	 * 0..pictureCount-1.
	 */
	int selectedPic = 0;
	long pictureCount = 0;
	private Context mContext;
	private View mView;
	

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);       
        
        mContext = this.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.landscape_gallery_view, null);
        setContentView(mView);
             
        myOrientationListener = new OrientationEventListener(LandscapeGalleryActivity.this)
        {
			@Override
			public void onOrientationChanged(int orientation) {
				if ((orientation != OrientationEventListener.ORIENTATION_UNKNOWN) && ((orientation > 330) || (orientation < 30)))
				{
					MessageCenter.getInstance().sendMessage("LANDSCAPE_EXIT", null, false);    	
					myOrientationListener.disable();
					finish();
				}
			}
        };
        myOrientationListener.enable();

        did = new DynamicImageDownloader(0);
        Bundle extras = getIntent().getExtras();
        // The extra is 1-based and is converted to a zero-based index here.
        int firstPic = extras.getInt("index")-1;
        
        long selectedPlaceId = extras.getLong("placeid"); 
        
        Log.d("TST", "PLACEID:"+String.valueOf(selectedPlaceId)+"SelectedIndex:"+String.valueOf(firstPic));
        
        myPlace = Place.findPlaceWithId(selectedPlaceId); 
        Log.d("TST","Place intent get obj:"+myPlace.title);
        
        pictureCount = myPlace.count;
        pics = new ImageView[(int) pictureCount]; 
        handler = new Handler();
        
        String tmpSource = (String) MessageCenter.getInstance().requestInfo("PLACES_PHOTOS_URL", null);
        // Adds a separator before the fixed path. A null source stays null, so nothing is downloaded.
        if ((tmpSource != null) && (!tmpSource.equals("")) && (!tmpSource.endsWith("/")))
        {
        	tmpSource += "/";
        }        
        if (tmpSource != null)
        	tmpSource += "locations/pictures/";
        // Each picture is requested under the name "<placeId>.<n>" with n starting at 1, so
        // picture 3 of place 42 is "42.3". The source folder is the photo base plus the place id,
        // or null when no base was supplied.
        for(int i = 0; i < pictureCount; i++) { 
        	Log.d("TST","Load image:"+String.valueOf(i));
        	pics[i]= (new ImageView(mContext)); 
        	
        	Log.d("TST", "Debug myplace.getid:"+myPlace.getId());
        	Log.d("TST", "Debug pics[i]:"+pics[i]);
        	Log.d("TST", "Debug url:"+tmpSource);
        	Log.d("TST", "Debug handler:"+handler);
        	
        	did.load(handler, pics[i], myPlace.getId()+"."+(i+1), "empty", "jpg", "place_", true, false, "place_", true, tmpSource != null ? tmpSource+String.valueOf(myPlace.getId()) : null,null,null);
        } 

        final GridView gridView = (GridView) findViewById(R.id.GridView1);         
        gridView.setAdapter(new ImageAdapter(this));
        // Returns to the 1-based number for the name below, while selectedPic gets the zero-based
        // index. For example, index 3 gives firstPic 2, then 3, and selectedPic 2.
        firstPic+=1;
        selectedPic = firstPic-1;
        
        
        imageView = (ImageView)findViewById(R.id.BigImageView);        
        did.load(handler, pics[firstPic-1], myPlace.getId()+"."+firstPic, "empty", "jpg", "place_", true, false, "place_", true, tmpSource != null ? tmpSource+String.valueOf(myPlace.getId()) : null,null,null);       
        Bitmap thumbnail = ((BitmapDrawable) pics[firstPic-1].getDrawable()).getBitmap();
        // A mutable copy goes into the large view, so it does not share the thumbnail's Bitmap
        // object.
        imageView.setImageBitmap(thumbnail.copy(thumbnail.getConfig(), true)); 
        final GestureDetector gestureDetector = new GestureDetector(new GestureListener());
        // Returning true claims every touch event, which includes the initial down event, so the
        // detector receives the whole gesture and can report a fling.
        imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
				return (true);				
			}
		});
        
       
       gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    	   @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    		   
        	Log.d("TST","ARG2:"+String.valueOf(arg2));
 
        	// The grid position equals the index into pics, because the adapter serves
        	// pics[position].
        	showPic (arg2);
        } 
        });
  
    }

    /**
     * n is a zero-based index into pics. The view there must hold a BitmapDrawable, or the cast
     * fails.
     */
    public void showPic (long n)
    {
    	
    	Bitmap thumbnail = ((BitmapDrawable) pics[(int) n].getDrawable()).getBitmap();
		imageView.setImageBitmap(thumbnail.copy(thumbnail.getConfig(), true));
    }
    /**
     * Serves the prebuilt views instead of creating new ones. Each position always returns its own
     * ImageView, sized 150×120 px with FIT_XY scaling, and convertView is ignored.
     */
    public class ImageAdapter extends BaseAdapter { 
        int imageBackground; 
        private Context ctx; 
        
        public ImageAdapter(Context c) {
                
                this.ctx = c; 
                TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
                a.recycle();
        }
        @Override
        public int getCount() {
                return pics.length; 
        }
        
        @Override
        public Object getItem(int position) {
                return position; 
        }
        
        @Override
        public long getItemId(int position) {
                return position; 
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                Log.d("TST","ARG2:"+String.valueOf(position));
                ImageView imageView = pics[position]; 
                imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
                imageView.setLayoutParams(new AbsListView.LayoutParams(150, 120)); 
                return imageView; 
        }
}
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	if (myOrientationListener != null) {
    		myOrientationListener.disable();
    	}
    	
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	if (myOrientationListener != null) {
    		myOrientationListener.enable();
    	}
    }
    /**
     * A swipe counts only when the finger travels more than 50 px horizontally and moves faster
     * than 64 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;

    private static final int SWIPE_THRESHOLD_VELOCITY = 64;
    
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            Log.d("TST","Gesture 1");
            synchronized(this) {
    				Log.d("TST","Gesture 2");
    				// A right-to-left swipe moves to the next picture unless the last one is
    				// shown. For example, x going from 300 to 200 at velocityX -800 passes both
    				// thresholds. A left-to-right swipe moves back unless the first picture is
    				// shown. The method returns true only when the picture changes.
    				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && selectedPic < (pictureCount-1) ) {
    					Log.d("TST","Gesture add");
                        selectedPic = selectedPic + 1;
                        showPic (selectedPic);                        
                        result = true;
                    }
                    else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && selectedPic > 0) {
    					Log.d("TST","Gesture sub");
                    	selectedPic = selectedPic - 1;
                        showPic (selectedPic);                        
                        result = true;
                    }
            }
            return result;
        }
        
    }


}
