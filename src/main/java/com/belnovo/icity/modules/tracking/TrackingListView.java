/*
 * Shows tracking results as a list page. The constructor inflates a layout with a fixed title and
 * binds its ListView to an adapter over the children of the results element, one child per
 * tracking event. As a tab view it returns itself from getView, and its open and close callbacks
 * do nothing.
 */
package com.belnovo.icity.modules.tracking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TrackingListView extends LinearLayout implements ViewForVTab {

	VTab tab;
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	Context mContext = null;
	XMLElement results;
	LinearLayout layout = null;
	ListView listView = null;

	public TrackingListView(HandlerAndResourceOwner haro, String caption,
			TrackingTab tab, XMLElement results) {
		super(haro.getApplication());
		this.haro = haro;

		this.results = results;
		mContext = AppManager.getApplicationContext();

		layout = (LinearLayout) AppManager.inflate(R.layout.zip_list, null,
				false);
		TextView title = (TextView) layout.findViewById(R.id.tvTitle);
		title.setText("NYOMKÖVETÉS");
		this.addView(layout);
		listView = (ListView) layout.findViewById(R.id.zipList);

		// The adapter reads the row count and the rows directly from the results element passed
		// in.
		TrackingAdapter trackingAdapter = new TrackingAdapter(
				AppManager.getLastActivity(), this.results);
		listView.setAdapter(trackingAdapter);

	}

	@Override
	public void open(VTab tab) {

	}

	@Override
	public void close(VTab tab) {

	}

	@Override
	public View getView(VTab tab) {
		return this;
	}

	/**
	 * Maps each child element of the results to one row, with the position used as the row id.
	 */
	public class TrackingAdapter extends BaseAdapter {
		private XMLElement items;

		public TrackingAdapter(Context context, XMLElement items) {
			this.items = items;
		}

		public int getCount() {
			return this.items.getChildCount();
		}

		public Object getItem(int position) {
			return this.items.getElement(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View rootView, ViewGroup parent) {
			if (rootView == null) {
				rootView = (LinearLayout) AppManager.inflate(
						R.layout.tracking_item, null, false);
			}

			// Missing child elements leave their field null, and a repeated name keeps the last
			// match. A null element leaves the row unchanged.
			XMLElement consignment = items.getElement(position);
			if (consignment != null) {

				String ConsignmentPlace = null;
				String Date = null;
				String Information = null;
				// The "first" attribute is set by TrackingTab on the first event of each
				// consignment. When present it shows a header holding the consignment id.
				String first = consignment.getAttribute("first");
				for (int j = 0; j < consignment.getChildCount(); j++) {
					XMLElement child = consignment.getElement(j);
					if (child.getName()
							.equalsIgnoreCase("ConsignmentPlace")) {
						ConsignmentPlace = child.getText();
					} else if (child.getName().equalsIgnoreCase("Date")) {
						Date = child.getText();
					} else if (child.getName().equalsIgnoreCase(
							"Information")) {
						Information = child.getText();
					}
				}
				// Date text matching the pattern is reduced to hours and minutes, so a time part
				// of 14:05:30 shows as 14:05. If parsing fails, the stack trace is printed and the
				// raw text is shown.
				if (Date != null) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'kk:mm:ss");
					try {
						java.util.Date myDate = sdf.parse(Date);
						sdf = new SimpleDateFormat("HH:mm");
						Date = sdf.format(myDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				LinearLayout consignment_layout = (LinearLayout) rootView
						.findViewById(R.id.consignment_layout);
				if (first != null && first.length() > 0) {
					TextView consignment_text = (TextView) rootView
							.findViewById(R.id.consignment_text);
					consignment_text.setText(first);
					consignment_layout.setVisibility(View.VISIBLE);
				} else {
					// The header is hidden explicitly so a recycled row doesn't keep a previous
					// consignment's header.
					consignment_layout.setVisibility(View.GONE);
				}
				TextView tvName = (TextView) rootView.findViewById(R.id.title);
				tvName.setText(ConsignmentPlace);

				// Missing date and information are set to empty text, so recycled rows don't show
				// stale values.
				if (Date != null) {
					TextView tvDate = (TextView) rootView
							.findViewById(R.id.datetime);
					tvDate.setText(Date);
				} else {
					((TextView) rootView.findViewById(R.id.datetime))
							.setText("");
				}
				if (Information != null) {
					TextView tvInfo = (TextView) rootView
							.findViewById(R.id.information);
					tvInfo.setText(Information);
				} else {
					((TextView) rootView.findViewById(R.id.information))
							.setText("");
				}
			}
			return rootView;
		}

	}

}
