package com.belnovo.icity.modules.races.control;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.races.data.RaceItem;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;

import java.util.Vector;

/**
 * Lists the races: title, subtitle, start and end date and the thumbnail, which is downloaded
 * from its http address.
 */
public class RacesAdapter extends BaseAdapter {
	protected Vector<RaceItem> items = null;
	protected Handler handler = new Handler();

	private DynamicImageDownloader imageDownloader;

	public RacesAdapter(Context context, Vector<RaceItem> items) {
		this.items = items;

		imageDownloader = new DynamicImageDownloader(12);
	}

	public Object getItem(int position) {
		return items.elementAt(position);
	}

	public int getCount() {
		return items.size();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = AppManager.inflate(R.layout.racesitem, parent, false);

		try {
			RaceItem item = items.elementAt(position);

			TextView t = (TextView) convertView.findViewById(R.id.ItemTitle);
			t.setTextColor(ConfigManager.getInstance().cellsColor);
			t.setText(item.title);

			t = (TextView) convertView.findViewById(R.id.Subtitle);
			t.setTextColor(ConfigManager.getInstance().cellsSubtitleColor);
			t.setText(item.subtitle);

			t = (TextView) convertView.findViewById(R.id.Time);
			t.setText(DateFormat.format("yyyy.MM.dd. kk:mm", item.startDate) + " – " + DateFormat.format("yyyy.MM.dd. kk:mm", item.endDate));

			// "http://host/path/name.png": name and extension apart, as the downloader takes them
			ImageView iv = (ImageView) convertView.findViewById(R.id.Thumbnail);
			String name = AppManager.lastStringPart(item.thumbnail, "/");
			String ext = AppManager.lastStringPart(name, ".");
			imageDownloader.load(handler, iv, name.substring(0, name.length() - ext.length() - 1), "empty", ext, "_", true, true, "", true,
					item.thumbnail.substring(0, item.thumbnail.length() - name.length() - 1), null, null);
		} catch (Exception ex) {
			AppManager.log(ex);
		}

		return convertView;
	}
}
