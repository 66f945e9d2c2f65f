/*
 * Static Android helpers for loading, measuring, transforming and displaying bitmaps, plus text
 * measurement and aspect-ratio scale math. Images come from app resources, assets or plain file
 * paths, and a YWIOUtils.FileSource switch picks the source. getBitmapFromSourceScaledToSize first
 * reads only the image bounds, derives an inSampleSize from a target rect, then decodes through
 * the same switch. URL images are downloaded on the calling thread and posted to an ImageView's
 * handler, optionally with rounded corners. The asset, file, URL and scaled loaders catch failures
 * and return null, logging them only while the shared static DEBUG flag is on.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.peldevo.library.comm.BinaryHttpAsyncTask;
import com.peldevo.library.comm.HttpAsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every member is static, so the only state callers share is the DEBUG flag that each logging
 * branch reads.
 */
public class YWGUtils {
	
	public static final String LOG_TAG = YWGUtils.class.getSimpleName();
	/**
	 * Mutable and process-wide; every YWLog call here checks it, so turning it off also hides the
	 * exceptions the loaders swallow.
	 */
	public static boolean DEBUG = true;
	
	public static void setDebugEnabledFromManifest(Context _context) {
		// Replaces DEBUG for all callers with the SysTools.getDebugFlag result; loaders read the
		// flag at the moment they log, so calls made before this still use the old value.
		DEBUG = SysTools.getDebugFlag(_context);
	}
	
	/**
	 * @return 返回解析度比例
	 */
	public static float getDensityScale(Context _context) {
		// Density factor of the display, e.g. 1.0 on a baseline screen and 2.0 on one with twice
		// the pixel density.
		float scale = _context.getResources().getDisplayMetrics().density;
		return scale;
	}
	
	public static int getDipFromPx(Context _context, int _px) {
		float scale = getDensityScale(_context);
		// Multiplies by density and adds 0.5 before the int cast so a positive result rounds to
		// nearest: 15 at density 1.5 gives 22.5 + 0.5, cast to 23.
		return (int) (_px * scale + 0.5f);
	}
	
	public static void bmpDebug(Bitmap bmp) {
		// Width and height are read before the DEBUG check, so a null bitmap throws even when
		// logging is off.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		if (DEBUG) {
			YWLog.log(LOG_TAG, String.format("width : %d, height : %d", width, height));
		}	
	}
	
	/*
	 * Bmp Tools
	 * ------------------------------------------------------------------------
	 */
	
	public static Bitmap bmpFlipHorizontally(Bitmap bmpOrig) {
		int width = bmpOrig.getWidth();
		int height = bmpOrig.getHeight();
		Matrix matrix = new Matrix();
		// Mirrors around the origin; createBitmap translates the mapped bounds back to zero, so
		// the result keeps the original size instead of landing at negative x.
		matrix.postScale(-1f, 1f);
		return Bitmap.createBitmap(bmpOrig, 0, 0, width, height, matrix, true);
	}
	
	public static Bitmap bmpScale(Bitmap bmpOrig, float ratio) {
		int width = bmpOrig.getWidth();
		int height = bmpOrig.getHeight();
		Matrix matrix = new Matrix();
		// Uniform scale on both axes, filtered because the last argument is true; 0.5 on a 200x100
		// bitmap gives about 100x50.
		matrix.setScale(ratio, ratio);
		return Bitmap.createBitmap(bmpOrig, 0, 0, width, height, matrix, true);
	}
	
	public static Bitmap bmpScaleAspectRatioKept(Bitmap bmpOrig, int targetWidth, int targetHeight) {
		int width = bmpOrig.getWidth();
		int height = bmpOrig.getHeight();
		
		float widthRatio = (float)targetWidth / width;
		float heightRatio = (float)targetHeight / height;
		// Picks the smaller ratio so both sides fit: 400x200 into 100x100 gives ratios 0.25 and
		// 0.5, scale 0.25, result 100x50.
		float scale = widthRatio < heightRatio ? widthRatio : heightRatio;
		
		// The int casts truncate, so fractional target sizes are floored.
		return Bitmap.createScaledBitmap(bmpOrig, (int)(width * scale), (int)(height * scale), true);
	}
	
	public static Bitmap bmpRotate(Bitmap bmpOrig, float degrees) {
		int width = bmpOrig.getWidth();
		int height = bmpOrig.getHeight();
		Matrix matrix = new Matrix();
		// The output grows to the rotated bounding box, so 45 degrees on a square yields a larger
		// square with uncovered corners.
		matrix.setRotate(degrees);
		return Bitmap.createBitmap(bmpOrig, 0, 0, width, height, matrix, true);
	}
	
	public static Bitmap bmpSinCos(Bitmap bmpOrig, float degrees) {
		int width = bmpOrig.getWidth();
		int height = bmpOrig.getHeight();
		Matrix matrix = new Matrix();
		// Sine and cosine of one angle build the same rotation about the origin that setRotate
		// does, so results match bmpRotate for equal degrees.
		matrix.setSinCos((float) Math.sin(Math.toRadians(degrees)), (float) Math.cos(Math.toRadians(degrees)));
		return Bitmap.createBitmap(bmpOrig, 0, 0, width, height, matrix, true);
	}
	
	
	/*
	 * Text Tools
	 * ------------------------------------------------------------------------
	 */	
	
	public static int getTextWidth(Paint _p, String _valueStr) {
		return getTextRect(_p, _valueStr).width();
	}
	
	public static int getTextHeight(Paint _p, String _valueStr) {
		return getTextRect(_p, _valueStr).height();
	}

	public static Rect getTextRect(Paint _p, String _str) {
		Rect _rectTmp = new Rect();
		// getTextBounds measures the tight box around drawn glyph pixels, not the advance width,
		// so side bearings and surrounding spaces are not counted; a null string throws on
		// length().
		_p.getTextBounds(_str, 0, _str.length(), _rectTmp);
		return _rectTmp;
	}
	
	/*
	 * Bitmap Tools
	 * ------------------------------------------------------------------------
	 */
	
	public static RectF getBitmapRectCentered(Bitmap _bmp, PointF _point) {
		// A null bitmap returns null before the point is read.
		return (_bmp == null ? null : getBitmapRectCentered(_bmp, _point, _bmp.getWidth(), _bmp.getHeight()));
	}
	
	public static RectF getBitmapRectCentered(Bitmap _bmp, PointF _point, int _width, int _height) {
		if (_bmp != null) {
			// The halves come from integer division before widening, so a width of 5 gives a half
			// of 2 and a rect 4 wide.
			float _halfWidth = _width / 2;
			float _halfHeight = _height / 2;			
			return new RectF(_point.x - _halfWidth, _point.y - _halfHeight, 
					 _point.x + _halfWidth, _point.y + _halfHeight);
		} else {
			return null;
		}
	}
	
	public static boolean doesTextFitInRect(Rect _rectTarget, Paint _p, String _str) {
		Rect _rectTmp = getTextRect(_p, _str);
		// Both axes must fit, and equal sizes count as fitting.
		return (_rectTarget.width() >= _rectTmp.width() && _rectTarget.height() >= _rectTmp.height());
	}
	
	public static Bitmap getBitmapFromResource(Context _context, int _resId, BitmapFactory.Options _opts) {
		return BitmapFactory.decodeResource(_context.getResources(), _resId, _opts);		
	}
	
	public static Bitmap getBitmapFromResource(Context _context, int _resId) {
		return BitmapFactory.decodeResource(_context.getResources(), _resId);
	}
	
	/**
	 * Returns a bitmap whose mutability matches _asMutable, copying only when the decoded one
	 * differs; a copy asks for the decoded bitmap's config.
	 */
	public static Bitmap getBitmapFromResource(Context _context, int _resId, boolean _asMutable) {
		Bitmap _bitmapO = BitmapFactory.decodeResource(_context.getResources(), _resId);
		Bitmap _bitmap;
		if (_asMutable) {
			if (!_bitmapO.isMutable()) {
				// yes, this copy also has a possibility that the config cannot be inherited from the original one
	  			_bitmap = _bitmapO.copy(_bitmapO.getConfig(), true); 	
	  		} else {
	  			// it is already a mutable bitmap
	  			_bitmap = _bitmapO;
	  		}
		} else {
			if (_bitmapO.isMutable()) {
				// An immutable copy replaces the mutable decoded bitmap, which is not recycled
				// here.
				_bitmap = _bitmapO.copy(_bitmapO.getConfig(), false);
			} else {
				_bitmap = _bitmapO;
			}
		}
		return _bitmap;
	}
	
	public static Bitmap getBitmapFromResourceSize(Context _context, int _resId, int size) {
		// Bounds-only decode reads the width without allocating pixels.
		int[] bitmapSize = YWGUtils.getBitmapSizeFromResource(_context, _resId);
		// Scale comes from width alone and applies to both axes: a 200x100 image with size 100
		// gives 0.5 and a 100x50 result.
		float scale = (float)size / bitmapSize[0];
		Bitmap bmp = BitmapFactory.decodeResource(_context.getResources(), _resId);
		return YWGUtils.bmpScale(bmp, scale);
	}
	
	public static int[] getBitmapSizeFromSource(YWIOUtils.FileSource source, Context context, int resourceID, String dir, String fileName) {
		int[] bitmapSize = null;
		// A source with no matching case leaves the result null, so callers that index the array
		// then throw.
		switch(source) {
		case FS_RESOURCE:
			bitmapSize = getBitmapSizeFromResource(context, resourceID);
			break;
		case FS_EXTERNAL:
			bitmapSize = getBitmapSizeFromExternal(context, dir, fileName);
			break;
		case FS_ASSETS:
			bitmapSize = getBitmapSizeFromAssets(context, dir, fileName);
			break;
		default:
			break;
		}
		return bitmapSize;
	}
	
	public static int[] getBitmapSizeFromResource(Context _context, int _resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds the decoder returns no bitmap but fills outWidth and outHeight,
		// which are -1 when decoding fails.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(_context.getResources(), _resId, options);
		return new int[]{ options.outWidth, options.outHeight };
	}
	
	public static int[] getBitmapSizeFromAssets(Context _context, String _dir, String _fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The loader's return value is ignored; only the fields it wrote into options are read.
		getBitmapFromAssets(_context, _dir, _fileName, options);
		return new int[]{ options.outWidth, options.outHeight };
	}
	
	public static int[] getBitmapSizeFromExternal(Context _context, String _dir, String _fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		getBitmapFromExternal(_context, _dir, _fileName, options);
		return new int[]{ options.outWidth, options.outHeight };
	}
	
	public static Bitmap getBitmapFromResourceScale(Context _context, int _resId,
			float ration) {
		// Decodes at full size before scaling, so both bitmaps are in memory at the peak.
		Bitmap bmp = BitmapFactory.decodeResource(_context.getResources(),
				_resId);
		return bmpScale(bmp, ration);
	}

	public static Bitmap getBitmapFromURL(String _urlStr) {
		Bitmap _bmp = null;
		// Blocking network read on the calling thread; any exception, such as a malformed URL or a
		// failed connection, leaves the result null.
		try {
			URL _url = new URL(_urlStr);
			URLConnection _connection = _url.openConnection();
			_connection.connect();
			InputStream _is = _connection.getInputStream();
			BufferedInputStream _bis = new BufferedInputStream(_is);
			// decodeStream itself returns null when the bytes are not a decodable image.
			_bmp = BitmapFactory.decodeStream(_bis);
			_bis.close();
			_is.close();
		} catch (Exception e) {
			if (DEBUG)
				YWLog.log(LOG_TAG, e);
		}

		return _bmp;
	}
	
	public static Bitmap getBitmapFromBytes(byte[] _bytes) {
		// Returns null when the bytes are not an image; a null array throws on length.
		return BitmapFactory.decodeByteArray(_bytes, 0, _bytes.length);
	}
	
	public static byte[] getBytesFromBitmap(Bitmap _bitmap) {
		ByteArrayOutputStream _os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; null is returned when compress
		// reports failure.
		if (_bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */,
				_os)) {
			return _os.toByteArray();
		} else {
			return null;
		}
	}
	
	public static Bitmap getBitmapFromSource(YWIOUtils.FileSource source, Context context, int resourceID, String dir, String fileName, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		// Same source switch as getBitmapSizeFromSource; a source with no matching case returns
		// null.
		switch(source) {
		case FS_RESOURCE:
			bitmap = getBitmapFromResource(context, resourceID, options);
			break;
		case FS_EXTERNAL:
			bitmap = getBitmapFromExternal(context, dir, fileName, options);
			break;
		case FS_ASSETS:
			bitmap = getBitmapFromAssets(context, dir, fileName, options);
			break;
		default:
			break;
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapFromAssets(Context _context, String _dir, String _fileName) {
		// Null options decode with the defaults, at full size.
		return getBitmapFromAssets(_context, _dir, _fileName, null);
	}
	
	/**
	 * Same as {@link #getBitmapFromExternal(Context, String, String)}, but reads from the assets
	 * 
	 * @return 图片
	 */
	public static Bitmap getBitmapFromAssets(Context _context, String _dir, String _fileName, BitmapFactory.Options options) {
		Bitmap bmp = null;
		String _filePath;
		// A null _dir makes _fileName the whole asset path; otherwise they are joined with a
		// slash, e.g. image and instr_02.png give image/instr_02.png.
		if (_dir == null) {
			_filePath = _fileName;
		} else {
			_filePath = new StringBuffer().append(_dir).append("/").append(_fileName).toString();
		}
		InputStream _is = null;
		try {
			AssetManager mngr = _context.getAssets();
			_is = mngr.open(_filePath);
			// When options ask for bounds only, bmp stays null but the options are filled, which
			// getBitmapSizeFromAssets depends on.
			bmp = BitmapFactory.decodeStream(_is, null, options);
		} catch (Exception e) {
			if (DEBUG)
				YWLog.log(LOG_TAG, e);
		} finally {
			// The finally block closes the stream on success and failure; a close error is only
			// logged.
			if (_is != null) {
				try {
					_is.close();
				} catch (Exception e) {
					if (DEBUG)
						YWLog.log(LOG_TAG, e);
				}
			}
		}
		return bmp;
	}
	
	public static Bitmap getBitmapFromExternal(Context _context, String _dir, String _fileName) {
		return getBitmapFromExternal(_context, _dir, _fileName, null);
	}
	
	/**
	 * Same as {@link #getBitmapFromAssets(Context, String, String)}, but reads from the file system
	 * @param _dir null if not in any root folder
	 */
	public static Bitmap getBitmapFromExternal(Context _context, String _dir, String _fileName, BitmapFactory.Options options) {
		Bitmap bmp = null;
		String _filePath;
		if (_dir == null) {
			_filePath = _fileName;
		} else {
			_filePath = new StringBuffer().append(_dir).append("/").append(_fileName).toString();
		}
		InputStream _is = null;
		try {
			// A relative path resolves against the process working directory, and the Context
			// argument is not used.
			_is = new FileInputStream(new File(_filePath));
			bmp = BitmapFactory.decodeStream(_is, null, options);
		} catch (Exception e) {
			if (DEBUG)
				YWLog.log(LOG_TAG, e);
		} finally {
			if (_is != null) {
				try {
					_is.close();
				} catch (Exception e) {
					if (DEBUG)
						YWLog.log(LOG_TAG, e);
				}
			}
		}
		return bmp;
	}
	
	public static Bitmap getBitmapFromSourceScaledToSize(YWIOUtils.FileSource source, Context context, int resourceID, String dir, String fileName, RectF screenRect, boolean castToInt) {
		Bitmap bmp = null;
		try {
			// A source with no matching case gives a null array, and the exception that follows is
			// caught below, so the method returns null.
			int[] bitmapSize = YWGUtils.getBitmapSizeFromSource(source, context, resourceID, dir, fileName);
			int width_tmp = bitmapSize[0];
			int height_tmp = bitmapSize[1];
			
			float scalef;
			// A landscape rect compares the longer image side with its matching rect side and a
			// portrait rect the shorter side: 2000x1500 into 1000x800 gives 2000/1000 = 2.0, and
			// into 800x1000 gives 1500/1000 = 1.5.
			if (screenRect.width() >= screenRect.height()) {
				if (width_tmp >= height_tmp) {
					// image wider than higher
					scalef = width_tmp/screenRect.width();
				} else {
					scalef = height_tmp/screenRect.height();
				}
			} else {
				if (width_tmp >= height_tmp) {
					// image wider than higher
					scalef = height_tmp/screenRect.height();
				} else {
					scalef = width_tmp/screenRect.width();
				}
			}
			
			int scale;
			// Truncation versus rounding: 2.6 becomes 2 when castToInt is set and 3 otherwise.
			if (castToInt) {
				scale = (int)scalef;
			} else {
				scale = Math.round(scalef);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only values above 2 go through MathHelpers.roundToNextPowerOfTwo; smaller values are
			// kept, and the decoder treats a sample size below 1 as 1, so images smaller than the
			// rect decode at full size.
			if (scale > 2) {
				scale = MathHelpers.roundToNextPowerOfTwo(scale);
			}
			options.inSampleSize = scale; 
			if (DEBUG) {
				YWLog.log(LOG_TAG, String.format("Bmp inSampleSize %d (%f) for %s (%d/%d)", 
					options.inSampleSize, scalef, fileName, width_tmp, height_tmp));
			}
			// Second decode through the same source, now subsampled by inSampleSize.
			bmp = getBitmapFromSource(source, context, resourceID, dir, fileName, options);
		}catch (Exception e) {
			if (DEBUG) 
				YWLog.log(LOG_TAG, e); 
		}
		return bmp;
	}
	
	public static void setImageViewToBitmapURL(final ImageView _imageView, String _url) {
		setImageViewToBitmapURL(_imageView, _url, false);
	}
	
	
	public static void setImageViewToBitmapURL(final ImageView _imageView, String _url, final boolean _rounded) {
		// A null or empty URL does nothing.
		if (!TextUtils.isEmpty(_url)) {
			// The download runs on the caller's thread before anything is posted.
			final Bitmap _bmp = getBitmapFromURL(_url);
			// getHandler() returns null while the view is not attached to a window, and the
			// downloaded bitmap is then dropped.
			if (_bmp != null && _imageView != null && _imageView.getHandler()!=null) {
				// Posting to the view's handler runs setImageBitmap on the thread that owns the
				// view.
				_imageView.getHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							if (_rounded) {
								// Corner radius is fixed at 20 pixels.
								_imageView.setImageBitmap(getRoundedCornerBitmap(_bmp, 20.0f));
							} else {
								_imageView.setImageBitmap(_bmp);
							}
						} catch (Exception e) {
							if (DEBUG)
								YWLog.log(LOG_TAG, e);
						}
					}
				});
			}
		}
	}
	
	public static void setImageViewToBitmapURLOnNewThread(final ImageView _imageView, final String _url) {
		setImageViewToBitmapURLOnNewThread(_imageView, _url, false);
	}
	
	public static void setImageViewToBitmapURLOnNewThread(final ImageView _imageView, final String _url, final boolean _rounded) {
		BinaryHttpAsyncTask.BinaryHttpAsyncTaskListener cbk = new BinaryHttpAsyncTask.BinaryHttpAsyncTaskListener() {
			@Override
			public void onSimpleHttpAsyncTaskFinished(int reqID, byte[] result, HttpAsyncTask<?, ?, ?> asyncTask) {
				// The task's byte result is not used; setImageViewToBitmapURL downloads the URL
				// again itself.
				YWGUtils.setImageViewToBitmapURL(_imageView, _url, _rounded);
			}

			@Override
			public void onBackgroundTaskFinished(int reqID, byte[] result, HttpAsyncTask<?, ?, ?> asyncTask) { }
		};
		new BinaryHttpAsyncTask(null, cbk, -1, _url, 0, true, null, null, null, true).execute();
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
	    // ARGB_8888 gives the output an alpha channel, so the cut corners can be transparent.
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    
	    paint.setAntiAlias(true);
	    paint.setColor(color);
	    // Clears the new canvas to fully transparent before the mask is drawn.
	    canvas.drawARGB(0, 0, 0, 0);
	    // Draws an opaque rounded mask; only its alpha matters for the next step.
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	 
	    // SRC_IN keeps source pixels only where the mask has alpha, so the pixels outside the
	    // rounded corners stay transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	 
	    return output;
	}
	
	public static Bitmap getBitmapAsSquare(Bitmap bitmap) {
		int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    
	    // Center crop to the shorter side: 400x300 gives edge 300 and a horizontal offset of (400
	    // - 300) / 2 = 50, source rect 50..350.
	    int edgeLen = Math.min(width, height);
	    
	    Bitmap output = Bitmap.createBitmap(edgeLen, edgeLen, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect destRect = new Rect(0, 0, edgeLen, edgeLen);
	    final Rect srcRect;
	    // A square input takes this branch with offset 0 and is copied whole.
	    if (edgeLen == width) {
	    	// center vertically
	    	int offset = (height - edgeLen) / 2;
	    	srcRect = new Rect(0, offset, edgeLen, offset + edgeLen);
	    } else {
	    	// center horizontally
	    	int offset = (width - edgeLen) / 2;
	    	srcRect = new Rect(offset, 0, offset + edgeLen, edgeLen);
	    }
	    
	    paint.setAntiAlias(true);
	    paint.setColor(color);
    	// Source and destination rects are the same size, so the crop is copied without scaling,
    	// at full alpha from the opaque paint.
    	canvas.drawBitmap(bitmap, srcRect, destRect, paint);
	 
	    return output;
	}
	
	/**
	 * For example, If you have asset like this : assets/image/instr_02.png
	 * then the string param _dir should be image, _fileName instr_02.png
	 */
	public static void setImageViewToAssetBitmap(ImageView _imageView, String _dir, String _fileName) {
		// Unlike getBitmapFromAssets, an empty or null _dir is rejected here; decoding runs on the
		// calling thread.
		if (_imageView != null && !TextUtils.isEmpty(_dir) && !TextUtils.isEmpty(_fileName)) {
			Bitmap _bmp = getBitmapFromAssets(_imageView.getContext(), _dir, _fileName);
			// A failed decode leaves the view's current image unchanged.
			if (_bmp != null) {
				_imageView.setImageBitmap(_bmp);
			}
		} else {
			if (DEBUG)
				YWLog.log(LOG_TAG, "null imageview, empty/null dir or empty/null filename given");
		}
	}
	
	
	/*
	 * Scale Tools
	 * ------------------------------------------------------------------------
	 */	
	
	/**
	 * Calculates the ratios toWidth/fromWidth and toHeight/fromHeight
	 * and takes the smaller value.
	 * 
	 * @return [scaleX, scaleY]
	 */
	public static float[] getScaleToFitAspectRatio(float toWidth, float toHeight, float fromWidth, float fromHeight) {
		float widthRatio = toWidth / fromWidth;
		float heightRatio = toHeight / fromHeight;
		// Both axes get the smaller ratio so the whole source fits: to 200x100 from 400x400 gives
		// 0.5 and 0.25, so 0.25 twice.
		float scale = widthRatio < heightRatio ? widthRatio : heightRatio;
		return new float[] { scale, scale };
	}
	
	/**
	 * Calculates the ratios toWidth/fromWidth and toHeight/fromHeight.
	 * 
	 * @return [scaleX, scaleY]
	 */
	public static float[] getScaleToFillAspectRatio(float toWidth, float toHeight, float fromWidth, float fromHeight) {
		// The two ratios are independent, so the shape can be stretched: to 200x100 from 400x400
		// gives 0.5 and 0.25; a zero from size divides to Infinity or NaN.
		float widthRatio = toWidth / fromWidth;
		float heightRatio = toHeight / fromHeight;
		return new float[] { widthRatio, heightRatio };
	}
	
	/**
	 * Calculates the ratio toWidth/fromWidth and uses it for both axes.
	 * 
	 * @return [scaleX, scaleY]
	 */
	public static float[] getScaleToWidthAspectRatio(float toWidth, float toHeight, float fromWidth, float fromHeight) {
		// toHeight is not used; the height may overflow or fall short of it.
		float widthRatio = toWidth / fromWidth;
		return new float[] { widthRatio, widthRatio };
	}
	
	
	/**
	 * Calculates the ratio toHeight/fromHeight and uses it for both axes.
	 * 
	 * @return [scaleX, scaleY]
	 */
	public static float[] getScaleToHeightAspectRatio(float toWidth, float toHeight, float fromWidth, float fromHeight) {
		// toWidth is not used; the width follows the height ratio only.
		float heightRatio = toHeight / fromHeight;
		return new float[] { heightRatio, heightRatio };
	}
}
