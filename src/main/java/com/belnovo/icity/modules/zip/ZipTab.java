/*
 * Builds a postcode finder page with zip, name, city and house-number fields and a search icon. A
 * tap builds two SQL conditions from the filled fields: search2 for the locality table and search
 * for the per-city street tables. The locality table is tried first, then each city table in a
 * fixed order, and the first query that returns rows wins. addContentFromQuery formats those rows
 * into resultList, which a new ZipListView shows as the next page. With no filled field or no
 * rows, a no-results dialog appears instead.
 */
package com.belnovo.icity.modules.zip;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.data.DatabaseHelper;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.util.ArrayList;

public class ZipTab extends VTabForPagedContent implements MessageCenterDelegate, Animation.AnimationListener {
	/**
	 * Replaced on each search and filled by addContentFromQuery, then handed to ZipListView.
	 */
	public ArrayList<String> resultList;
	ViewFlipper viewFlipper;
	Handler hander = new Handler();

	String savedTitle;

	LinearLayout zipList;

	public ZipTab(final HandlerAndResourceOwner haro, String caption) {
		super(haro, caption, ConfigManager.getInstance().headerColor);
		
		savedTitle = caption;
		MessageCenter.getInstance().subscribe(this);

		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.zip_finder, null, false);
		subContent.addView(layout);

		zipList = (LinearLayout) layout.findViewById(R.id.ziplist);

		final EditText etZip = (EditText) layout.findViewById(R.id.etZip);
		final EditText etKtName = (EditText) layout.findViewById(R.id.etKtName2);
		final EditText etCityName = (EditText) layout.findViewById(R.id.etCityName);
		final EditText etHouseNumber = (EditText) layout.findViewById(R.id.etHouseNumber);
		ImageView searchZip = (ImageView) layout.findViewById(R.id.zip_search);

		searchZip.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// A fresh list per search keeps earlier results out; addContentFromQuery appends
				// to this field.
				resultList = new ArrayList<String>();
				zipList.removeAllViewsInLayout();

				String search = "";
				String search2 = "";
				String cand = "";
				String cand2 = "";
				
				// user input is embedded in SQL literals, so single quotes are doubled
				if (etZip.getText().toString().length() > 0) {
					// The zip condition goes into both clauses, since the locality and street
					// queries both have a zip column. For zip 12, search becomes " zip like '%12%'
					// " and cand turns to AND for the next field.
					search += cand + " zip like '%" + etZip.getText().toString().replace("'", "''") + "%' ";
					search2 += cand2 + " zip like '%" + etZip.getText().toString().replace("'", "''") + "%' ";
					cand = "AND";
					cand2 = "AND";
				}

				String ktName = "";
				if (etKtName.getText().toString().length() > 0) {
					ktName = etKtName.getText().toString().replace("'", "''");
				}
				if (ktName.length() > 0) {
					search += cand + " address like '%" + ktName + "%' ";
					// In the locality table the name is matched against locality joined with
					// sublocality, a null sublocality counting as empty, so one word can hit
					// either part.
					search2 += cand2 + " locality || ifnull(sublocality, '') like '%" + ktName+ "%' ";
					cand = " AND ";
					cand2 = " AND ";
				}

				if (etCityName.getText().toString().length() > 0) {
					// The city field narrows only the locality clause; the street queries never
					// use it.
					search2 += cand2 + " locality like '%"+ etCityName.getText().toString().replace("'", "''") + "%' ";
					cand2 = " AND ";
				}

				if (etHouseNumber.getText().toString().length() > 0) {
					// For 17, marad is 1, so a row matches only when sign1 is odd and the range
					// from sign1 to sign2 holds 17; the number is written into the SQL as a quoted
					// literal.
					int number = Integer.parseInt(etHouseNumber.getText().toString());
					int marad = number % 2;
					search += cand + " sign1%2=" + marad + " and sign1<='"+ number + "' and sign2>='" + number + "'";
					cand = " AND ";
				}

				Log.d("TST", " search:" + search + " log:"+ etZip.getText().toString());
				Log.d("TST", " search2:" + search2 + " log:"+ etKtName.getText().toString());

				// cand and cand2 stay empty only when no field was filled, and then the no-results
				// dialog is shown.
				if (cand != "" || cand2 != "") {
					String query = "SELECT locality, sublocality, zip FROM locality WHERE " + search2
							+ " ORDER BY locality, sublocality";
					// Each query runs only with a condition of its own: the city field alone filters only
					// the locality table, the house number alone only the city tables.
					if (!(search2.length() > 0 && addContentFromQuery(query, null)) && search.length() > 0) {
						query = "SELECT address, type, locality, zip FROM budapest WHERE "
								+ search + " ORDER BY address, type";
						if (!addContentFromQuery(query, "Budapest")) {
							query = "SELECT address, type, locality, zip FROM debrecen WHERE "
									+ search + " ORDER BY address, type";
							if (!addContentFromQuery(query, "Debrecen")) {
								query = "SELECT address, type, locality, zip FROM gyor WHERE "
										+ search + " ORDER BY address, type";
								if (!addContentFromQuery(query, "Győr")) {
									query = "SELECT address, type, locality, zip FROM miskolc WHERE "
											+ search + " ORDER BY address, type";
									if (!addContentFromQuery(query, "Miskolc")) {
										query = "SELECT address, type, locality, zip FROM pecs WHERE "
												+ search + " ORDER BY address, type";
										if (!addContentFromQuery(query, "Pécs")) {
											query = "SELECT address, type, locality, zip FROM szeged WHERE "
													+ search + " ORDER BY address, type";
											addContentFromQuery(query, "Szeged");
										}
									}
								}
							}
						}
					}

					// Found rows go to a new ZipListView pushed as the next page, and the return
					// skips the dialog below.
					if (resultList.size() > 0) {
						ZipListView zipView = new ZipListView(haro, "", ZipTab.this, resultList);
						goToNextPage((ViewForVTab) zipView, true);
						return;
					}
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
				alert.setMessage("Nincs találat");
				alert.setPositiveButton("OK", null);
				alert.setCancelable(true);
				
				AlertDialog ad = alert.create();
				ad.show();
			}
		});
	}

	/**
	 * Runs query and appends one display line per row to resultList, returning true only when at
	 * least one row came back. With city null the columns are locality, sublocality and zip, and a
	 * line reads zip, locality, then sublocality when not null. Otherwise the columns are address,
	 * type, locality and zip, and a line reads zip, the given city name, address and type, then
	 * locality when not null.
	 */
	private boolean addContentFromQuery(String query, String city) {
		boolean result = false;
		Cursor c = null;

		c = DatabaseHelper.getInstance().db.rawQuery(query, null);

		if (c != null && c.moveToFirst()) {
			do {
				TextView tv = new TextView(AppManager.getApplicationContext());
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				String content;
				if (city == null) {
					content = c.getString(2) + " " + c.getString(0).trim();
					if (!c.isNull(1)) {
						content += ", " + c.getString(1).trim();
					}
				} else {
					content = c.getString(3) + " " + city + ", "
							+ c.getString(0).trim() + " "
							+ c.getString(1).trim();
					if (!c.isNull(2)) {
						content += ", " + c.getString(2).trim();
					}
				}
				tv.setText(content);
				resultList.add(content);
				
				result = true;
			} while (c.moveToNext());
		}

		// The cursor is closed whether or not any rows were read.
		if (c != null && !c.isClosed()) {
			c.close();
		}

		return result;
	}

	public void willHide() {
		// Before the tab hides, the soft keyboard is taken down from whichever view holds focus in
		// the last activity; with no focused view, nothing is done.
		InputMethodManager inputManager = (InputMethodManager) AppManager.getLastActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = AppManager.getLastActivity().getCurrentFocus();
		if (currentFocus != null) {
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void willShow(Object extras) {
	}

	public Object infoRequired(String request, Object param) {
		return null;
	}

	public boolean messageReceived(String message, Object param) {
		return false;
	}
}
