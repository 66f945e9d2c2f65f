/*
 * Shows a tab for browsing place categories and the places in them, with optional text search,
 * distance ordering and several modes picked by showSystems: plain places, offices with
 * reservation, capsule finder, nearest-office finder and program lists. The constructor builds the
 * root category list and subscribes to the MessageCenter. update() either rebuilds that category
 * list (no current category) or refills the vectors of the open category. goToCategory,
 * goToSystems, goToCapsuleFinder and goToPOFinder each push a page whose adapter is built over a
 * shared Vector, so later refreshes only refill that vector and call notifyDataSetChanged.
 * Navigation state kept in currentCategory, currentSystem, search and limited_to_a_category is
 * read by goBack, canGoBack and updateTopRightButton to choose titles and right-button state.
 */
package com.belnovo.icity.modules.places.core.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.control.StreamingPlayer;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.gui.ViewVideo;
import com.belnovo.icity.modules.dolcegusto.gui.DolceGustoMapView;
import com.belnovo.icity.modules.mindigtv.ProgramListView;
import com.belnovo.icity.modules.places.core.control.CategoryAdapter;
import com.belnovo.icity.modules.places.core.control.PlaceAdapter;
import com.belnovo.icity.modules.places.core.control.PlacePOFinderAdapter;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.icity.modules.places.reservation.ReservationView;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.util.Vector;

/**
 * Listens for clicks on the root category list and the search result list (both use this
 * instance), and receives MessageCenter messages, of which only "filtertoplace" is acted on.
 */
public class PlacesTab extends VTabForPagedContent implements OnItemClickListener, MessageCenterDelegate
{
	/**
	 * search is true while the search page flow is active. limited_to_a_category is set when the
	 * tab is pinned to one category (goToCategory with fix_as_top_level, or goToPOFinder), which
	 * makes page index 1 the lowest page in canGoBack and keeps the tab from reacting to
	 * "filtertoplace".
	 */
	boolean search = false, limited_to_a_category = false;
	/**
	 * All settings are stored before the layout is built because update(), called at the end,
	 * reads them; showSystems takes the mode codes listed at its field, and maxOfficesShowned caps
	 * the office, capsule and finder lists.
	 */
	public PlacesTab(HandlerAndResourceOwner h, String category_caption, boolean do_enable_search, boolean search_only, String[] filterCategories, int _showSystems, boolean _showThumbnails, boolean _sortByDistance, int _maxOfficesShowned, int _cellFormat, boolean _reversedOrder)
	{
		super(h, category_caption, ConfigManager.getInstance().headerColor);
		savedTitle = category_caption;
		with_search = do_enable_search;
		this.search_only = search_only;
		showCategories = filterCategories;
		showSystems = _showSystems;
		showThumbnails = _showThumbnails;
		sortByDistance = _sortByDistance;
		maxOfficesShowned = _maxOfficesShowned;
		cellFormat = _cellFormat;
            // cell format 0: list, 1: video, 2: gallery
        reversedOrder = _reversedOrder; // on gallery and category item list
		
		// The root page is a plain ListView whose rows are categories; it is attached to
		// subContent later, by the runnable posted below, so the view is added through the owner's
		// handler rather than during construction.
		layout = (LinearLayout) AppManager.inflate(R.layout.list, null, false);
		layout.setBackgroundColor(ConfigManager.getInstance().bgColor);
		
		list = (ListView) layout.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);
		list.setDivider(h.getResources().getDrawable(R.drawable.empty));
		list.setDividerHeight(0);
		list.setOnItemClickListener(this);
		
		// Registering here is what routes messages to messageReceived.
		MessageCenter.getInstance().subscribe(this);
		
		// currentCategory is still null at this point, so this call fills the category list and
		// sets up the search button.
		update();
		
		h.getHandler().post(
            new Runnable()
			{
				public void run()
				{
					subContent.addView(layout);
				}
			 }
        );
	}
	
	/**
	 * Posts the refresh to the owner's handler so the Vector changes and adapter notification
	 * happen on that handler's thread.
	 */
	public void updateFromAnotherThread()
	{
		haro.getHandler().post(new Runnable() { public void run() { PlacesTab.this.update(); } });
	}
	
	/**
	 * With a category open, refills the vector behind the current page adapter and notifies it;
	 * with none open, rebuilds the category list and search button state.
	 */
	private void update()
	{
		if (currentCategory != null)
		{
			Vector<Place> v = Place.getVector(false, null, false);
			// Finder mode refills filteredPlaces through createPOFinderVector, which only appends
			// or inserts, so the vector is cleared first.
			if (showSystems == 3)//PO finder list
			{
				filteredPlaces.removeAllElements();
				createPOFinderVector(currentCategory.id);
			}
			else if (currentSystem != null && showSystems == 1)//system list
			{
				// Reached after goToSystems set currentSystem; createSystemVector clears
				// filteredSystems itself.
				createSystemVector(currentCategory.id);
			}
			else if (cellFormat == PlaceAdapter.CELL_FORMAT_VIDEO)//video
			{
				filteredVideos.removeAllElements();
				for (int i = 0; i < v.size(); i++)
				{
					Place p = v.elementAt(i);
					if (p.category_id == currentCategory.id)
					{
						// With reversedOrder each match goes to the front, so places A, B, C in
						// source order are shown C, B, A.
						if (reversedOrder)
							filteredVideos.insertElementAt(p, 0);
						else
							filteredVideos.add(p);
					}
				}
			}
			else
			{
				filteredPlaces.removeAllElements();
				Location myLoc = null;
				// Distance ordering only applies in plain place mode; getCurrentLocation may give
				// null, and then the list falls back to source or reversed order.
				if (showSystems == 0 && sortByDistance)
					myLoc = ConfigManager.getInstance().getCurrentLocation();
				for (int i = 0; i < v.size(); i++)
				{
					Place p = v.elementAt(i);
					if (p.category_id == currentCategory.id)
					{
						if (myLoc != null)
						{
							p.updateDistance(myLoc);
							int n = 0;
							// Insertion sort: the scan skips every entry whose distance is not
							// greater than the new one, so ties keep arrival order. Example: list
							// 1.0, 3.0 and a new place at 2.0 stops at n = 1, giving 1.0, 2.0,
							// 3.0. reversedOrder is ignored when a location is known.
							while (n < filteredPlaces.size() && !(p.distance < filteredPlaces.elementAt(n).distance))
								n++;
							filteredPlaces.insertElementAt(p, n);
						}
						else if (reversedOrder)
							filteredPlaces.insertElementAt(p, 0);
						else
							filteredPlaces.add(p);
					}
				}
			}			
			// adapter holds whichever PlaceAdapter a page method created last, which is the one
			// built over the vector just refilled.
			adapter.notifyDataSetChanged();
		}
		else
		{
			Vector<PlaceCategory> v = PlaceCategory.getVector(true, null);
			categories = new Vector<PlaceCategory>();
			if (showCategories == null)
			{
				for (int i = 0; i < v.size(); i++)
				{
					// Categories for which the MessageCenter returns any non-null answer to this
					// request are left out of the list.
					Object o = MessageCenter.getInstance().requestInfo("IS_HIGHLIGHTED_CATEGORY", ""+v.elementAt(i).id);
					if (o == null)
					{
						boolean add_it = true;
						// While a place filter is active a category is kept only if its id appears
						// in that place's systems; a place with null systems hides every category.
						if (filterToPlace != null)
						{
							add_it = false;
							if (filterToPlace.systems != null)
							{
								for (int z = 0; z < filterToPlace.systems.length; z++)
									if (filterToPlace.systems[z] == v.get(i).id)
									{
										add_it = true;
										break;
									}
							}
						}
						// independentCategory defaults to 0, so a category with id 0 is also
						// excluded unless the field is changed.
						if (v.elementAt(i).id == independentCategory)
						{
							add_it = false;// the independent category is not listed here
						}
						if (add_it)
							categories.add(v.get(i));
					}
				}
			}
			else
			{
				// An explicit list is shown in the given order; entries are parsed as longs (a
				// non-numeric entry throws NumberFormatException) and ids with no matching
				// category are skipped.
				for (int i = 0; i < showCategories.length; i++)
				{
					Long my_id = Long.parseLong(showCategories[i]);
					PlaceCategory c = PlaceCategory.findCategoryWithId(my_id);
					if (c != null)
						categories.add(c);
				}
			}
			// This local CategoryAdapter is not stored in the adapter field, so
			// notifyDataSetChanged calls made elsewhere in this class do not reach the category
			// list; it is refreshed by replacing the adapter here.
			CategoryAdapter adapter = new CategoryAdapter(haro, categories);
			list.setAdapter(adapter);
			if (with_search)
			{
				search_enabled = true;
				// Setting width to height makes the right button square for the icon.
				rightButton.getLayoutParams().width = rightButton.getLayoutParams().height;
				if (!search_only)
				{
					rightButton.setBackgroundDrawable(haro.getResources().getDrawable(R.drawable.search));
					rightButton.setVisibility(View.VISIBLE);
				}
				else
				{
					// In search-only mode the tab goes straight to the search page; on later
					// updates, when that page already exists, the results are just refiltered.
					search = true;
					if (searchEdit == null)
						initContentForSearch(false);
					else
						filterPlaces(true);
				}
			}
			else
				search_enabled = false;
		}
	}
	
	/**
	 * Linear scan over the category list; returns false before the first update() has filled
	 * categories or when it is empty.
	 */
	public boolean handlesCategory(long category)
	{
		boolean r = false;
		if (categories != null)
		{
			int i = 0;
			while (!r && i < categories.size())
			{
				if (categories.elementAt(i).id == category)
					r = true;
				i++;
			}
		}
		return r;
	}
	
	/**
	 * The right button is resolved in order: an open PlaceView gets its menu, the "Összes" label
	 * clears the place filter, a DolceGustoMapView routes, and only then does it toggle search.
	 */
	@Override public void onClick(View v)
	{
		if (v == rightButton)
		{
			View V = subFlipper.getCurrentView();
			if (V instanceof PlaceView)
			{
				PlaceView pv = (PlaceView) V;
				pv.startMenu();
				return;
			}
			// That label is set by messageReceived when a place filter is applied; pressing it
			// removes the filter, hides the button and rebuilds the full category list.
			if (rightButton.getText().toString().contentEquals("Összes"))
			{
				rightButton.setText("");
				rightButton.setVisibility(View.GONE);
				filterToPlace = null;
				update();
				return;
			}
            if (V instanceof DolceGustoMapView)
			{
                DolceGustoMapView mv = (DolceGustoMapView) V;
                mv.routeTo();
				return;
			}
		}
		// Other buttons, or the right button when search is disabled, are handled by the
		// superclass.
		if (v != rightButton || !search_enabled)
			super.onClick(v);
		else
		{
			// Entering search swaps the icon to the catalog drawable and pushes a new search page.
			if (!search)
			{
				search = true;
				rightButton.getLayoutParams().width = rightButton.getLayoutParams().height;
				rightButton.setBackgroundDrawable(haro.getResources().getDrawable(R.drawable.catalog));
				initContentForSearch(true);
			}
			else
			{
				// search mode is only left when not inside a category
				if (currentCategory == null)
				{
					// Only at the root is search mode ended and the keyboard hidden; inside a
					// category the button just pops one page and search stays on.
					search = false;
					rightButton.setBackgroundDrawable(haro.getResources().getDrawable(R.drawable.search));
					InputMethodManager inputManager = (InputMethodManager) AppManager.getLastActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(AppManager.getLastActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				goBack(true);
			}
		}
	}
	
	EditText searchEdit;
	TextView searchNoResult;
	boolean search_enabled;
	/**
	 * Builds and pushes the search page; filteredPlaces is replaced by a new vector so the search
	 * adapter and later filterPlaces calls share it, while earlier page adapters keep their own.
	 */
	private void initContentForSearch(boolean animate)
	{
		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.listwithsearch, null, false);
		searchEdit = (EditText) layout.findViewById(R.id.SearchEdit);
		searchEdit.setOnEditorActionListener(new OnEditorActionListener()
		{
			// Hides the keyboard on any editor action and returns false so the default handling
			// still runs.
			@Override public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2)
			{
				InputMethodManager inputManager = (InputMethodManager) AppManager.getLastActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(AppManager.getLastActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			@Override public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override public void afterTextChanged(Editable s)
			{
				// Every edit refilters and notifies the adapter, so results follow the text as it
				// is typed.
				PlacesTab.this.filterPlaces(true);
			}
		 });
		searchNoResult = (TextView) layout.findViewById(R.id.SearchNoResult);
		searchNoResult.setTextColor(ConfigManager.getInstance().textColor);
		searchNoResult.setBackgroundColor(ConfigManager.getInstance().bgColor);
		searchNoResult.setVisibility(View.GONE);
		searchNoResult.setInputType(InputType.TYPE_NULL);
		filteredPlaces = new Vector<Place>();
		// Runs before the new adapter is assigned, so updateList is false to avoid notifying the
		// adapter of a previous page.
		filterPlaces(false);
		ListView list = (ListView) layout.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);
		list.setDivider(haro.getResources().getDrawable(R.drawable.empty));
		list.setDividerHeight(0);
		
		adapter = new PlaceAdapter(haro, filteredPlaces, showThumbnails, PlaceAdapter.SHOW_SUBTITLE, PlaceAdapter.CELL_FORMAT_NORMAL);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		goToNextPage(layout, animate);
	}

	/**
	 * position indexes filteredPlaces while in search, otherwise the categories vector of the root
	 * list.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (search)
		{
			Place p = filteredPlaces.elementAt(position);
			goToPlace(p, true);
		}
		else
		{
			// In reservation mode nothing opens offline; the dialog offers a jump to the wireless
			// settings screen instead.
			if (showSystems == 1 && !isOnline())
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
				alert.setMessage("Az időpontfoglaláshoz kapcsolja be az internetet");
				alert.setNeutralButton("OK", (DialogInterface.OnClickListener)null);
				alert.setPositiveButton("Beállítások", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int i)
					{
						AppManager.getLastActivity().startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
					}
				 });
				alert.setCancelable(true);
				AlertDialog ad = alert.create();
				ad.show();			
				return;
			}
			PlaceCategory c = categories.elementAt(position);
			goToCategory(c, true, false, showRefresh, search_enabled);
		}
	}
	
	/**
	 * Opens a category page: stores it as currentCategory, fills fresh vectors with its places and
	 * picks a video grid, gallery or list layout from cellFormat.
	 */
	public void goToCategory(PlaceCategory c, boolean animate, boolean fix_as_top_level, boolean _showRefresh, boolean _showSearch)
	{
		if (c != null)
		{
			limited_to_a_category = fix_as_top_level;
			currentCategory = c;
			// Only when the requested search setting differs is the right button resized and given
			// the search icon.
			if (_showSearch != search_enabled)
			{
				search_enabled = _showSearch;
				rightButton.getLayoutParams().width = rightButton.getLayoutParams().height;
				rightButton.setBackgroundDrawable(haro.getResources().getDrawable(R.drawable.search));
			}
			Location myLoc = null;
			if (showSystems == 0 && sortByDistance)
				myLoc = ConfigManager.getInstance().getCurrentLocation();
			// Location updates are started whenever sortByDistance is set; on first entry the
			// location may still be null, in which case this page is unsorted and a later update()
			// can sort it.
			if (sortByDistance)
				ConfigManager.getInstance().startLocationing();
			// New vectors mean the adapter built below owns them, and update() will refill these
			// rather than those of earlier pages.
			filteredPlaces = new Vector<Place>();
			filteredVideos = new Vector<Place>();
			if (cellFormat == PlaceAdapter.CELL_FORMAT_VIDEO)
			{
				// Same filtering and reversedOrder rule as the video branch of update();
				// Place.getVector is called again on every iteration.
				for (int i = 0; i < Place.getVector(false, null, false).size(); i++)
				{
					Place p = Place.getVector(false, null, false).elementAt(i);
					if (p.category_id == c.id)
					{
						if (reversedOrder)
							filteredVideos.insertElementAt(p, 0);
						else
							filteredVideos.add(p);
					}
				}
			}
			else
			{
				for (int i = 0; i < Place.getVector(false, null, false).size(); i++)
				{
					Place p = Place.getVector(false, null, false).elementAt(i);
					if (p.category_id == c.id)
					{
						if (myLoc != null)
						{
							p.updateDistance(myLoc);
							int n = 0;
							// Same tie-keeping insertion sort as in update(), written as a loop
							// with break.
							while (n < filteredPlaces.size())
							{
								if (p.distance < filteredPlaces.elementAt(n).distance)
									break;
								n++;
							}
							filteredPlaces.insertElementAt(p, n);
						}
						else if (reversedOrder)
							filteredPlaces.insertElementAt(p, 0);
						else
							filteredPlaces.add(p);
					}
				}
			}
			LinearLayout layout;
			if (cellFormat == PlaceAdapter.CELL_FORMAT_VIDEO)
			{
                // AppManager.ISTAB picks the _tab variant of the layout.
                layout = (LinearLayout) AppManager.inflate(AppManager.ISTAB?R.layout.video_tab:R.layout.video, null, false);
                // Subtitles show the distance only when a location was obtained above.
                setupVideoCategoryContent(layout, myLoc != null?PlaceAdapter.SHOW_DISTANCE_IN_SUBTITLE:PlaceAdapter.SHOW_SUBTITLE);
			}
            else if (cellFormat == PlaceAdapter.CELL_FORMAT_GALLERY)
			{
                layout = (LinearLayout) AppManager.inflate(AppManager.ISTAB?R.layout.gallery_tab:R.layout.gallery, null, false);
                setupGalleryContent(layout, myLoc != null?PlaceAdapter.SHOW_DISTANCE_IN_SUBTITLE:PlaceAdapter.SHOW_SUBTITLE);
			}
			else
			{
                layout = (LinearLayout) AppManager.inflate(R.layout.list, null, false);
                setupGenericCategoryContent(layout, myLoc != null?PlaceAdapter.SHOW_DISTANCE_IN_SUBTITLE:PlaceAdapter.SHOW_SUBTITLE);
            }
			
			goToNextPage(layout, animate);
			// The title is set after the page push, so it shows the category title on the new
			// page.
			title.setText(c.title);
		}		
	}
	/**
	 * Grid of video cells over filteredVideos; a tap opens the video via goToVideoDisplay.
	 */
	public void setupVideoCategoryContent(LinearLayout layout, int showDistance)
	{
		GridView list = (GridView) layout.findViewById(R.id.List);
		adapter = new PlaceAdapter(haro, filteredVideos, showThumbnails, showDistance, PlaceAdapter.CELL_FORMAT_VIDEO);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				goToVideoDisplay(filteredVideos.elementAt(position));
			}
		});
	}
	public void setupGalleryContent(LinearLayout layout, int showDistance)
	{
		GridView list = (GridView) layout.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);
		adapter = new PlaceAdapter(haro, filteredPlaces, showThumbnails, showDistance, cellFormat);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Dispatches by mode; showSystems 3 has no case here, goToPOFinder installs its
				// own listener instead.
				switch (showSystems)
				{
					case 0:
						goToPlace(filteredPlaces.elementAt(position), true);
						break;
					case 1:
						goToSystems(filteredPlaces.elementAt(position));
						break;
					case 2:
						goToCapsuleFinder(filteredPlaces.elementAt(position));
						break;
					case 4:
						goToProgramList(filteredPlaces.elementAt(position), true);
						break;
				}
			}
		 });		
	}
	public void setupGenericCategoryContent(LinearLayout layout, int showDistance)
	{
		ListView list = (ListView) layout.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);
		list.setDivider(haro.getResources().getDrawable(R.drawable.empty));
		list.setDividerHeight(0);
		// Program list mode forces the MINDIGTV cell format regardless of cellFormat.
		adapter = new PlaceAdapter(haro, filteredPlaces, showThumbnails, showDistance, showSystems == 4?PlaceAdapter.CELL_FORMAT_MINDIGTV:cellFormat);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				switch (showSystems)
				{
					case 0:
						goToPlace(filteredPlaces.elementAt(position), true);
						break;
					case 1:
						goToSystems(filteredPlaces.elementAt(position));
						break;
					case 2:
						goToCapsuleFinder(filteredPlaces.elementAt(position));
						break;
					case 4:
						goToProgramList(filteredPlaces.elementAt(position), true);
						break;
				}
			}
		 });		
	}
	
	LinearLayout layout;
	ListView list;
	PlaceAdapter adapter;
	
	Vector<PlaceCategory> categories;
	/**
	 * filteredVideos stays null until goToCategory creates it; filteredPlaces is reassigned by
	 * goToCategory, initContentForSearch and goToPOFinder.
	 */
	Vector<Place> filteredPlaces = new Vector<Place>(), filteredVideos;
	private int cellFormat;
	/**
	 * A place with null systems hides every category; see update().
	 */
	Place filterToPlace;//when set, only categories listed in its systems are shown
	Place currentSystem;
	
	/**
	 * Opens the office list for the chosen reservation system, or goes directly to reservation
	 * when a place filter is active.
	 */
	public void goToSystems(Place p)
	{
		if (p == null)
			return;
		currentSystem = p;
		// With a place filter the office is already known, so the reservation page opens with that
		// place and the chosen system and no list is built.
		if (filterToPlace != null)
		{
			title.setText(ConfigManager.getInstance().trCaption);
			ReservationView rv = new ReservationView(haro, filterToPlace, currentSystem, this);
			goToNextPage((ViewForVTab)rv, true);
			return;
		}
		Location myLoc = null;
		if (sortByDistance)
			myLoc = ConfigManager.getInstance().getCurrentLocation();
		if (sortByDistance)
			ConfigManager.getInstance().startLocationing();
		// Both dialogs are informational only: the list below is still built, sorted when a
		// location exists and otherwise taken in source order up to the cap.
		boolean isLocationEnabled = ConfigManager.getInstance().isLocationEnabled();
		if (isLocationEnabled == false)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
			alert.setMessage("A legközelebbi okmányiroda megtalálásához kapcsolja be a helymeghatározást, enélkül amennyiben van, a legutolsó pozícióját használjuk.");
			alert.setNeutralButton("OK", (DialogInterface.OnClickListener)null);
			alert.setPositiveButton("Beállítások", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int i)
				{
					AppManager.getLastActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			 });
			alert.setCancelable(true);
			AlertDialog ad = alert.create();
			ad.show();			
		}
		else if (myLoc == null)
		{		
			AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
			alert.setMessage("Pozíció lekérdezés folyamatban");
			alert.setPositiveButton("OK", (DialogInterface.OnClickListener)null);
			alert.setCancelable(true);
			AlertDialog ad = alert.create();
			ad.show();
		}
		// Fills filteredSystems with places whose systems array contains p.category_id.
		createSystemVector(p.category_id);
		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.list, null, false);
		ListView list = (ListView) layout.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);
		list.setDivider(haro.getResources().getDrawable(R.drawable.empty));
		list.setDividerHeight(0);

		adapter = new PlaceAdapter(haro, filteredSystems, showThumbnails, PlaceAdapter.SHOW_DISTANCE_IN_TITLE, PlaceAdapter.CELL_FORMAT_NORMAL);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				title.setText(ConfigManager.getInstance().trCaption);
				// The reservation page gets the tapped office together with the system chosen
				// earlier.
				ReservationView rv = new ReservationView(haro, filteredSystems.elementAt(position), currentSystem, PlacesTab.this);
				goToNextPage((ViewForVTab)rv, true);
			}
		 });		
		goToNextPage(layout, true);
		title.setText(p.title);
	}

							Vector<Place> filteredSystems = new Vector<Place>();
							/**
							 * The mode can change after construction: goToPOFinder sets it to 3.
							 */
							int showSystems;//0: places, 1: systems with reservation, 2: capsule finder, 3: PO finder, 4: program list
							boolean sortByDistance;
    /**
     * Collects places whose systems contain category_id, at most maxOfficesShowned of them. With a
     * location it keeps the nearest in order: max 2, list 1.0, 2.0, new 1.5 gives n = 1, then 1.0,
     * 1.5, 2.0 trimmed to 1.0, 1.5; a new 5.0 gives n = 2 and is not inserted. Without a location
     * the first matches in source order are taken.
     */
    private void createSystemVector(long category_id)
    {
        Location myLoc = null;
        if (sortByDistance)
            myLoc = ConfigManager.getInstance().getCurrentLocation();
        filteredSystems.removeAllElements();
        for (int i = 0; i < Place.getVector(false, null, false).size(); i++)
        {
            Place p = Place.getVector(false, null, false).elementAt(i);
            Integer[] Nums = p.systems;
            if (Nums == null)
                continue;
            for (int j = 0; j < Nums.length; j++)
                if (Nums[j] == category_id)
                {
                    if (myLoc != null)
                    {
                        p.updateDistance(myLoc);
                        int n = 0;
						while (n < filteredSystems.size())
						{
							if (p.distance < filteredSystems.elementAt(n).distance)
								break;
							n++;
						}
						if (n < maxOfficesShowned)
	                        filteredSystems.insertElementAt(p, n);
						while (filteredSystems.size() > maxOfficesShowned)
							filteredSystems.remove(maxOfficesShowned);
                    }
                    else
                    {
						filteredSystems.add(p);
                    }
                    // Stops at the first matching entry so a place listing the same system twice
                    // is added once.
                    break;
                }
            // Early exit is only taken when unsorted; with a location every place must be checked
            // to find the nearest ones.
            if (myLoc == null && filteredSystems.size() >= maxOfficesShowned)
                break;
        }
    }

    int maxOfficesShowned;
    
    
    
//capsule finder
	public void goToCapsuleFinder(Place p)
	{
		if (p == null)
			return;
		currentSystem = p;
        // A new vector keeps the system list adapter, if any, on its old contents.
        filteredSystems = new Vector<Place>();
		Location myLoc = null;
		if (sortByDistance)
			myLoc = ConfigManager.getInstance().getCurrentLocation();
		Vector<Place> v = Place.getCategoryVector(1, myLoc);
        for (int i = 0; i < v.size(); i++)
        {
            Place place = v.elementAt(i);
            Integer[] Nums = place.systems;
            if (Nums == null)
                continue;
            for (int j = 0; j < Nums.length; j++)
                if (Nums[j] == p.id)
                {
                    if (myLoc != null)
                    {
						place.updateDistance(myLoc);
						int n = 0;
						while (n < filteredSystems.size())
						{
							if (place.distance < filteredSystems.elementAt(n).distance)
								break;
							n++;
						}
						if (n < maxOfficesShowned)
		                    filteredSystems.insertElementAt(place, n);
						while (filteredSystems.size() > maxOfficesShowned)
							filteredSystems.remove(maxOfficesShowned);
                    }
                    else
                    {
						filteredSystems.add(place);
                    }
                    break;
                }
            if (myLoc == null && filteredSystems.size() >= maxOfficesShowned)
                break;
        }
		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.list, null, false);
		ListView list = (ListView) layout.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);
		list.setDivider(haro.getResources().getDrawable(R.drawable.empty));
		list.setDividerHeight(0);

		adapter = new PlaceAdapter(haro, filteredSystems, false, PlaceAdapter.SHOW_DISTANCE_IN_TITLE, PlaceAdapter.CELL_FORMAT_NORMAL);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                // The map receives the whole result list plus the tapped entry.
                DolceGustoMapView mv = new DolceGustoMapView(haro, title.getText().toString(), filteredSystems, filteredSystems.elementAt(position));
                goToNextPage((ViewForVTab)mv, true);
			}
		 });		
		goToNextPage(layout, true);
		title.setText(p.title);
	}
//end of capsule finder
	
	//PO finder
	public void goToPOFinder(PlaceCategory p, boolean animate)
	{
		if (p == null)
			return;
		currentCategory = p;
		limited_to_a_category = true;
		showSystems = 3;
		filteredPlaces = new Vector<Place>();
		createPOFinderVector(p.id);
		LinearLayout layout = (LinearLayout) AppManager.inflate(R.layout.list, null, false);
		ListView list = (ListView) layout.findViewById(R.id.List);
		list.setBackgroundColor(ConfigManager.getInstance().bgColor);
		list.setCacheColorHint(ConfigManager.getInstance().bgColor);
		list.setDivider(haro.getResources().getDrawable(R.drawable.empty));
		list.setDividerHeight(0);

		// The finder adapter is assigned to the PlaceAdapter field, so update() notifies it like
		// any other page.
		adapter = new PlacePOFinderAdapter(haro, filteredPlaces, false, PlaceAdapter.SHOW_DISTANCE_IN_SUBTITLE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                DolceGustoMapView mv = new DolceGustoMapView(haro, title.getText().toString(), filteredPlaces, filteredPlaces.elementAt(position));
                goToNextPage((ViewForVTab)mv, true);
			}
		 });		
		goToNextPage(layout, true);
		title.setText(p.title);        
	}

    // closed places are ordered after open ones; the nearest open place is always kept in the list
    private void createPOFinderVector(long category_id)
    {
		Location myLoc = null;
		if (sortByDistance)
			myLoc = ConfigManager.getInstance().getCurrentLocation();
		Place nearestOpen = null;
		double nearestOpenDistance = 0;
		// The source is read with currentCategory.id, not the parameter, so currentCategory must
		// be set first; places are then filtered by the category_id argument.
		Vector<Place> places = Place.getCategoryVector(currentCategory.id, myLoc);
        for (int i = 0; i < places.size(); i++)
        {
            Place place = places.elementAt(i);
            if (place.category_id == category_id)
            {
	            if (myLoc != null)
	            {
	                place.updateDistance(myLoc);
					// Tracks the nearest open place separately, because the cap below can drop
					// every open place.
					if (place.isOpen())
						if (nearestOpen == null || nearestOpenDistance > place.distance)
						{
							nearestOpen = place;
							nearestOpenDistance = place.distance;
						}
	                // Closed places get 100000 added to their sort key so they rank after open
	                // ones: an open place at 5000 and a closed one at 200 compare as 5000 against
	                // 100200.
	                double newDistance = place.distance;
	                if (!place.isOpen()) 
	                    newDistance+=100000;
	                int n = 0;
					while (n < filteredPlaces.size())
					{
						double compareDistance = filteredPlaces.elementAt(n).distance;
						if (!filteredPlaces.elementAt(n).isOpen())
							compareDistance+=100000;
						if (newDistance < compareDistance)
							break;
						n++;
					}
					// Same cap and trim as createSystemVector, using the penalised keys.
					if (n < maxOfficesShowned)
		                filteredPlaces.insertElementAt(place, n);
					while (filteredPlaces.size() > maxOfficesShowned)
						filteredPlaces.remove(maxOfficesShowned);
	            }
	            else
	            {
					filteredPlaces.add(place);
	            }
            }
            if (myLoc == null && filteredPlaces.size() >= maxOfficesShowned)
                break;
        }
		// Only reached with a location. If no open place survived the cap (open ones farther than
		// the penalty), the last entry is replaced by the nearest open place, appended at the end:
		// max 3 with c1, c2, c3 closed gives c1, c2, nearestOpen.
		if (nearestOpen != null)
		{
			int n = 0;
			while (n < filteredPlaces.size() && !filteredPlaces.get(n).isOpen())
				n++;
			if (n == filteredPlaces.size())
			{
				filteredPlaces.removeElementAt(filteredPlaces.size()-1);
				filteredPlaces.add(nearestOpen);
			}
		}
    }
	//end of PO finder
	
	private void goToPlace(Place p, boolean animate)
	{
		// Pushes a detail page for the place; the onClick and willShow/willHide logic find it
		// through subFlipper's current view.
		PlaceView pv = new PlaceView(AppManager.getApplicationContext(), haro, true, p);
		super.goToNextPage((ViewForVTab)pv, animate);
	}

	private void goToProgramList(Place p, boolean animate)
	{
		// programUrl is copied to the view's baseUrl before refresh() runs; a null programUrl is
		// passed on as is.
		ProgramListView pv = new ProgramListView(haro, p, this);
        pv.baseUrl = programUrl;
        pv.refresh();
		super.goToNextPage((ViewForVTab)pv, animate);
	}
    public String programUrl = null;

	private void goToVideoDisplay(Place p)
	{
        // The facebook field holds the video address here. Addresses containing "youtube" go to an
        // external ACTION_VIEW intent with a MIME type guessed from the file extension; others go
        // to ViewVideo. Any exception, including a null facebook value failing at contains, ends
        // in a toast showing the address.
        String url = p.facebook;
        AppManager.log(this.getClass().getSimpleName()+"place.facebook : " + url);
		try
		{
            if (p.facebook.contains("youtube")) { 

                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                mediaIntent.setDataAndType(Uri.parse(url), mimeType);
                AppManager.getLastActivity().startActivity(mediaIntent);


            }
            else { 
                Intent i = new Intent(AppManager.getApplicationContext(), ViewVideo.class);
                i.putExtra("videofilename", url);
                AppManager.getLastActivity().startActivity(i);
            }
        }
		catch (Exception e)
		{
			Toast.makeText(AppManager.getLastActivity(), "Video url:"+url, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Needs searchEdit and searchNoResult, so it may only run after initContentForSearch. A place
	 * is kept when it is in the open category (if any) and in showCategories (if set), and its
	 * comparable title or subtitle contains the comparable search text; empty text keeps every
	 * such place.
	 */
	public void filterPlaces(boolean updateList)
	{
		filteredPlaces.removeAllElements();
		Vector<Place> v = Place.getVector(false, null, false);
		String word = Place.makeComparable(searchEdit.getText().toString());
		for (int i = 0; i < v.size(); i++)
		{
			Place p = v.elementAt(i);
			if (currentCategory != null && p.category_id != currentCategory.id)
				continue;
			if (showCategories != null)
			{
				int j;
				for (j = 0; j < showCategories.length; j++)
				{
					// The entries are parsed again for every place; a non-numeric entry throws
					// NumberFormatException.
					Long x = Long.parseLong(showCategories[j]);
					if (x == p.category_id)
						break;
				}
				if (j == showCategories.length)
					continue;
			}
			String s1 = Place.makeComparable(p.title);
			String s2 = Place.makeComparable(p.subtitle);
			if (word.equals("") || s1.indexOf(word) > -1 || s2.indexOf(word) > -1)
				filteredPlaces.add(p);
		}
		// Skipped during initContentForSearch, where the adapter for this vector does not exist
		// yet.
		if (updateList)
			adapter.notifyDataSetChanged();
		searchNoResult.setVisibility(filteredPlaces.size() == 0?View.VISIBLE:View.GONE);
	}
	/**
	 * Posted so it runs on the handler's thread. Buttons labelled Menü, Összes or Útvonal belong
	 * to other views and are left alone. Otherwise the search button shows only on a root-like
	 * page: index 0 always, index 1 in search or pinned mode, index 2 in search; elsewhere it is
	 * INVISIBLE, so it keeps its space.
	 */
	@Override public void updateTopRightButton()
	{
		haro.getHandler().post(new Runnable()
		{
			@Override public void run()
			{
				if (rightButton.getText().toString().contentEquals("Menü") || rightButton.getText().toString().contentEquals("Összes") || rightButton.getText().toString().contentEquals("Útvonal"))
					return;
				boolean onID = false;
				int index = subFlipper.indexOfChild(subFlipper.getCurrentView());				
				if (index == 0)
					onID = true;
				if (index == 1 && (search || limited_to_a_category))
					onID = true;
				if (index == 2 && (search))
					onID = true;
				rightButton.setVisibility(search_enabled && !search_only && onID?View.VISIBLE:View.INVISIBLE);
			}
		 });
	}
	boolean firstShow = true;
	boolean showRefresh = false;
	/**
	 * In search or pinned mode page 1 acts as the root, so going back is allowed only from index 2
	 * upward; otherwise the superclass decides.
	 */
	public boolean canGoBack()
	{
		if (search || limited_to_a_category)
		{
			int index = subFlipper.indexOfChild(subFlipper.getCurrentView());
			return index > 1;
		}
		return super.canGoBack();
	}
	/**
	 * A Place parameter navigates straight to that place. On the first plain show of a tab opened
	 * on a category in mode 0, its list is refilled in source or reversed order without distance
	 * sorting.
	 */
	@Override public void willShow(Object params)
	{
		if (params instanceof Place)
		{
			Place p = (Place) params;
			simulatePathToPlace(p);
		}
		else if (firstShow)
		{
			firstShow = false;
			if (currentCategory != null && showSystems == 0)
			{
				filteredPlaces.removeAllElements();
				for (int i = 0; i < Place.getVector(false, null, false).size(); i++)
				{
					Place p = Place.getVector(false, null, false).elementAt(i);
					if (p.category_id == currentCategory.id)
					{
						if (reversedOrder)
							filteredPlaces.insertElementAt(p, 0);
						else
							filteredPlaces.add(p);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		if (showSystems == 2)// capsule finder notice
		{
			// The capsule notice is throttled to one per 24*60*1000 ms, which is 1,440,000 ms or
			// 24 minutes; lastMessageShown starts at 0, so the first show always displays it.
			long now = System.currentTimeMillis();
			if (now-lastMessageShown > 24*60*1000)
			{
				lastMessageShown = now;
				AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
				alert.setMessage("A fenti információk tájékoztató jellegűek.A felsorolt ízeket a megjelölt boltok számára rendelhetővé tettük, de sajnos nem tudjuk garantálni, hogy aktuálisan kaphatóak is. Kérdésekkel kapcsolatban készséggel áll rendelkezésre a Példa Kft. Fogyasztói szolgálata! Kollégáink hétköznapokon 8-17 óráig érhetőek el a 06-40-000-000-as telefonszámon, vagy az info@pelda-kft.example e-mail címen.");
				alert.setPositiveButton("OK", (DialogInterface.OnClickListener)null);
				alert.setCancelable(true);
				AlertDialog ad = alert.create();
				ad.show();
			}
		}
		// Location tracking is restarted for the finder and capsule modes when a category is open;
		// willHide stops it again.
		if ((showSystems == 3 || showSystems == 2) && currentCategory != null)//PO finder/capsule finder
			ConfigManager.getInstance().startLocationing();
		super.willShow(params);
		View V = subFlipper.getCurrentView();
		if (V instanceof PlaceView)
		{
			PlaceView pv = (PlaceView) V;
			// Re-enables the orientation listener of a visible PlaceView, which willHide disables.
			if (pv.myOrientationEventListener != null)
				pv.myOrientationEventListener.enable();
		}
	}
	
	private long lastMessageShown = 0;
	
	/**
	 * Streaming playback is stopped before the pop. The current view is captured first so a
	 * departing ReservationView can be detected and the title restored to the system's title.
	 */
	@Override public void goBack(boolean animate)
	{
		StreamingPlayer.stopPlaying();
		View V = subFlipper.getCurrentView();
		super.goBack(animate);
		// Back at the root: search mode keeps the catalog icon, otherwise location updates stop
		// and currentCategory is cleared so update() shows categories again; the original caption
		// returns in both cases.
		if (!canGoBack())
		{
			if (search)
			{
				rightButton.getLayoutParams().width = rightButton.getLayoutParams().height;
				rightButton.setBackgroundDrawable(haro.getResources().getDrawable(R.drawable.catalog));
			}
			else
			{
				ConfigManager.getInstance().stopLocationing();
				currentCategory = null;
			}
			title.setText(savedTitle);
		}
		else
		{
			if (currentCategory != null)
				title.setText(currentCategory.title);
			if (V instanceof ReservationView && currentSystem != null)
				title.setText(currentSystem.title);
			// The button keeps its label and size while a place filter is active; otherwise it
			// gets the icon for the current mode.
			if (!rightButton.getText().toString().contentEquals("Összes"))
			{
				rightButton.getLayoutParams().width = rightButton.getLayoutParams().height;
				rightButton.setBackgroundDrawable(haro.getResources().getDrawable(search?R.drawable.catalog:R.drawable.search));
			}
		}
	}
	/**
	 * Disables the PlaceView orientation listener and stops location updates whenever the tab is
	 * hidden.
	 */
	@Override public void willHide()
	{
		super.willHide();
		View V = subFlipper.getCurrentView();
		if (V instanceof PlaceView)
		{
			PlaceView pv = (PlaceView) V;
			pv.myOrientationEventListener.disable();
		}
		ConfigManager.getInstance().stopLocationing();
	}
	/**
	 * Pops to the root without animation, opens the place's category, then its detail page. If no
	 * category matches, goToCategory does nothing and only the place page is pushed.
	 */
	public void simulatePathToPlace(Place p)
	{
		while (canGoBack())
			goBack(false);
		PlaceCategory c = PlaceCategory.findCategoryWithId(p.category_id);
		goToCategory(c, false, false, showRefresh, search_enabled);
		goToPlace(p, true);
	}
	PlaceCategory currentCategory = null;
	/**
	 * Answers every request with null.
	 */
	@Override
	public Object infoRequired(String request, Object param)
	{
		return null;
	}

	String savedTitle;

	boolean with_search;
	boolean search_only;
	String[] showCategories;
	boolean showThumbnails;
	boolean reversedOrder;
	public long independentCategory = 0;
	/**
	 * Ignored when the tab is pinned to a category. Otherwise pops to the root, turns the right
	 * button into a double-width labelled button, resolves the filter place from the sender's
	 * facebook value and id, rebuilds the category list and brings this tab to the front; returns
	 * true to mark the message handled.
	 */
	@Override
	public boolean messageReceived(String message, Object param)
	{
		if (message.contentEquals("filtertoplace") && !limited_to_a_category)
		{
			while (canGoBack())
				goBack(false);
			rightButton.setText("Összes");
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.menubtn);
			rightButton.getLayoutParams().width = rightButton.getLayoutParams().height *2;
			Place p = (Place)param;
			filterToPlace = Place.matchPlacesByFacebook(p.facebook, p.id);
			update();
			((VTabActivity)haro).showTab(this, true, null);
			return true;
		}
		return false;
	}

	/**
	 * Any exception counts as offline; for example, with no active network getActiveNetworkInfo
	 * returns null and the call on it throws, giving false.
	 */
	public boolean isOnline()
	{
	    boolean r = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) ((Context)haro).getSystemService(Context.CONNECTIVITY_SERVICE);
			r = cm.getActiveNetworkInfo().isConnectedOrConnecting(); 
		}
		catch (Exception ce)
		{
		}
		return r; 
	}
}
