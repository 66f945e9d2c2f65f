/*
 * Shows a swipeable three-slot ViewFlipper. Its first logical page is an HTML page in a WebView,
 * and each following page, up to getImageCount(), is an image. Subclasses supply the HTML, image
 * ids, URLs, captions and play links through the abstract getters. The constructor parses a
 * FUNCTION= header out of the HTML into icons, captions and parameters for startMenu, and rewrites
 * image links under MEDIA_ROOT to cached or bundled copies, fetching others in background threads.
 * It then fills the slots. A fling moves pageindex and the wrapping flipperindex; after the
 * incoming animation ends, loadPages refills the neighbouring slots, and inanimation blocks new
 * flings until then.
 */
package com.belnovo.icity.application.gui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * Listens to its own in-animations, so onAnimationStart and onAnimationEnd fire once per page
 * flip.
 */
public abstract class WebAndImagesView extends LinearLayout implements Animation.AnimationListener {
	
	
	/**
	 * A fling counts as a page swipe only if it travels more than this many pixels in X and its X
	 * velocity exceeds SWIPE_THRESHOLD_VELOCITY pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 64;
	
	/**
	 * Turns horizontal flings into page changes. Vertical flings, and any fling while inanimation
	 * is set, return false and are left to the touched view.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		
		 @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		      
	    boolean consumed = false;
	      
		  synchronized(this) {
		  
		  	if (!inanimation) {
		  		
		  	 // Example: a finger going from x=300 to x=200 at 500 px/s gives 100 > 50 and 500 >
		  	 // 64, so the next page is shown.
		  	 if ( (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) ) {
			         // right to left swipe
		  		 if (pageindex<getImageCount()) {
		  			 
		  			 // pageindex may reach getImageCount(), because page 0 is the web page and
		  			 // pages 1..getImageCount() are images.
		  			 pageindex++;
		  			 flipperindex++;
		  			 // The slot index wraps over the three flipper pages (2 becomes 0), matching
		  			 // the flipper's own wrap in showNext.
		  			 if (flipperindex>flipperPages.length-1) flipperindex = 0;
		  			 
		  			 // Only the in-animation has this view as listener, so inanimation is set and
		  			 // the slots are reloaded once per flip.
		  			 flipper.setOutAnimation(outToLeftAnimation());
				     flipper.setInAnimation(inFromRightAnimation());
				     flipper.showNext();
			         
				     consumed = true;
		  		 }
			    } else if ( (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) ) {
			        // left to right swipe
			         if (pageindex>0) {
			        	 
			        	 pageindex--;
			        	 flipperindex--;
			        	 // Mirror of the forward case: slot 0 wraps back to 2.
			        	 if (flipperindex<0) flipperindex = flipperPages.length-1;
			  			 
			        	 flipper.setOutAnimation(outToRightAnimation());
					     flipper.setInAnimation(inFromLeftAnimation());
					     flipper.showPrevious();
						 
					     consumed = true;
			        }
			       }
		  		}
		  	}
		  
		  return consumed;
		 
		}

	}

	
	/**
	 * A single play button shared by all slots. loadPages attaches it only to the slot in view and
	 * detaches it from its old parent before rebuilding.
	 */
	ImageView playButton = null;
	@Override
	public void onAnimationStart(Animation animation) {
		// Set when an in-animation begins, so onFling ignores gestures until the slot contents
		// have been refreshed.
		synchronized(this) {
			inanimation = true;
		}
		 
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		synchronized(this) {
			
		    // loadPages runs 100 ms after the animation ends, on haro's handler. inanimation is
		    // cleared only after that reload, so flings in the gap are still ignored.
		    haro.getHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					WebAndImagesView.this.loadPages();
					inanimation = false;
				}	
		    }
	    , 100);
		   
			
		}
		
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
		
	}
	
	
	/**
	 * Shared between the animation callbacks and onFling; true from the start of a flip until the
	 * delayed reload has finished.
	 */
	boolean inanimation = false;
	
	Context context;
	/**
	 * Supplies the handler for delayed reloads and image loading. The play button also casts it to
	 * VTabActivity to start intents.
	 */
	public HandlerAndResourceOwner haro;
	/**
	 * Constructor argument kept for startMenu, which adds a bookmark extra when it is a Place.
	 */
	public Object object;
	ViewFlipper flipper;
	public GestureDetector gestureDetector;
	WebView webView;
	/**
	 * Three reusable slots. loadPages fills the one in view and its two neighbours with the pages
	 * before and after pageindex.
	 */
	LinearLayout[] flipperPages;
	/**
	 * Slot currently shown; kept within 0..2 by the wraps in onFling.
	 */
	public int flipperindex;
	/**
	 * Logical page: 0 is the web view and 1..getImageCount() are images.
	 */
	public int pageindex;
	
	
	/**
	 * Parallel arrays filled by loadWebView from the FUNCTION= header, where index k of each array
	 * describes one menu entry. They stay null when the header or its closing marker is absent.
	 */
	protected String[] icons = null;
	protected String[] captions = null;
	protected String[] parameters = null;
	
	public abstract String getResourcePrefix();
	public abstract String getUrl();
	public abstract String getCachePrefix();
	public abstract String getAssetPrefix();
	public abstract String getContent();
	public abstract String getObjectId();
	public abstract int getImageCount();
	/**
	 * A null return means no caption, or no play button, for that page index.
	 */
	public abstract String shouldShowCaption(int imageIndex);
	public abstract String shouldShowPlayButton(int imageIndex);
	public abstract WebViewClient getWebViewClient(boolean openInBrowser);
	
	/**
	 * Starts the Menu activity with the three parsed arrays. The NEW_TASK flag allows starting it
	 * from a context that is not an Activity.
	 */
	public void startMenu() {
	    // Menu
	    Intent _sosRequestAcceptedIntent = new Intent(context, Menu.class);
   	    _sosRequestAcceptedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	    _sosRequestAcceptedIntent.putExtra("texts", captions);
   	    _sosRequestAcceptedIntent.putExtra("icons", icons);
 	    _sosRequestAcceptedIntent.putExtra("parameters", parameters);
 	    // The bookmark extra is present only when object is a Place.
 	    if (object instanceof Place)
 	        _sosRequestAcceptedIntent.putExtra("bookmark", ((Place)object).bookmarked);
 	    context.startActivity(_sosRequestAcceptedIntent);
	}
	
	/**
	 * Calls getWebViewClient, and through loadWebView and loadPages the other abstract getters,
	 * before any subclass constructor body runs. Overrides therefore see their own fields at
	 * default values. The web view must exist before loadWebView loads it and before loadPages
	 * puts it in slot 0.
	 */
	public WebAndImagesView(Context context_, HandlerAndResourceOwner haro_, boolean openLinksOutside, Object param)  {
		super(context_);
		
		// delete old cached images if limit is reached!
		AppManager.clearFileCacheWithDefaultLimits();
		
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

        ConfigManager config = ConfigManager.getInstance();
        setBackgroundColor(config.bgColor);
		context = context_;
		haro = haro_;
		object = param;
		
		
		flipper = new ViewFlipper(context);
		flipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		// Three slots are enough because loadPages only ever fills the current page and its two
		// neighbours.
		flipperPages = new LinearLayout[3];
		for (int i = 0; i<flipperPages.length; i++) {
			flipperPages[i] = new LinearLayout(context);
			flipperPages[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			flipper.addView(flipperPages[i]);
		}
		
		
		// The detector is fed from both the web view and every image view, so swipes work over
		// either kind of page.
		gestureDetector = new GestureDetector(new GestureListener());
        
		
		
		
    // The web view handles the touch first (scrolling, links), then passes the same event to the
    // gesture detector and returns its own result.
    webView = new WebView(AppManager.getLastActivity()) {

          @Override
          public boolean onTouchEvent(MotionEvent event) {
        	
                boolean r = super.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return r;

                       }
               };
        
		webView.setWebViewClient(getWebViewClient(openLinksOutside));
		webView.getSettings().setJavaScriptEnabled(true);

		   
	    /*Define mobile screen*/
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    // setInitialScale takes a percentage. A 640 px wide display gives 99; a 480 px one gives
	    // 480*99/640 = 74 after integer division.
	    int out = display.getWidth()*99/640;

	    webView.setInitialScale( out );
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		// Parses the header and loads the HTML before loadPages places the web view in slot 0.
		loadWebView();
		
		pageindex = 0;
		flipperindex = 0;
        loadPages();
		
		this.addView(flipper);
		
		
	}
	
    /**
     * Works in two passes over getContent(). It first parses the FUNCTION= menu header, then
     * rewrites each quoted image link under MEDIA_ROOT to a cached or bundled copy, and finally
     * loads the rewritten HTML.
     */
    public void loadWebView() {
    	
    	
    	  String content = getContent();
    	  
    	  // The header is "FUNCTION=" followed by "|"-separated entries up to "-->", each
    	  // "name?caption=Text&param" or "name?captionOn=Text&param". Entries with neither marker
    	  // are skipped. For example "map?caption=Map|call?caption=Call&123" gives icons [map,
    	  // call], captions [Map, Call], parameters ["", "123"].
    	  int i= content.indexOf("FUNCTION=");
          int lasti = -1;
          if (i!=-1) {
        	  lasti = content.indexOf("-->", i);
        	  if (lasti!=-1) {
        		// i+9 skips the nine characters of "FUNCTION=", so the substring runs up to "-->".
        		String functions = content.substring(i+9, lasti);
        		String function, f, caption, param;
        		StringTokenizer tokens = new StringTokenizer(functions, "|");
    			 
    			 ArrayList<String> fArray = new ArrayList<String>();
    			 ArrayList<String> cArray = new ArrayList<String>();
    			 ArrayList<String> pArray = new ArrayList<String>();
    			 
    			 // the loop ends when the tokenizer runs out of tokens
    			 try {
    			 while (true) {
    				 function = tokens.nextToken();
    				 
    				 
    				 // "?captionOn=" entries do not match here, because "caption" is followed by
    				 // "On" rather than "=". They reach the else branch.
    				 i = function.indexOf("?caption=");
    				 if (i!=-1) {
    					 
    	    				   	f = function.substring(0, i);
    	    				 
    	    				 
    	   				  caption = function.substring(i+9);
    	   				  i = caption.indexOf("&");
    	   				  
    	   				  param = null;
    	   				  if (i!=-1) {
    	    					param = caption.substring(i+1);
    	    					// A parameter starting with "#" becomes null. Other parameters
    	    					// have the listed placeholder tokens removed, so "123#ZIP#"
    	    					// becomes "123".
    	    					if (param.startsWith("#")) param = null;
    	    					caption = caption.substring(0, i);
    	    					
    	    					 if (param!=null) param = param.replace("#TEL1#", "");
    	    					 if (param!=null) param = param.replace("#MAIL#", "");
    	    					 if (param!=null) param = param.replace("#ORSZAG#", "");
    	    					 if (param!=null) param = param.replace("#WEB#", "");
    	    					 if (param!=null) param = param.replace("#ZIP#", "");
    	    					 if (param!=null) param = param.replace("#CIM#", "");
    	    					 if (param!=null) param = param.replace("#TITLE#", "");
    	    					 if (param!=null) param = param.replace("#VAROS#", "");
    	    					 if (param!=null) param = param.replace("#Thumbnail_ID#", "");
    	   				  }
    	    					else {
    	    					// Without "&" the parameter stays null, except for route, map and
    	    					// reservation, which get an empty string.
    	    					if (f.contentEquals("route"))
    	    						param = "";
    	    					if (f.contentEquals("map"))
    	    						param = "";
    	    					if (f.contentEquals("reservation"))
    	    						param = "";
    	    				
    	    			}
    	   				  fArray.add(f);
    					 cArray.add(caption);
    					 pArray.add(param);
    				 } else {
    					 
    					 i = function.indexOf("?captionOn=");
        				 if (i!=-1) {
    				  
    				  // i+11 skips "?captionOn=". Unlike ?caption= entries, these parameters keep
    				  // any placeholder tokens, and no name gets an empty default.
    				  f = function.substring(0, i);
    				  caption = function.substring(i+11);
    				  i = caption.indexOf("&");
    				  param = null;
    				  if (i!=-1) {
    					param = caption.substring(i+1);
    					if (param.startsWith("#")) param = null;
    					caption = caption.substring(0, i);
    				  }
    				
    				 fArray.add(f);
    				 cArray.add(caption);
    				 pArray.add(param);
    				  
    				  
    				 }
    				 
    				}
    			 }
    			 } catch(Exception e) {
    				 
    				 // nextToken throws NoSuchElementException after the last entry, so the arrays
    				 // are built only here. Any other exception in the loop also ends parsing,
    				 // keeping the entries read so far.
    				 this.icons = fArray.toArray(new String[fArray.size()]);
    				 this.captions = cArray.toArray(new String[cArray.size()]);
    				 this.parameters = pArray.toArray(new String[pArray.size()]);
    				 
    				 
    				 
    			 }
    			
        	  }
          }
          
          // lasti marks the last match, and each search resumes one character after it.
          lasti = -1;
          //find path in server image ref
          String media_root = ((String)MessageCenter.getInstance().requestInfo("MEDIA_ROOT", null)).toLowerCase();
          do {
        	  
        	  // Recomputed on every pass because replacements change the length of content.
        	  String lcc = content.toLowerCase();
        	  String limiter = "\"";
        	  // A link must be quoted. Double quotes are tried first; single quotes are tried only
        	  // when no double-quoted match remains after lasti.
        	  i = lcc.indexOf(limiter + media_root, lasti+1);
        	  if (i==-1) {
	        	  limiter = "'";
	        	  i = lcc.indexOf(limiter + media_root, lasti+1);
        	  }
        	  
        	  
        	  if (i>-1) {
        		  
        		  lasti = i;
        		  // i++ skips the opening quote and j is the matching closing quote, so fullLink
        		  // is the bare link. With no closing quote, continue jumps to the loop test and
        		  // the search resumes after lasti.
        		  i++;
        		  int j = content.indexOf(limiter, i);
        		  if (j==-1) continue;
        		  // full link
        		  final String fullLink = content.substring(i, j);
        		  //only file name 
        		  final String fileName = AppManager.lastStringPart(fullLink, "/");
        		  
        		  try {
        			  
            		  // The cache name joins the link's MD5 with its file name, for example
            		  // "cwc_<hash>_photo.jpg" for a link ending in /photo.jpg. Equal file names
            		  // from different links therefore get different names.
            		  final String fileNameInCache = "cwc_" + md5(fullLink) + "_" + fileName;
            		  if (AppManager.existsInFileCache(fileNameInCache)) {
                			  // Only the text between the quotes is replaced; the quotes
                			  // themselves stay.
                			  content = content.substring(0, i) + "file://" +  AppManager.urlToFileCache(fileNameInCache) + content.substring(j);
                			  AppManager.log("Image reference replaced to cache: " + fullLink + " -> " + fileNameInCache);
            		  }
            		  
            		  
            		  AssetManager assetManager = AppManager.getApplicationContext().getAssets();
	            	  
	            		InputStream istr = null;
	            	  try {
	            		  // open throws when no asset has this file name, leaving istr null and
	            		  // sending the link to the download branch.
	            		  istr = assetManager.open(fileName);
	            	  }
	            	  catch(Exception ex) {}
	            	  
	            	  if (istr!=null) {
	            		  // image is bundled in the assets
	            		  istr.close();
	            		  // The bundled asset replaces the link text between the quotes.
	            		  content = content.substring(0, i) + "file:///android_asset/" + fileName +  content.substring(j);
	            		  
	            		  
	            	  } else {
	            		  
	            		  // icon will point to server
	            		  // we download this image as a background task
	            		  new Thread() {
				    	    	  
				    	    	  // Runs at the lowest priority. The page already loaded still
				    	    	  // points at the server; the cached copy is used only by a later
				    	    	  // loadWebView, through the cache check above.
				    	    	  public void run() {
				    	    		  
				    	    		    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				    	    		    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					    	    	  
				    	    		    AppManager.log(-1, "Start to download the image to cache: " + fullLink);
				    	    		    
					    	    	  try {
					                    
					                    HttpGet httpRequest = null;
					     
					                    httpRequest = new HttpGet(new URL(fullLink).toURI());
					     
					                    HttpClient httpclient = AppManager.getParametizedHttpClient();
					     
					                    HttpResponse response = (HttpResponse) httpclient.execute(httpRequest);
					     
					                    HttpEntity entity = response.getEntity();
					                    
					                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
					     
					                    
					                    InputStream instream = bufHttpEntity.getContent();
					     
					                    try { 
					                    	
					                    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
					           		        int ch = 0;
					           		        
					           		        while(true) {
					           		        	
					           		            // Reads one byte at a time into memory, so the whole
					           		            // image is held before it is written.
					           		            ch = instream.read();
					           		            if (ch==-1) break;
					           		            bos.write(ch);
					           		        }
					           		        
					           		        byte[] byteArray = bos.toByteArray();
					           		        
					           		        // An empty body writes nothing, so the next
					           		        // loadWebView will try the download again.
					           		        if (byteArray!=null && byteArray.length>0) {
					           		        	
					           		        	AppManager.writeToFileCache(byteArray, fileNameInCache);
							                    AppManager.log("Image downloaded and stored in the cache: " + fullLink + " -> " + fileNameInCache);
					           		        }
					           		        
				
					                    }
					                    finally {
				                        	if (instream!=null)
				                        		instream.close();
					                    }
				
					                    
					                } catch (Exception e) {
					                	
					                    // Failures are only logged, and the link keeps pointing to
					                    // the server.
					                    AppManager.log(e);
					                    
					                }
					                
					                
					    	    		    
				    	    	  }
				    	    	  
				    	      }.start();
				    	  
	            		  
	            		  
	            		  
	            	  }
        		  } catch(Exception e) {}
        		  
        	  }
          } while(i>-1);
    	  
    	  this.webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", "");
	    	
	    	
	    	
		}
			
    
    /**
     * Returns the MD5 of the string's default-charset bytes as lowercase hex. Each byte is written
     * without zero padding (0x0a gives "a"), so the result can be shorter than 32 characters. The
     * cache names built in loadWebView depend on this exact form.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
     
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();
     
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }
    
    private DynamicImageDownloader downloader = new DynamicImageDownloader(0);
	
    
    /**
     * Slots flipperindex-1..flipperindex+1, wrapped into 0..2, get pages pageindex-1..pageindex+1.
     * With both indexes 0: slot 2 is cleared (page -1), slot 0 gets the web view, and slot 1 gets
     * image page 1, or is cleared when getImageCount() is 0.
     */
    private void loadPages() {
    	
    
    	int pageshouldcontain = pageindex-1;
    	int i = flipperindex-1;

    	while (i<=flipperindex+1) {
    		
	    	// Wraps the slot index into 0..2, so -1 becomes 2 and 3 becomes 0.
	    	int realflipperindex = i;
	    	
	    	while (realflipperindex>flipperPages.length-1) realflipperindex-=flipperPages.length;
	    	while (realflipperindex<0) realflipperindex+=flipperPages.length;
	    	
	    	int ic = getImageCount();
	    	
	    	if (pageshouldcontain<0 || pageshouldcontain>ic) // if belongs to the last page + 1 (or index -1) then clear the page
	    		flipperPages[realflipperindex].removeAllViews();
	    	
	        else if (pageshouldcontain==0) {
	    	    	  
	    	    	//add web view
	    	    	  if (flipperPages[realflipperindex].getChildCount()!=0 && (flipperPages[realflipperindex].getChildAt(0) instanceof RelativeLayout)) {
	    	    		  // A slot holding an image layout is emptied first. The web view is then
	    	    		  // added only if the slot is empty, so a slot already showing it keeps
	    	    		  // it.
	    	    		  flipperPages[realflipperindex].removeAllViews();
	    	    	  } 
	    	    	  
	    	    	  if (flipperPages[realflipperindex].getChildCount()==0) {
	    	    		  flipperPages[realflipperindex].addView(webView);
	    	    	  }
	    	    
	    		
	    	  } else {
	    	    	  
	    	    	  //add gallery view
	    	    	  
	    	  
	    	    	  if (flipperPages[realflipperindex].getChildCount()!=0 && (flipperPages[realflipperindex].getChildAt(0) instanceof WebView)) {
	    	    		  // Likewise, a slot holding the web view is emptied before an image
	    	    		  // layout is built.
	    	    		  flipperPages[realflipperindex].removeAllViews();
	    	    	  } 
	    	    	  
	    	    	  
	    	    	  if (flipperPages[realflipperindex].getChildCount()==0) {
	    	    		  
	    	    		  // Image views consume every touch. If the view itself does not handle an
	    	    		  // event, the event goes to the gesture detector and true is still
	    	    		  // returned.
	    	    		  ImageView imageView = new ImageView(context) {

	    	    			  @Override
	    	    	          public boolean onTouchEvent(MotionEvent event) {
	    	    	        	
	    	    	                boolean r = super.onTouchEvent(event);
	    	    	                if (!r) {
	    	    	                	gestureDetector.onTouchEvent(event);
	    	    	                	r = true;
	    	    	                }
	    	    	                return r; //don't return false here or else none of the other gestures will work.

	    	    	                       }
	    	    	               };
	    	    		  
	    	    		  
	    	    		  // The image fills the top half of the screen height, for example 400 px
	    	    		  // on an 800 px tall screen, over the gallery background.
	    	    		  int twop = context.getResources().getDisplayMetrics().heightPixels/2;
	    	    		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,twop);
	    	    		  params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	    		  imageView.setLayoutParams(params);
	    	    		  imageView.setBackgroundColor(Color.BLACK);
	    	    		  imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	    		  RelativeLayout relativeLayout = new RelativeLayout(context);
	    	    		  relativeLayout.setBackgroundResource(R.drawable.gallery_bg);
	    	    		  relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	    	    		  relativeLayout.addView(imageView);
	    	    		  flipperPages[realflipperindex].addView(relativeLayout);
	    	    	  }
	    	    	  
	    	
	    	    	  // The layout may be left from the page this slot showed earlier, so its
	    	    	  // image is reloaded and its overlays rebuilt for pageshouldcontain.
	    	    	  if (flipperPages[realflipperindex].getChildCount()!=0 && (flipperPages[realflipperindex].getChildAt(0) instanceof RelativeLayout)) {
	    	    		  
	    	    		  RelativeLayout relativeLayout = (RelativeLayout)flipperPages[realflipperindex].getChildAt(0);
	    			      
	    			      ImageView imageView = (ImageView)relativeLayout.getChildAt(0);
	    			      
	    			      
	    			      if (imageView!=null) {
	    			    	  
	    			    	 // Clears text left by the page this slot showed before.
	    			    	 for (int c = relativeLayout.getChildCount()-1; c>0; c--)
	    			    		 if (relativeLayout.getChildAt(c) instanceof TextView) relativeLayout.removeViewAt(c);
	    			    	 // load the image that belongs to this page
	    			    	  
	    			    		boolean isLoaded = downloader.load(haro.getHandler(), imageView, getObjectId()+ "." + pageshouldcontain, "empty", "jpg", getAssetPrefix(), true, false, getCachePrefix(), true, getUrl() != null ? getUrl() + getObjectId() : null, null, null);
	    					    // The image key is getObjectId() + "." + page, for example "17.2"
	    					    // for page 2, fetched from getUrl() + getObjectId() when getUrl()
	    					    // is not null. If loading fails while the network is down, a black
	    					    // text view showing config.networkError is laid over the image.
	    					    if (!isLoaded) {
		    			    	 if (!AppManager.isNetworkAvailable()) {
		    			    		 // write "no network" message
		    			    		
	   		    			    	TextView textView = new TextView(context);
	   		    			    	textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	   		    			    	textView.setBackgroundColor(Color.BLACK);
	   		    			    	textView.setTextColor(Color.WHITE);
	   		    			    	ConfigManager config = ConfigManager.getInstance();
	   		    			    	textView.setText(config.networkError);
	   		    			    
	   		    			    	textView.setGravity(Gravity.CENTER);
	   		    			    	relativeLayout.addView(textView);
	   		    			    
	   			    		 }
	   			    		 
	   			    	 }
	   			    	 
	    	    		
	    			    // if the image would be shown then should we show a caption?
	    			     String text = shouldShowCaption(pageshouldcontain);
	    			    	 // The caption is aligned to the bottom of the layout on a transparent
	    			    	 // background.
	    			    	 if (text!=null) {
	    				    	 
	    				    	 TextView textView = new TextView(context);
	    				    	
	    				    	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    				    	
	    				    	 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    				    	 textView.setLayoutParams(params);
	    				    	 textView.setBackgroundColor(0); //transparent
	    				    	 textView.setTextColor(Color.WHITE);
	    				    	
	    				    	 textView.setText(text);
	    				    	 
	    				    	 textView.setGravity(Gravity.CENTER);
	    				    	 relativeLayout.addView(textView);
	    				    	
	    				    	
	    			    	 }
	    			    	 
	    			      }
	    			    	 
	    			    	 
	    		    		  // The play button is handled only for the slot in view, which is why
	    		    		  // one shared button is enough.
	    		    		  if (i==flipperindex) {
	    		    			String url = shouldShowPlayButton(pageshouldcontain);
	    		    			  // The button belongs to the page shown before, so it is rebuilt for this one.
	    		    			  if (playButton!=null) {
	    		    				  // Detaching first is needed because a view can have only one
	    		    				  // parent at a time.
	    		    				  if (playButton.getParent() instanceof ViewGroup) ((ViewGroup)playButton.getParent()).removeView(playButton);
	    		    				  playButton = null;
	    		    			  }
	    		    			  // should we add a youtube start button?
	    		    			  if (url!=null) {
	    			    			  //show play button
	    		    				  if (playButton!=null) {
	    		    					  playButton.setVisibility(VISIBLE);
	    		    				  } else {
	    		    					  
	    		    					// Convert the dps to pixels
	      							    final float scale = context.getResources().getDisplayMetrics().density;
	      							  
	      							    int y = context.getResources().getDisplayMetrics().heightPixels/2;
	      							    
	    		    					  // 70 dp converted to pixels and rounded: at density 1.5
	    		    					  // this is 70*1.5+0.5 = 105.5, cast to 105.
	    		    					  int pxls = (int)( 70 * scale + 0.5f);
	    		    					  
	    		    					  playButton = new ImageView(context);
	    		    					  
	    		    					  
	    						    	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, pxls);
	    						    	 // The top margin y - pxls/2 centres the button on the
	    						    	 // line half the screen height down, which is the lower
	    						    	 // edge of the image.
	    						    	 params.setMargins(0,y-pxls/2,0,0);
	    						    	 params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    						    	 playButton.setLayoutParams(params);
	    						    	 playButton.setImageResource(R.drawable.play);
	    						    	 playButton.setScaleType(ImageView.ScaleType.FIT_XY);
	    						    	
	    						    	 playButton.setEnabled(true);
	    						    	 playButton.setClickable(true);
	    						    	 playButton.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													
							
													// execute play 
													int i = url.indexOf("watch?v=");
													// For a link containing "watch?v=", the text after
													// it becomes the video id, so "...watch?v=abc123"
													// gives "abc123", opened through the vnd.youtube:
													// scheme. If that start throws, the link opens in
													// the browser instead.
													if (i!=-1) {
														
														try {
															String videoId = url.substring(i+8);												
															Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
															intent.putExtra("VIDEO_ID", videoId);
															((VTabActivity)haro).startActivity(intent);
															return;
														} catch (Exception e) {
													
														}
												
													}
						   			    		 //start normal browser
												    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
													((VTabActivity)haro).startActivity(intent);
													
																																
													
												}
											});
	    						    	
	    						    	
	    						    	 relativeLayout.addView(playButton);
	
	    		    				  }
	    		    			  } else {
	    			    			  //remove play button
	    		    				  
	    		    				  if (playButton!=null) { 
	    		    					  // Takes the button off this slot's layout when the page
	    		    					  // has no play link.
	    		    					  relativeLayout.removeView(playButton);
	    		    					  playButton = null;
	    		    				  }
	    			    		  }
	    	    		 
	    		    		  }
	    	    		  
	    	      }
	    	  	}
	    	
	    	
	    	// Slot and page advance together, so each slot gets the page at the same offset from
	    	// the current one.
	    	i++;
	    	pageshouldcontain++;
	    	
    	}
    }

    /**
     * Slides in from one parent width to the right over 400 ms. It carries this view as listener,
     * which drives inanimation and the delayed reload.
     */
    private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(400);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        inFromRight.setAnimationListener(this);
        return inFromRight;
    }

    /**
     * Out-animations carry no listener, so each flip reports start and end only once.
     */
    private Animation outToLeftAnimation() {

        Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(400);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * Mirror of inFromRightAnimation, entering from the left, with the same listener.
     */
    private Animation inFromLeftAnimation() {

        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(400);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        inFromLeft.setAnimationListener(this);
        return inFromLeft;
    }

    /**
     * Mirror of outToLeftAnimation, leaving to the right, also without a listener.
     */
    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(400);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

}
