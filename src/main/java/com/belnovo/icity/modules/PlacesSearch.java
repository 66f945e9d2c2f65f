/*
 * Backs a place-search tab. setConfig reads the caption, photo URL, and thumbnail and sort flags,
 * and initTab builds a PlacesTab with them and with search turned on. Every SHOW_PLACE carrying a
 * Place brings this tab forward, with no check of category or id. SPPU refreshes its list from
 * another thread.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.places.core.control.PlaceAdapter;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.gui.PlacesTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VTabForPagedContent;

public class PlacesSearch implements com.belnovo.icity.application.control.Module,MessageCenterDelegate {
	private int tabIndex = 0;
	private String caption = "";
	private VTabForPagedContent tab;
	private String photosUrl = "";
	private boolean sortByDistance = false;
	private boolean showThumbnails = true;
	
	public PlacesSearch() {
		MessageCenter.getInstance().subscribe(this);
	}
	@Override
	protected void finalize() {
		MessageCenter.getInstance().unSubscribe(this);
	}
	
	@Override
	public Object infoRequired(String request,Object param){
		Object r = null;
		// Answers only PLACES_PHOTOS_URL, always with the configured PHOTOS_URL and with no
		// media_root lookup.
		if (request.equals("PLACES_PHOTOS_URL")){
			r = photosUrl;
		}
		return r;
	}
	
	@Override
	public boolean messageReceived(String message,Object param){
		boolean handled = false;
		// Any place shows this tab, so when several modules receive the same SHOW_PLACE, each may
		// act on it.
		if (message.equals("SHOW_PLACE")){
			if (param != null && param instanceof Place){
				if (tab != null){
					((VTabActivity)tab.haro).showTab(tab,true,param);
					handled = true;
				}
			}
		}else if (message.equals("SPPU")){
			if (tab != null){
				((PlacesTab)tab).updateFromAnotherThread();
			}
		}
		
		return handled;
	}
	@Override
	public boolean setConfig(XMLElement configNode) {
		try {
			tabIndex = Integer.parseInt(PListParser.getValue(configNode,"key@value=INDEX"));
			caption = PListParser.getValue(configNode, "key@value=CAPTION");
			photosUrl = PListParser.getValue(configNode, "key@value=PHOTOS_URL");
			
			// Boolean.parseBoolean turns a missing value, or anything but "true" in any case, into
			// false. Here thumbnails default to off.
			showThumbnails = Boolean.parseBoolean(PListParser.getValue(configNode,"key@value=SHOW_THUMBNAILS"));
		}catch(Exception ex){
			AppManager.log(ex);
			return false;
		}		
		try {
			// Optional. It is read after the main block and is reached only when that block
			// succeeded.
			sortByDistance = Boolean.parseBoolean(PListParser.getValue(configNode,"key@value=SORT_BY_DISTANCE"));
		}catch (Exception ex){}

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
		// Fixed values here: search flags on, no systems, at most 10 offices, normal cells,
		// normal order.
		tab = new PlacesTab(haro,caption,true,true,null,0,showThumbnails,sortByDistance,10,PlaceAdapter.CELL_FORMAT_NORMAL,false);
	}
	
	@Override
	public VTab getTab() {
		return tab;
	}
	
	@Override
	public int getIcon(){
		// Resolves the drawable "tab_" plus the index, and returns 0 before initTab or when the
		// drawable is absent.
		int r = 0;
		if (tab != null && tab.haro != null){
			r = tab.haro.getResources().getIdentifier("tab_" + tabIndex,"drawable", AppManager.MAIN_PACKAGE);
		}
		
		return r;
	}
}
