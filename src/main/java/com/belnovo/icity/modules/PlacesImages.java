/*
 * Backs a tab that shows one place chosen by PLACE_ID. setConfig tries to resolve the place, and
 * initTab shows it if one was found. Each SPPU message retries the lookup while the place is still
 * unknown, then refreshes the tab. Through the message center it also serves the photo root, the
 * bookmark and sound captions, and the highlighted category id.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.SyncProperty;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.gui.PlaceTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabActivity;

public class PlacesImages implements com.belnovo.icity.application.control.Module,MessageCenterDelegate {
	private int tabIndex = 0;
	private String caption = "";
	/**
	 * Kept so that SPPU can retry the lookup when the place was not yet available at setConfig
	 * time.
	 */
	private String placeIdStr;

	private VTab tab;
	private String photosUrl = "";
	private Place place;
	private String bookmarkAddCaption = "";
	private String bookmarkRemoveCaption = "";
	private String playSoundCaption = "";
	private String stopSoundCaption = "";
	/**
	 * -1 until setConfig reads CATEGORY_ID. It is read only when SHOW_CATEGORY_IN_PLACES is not
	 * true.
	 */
	private int categoryId = -1;
	
	public PlacesImages() {
		MessageCenter.getInstance().subscribe(this);
	}
	@Override
	protected void finalize() {
		MessageCenter.getInstance().unSubscribe(this);
	}
	
	@Override
	public Object infoRequired(String request,Object param){
		Object r = null;
		// Uses the non-empty synced media_root property, and falls back to PHOTOS_URL when it is
		// empty or reading it throws.
		if (request.equals("PLACES_PHOTOS_URL") || request.equals("MEDIA_ROOT")){
			r = null;
			try {
				SyncProperty sp = new SyncProperty("media_root");
				if (sp.strValue != null && !sp.strValue.equals("")){
					r = sp.strValue;
				}
			}catch(Exception e){}
			if (r == null){
				r = photosUrl;
			}
		}else if (request.equals("BOOKMARK_ADD_CAPTION")) {
			r = bookmarkAddCaption;
		}else if (request.equals("BOOKMARK_REMOVE_CAPTION")) {
			r = bookmarkRemoveCaption;
		}else if (request.equals("PLAY_SOUND_CAPTION")) {
			r = playSoundCaption;
		}else if (request.equals("STOP_SOUND_CAPTION")) {
			r = stopSoundCaption;
		}else if (request.equals("IS_HIGHLIGHTED_CATEGORY")) {
			// Returns the id as an Integer when param is its decimal text, for example "7" for id
			// 7. Otherwise it returns null.
			if (param != null && param instanceof String){
				if (((String)param).equals("" + categoryId)) {
					r = categoryId;
				}
			}
		}
		return r;
	}
	@Override
	public boolean messageReceived(String message,Object param){
		boolean handled = false;
		if (message.equals("SHOW_PLACE")){
			if (param != null && param instanceof Place){
				// Matches by place id, so nothing is shown until the place has been resolved and
				// the tab built.
				if (tab != null && place != null && place.id == ((Place)param).id){
					((VTabActivity)tab.haro).showTab(tab,true,param);
					handled = true;
				}
			}
		}else if (message.equals("SPPU")){
			// Retries the lookup only while no place is known, using the one-argument lookup
			// rather than the one setConfig uses.
			if (place == null && placeIdStr != null && !placeIdStr.equals("")){
				long placeId = Long.parseLong(placeIdStr);
				place = Place.findPlaceWithId(placeId);				
				if (place != null && tab != null){
					// SPPU can come on a sync thread, and the view is built on the handler's.
					tab.haro.getHandler().post(new Runnable() { public void run() { ((PlaceTab)tab).goToPlace(place,false); } });
				}
			}
			// The tab is refreshed on every SPPU, including right after a goToPlace has been
			// posted.
			if (tab != null){
				((PlaceTab)tab).refresh();
			}
		}
		
		return handled;
	}
	@Override
	public boolean setConfig(XMLElement configNode) {
		// A missing or non-numeric INDEX or PLACE_ID, or a non-numeric CATEGORY_ID, is logged and
		// returns false. Any caption lookup that throws has the same effect.
		try {
			tabIndex = Integer.parseInt(PListParser.getValue(configNode,"key@value=INDEX"));
			caption = PListParser.getValue(configNode, "key@value=CAPTION");
			photosUrl = PListParser.getValue(configNode, "key@value=PHOTOS_URL");
			placeIdStr = PListParser.getValue(configNode, "key@value=PLACE_ID");
			if (placeIdStr != null && !placeIdStr.equals("")){
				long placeId = Long.parseLong(placeIdStr);
				// May leave place null, which initTab treats as an empty tab.
				this.place = Place.findPlaceWithId(placeId, false);
				AppManager.log("---------------------------------------- place: " + placeId);
			}
			 
			bookmarkAddCaption = PListParser.getValue(configNode, "key@value=BOOKMARK_ADD_CAPTION");
			bookmarkRemoveCaption = PListParser.getValue(configNode, "key@value=BOOKMARK_REMOVE_CAPTION");
			playSoundCaption = PListParser.getValue(configNode, "key@value=PLAY_SOUND_CAPTION");
			stopSoundCaption = PListParser.getValue(configNode, "key@value=STOP_SOUND_CAPTION");
			
			boolean showCategoryInPlaces = false;
			try {
				// The flag is the tag name of the value element, such as <true/>. A missing key
				// leaves it false.
				showCategoryInPlaces = PListParser.getValueElement(configNode, "key@value=SHOW_CATEGORY_IN_PLACES").getName().equalsIgnoreCase("true");
			} catch(Exception e) {
				
			}
			if (!showCategoryInPlaces) {
				String category = PListParser.getValue(configNode, "key@value=CATEGORY_ID");
				if (category != null && category.length()>0) {
					// Parsed as an int, so a non-numeric id fails the whole setConfig.
					categoryId = Integer.parseInt(category);
				}
			}
			
		}catch(Exception ex){
			AppManager.log(ex);
			return false;
		}
		return true;
	}
	
	@Override
	public int getTabIndex() {
		return tabIndex;
	}
	
	@Override
	public boolean isLauncherModule() {
		return false;
	}
	
	@Override
	public void initTab(HandlerAndResourceOwner haro){
		tab = new PlaceTab(haro,caption);
		// An unresolved place leaves the tab empty; a later SPPU fills it once the place is found.
		if (place != null){
			((PlaceTab)tab).goToPlace(place,false);
		}
		
	}
	
	@Override
	public VTab getTab() {
		return tab;
	}
	
	@Override
	public int getIcon(){
		int r = 0;
		if (tab != null && tab.haro != null){
			r = tab.haro.getResources().getIdentifier("tab_" + tabIndex,"drawable", AppManager.MAIN_PACKAGE);
		}
		return r;
	}
}
