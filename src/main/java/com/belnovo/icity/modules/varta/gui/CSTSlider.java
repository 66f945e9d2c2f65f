/*
 * A two-position vertical slider built from three stacked images: a track, a flash overlay that
 * grows upward from the bottom to the knob, and a round knob the user drags. onTouchEvent starts a
 * drag only when the press lands inside the knob circle. While dragging it moves the knob and
 * re-crops the overlay through showWhite. On release it snaps the knob to the top or bottom end,
 * sets lightSwitch and calls callback.onSwitch. rescale reads the track geometry that the touch
 * math depends on, and until the first touch it parks the knob at the bottom with an empty
 * overlay.
 */
package com.belnovo.icity.modules.varta.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnovo.kekkh.R;

public class CSTSlider extends RelativeLayout implements SwitchCallback 
	{
		ImageView ivSlider = null;
		ImageView ivButton = null;
		ImageView ivSliderFlash = null;
		/**
		 * Copies of the track's measured geometry, refreshed by rescale. layerTop already includes
		 * one knob radius, so it marks where the padded track image begins.
		 */
		int layerHeight = 0, layerTop, layerWidth = 0, layerLeft = 0;
		int radButton = 0;
		int positionX = 0, positionY = 0;
		int topOffset;
		boolean move = false, touched = false;
		/**
		 * Largest Y the knob centre may reach, i.e. the bottom end of its travel.
		 */
		int sliderMaxPos = 0;
		/**
		 * Set on release: 1 when the knob snaps to the top, 0 when it snaps to the bottom.
		 */
		public int lightSwitch = 0;
		/**
		 * bitmapOrg is the full overlay image. croppedBitmap is the slice currently shown,
		 * replaced on every showWhite.
		 */
		Bitmap bitmapOrg = null, croppedBitmap = null;
		BitmapDrawable bmd = null;
		Context mContext;
		SwitchCallback callback;
		
		public CSTSlider(Context context, int width, int height, int left, int top, int buttonSize, int topOffset) 
		{
			super(context);
			
			mContext = context;
			this.topOffset = topOffset;
			// This default callback only logs. Owners such as VartaView assign their own after
			// construction.
			callback = new SwitchCallback()
			{
				public void onSwitch()
				{
					Log.d("TST", "Callback2 onSwitch:" + lightSwitch);
				}
			};
			Log.d("TST","BMCacher getInstance ");
			// getBitmapFromResourse decodes the resource on every call and does not go through the
			// cache map, so each slider holds its own copy.
			bitmapOrg = BitmapCacher.getInstance(mContext).getBitmapFromResourse(R.drawable.varta_flaslight_04_slider_flash);
			
			// Half the knob size. It is used as padding and as an offset so the knob centre can
			// sit exactly on either end of the track.
			radButton = buttonSize/2;
			
			// Init slider
			ivSlider = new ImageView(context);
			ivSlider.setImageResource(R.drawable.varta_flaslight_05_slider);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			ivSlider.setLayoutParams(params);
			ivSlider.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(ivSlider);
			
			RelativeLayout.LayoutParams lpSlider = (RelativeLayout.LayoutParams)ivSlider.getLayoutParams();
			
			lpSlider.leftMargin = left;
			// The track is pushed down and padded by one radius on every side so that a knob
			// centred on its end still fits inside the view.
			lpSlider.topMargin = radButton + top;
			ivSlider.setPadding(radButton, radButton, radButton, radButton);
			ivSlider.setLayoutParams(lpSlider);
			
			ivSliderFlash = new ImageView(context);
			ivSliderFlash.setImageResource(R.drawable.varta_flaslight_04_slider_flash);
			ivSliderFlash.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// The overlay is inset one radius from the track's left and top, and its height is two
			// radii shorter, so it matches the track's inner area.
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, height - radButton*2);
			params2.leftMargin = lpSlider.leftMargin + radButton;
			params2.topMargin = lpSlider.topMargin + radButton;
			ivSliderFlash.setLayoutParams(params2);
			addView(ivSliderFlash);
			
			// Init button
			ivButton = new ImageView(context);
			ivButton.setImageResource(R.drawable.varta_flaslight_05_button);
			RelativeLayout.LayoutParams lpBtparams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
			lpBtparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpBtparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Horizontal inset of the knob is 5dp converted to pixels.
			lpBtparams.leftMargin = inDp(5);
			lpBtparams.topMargin = radButton;
			ivButton.setLayoutParams(lpBtparams);
			addView(ivButton);
		
			// Nothing has been measured yet, so this pass works with zero sizes; onLayout and the
			// owner's measure and layout calls repeat it with real values.
			rescale();
			
		}
		
		public void rescale()
		{
			layerHeight = ivSlider.getMeasuredHeight();
			layerWidth = ivSlider.getMeasuredWidth();
			// Example: a track with top 0 and radButton 25 gives layerTop 25, and with layerHeight
			// 230 sliderMaxPos becomes 25 + 230 - 50 = 205.
			layerTop = ivSlider.getTop() + radButton;
			layerLeft = ivSlider.getLeft();
			
			
			sliderMaxPos = layerTop + layerHeight  - radButton * 2;
			
			// Once the user has touched the slider, layout passes no longer reset the knob, so its
			// chosen position survives relayouts.
			if(!touched)
			{
				// Set Button position
				RelativeLayout.LayoutParams lpButton = (RelativeLayout.LayoutParams) ivButton.getLayoutParams();
				lpButton.topMargin = sliderMaxPos - radButton;
				
				// Set FlashSlider size
				RelativeLayout.LayoutParams lpSliderFlash = (RelativeLayout.LayoutParams) ivSliderFlash.getLayoutParams();
				lpSliderFlash.height = 0;
			}
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			super.onLayout(changed, l, t, r, b);
			rescale();
		}
		
		public int inDp(int num)
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, num, 
			                               getResources().getDisplayMetrics());
		}
		
		/**
		 * Shows the bottom part of the overlay image, scaled so that newHeight pixels on screen
		 * map to the matching share of the source, and places it at topMargin YY.
		 */
		public void showWhite(int newHeight, int YY)
		{
			// createBitmap can return the source itself for a full-size crop, so the original must
			// not be recycled here.
			if(croppedBitmap != null && croppedBitmap != bitmapOrg)
				croppedBitmap.recycle();
			croppedBitmap = null;
			try
			{
			int sourceWidth=bitmapOrg.getWidth();
			int sourceHeight=bitmapOrg.getHeight();
			int startX=0;
			// Example: a source height of 400 and an inner track height of 200 give scale 2.0. For
			// newHeight 50, startY = 400 - 100 = 300, so the bottom 100 source rows are shown.
			double scale = (double)sourceHeight / (double)(layerHeight - radButton * 2);
			int startY = sourceHeight - (int)((double)newHeight * scale);
			int sourceHeightNew = sourceHeight - startY;
			
			// A zero or negative newHeight would ask createBitmap for an empty bitmap, which it
			// rejects, so a one-row slice from the top is used instead.
			if(sourceHeightNew < 1)
			{
				startY = 0;
				sourceHeightNew = 1;
			}
			croppedBitmap=Bitmap.createBitmap(bitmapOrg,startX,startY,sourceWidth,sourceHeightNew);
			ivSliderFlash.setImageBitmap(croppedBitmap);
			RelativeLayout.LayoutParams lpSliderFlash = (RelativeLayout.LayoutParams) ivSliderFlash.getLayoutParams();
			lpSliderFlash.topMargin = YY;
			
			lpSliderFlash.width = ivSlider.getMeasuredWidth() - radButton * 2;
			lpSliderFlash.height = newHeight;
			}
			catch(OutOfMemoryError e)
			{
				// On allocation failure the overlay is blanked rather than crashing. croppedBitmap
				// stays null and the layout parameters are left unchanged.
				Log.d("TST", "Out of memory");
				ivSliderFlash.setImageDrawable(null);
			}

			
		}
		
		void onEvent()
		{
			callback.onSwitch();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int eventaction = event.getAction();


			int X = (int)event.getX();
			int Y = (int)event.getY();

			switch (eventaction) {
			case MotionEvent.ACTION_DOWN: 
				// calculate distance from slider button
				int centerX = ivButton.getLeft() + radButton;
				int centerY = ivButton.getTop() + radButton;
				
				// Hit test against the knob circle. Example: with radButton 25, knob centre
				// (30,200) and a touch at (45,220), the distance is sqrt(225+400) = 25, so a drag
				// starts.
				double radCircle = Math.sqrt((centerX - X) *(centerX - X) + (centerY - Y) * (centerY - Y));
				
				if(radCircle <= radButton)
				{
					move = true;
					touched = true;
					Log.d("TST", "Move");
				}
				// fall through to the move handling

			case MotionEvent.ACTION_MOVE:
				// Because ACTION_DOWN falls through, a press on the knob immediately moves it to
				// the press point.
				if(move)
				{
					RelativeLayout.LayoutParams lpButton = (RelativeLayout.LayoutParams) ivButton.getLayoutParams();
					// Y is clamped to the range layerTop + topOffset to sliderMaxPos. topOffset
					// keeps the knob short of the very top of the track.
					if(Y < layerTop + topOffset)
					{
						Y = layerTop + topOffset;
					}
					if(Y > sliderMaxPos)
					{
						Y = sliderMaxPos;
					}
					lpButton.topMargin = Y - radButton;
					
					
					
					// Show addtitional layer
					int nh = ((layerTop + layerHeight) - Y );
					
					
					// The overlay height runs from the knob centre down to the bottom of the inner
					// track area, so it is zero when the knob sits at sliderMaxPos.
					showWhite((layerTop + layerHeight  - Y - radButton * 2), Y);
				}

				break;

			case MotionEvent.ACTION_UP:
				if(move)
				{
					if(Y < layerTop + topOffset)
					{
						Y = layerTop + topOffset;
					}
					if(Y > sliderMaxPos)
					{
						Y = sliderMaxPos;
					}
					
					// mul is the fraction of the travel from the top. Example: layerTop 25,
					// distance 180 and Y 160 give mul 0.75, so n = 1 (bottom) and lightSwitch = 0.
					// Y 80 gives 0.31, so n = 0 and lightSwitch = 1.
					int distance = layerHeight  - radButton * 2;
					double mul = ((double)Y - layerTop) / distance;
					int n = (int)Math.round(mul);
					
					lightSwitch = 1 - n;
		
					// calculate nearest position
					RelativeLayout.LayoutParams lpButton = (RelativeLayout.LayoutParams) ivButton.getLayoutParams();
					// Snap target is the top end (n = 0) or the bottom end (n = 1). The top end
					// gets the same topOffset clamp used while dragging.
					int bty = layerTop + n * distance;
					if(bty < layerTop + topOffset)
					{
						bty = layerTop + topOffset;
					}
					lpButton.topMargin = bty - radButton;
					showWhite(layerTop + layerHeight  - bty - radButton * 2, bty);
					move = false;
					// Fires on every release that ended a drag, even when the snapped position is
					// unchanged.
					callback.onSwitch();
					
				}
				break;
			}

			// Always consuming the event keeps the move and up events of the same gesture flowing
			// to this view.
			return true;
		}

		/**
		 * This own SwitchCallback implementation only logs. Touch handling calls the callback
		 * field instead.
		 */
		public void onSwitch() {
			Log.d("TST", "Callback onSwitch:" + lightSwitch);
		}


	}
