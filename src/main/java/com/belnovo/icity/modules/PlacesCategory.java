/*
 * Backs a tab that lists the places of one configured category. setConfig reads the plist settings
 * into fields, and initTab hands them to a PlacesTab, then opens either the PO finder or the
 * category list, so setConfig has to run before initTab. Through the message center it answers
 * requests for the photo root and the highlighted category. It shows or refreshes its tab on
 * SHOW_PLACE, SPPU and EPC messages.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.SyncProperty;
import com.belnovo.icity.modules.places.core.control.PlaceAdapter;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.icity.modules.places.core.gui.PlacesTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VTabForPagedContent;

public class PlacesCategory implements com.belnovo.icity.application.control.Module,MessageCenterDelegate {
	private int tabIndex = 0;
	private String caption = "";
	private VTabForPagedContent tab;
	private String photosUrl = "";
	private PlaceCategory category;
	private boolean showRefresh = false;
	private boolean showSearch = false;
	private boolean sortByDistance = false;
	private boolean showThumbnails = true;
	/**
	 * 0 when no system flag is set; otherwise 1 to 4 from SHOW_TIME_RESERVATION,
	 * SHOW_CAPSULE_FINDER, SHOW_PO_FINDER and SHOW_PROGRAM_GUIDE, which are checked in that order,
	 * so the last true flag wins. A value of 3 makes initTab open the PO finder and makes EPC
	 * refresh the tab.
	 */
	private int showSystems;
	/**
	 * Stays 10 when MAX_OFFICES_SHOWNED is missing or is not an integer.
	 */
	private int maxOfficesShowned = 10;
	private int cellFormat;
	private boolean reversedOrder = false;
	/**
	 * Set only when SHOW_PROGRAM_GUIDE is true. initTab passes it to the tab only when a category
	 * was found.
	 */
	private String programUrl = null;
	
	public PlacesCategory() {
		// Registers with the shared message center so that info requests and messages reach this
		// module.
		MessageCenter.getInstance().subscribe(this);
	}
	@Override
	protected void finalize() {
		MessageCenter.getInstance().unSubscribe(this);
	}
	
	@Override
	public Object infoRequired(String request,Object param) {
		Object o = null;
		// The category is returned only when param is the decimal text of its id, for example "42"
		// for id 42. "042" does not match.
		if (request.equals("IS_HIGHLIGHTED_CATEGORY")){
			if (param != null && param instanceof String && category != null){
				if (((String)param).equals("" + category.id)) {
					o = category;
				}
			}
		}else if (request.equals("PLACES_PHOTOS_URL") || request.equals("MEDIA_ROOT")){
			o = null;
			try {
				SyncProperty sp = new SyncProperty("media_root");
				if (sp.strValue != null && !sp.strValue.equals("")){
					o = sp.strValue;
				}
			}catch(Exception e){}
			if (o == null){
				o = photosUrl;
			}
		}
		return o;
	}
	@Override
	public boolean messageReceived(String message,Object param){
		boolean handled = false;
		// Only SHOW_PLACE can return true. SPPU and EPC refresh the tab but still report false.
		if (message.equals("SHOW_PLACE")){
			if (param != null && param instanceof Place){
				// Reacts only to places whose category_id equals this module's category, and only
				// after initTab has built the tab.
				if (tab != null && category != null && ((Place)param).category_id == category.id){
					((VTabActivity)tab.haro).showTab(tab,true,param);
					handled = true;
				}
			}
		}else if (message.equals("SPPU")){
			if (tab != null){
				((PlacesTab)tab).updateFromAnotherThread();
			}
		}else if (message.equals("EPC")) {
			// EPC refreshes the tab only in PO finder mode, where showSystems is 3.
			if (showSystems == 3 && tab != null) {
				((PlacesTab)tab).updateFromAnotherThread();
			}
		}
		
		return handled;
	}
	@Override
	public boolean setConfig(XMLElement configNode) {
		// A missing or non-numeric INDEX, or a non-numeric CATEGORY_ID, is logged and returns
		// false. Fields assigned before the failure keep their new values.
		try {
			tabIndex = Integer.parseInt(PListParser.getValue(configNode,"key@value=INDEX"));
			caption = PListParser.getValue(configNode, "key@value=CAPTION");
			photosUrl = PListParser.getValue(configNode, "key@value=PHOTOS_URL");
			
			showSystems = 0;
			
			try {				
				if (Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SHOW_TIME_RESERVATION"))) {
					showSystems = 1;
				}
			}catch(Exception e) {}
			try {
				if (Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SHOW_CAPSULE_FINDER"))) {
					showSystems = 2;
				}
			}catch(Exception e) {}
			try {
				if (Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SHOW_PO_FINDER"))) {
					showSystems = 3;
				}
			}catch(Exception e) {}
			try {
				if (Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SHOW_PROGRAM_GUIDE"))) {
					showSystems = 4;
					programUrl = PListParser.getValue(configNode, "key@value=URL");
				}
			}catch(Exception e) {}
			
			// showRefresh and showSearch are read only when a category id is given. They take
			// effect only when the lookup finds a category.
			String categoryIdStr = PListParser.getValue(configNode, "key@value=CATEGORY_ID");
			if (categoryIdStr != null && !categoryIdStr.equals("")){
				long defaultCategoryId = Long.parseLong(categoryIdStr);
				category = PlaceCategory.findCategoryWithId(defaultCategoryId);
				
				try {
					// Reads the tag name of the value element, as with a plist <true/> element. A
					// missing key throws and leaves the flag false.
					showRefresh = PListParser.getValueElement(configNode, "key@value=SHOW_REFRESH").getName().equalsIgnoreCase("true");
				}catch(Exception e){}
				try {
					showSearch = PListParser.getValueElement(configNode, "key@value=SEARCHING_ENABLED").getName().equalsIgnoreCase("true");
				}catch(Exception e){}
			}
			try {
				sortByDistance = Boolean.parseBoolean(PListParser.getValue(configNode,"key@value=SORT_BY_DISTANCE"));
			}catch (Exception e){}
			try {
				// Thumbnails stay on unless the value is "false" in any case. An empty value keeps
				// them on, and a missing value that throws also keeps them on.
				showThumbnails = !PListParser.getValue(configNode,"key@value=SHOW_THUMBNAILS").equalsIgnoreCase("false");
			}catch (Exception e){}
			try {
				maxOfficesShowned = Integer.parseInt(PListParser.getValue(configNode,"key@value=MAX_OFFICES_SHOWNED"));
			}catch (Exception e){}
			// cells format
			cellFormat = PlaceAdapter.CELL_FORMAT_NORMAL;
			try {
				// Example: LARGEFIRST true and GALLERY true gives GALLERY, because the video and
				// gallery checks below run last.
				boolean largeFirst = Boolean.parseBoolean(PListParser.getValue(configNode,"key@value=CELL_FORMAT_LARGEFIRST"));
				if (largeFirst) cellFormat = PlaceAdapter.CELL_FORMAT_LARGEFIRST;
			}catch (Exception e){}
			
			boolean isCellFormatVideo = false;
			try {
				isCellFormatVideo = Boolean.parseBoolean(PListParser.getValue(configNode,"key@value=CELL_FORMAT_VIDEO"));
			}catch (Exception e){}
			boolean isCellFormatGallery = false;
			try {
				isCellFormatGallery = Boolean.parseBoolean(PListParser.getValue(configNode,"key@value=CELL_FORMAT_GALLERY"));
			}catch (Exception e){}
			// Video overrides gallery, and both override large first.
			if (isCellFormatVideo) cellFormat = PlaceAdapter.CELL_FORMAT_VIDEO;
			else if (isCellFormatGallery) cellFormat = PlaceAdapter.CELL_FORMAT_GALLERY;
			
		}catch(Exception ex){
			AppManager.log(ex);
			return false;
		}
		try {
			// Reached only when the main block succeeded. "desc" in any case reverses the order;
			// any other value, or a missing key, keeps the normal order.
			reversedOrder = PListParser.getValue(configNode,"key@value=ORDER").equalsIgnoreCase("desc");
		}catch (Exception e){}
		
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
	public void initTab(HandlerAndResourceOwner haro) {
		// When no category was found, the tab is built from these settings alone, with no program
		// URL, starting page or title.
		tab = new PlacesTab(haro,caption,false,false,null,showSystems,showThumbnails,sortByDistance,maxOfficesShowned,cellFormat,reversedOrder);
		if (category != null){
			((PlacesTab)tab).programUrl = programUrl;
			// PO finder mode opens the finder for the category. Every other mode opens the
			// category list with the refresh and search flags.
			if (showSystems == 3) ((PlacesTab)tab).goToPOFinder(category,true);
			else ((PlacesTab)tab).goToCategory(category,false,true,showRefresh,showSearch);
			((PlacesTab)tab).title.setText(caption);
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
			r = tab.haro.getResources().getIdentifier("tab_" + tabIndex,"drawable",AppManager.MAIN_PACKAGE);
		}
		
		return r;
	}
}
