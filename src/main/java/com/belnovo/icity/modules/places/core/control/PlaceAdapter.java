/*
 * Builds list rows for places in one of five cell formats chosen at construction. getView picks a
 * filler by format, and each filler inflates a fresh row through getConvertView. The filler then
 * starts a thumbnail load through the shared downloader and writes the title, subtitle, distance
 * and channel badges. The subtitle postfix is fetched once from MessageCenter and cached in a
 * field for all later rows.
 */
package com.belnovo.icity.modules.places.core.control;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VectorAdapter;

import java.util.Vector;

public class PlaceAdapter extends VectorAdapter {
	/**
	 * Values for showDistance: SHOW_DISTANCE_IN_TITLE appends the distance to the title and
	 * SHOW_DISTANCE_IN_SUBTITLE replaces the subtitle with it. Any other value leaves both
	 * unchanged.
	 */
	public final static int SHOW_SUBTITLE=0;
	public final static int SHOW_DISTANCE_IN_TITLE=1;
	public final static int SHOW_DISTANCE_IN_SUBTITLE=2;
	
	/**
	 * Values for cellFormat. NORMAL, LARGEFIRST and MINDIGTV share the generic filler, while VIDEO
	 * and GALLERY share the video filler.
	 */
	public final static int CELL_FORMAT_NORMAL=0;
	public final static int CELL_FORMAT_VIDEO=1;
	public final static int CELL_FORMAT_GALLERY=2;
	public final static int CELL_FORMAT_LARGEFIRST=3;
	public final static int CELL_FORMAT_MINDIGTV=4;
	
	protected HandlerAndResourceOwner haro;
	private boolean showThumbnails;
	private int showDistance;
	private int cellFormat;
	private DynamicImageDownloader did;
	protected String subtitlePhotosPostfix=null;
	public PlaceAdapter(HandlerAndResourceOwner haro,Vector<Place> places,boolean showThumbnails,int showDistance,int cellFormat) {
		super(places);
		this.haro=haro;
		this.showThumbnails=showThumbnails;
		this.showDistance=showDistance;
		this.cellFormat=cellFormat;
		did = new DynamicImageDownloader(12);
	}

	/**
	 * The checks run in order, so a format-specific layout wins over the thumbnail setting.
	 * LARGEFIRST changes only row 0, and later rows fall through to the thumbnail checks. With
	 * thumbnails on, a non-null, non-zero Integer answer to REVERSE_TITLES selects the reversed
	 * layout.
	 */
	public View getConvertView(ViewGroup parent,int pos) {
		View v=null;
		if (cellFormat == CELL_FORMAT_MINDIGTV) {
			v = AppManager.inflate(R.layout.placeitem_mindigtv, parent, false);
		} else if (cellFormat == CELL_FORMAT_VIDEO) {
			v = AppManager.inflate(AppManager.ISTAB?R.layout.videoitem_tab:R.layout.videoitem, parent, false);
		} else if (cellFormat == CELL_FORMAT_GALLERY) {
			v=AppManager.inflate(R.layout.galleryitem,parent,false);
		} else if (pos==0 && cellFormat==CELL_FORMAT_LARGEFIRST) {
			v=AppManager.inflate(AppManager.ISTAB?R.layout.placeitem_heading_tab:R.layout.placeitem_heading,parent,false);
		}
		else if (!showThumbnails) {
			v=AppManager.inflate(R.layout.placeitem_nothumb,parent,false);
		}
		else {
			Object requested = MessageCenter.getInstance().requestInfo("REVERSE_TITLES", null);
			if (requested!=null && (Integer) requested != 0) {
				v=AppManager.inflate(R.layout.placeitem_reversed,parent,false);
			}
			else {
				v=AppManager.inflate(R.layout.placeitem,parent,false);
			}
		}
		return v;
	}

	/**
	 * Any cellFormat outside the five constants leaves v null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		switch (cellFormat) {
			case CELL_FORMAT_NORMAL:
			case CELL_FORMAT_LARGEFIRST:
			case CELL_FORMAT_MINDIGTV:
				v = getGenericView(position, convertView, parent);
				break;
			case CELL_FORMAT_VIDEO:
				v = getVideoView(position, convertView, parent);
				break;
			case CELL_FORMAT_GALLERY:
				v = getVideoView(position, convertView, parent);
				break;
		}
		return v;
	}
	
	private View getGenericView(int position,View convertView,ViewGroup parent) {
		try {
			Place place=(Place)objects.elementAt(position);
			// The incoming convertView is replaced by a freshly inflated row on every call.
			convertView=getConvertView(parent,position);
			ImageView logo;
			if (showThumbnails) {
				String url = null;
				// Example: a thumbnail ending in /place_7.png becomes the name "plc_7" with
				// extension "png". For an http value, url keeps everything before that last slash,
				// and only the bare name goes to the downloader. An empty thumbnail hides the
				// image and skips the load.
				String nm = place.thumbnail.replace("place_", "plc_").replace("PLACE_", "plc_");
				logo=(ImageView)convertView.findViewById(R.id.Thumbnail);
				if (logo!=null) {
					logo.setVisibility(nm.length() == 0 ? View.GONE : View.VISIBLE);
				}
				String ext="";
				if (nm.toLowerCase().startsWith("http")) {
					url = nm;
					nm = AppManager.lastStringPart(nm,"/");
					url = url.substring(0, url.length() - nm.length() - 1);
				}
				if (nm.indexOf(".")!=-1) {
					ext=AppManager.lastStringPart(nm,".");
					nm=nm.substring(0,nm.length()-ext.length()-1);
				}
				if (logo!=null && nm.length()>0) {
					// The first LARGEFIRST row gets the large placeholder; all other rows get the
					// list placeholder.
					if (position == 0 && cellFormat == CELL_FORMAT_LARGEFIRST) {
						did.load(haro.getHandler(), logo, nm, "default_placeholder", ext, "",
								true, true, "", true, url, null, null);
					} else {
						did.load(haro.getHandler(), logo, nm, "default_placeholder_list", ext, "",
								true, true, "", true, url, null, null);
					}
				}
			}
			String title=place.title;
			String desc=place.subtitle;
			
			// Postfix for subtitle
			if (subtitlePhotosPostfix==null) {
				subtitlePhotosPostfix = (String)MessageCenter.getInstance().requestInfo("SUBTITLE_PHOTOS_POSTFIX",null);
				if (subtitlePhotosPostfix==null) {
					subtitlePhotosPostfix="";
				}
			}
			if (!subtitlePhotosPostfix.equals("")) {
				desc+=String.format(subtitlePhotosPostfix, place.count);
			}
			
			// Distances are in metres and are used only when positive. Example: 2345.6 adds " (
			// 2.35 km)" to the title, because %5.2f pads to five characters, and 850.9 adds " (850
			// m)". Exactly 1000 stays in metres. In subtitle mode the whole subtitle, including
			// any postfix, is replaced.
			if (place.distance>0.0) {
				if (showDistance==SHOW_DISTANCE_IN_TITLE) {
					if (place.distance>1000.0) {
						title+=String.format(" (%5.2f km)",place.distance/1000.0);
					}
					else {
						title+=" ("+(int)place.distance+" m)";
					}
				}
				else if (showDistance==SHOW_DISTANCE_IN_SUBTITLE) {
					if (place.distance>1000.0) {
						desc=String.format("%5.2f km",place.distance/1000.0);
					}
					else {
						desc=""+(int)place.distance+" m";
					}
				}
			}
			TextView tv=(TextView)convertView.findViewById(R.id.Title);
			tv.setText(title);
			tv.setTextColor(ConfigManager.getInstance().cellsColor);
			if (!desc.equals("")) {
				tv=(TextView)convertView.findViewById(R.id.Description);
				tv.setText(desc);
				tv.setTextColor(ConfigManager.getInstance().cellsSubtitleColor);
			}
			else {
				((TextView)convertView.findViewById(R.id.Description)).setVisibility(View.GONE);
				// tv still points at the title here, so when there is no subtitle the title may
				// wrap onto two lines.
				tv.setSingleLine(false);
				tv.setLines(2);
			}
			// Channel specific code
			ImageView img = (ImageView)convertView.findViewById(R.id.channel_hd);
			if (img != null) {
				if (place.channelType.contains("H")) {
					img.setImageResource(R.drawable.icon_hd);
				}
				else if (place.channelType.contains("R")) {
					img.setImageResource(R.drawable.icon_radio);
				}
				else {
					img.setImageBitmap(null);
				}
			}
			img = (ImageView)convertView.findViewById(R.id.channel_live);
			if (img != null) {
				img.setVisibility(place.channelType.contains("L")?View.VISIBLE : View.INVISIBLE);
			}
		}
		catch(Exception ex) {
			AppManager.log(ex);
		}
		return convertView;
	}
	
	/**
	 * Also serves GALLERY rows. The thumbnail name and url are split as in getGenericView, but the
	 * image loads with the "empty" placeholder and there is no check for an empty name.
	 */
	private View getVideoView(int position,View convertView,ViewGroup parent) {
		try {
			Place place=(Place)objects.elementAt(position);
			convertView=getConvertView(parent,position);
			ImageView logo=null;
			//Logo
			if (showThumbnails) {
				String url = null;
				String nm = place.thumbnail.replace("place_", "plc_").replace("PLACE_", "plc_");
				String ext = "";
				if (nm.toLowerCase().startsWith("http")) {
					url = nm;
					nm = AppManager.lastStringPart(nm, "/");
					url = url.substring(0, url.length() - nm.length() - 1);
				}
				if (nm.indexOf(".")!=-1) {
					ext=AppManager.lastStringPart(nm,".");
					nm=nm.substring(0,nm.length()-ext.length()-1);
				}
				logo=(ImageView)convertView.findViewById(R.id.Thumbnail);
				if (logo!=null) {
					did.load(haro.getHandler(), logo, nm, "empty", ext, "", true, true,
							"", true, url, null, null);
				}
				ImageView live=(ImageView)convertView.findViewById(R.id.Live);
				if (live!=null) {
					// The live marker is shown only when the place's longitude equals exactly 1.0.
					live.setVisibility(place.longitude==1.0?View.VISIBLE:View.GONE);
				}
				// On tablets the video thumbnail is sized from the screen. A 1280-pixel-wide
				// display gives width 1152 and height 720 (ratio 1.6). With density 2 the padding
				// is 1152*2/70 = 32, and the bottom padding is six times that.
				if (cellFormat == CELL_FORMAT_VIDEO && AppManager.ISTAB) {
					Display display = AppManager.getLastActivity().getWindowManager().getDefaultDisplay();
					int padding;
					int width = display.getWidth() * 9 / 10;
					int height = (int) (width / 1.6);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, height, 17f);
					float scalefactor = AppManager.getApplicationContext().getResources().getDisplayMetrics().density;
					padding = (int) (width * scalefactor / 70);

					logo.setLayoutParams(lparams);
					logo.setPadding(padding, padding, padding, padding*6);
				}
			}

			TextView tv=(TextView)convertView.findViewById(R.id.Title);
			tv.setText(place.title);
			tv.setTextColor(ConfigManager.getInstance().cellsColor);
		}
		catch(Exception ex) {
			AppManager.log(ex);
		}
		return convertView;
	}
}
