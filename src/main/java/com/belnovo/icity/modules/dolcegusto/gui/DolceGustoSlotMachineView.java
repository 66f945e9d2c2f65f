/*
 * Runs a three-reel slot machine inside a tab and mirrors the capsule and ticket counts kept on
 * the owning tab into two text views. Pressing start, while at least one capsule remains, sends a
 * request through a Communicator with this view as its delegate. The reply's "type" field then
 * picks the symbols each reel stops on, how the tab's counts change and which win image is shown.
 * The delegate callbacks post their work to a Handler made at construction. The reels'
 * scroll-finished listener re-enables the button and flashes the win image, and calcSlotSizes
 * reruns on every measure and layout pass to scale a fixed design size to the measured background.
 */
package com.belnovo.icity.modules.dolcegusto.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;
import com.peldevo.library.fb.FbHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the page content of a VTab, since getView returns the view itself, and as the
 * delegate that gets the outcome of each spin request.
 */
public class DolceGustoSlotMachineView extends LinearLayout implements ViewForVTab, CommunicatorDelegate {

	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	Context mContext = null;
	LinearLayout layout = null;
	/**
	 * Created on the thread that runs the constructor, which makes it the thread every posted
	 * Runnable below runs on.
	 */
	Handler handler = new Handler();
	/**
	 * Base address for the spin request; the click listener appends a query string beginning with
	 * "?".
	 */
	String callUrl = "";
	
	public TextView tvCapsules = null;
	public TextView tvTickets = null;
	/**
	 * Drawable id of the win image for the latest spin, or 0 for no image. It is set in the reply
	 * Runnable and read when a reel stops.
	 */
	int win;
	/**
	 * Holds the same object as this, so the anonymous click listener can pass the view as the
	 * Communicator delegate.
	 */
	DolceGustoSlotMachineView thisView = null;
	DolceGustoTab tab;
	
	/**
	 * The wheels are set up only after the inflated layout is added, because getWheel searches
	 * this view's own children.
	 */
	public DolceGustoSlotMachineView(HandlerAndResourceOwner haro, String title, DolceGustoTab tab, String callUrl) {
		super(haro.getApplication());
		this.haro = haro;
		mContext = AppManager.getApplicationContext();
		this.tab = tab;
		thisView = this;
		this.callUrl = callUrl;
		
		layout = (LinearLayout) AppManager.inflate(R.layout.dolce_slot_machine_layout, null, false);
		
		addView(layout);
				
		this.tab = tab;
		
		tab.setChildFont(layout);
							
		tvCapsules = (TextView) layout.findViewById(R.id.tvCapsText);
		tvTickets = (TextView) layout.findViewById(R.id.tvTicketsText);
		
		// Each reel gets its own adapter instance, so each one keeps its own bitmap cache.
		initWheel(R.id.slot_1);
		initWheel(R.id.slot_2);
		initWheel(R.id.slot_3);
			
		updateStatus();
		
		Button mix = (Button) layout.findViewById(R.id.btn_start);
		mix.setBackgroundResource(R.drawable.dolce_startbutton);
		mix.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The count is not lowered here; one capsule is spent only when a reply arrives in
				// communicatorDataReceived.
				if(DolceGustoSlotMachineView.this.tab.capsules > 0) {
					AppManager.getLastActivity().setProgressBarIndeterminateVisibility(true); // show loading icon				
					String url = DolceGustoSlotMachineView.this.callUrl+"?type=4&fb_uid="+FbHandler.getInstance().getUserId();
					
					Log.d("TST", "url:"+url);
					url = url+"&token=YOUR_API_TOKEN";
					// The three delegate callbacks below are the only code that ends the waiting
					// state started here.
					Communicator c = new Communicator(url, null, DolceGustoSlotMachineView.this.thisView, true);
					c.start(true);		
					
					// The button stays disabled until a wheel scroll finishes or the request fails,
					// which keeps a second request from being sent during a spin.
					Button mix = (Button) layout.findViewById(R.id.btn_start);
					mix.setEnabled(false);
					mix.setBackgroundResource(R.drawable.dolce_startbutton_pressed);
				} else {
					// With no capsules left, no request is sent and the button stays enabled.
					new AlertDialog.Builder(AppManager.getLastActivity())
					.setMessage("Elfogytak a kapszula kódjaid!")
					.setNeutralButton("OK", null)
					.show();
				}
			}
		});
	}
	
	
	public void open(VTab tab)
	{
		Log.d("TST", "DGTab open");
	}

	public void close(VTab tab)
	{
		
	}
	
	/**
	 * calcSlotSizes reads rlBackground's measured size, so it runs only after the superclass has
	 * finished its own pass.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		calcSlotSizes();
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		calcSlotSizes();
	}
	
	public View getView( VTab tab )
	{
		return this;
	}
	
	
	/**
	 * Called after each reel stops, on a reply without a type, and from changedListener only while
	 * no reel is scrolling.
	 */
	public void updateStatus() {
		Log.d("TST", "tickets:"+tab.tickets+" capsules:"+tab.capsules);
		tvCapsules.setText(String.valueOf(tab.capsules));
		tvTickets.setText(String.valueOf(tab.tickets));
	}
	
	/**
	 * Undoes the disabled, pressed state set by the click listener. Used by the failure callbacks
	 * and by a reply without a type, since in those cases no reel moves and onScrollingFinished
	 * never runs.
	 */
	private void enableStartButton() {
		Button mix = (Button) layout.findViewById(R.id.btn_start);
		mix.setBackgroundResource(R.drawable.dolce_startbutton);
		mix.setEnabled(true);
	}
	
	
	
	/**
	 * The start item (int)(5 * random) is 0 to 4, matching the five symbols. Cyclic mode lets a
	 * scroll wrap past the last symbol. The reel is left disabled and is moved only by scroll
	 * calls from setWheel and mixWheel.
	 */
	public void initWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new SlotMachineAdapter(mContext));
		wheel.setCurrentItem((int) (5 * Math.random())); //random sztarteles
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);					
		wheel.setEnabled(false);
	}
		
	/**
	 * Hold the last losing combination, each value 1 to 5.
	 */
	int rand1 = 0;
	int rand2 = 0;
	int rand3 = 0;
	
	/**
	 * Each value is (int)(random * 5) + 1, which gives 1 to 5. The loop draws again only while all
	 * three are equal, so two may match but never three: 3,3,3 is drawn again, while 3,3,5 is
	 * kept.
	 */
	public void getDifferentRandoms() {
		rand1 = (int) ((Math.random() * 5) + 1);     
		rand2 = (int) ((Math.random() * 5) + 1);
		rand3 = (int) ((Math.random() * 5) + 1);
		 
		while(rand1 == rand2 && rand2 == rand3 && rand1 == rand3) {
			rand1 = (int) ((Math.random() * 5) + 1);     
			rand2 = (int) ((Math.random() * 5) + 1);
			rand3 = (int) ((Math.random() * 5) + 1);
		}
		
		Log.d("TST", ""+rand1+" "+rand2+" "+rand3);
	}

	/** 
	 * Wheel scrolled flag
	 */
	private boolean wheelScrolled = false;

	/**
	 * Scrolling listener
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {

		// One flag is shared by all three reels; the first reel to start sets it.
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
						
		}

		// The same listener is added to every reel, so this runs once per reel that stops. The
		// first reel to stop clears the flag and enables the button, and each stop shows the same
		// win image again.
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updateStatus();
			
			
			Button mix = (Button) layout.findViewById(R.id.btn_start);
			
			mix.setBackgroundResource(R.drawable.dolce_startbutton);
			mix.setEnabled(true);
			
			
			// Stays 0 before the first spin and after a losing reply, because the default case
			// never sets win, so no image appears.
			if(win != 0) {
				ImageView ivWin = (ImageView) layout.findViewById(R.id.ivWin);
				ivWin.setImageResource(win);
				ivWin.setVisibility(View.VISIBLE);
				
				// Hides the image 2000 ms later on the handler's thread.
				handler.postDelayed(new Runnable() {					
					public void run() {
						ImageView ivWin = (ImageView) layout.findViewById(R.id.ivWin);
						ivWin.setVisibility(View.GONE);
					}
				}, 2000);
			}
		}
	};
	
	/**
	* Wheel changed listener
	*/
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		// Keeps the counters from being refreshed on every item step while a reel is spinning.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
				updateStatus();
			}
		}
	};
	
	
	/** 
	* Adapter for slot machine symbols
	*/
	private class SlotMachineAdapter extends AbstractWheelAdapter {
		// Image size
		final int IMAGE_WIDTH = 94;
		/**
		 * Every symbol is scaled to 94 by 84 pixels, whatever the screen density.
		 */
		final int IMAGE_HEIGHT = 84;
		
		// Slot machine symbols
		public final int items[] = new int[] {
				R.drawable.dolce_game_token_1, R.drawable.dolce_game_token_2, R.drawable.dolce_game_token_3,
				R.drawable.dolce_game_token_4, R.drawable.dolce_game_token_5
				};
			
		// Cached images
		private List<SoftReference<Bitmap>> images;
		// Layout params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		private Context context;

		/**
		 * Decodes all five symbols up front. Each one is held only through a SoftReference, so the
		 * VM may clear it under memory pressure, and getItem then loads it again.
		 */
		public SlotMachineAdapter(Context context) {
			this.context = context;			
			
			images = new ArrayList<SoftReference<Bitmap>>(items.length);
			for (int id : items) {
				images.add(new SoftReference<Bitmap>(loadImage(id)));
			}
		}
		
		/** 
		* Loads image from resources
		*/
		private Bitmap loadImage(int id) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, true);
			bitmap.recycle();
			return scaled;
		}
		
		public int getItemsCount() {
			return items.length;
		}
		
		/**
		 * Reuses the view the wheel hands back when there is one. The index is 0 to 4, limited by
		 * getItemsCount. A cleared cache slot is decoded again and replaced before the bitmap is
		 * set.
		 */
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ImageView img;
			if (cachedView != null) {
				img = (ImageView) cachedView;
			} else {
				img = new ImageView(context);
			}
			
			img.setLayoutParams(params);
			
			SoftReference<Bitmap> bitmapRef = images.get(index);
			Bitmap bitmap = bitmapRef.get();
			
			if (bitmap == null) {
				bitmap = loadImage(items[index]);
				images.set(index, new SoftReference<Bitmap>(bitmap));
			}
			
			img.setImageBitmap(bitmap);			
			
			return img;
		}
	}
	
	/** 
	* Returns wheel by Id
	*/
	private WheelView getWheel(int id) {
		// Searches from this view down, so it finds the reels only once the inflated layout has
		// been added.
		return (WheelView) findViewById(id);
	}

	/** 
	* Tests wheels
	*/
	private boolean test() {
		int value = getWheel(R.id.slot_1).getCurrentItem();
		return testWheelValue(R.id.slot_2, value) && testWheelValue(R.id.slot_3, value);
	}

	/** 
	* Tests single wheel value
	*/
	private boolean testWheelValue(int id, int value) {
		return getWheel(id).getCurrentItem() == value;
	}
	
	/**
	 * When currentItem is 0 to 4, (int)(currentItem / 5.0) is 0, so difference equals currentItem.
	 * The scroll count is then value − currentItem − 345, and since 345 is a multiple of 5, the
	 * cyclic reel ends on value modulo 5. Example: currentItem 3 and value 2 give diff2 −1 and a
	 * scroll of −346 items, stopping on item 2. A value of 5 from the default case stops on item
	 * 0.
	 */
	public void setWheel (int id, int value) {
		WheelView wheel = getWheel(id);
		
		int currentItem = wheel.getCurrentItem();
		
		int roundedCurrentItem = (int) (currentItem/5.0)*currentItem;
		
		int difference = currentItem - roundedCurrentItem;
		int diff2 = value - difference;
		
		wheel.scroll(diff2 - 345, 2000); // extra forgás a megállás előtt
		
	
	}
	
	/**
	 * (int)(50 * random) is 0 to 49, so the reel moves between −350 and −301 items over 2000 ms.
	 */
	public void mixWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.scroll((int)(50 * Math.random()) - 350, 2000);//minusz random a forgás irányáért
	}
	
	/**
	 * All three reels start together and each is given the same 2000 ms duration.
	 */
	public void setMix(int value1, int value2, int value3) {
		setWheel(R.id.slot_1, value1);
		setWheel(R.id.slot_2, value2);
		setWheel(R.id.slot_3, value3);
	}


	/**
	 * Scales a 641 by 735 design to the measured background. Portrait, 480×800: zoomFactorWidth ≈
	 * 0.749, bgW 480, bgH 550, slotsH 374. Landscape, 1280×720: zoomFactorHeight ≈ 0.980, bgW 627,
	 * leftMargin 326, slotsH 489. Before the first measure, a 0×0 size makes viewAspect NaN, which
	 * takes the landscape branch and sets every size to 0.
	 */
	public void calcSlotSizes() {
	
		Log.d("TST","onMeasure");
		ImageView ivBg = (ImageView) layout.findViewById(R.id.ivBackground);
		ImageView ivFg = (ImageView) layout.findViewById(R.id.ivFg);
		ImageView ivFoot = (ImageView) layout.findViewById(R.id.ivFooter);
		RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.rlBackground);
		LinearLayout llSlots = (LinearLayout) layout.findViewById(R.id.slots);			
		
		double designWidth = 641.0;
		double designHeight = 735.0;
		
		double viewWidth = rl.getMeasuredWidth();
		double viewHeight = rl.getMeasuredHeight();
		double viewAspect = viewWidth / viewHeight;
		
		int leftMargin = 0; 
		int rightMargin = 0;
		
		RelativeLayout.LayoutParams lpBg = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
		
		double zoomFactorHeight = viewHeight / designHeight;
		double zoomFactorWidth = viewWidth / designWidth;
				
		int bgW;
		int bgH;
		
		int slotsH;
		
		int footH;
		
		int btnStartH;
		int btnStartT;		
		
		int capsuleT;
		int capsuleH;
		int capsuleW;
		int capsuleLeft1, capsuleLeft2, capsuleNumberW, capsuleGap;
		
		int topOffset = 0;
		int botOffset = 0;

		// Portrait fits the width, so the background may be taller or shorter than the view.
		if(viewAspect < 1.0) { // aranyszámítások állóhelyzetben
			bgW = (int) viewWidth;
			bgH = (int)(designHeight * zoomFactorWidth);		
			topOffset = (int)((bgH - viewHeight) / 2);
			botOffset = (int)((bgH - viewHeight) / 2);
			slotsH = (int) (500.0 * zoomFactorWidth);
			
			footH = (int)(236.0 * zoomFactorWidth);
			
			btnStartH = (int)(180.0 * zoomFactorWidth);
			btnStartT = (int)(554.0 * zoomFactorWidth);
			
			capsuleT = (int)(550.0 * zoomFactorWidth);
			capsuleH = (int)(80.0 * zoomFactorWidth);
			capsuleW = (int)(201.0 * zoomFactorWidth);
			capsuleLeft1 = (int)(40.0 * zoomFactorWidth);
			capsuleLeft2 = (int)(20.0 * zoomFactorWidth);
			capsuleNumberW = (int)(180.0 * zoomFactorWidth);
			capsuleGap = (int)(55.0 * zoomFactorWidth);
			
		} else { // aranyszámítások fekvőhelyzetben
			// Landscape fits the height and centres the background with equal left and right
			// margins.
			bgW = (int)(designWidth * zoomFactorHeight);
			bgH = (int) viewHeight;	
			leftMargin = (int)((viewWidth - bgW) / 2.0);
			rightMargin = (int)((viewWidth - bgW) / 2.0);
			slotsH = (int) (500.0 * zoomFactorHeight);
			
			footH = (int)(236.0 * zoomFactorHeight);
			
			btnStartH = (int)(180.0 * zoomFactorHeight);
			btnStartT = (int)(554.0 * zoomFactorHeight);
			
			capsuleT = (int)(550.0 * zoomFactorHeight);
			capsuleH = (int)(80.0 * zoomFactorHeight);
			capsuleW = (int)(201.0 * zoomFactorHeight);
			capsuleLeft1 = (int)(40.0 * zoomFactorHeight);
			capsuleLeft2 = (int)(20.0 * zoomFactorHeight);
			capsuleNumberW = (int)(180.0 * zoomFactorHeight);
			capsuleGap = (int)(55.0 * zoomFactorHeight);
		}
					
		// Every overlay below gets bgW and the same margins, so it stays lined up with the
		// background.
		lpBg.width = bgW; lpBg.height = bgH;
		lpBg.leftMargin = leftMargin; lpBg.rightMargin = rightMargin;
		
		RelativeLayout.LayoutParams lp;
	
		lp = (RelativeLayout.LayoutParams) ivFg.getLayoutParams();
		lp.width = bgW; lp.height = slotsH;
		lp.leftMargin = leftMargin; lp.rightMargin = rightMargin;
		
		
		lp = (RelativeLayout.LayoutParams) ivFoot.getLayoutParams();
		lp.width = bgW; lp.height = footH;
		lp.leftMargin = leftMargin; lp.rightMargin = rightMargin;
		// Places the footer directly below the reel area.
		lp.topMargin = slotsH;
		
		lp = (RelativeLayout.LayoutParams) llSlots.getLayoutParams();
		lp.width = bgW; lp.height = slotsH;
		lp.leftMargin = leftMargin; lp.rightMargin = rightMargin;
		
		ImageView ivWin = (ImageView) layout.findViewById(R.id.ivWin);
		lp = (RelativeLayout.LayoutParams) ivWin.getLayoutParams();
		lp.width = bgW; lp.height = slotsH;
		lp.leftMargin = leftMargin; lp.rightMargin = rightMargin;		
		
		Button btnStart = (Button) layout.findViewById(R.id.btn_start);
		lp = (RelativeLayout.LayoutParams) btnStart.getLayoutParams();
		// The button is square, btnStartH on each side, and uses btnStartH plus leftMargin as its
		// left offset.
		lp.topMargin = btnStartT; lp.height = btnStartH; lp.width = btnStartH;
		lp.leftMargin = btnStartH + leftMargin;
		
		// Icons use capsuleLeft1 and the numbers use capsuleLeft2, each shifted by the centring
		// margin.
		ImageView ivCapsIcon = (ImageView) layout.findViewById(R.id.ivCapsIcon);
		lp = (RelativeLayout.LayoutParams) ivCapsIcon.getLayoutParams();
		lp.topMargin = capsuleT; lp.leftMargin = capsuleLeft1+leftMargin; lp.height= capsuleH;
		lp.width = capsuleW;
		
		TextView tvCapsNumber = (TextView) layout.findViewById(R.id.tvCapsText);
		lp = (RelativeLayout.LayoutParams) tvCapsNumber.getLayoutParams();
		lp.topMargin = capsuleT; lp.leftMargin = capsuleLeft2+leftMargin; lp.height= capsuleH;
		lp.width = capsuleNumberW;
		
		ImageView ivTicketsIcon = (ImageView) layout.findViewById(R.id.ivTicketsIcon);
		lp = (RelativeLayout.LayoutParams) ivTicketsIcon.getLayoutParams();
		// The ticket row sits capsuleGap below the capsule row and keeps its left offsets.
		lp.topMargin = (capsuleT + capsuleGap); lp.leftMargin = capsuleLeft1+leftMargin; lp.height= capsuleH;
		lp.width = capsuleW;
		
		TextView tvTicketsNumber = (TextView) layout.findViewById(R.id.tvTicketsText);
		lp = (RelativeLayout.LayoutParams) tvTicketsNumber.getLayoutParams();
		lp.topMargin = capsuleT + capsuleGap; lp.leftMargin = capsuleLeft2+leftMargin; lp.height= capsuleH;
		
	}


	/**
	 * Spends one capsule before the reply is read, so each case below adds back on top of that:
	 * type 1 nets 0, type 2 nets +1, type 3 nets +2, type 4 nets -1 with one ticket, type 5 nets 0
	 * with one ticket. A reply without a type gives the capsule back.
	 */
	public void communicatorDataReceived(Communicator c) {
		JSONObject jo = null;
		
		// The capsule is spent here, before the Runnable is posted, so every case below adds back
		// on top of this decrement.
		tab.capsules--;
		
		Log.d("TST", c.resultString);
		// If the reply does not parse, jo stays null. getInt then throws inside the broad catch,
		// so t stays −1, the same as for a reply with no "type" field.
		try {jo = new JSONObject(c.resultString);} catch (JSONException e) { e.printStackTrace(); }
		int t = -1;
		try { t = jo.getInt("type");} catch (Exception e) { e.printStackTrace();}
		final int type = t;
		
		// Posted through the handler made at construction, so the wheels move and the indicator
		// changes on the thread that created this view.
		handler.post(new Runnable() {			
			
			// Any type other than −1 and 1 to 5 takes the default case: a random combination
			// without three of a kind, no refund, and win left at 0.
			public void run() {
		if(type != -1) {
			// Reset so an earlier spin's image is not shown for this one.
			win = 0;
			switch (type) {				
	            case 1:  tab.capsules++;
	            		 setMix(0,0,0);
	            		 win = R.drawable.dolce_gamewinning1;
	                     break;
	            case 2:  tab.capsules+=2;
            		 	 setMix(1,1,1);
	            		 win = R.drawable.dolce_gamewinning2;
	                     break;
	            case 3:  tab.capsules+=3;
            		 	 setMix(2,2,2);
	            		 win = R.drawable.dolce_gamewinning3;
	                     break;
	            case 4:  tab.tickets++;
            		 	 setMix(3,3,3);
	            		 win = R.drawable.dolce_gamewinning4;
	                     break;
	            case 5:  setMix(4,4,4);
            		 	 tab.capsules++;tab.tickets++;
            		 	 win = R.drawable.dolce_gamewinning5;
	            		 break;	       
	            default: getDifferentRandoms();
	            		 setMix(rand1, rand2, rand3);
			 };		
			
		}
		
		// No reel moves on this path, so the button and counters are restored here instead of in
		// onScrollingFinished.
		if(type == -1) {
			tab.capsules++;
			enableStartButton();
			updateStatus();
		}
		
		Log.d("TST", "capsules:"+tab.capsules+" lottery:"+tab.tickets);
	
				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false); // hide loading icon				
			}
		});
		System.gc();
	}


	/**
	 * The capsule count is left unchanged, since only communicatorDataReceived lowers it; the
	 * button comes back and the indicator is hidden.
	 */
	public void communicatorInterrupted(Communicator c) {
		handler.post(new Runnable() {			
			
			public void run() {
				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false); // hide loading icon							
				enableStartButton();
			}		
		});
		
	}
	

	/**
	 * Handled the same way as an interrupted request: no capsule is spent and the start button is
	 * enabled again.
	 */
	public void communicatorDataNotReceived(Communicator c) {
		handler.post(new Runnable() {			
			
			public void run() {
				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false); // hide loading icon						
				enableStartButton();
			}		
		});
		
	}
}
