/*
 * Supplies list rows for a vector of RSS items, which the adapter holds by reference and indexes
 * by position. Each row shows the item's title in the configured cell color and, when the item has
 * a thumbnail, splits it into folder, base name and extension and passes these to the image
 * downloader with the owner's handler.
 */
package com.belnovo.icity.modules.rss.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.zalmerel.rss.RssItem;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;

import java.util.Vector;

public class FeedAdapter extends BaseAdapter {
	protected Vector<RssItem> items = null;
	protected HandlerAndResourceOwner haro;

	private DynamicImageDownloader imageDownloader;

	public FeedAdapter(HandlerAndResourceOwner haro, Vector<RssItem> items) {
		super();
		this.haro = haro;
		this.items = items;

		imageDownloader = new DynamicImageDownloader(12);
	}// constructor

	public Object getItem(int position) {
		return this.items.elementAt(position);
	}// getItem

	public boolean hasStableIds() {
		return true;
	}

	public int getCount() {
		return items.size();
	}// getCount

	public long getItemId(int position) {
		return position;
	}// getItemId

	/**
	 * Reuses convertView when one is given and inflates the feeditem layout otherwise. Any
	 * exception while filling the row is only logged, and the row is still returned, possibly only
	 * partly filled.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = AppManager.inflate(R.layout.feeditem, parent, false);

		try {
			RssItem item = this.items.elementAt(position);

			((TextView) convertView.findViewById(R.id.ItemTitle))
					.setTextColor(ConfigManager.getInstance().cellsColor);
			((TextView) convertView.findViewById(R.id.ItemTitle))
					.setText(item.title);

			ImageView iv = (ImageView) convertView.findViewById(R.id.Thumbnail);
			if (iv != null) {

				String url = null;
				String name = item.thumbnail;
				String ext = "";

				if ((name == null) || (name.length() == 0)) {
					((ImageView) convertView.findViewById(R.id.Thumbnail))
							.setVisibility(View.GONE);
				} else {
					// Visibility is set again here because a recycled convertView may come from a
					// row whose thumbnail was hidden.
					iv.setVisibility(View.VISIBLE);
					// For a thumbnail whose last "/" part is pic.jpg, name becomes pic.jpg and url
					// keeps the text before that part, minus the slash (that part's length plus
					// one is cut off). Thumbnails that don't start with http keep url null.
					if (name.toLowerCase().startsWith("http")) {
						url = name;
						name = AppManager.lastStringPart(name, "/");
						url = url.substring(0, url.length() - name.length() - 1);
					}// if

					// make sure extension exists
					if (name.indexOf(".") != -1) {
						// Only a name containing a dot is split, so pic.jpg gives ext jpg and name
						// pic, while a dotless name keeps an empty ext.
						ext = AppManager.lastStringPart(name, ".");
						name = name.substring(0, name.length()
								- ext.length() - 1);
					}// if
						// add special parameter ("_")?
					if (item.thumbnail.startsWith("http://"))
						imageDownloader.load(haro.getHandler(), iv, name,
								"empty", ext, "_", true, true, "", true, url,
								null, null);
					else
						imageDownloader.load(haro.getHandler(), iv, name,
								"empty", ext, "", true, true, "", true, url,
								null, null);
				}// else
			}// if

		} catch (Exception ex) {
			AppManager.log(ex);
		}

		return convertView;
	}// getView

}// class
