/*
 * Backs a map tab and keeps the whole config node, so that infoRequired can read map settings by
 * key name when they are asked for. Values are converted by key group: to Double, Integer, String,
 * or a 0/1 flag. SHOW_PLACE_ON_MAP brings the tab to the front. SPPU refreshes the map from
 * another thread. setConfig must run before any info request returns a value.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.map.gui.MapTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VTabForPagedContent;

public class PlacesMap implements com.belnovo.icity.application.control.Module,MessageCenterDelegate {
	private int tabIndex = 0;
	private String caption = "";
	private VTabForPagedContent tab;
	/**
	 * Null until setConfig, and infoRequired returns null for every request while it is null.
	 */
	private XMLElement configNode = null;
	
	public PlacesMap() {
		MessageCenter.getInstance().subscribe(this);
	}
	@Override
	protected void finalize() {
		MessageCenter.getInstance().unSubscribe(this);
	}
	
	@Override
	public Object infoRequired(String request,Object param){
		Object o = null;
		if (configNode != null) {
			// These keys are parsed as decimal numbers. The FMAP ones are matched by prefix, so
			// any key starting with FMAP_TOP_, FMAP_BOTTOM_ or FMAP_START_POS_ qualifies.
			if (	request.equals("GMAP_START_POS_LATITUDE") ||
					request.equals("GMAP_START_POS_LONGITUDE") ||
					request.equals("GMAP_START_AREA_ANDROID") ||
					request.startsWith("FMAP_BOTTOM_") ||
					request.startsWith("FMAP_TOP_") ||
					request.startsWith("FMAP_START_POS_") ||
					request.equals("GMAP_START_AREA_ANDROID") ||
					request.equals("GMAP_START_AREA_ANDROID") ||
					request.equals("GMAP_START_AREA_ANDROID") ||
					request.equals("FMAP_START_ZOOMLEVEL_ANDROID")
				){
				
				String s = PListParser.getValue(configNode, "key@value=" + request);
				try {
					// A comma is turned into a dot, so "47,5" gives 47.5. A missing or blank value
					// throws here and the result stays null.
					Double r = new Double(Double.valueOf(s.replace(",", ".")));
					o = r;
				}catch(Exception ex){
				}
			}else if (request.equals("GMAP_START_ZOOMLEVEL_ANDROID") ||
					request.equals("AR_LIMIT")
				) {
				// This branch has no try, so a missing or non-numeric value throws out of
				// infoRequired to the caller.
				o = new Integer(Integer.valueOf(PListParser.getValue(configNode, "key@value=" + request)));					
			}else if (request.equals("DEFAULT_TYPE") ||
					request.equals("FMAP_IMAGE_URL") ||
					request.toLowerCase().contains("caption") ||
					request.toLowerCase().contains("message")
				) {
				String s = PListParser.getValue(configNode, "key@value=" + request);
				// An empty value yields null rather than "".
				if (s.length() != 0) o = s;
			}else if (request.equals("SWITCHING_ENABLED") ||
					request.equals("FAKE_AR_POSITION") ||
					request.equals("AR_ENABLED")
				){
				boolean r1 = false;
				try {
					r1 = PListParser.getValueElement(configNode, "key@value=" + request).getName().equalsIgnoreCase("true");
				}catch(Exception e2){}
				boolean r2 = false;
				try {
					r2 = PListParser.getValue(configNode, "key@value=" + request).equalsIgnoreCase("true");
				}catch(Exception e2){}
	
				// r1 covers a <true/> element and r2 a string "true" in any case. Either gives 1
				// and both false give 0, so <string>TRUE</string> gives 1.
				o = (r1 || r2) ? new Integer(1) : new Integer(0);
			}
		}
		return o;
	}
	@Override
	public synchronized boolean messageReceived(String message,Object param){
		boolean handled = false;
		// SPPU is checked only when param is not a Place. A Place param with any message other
		// than SHOW_PLACE_ON_MAP is ignored.
		if (param != null && param instanceof Place) {
			if (message.equals("SHOW_PLACE_ON_MAP")){
				if (param != null && param instanceof Place){
					if (tab != null){
						((VTabActivity)tab.haro).showTab(tab,true,param);
						handled = true;
					}
				}
			}
		}else if (message.equals("SPPU")){
			if (tab != null){
				((MapTab)tab).updateFromAnotherThread();
			}
		}
		
		return handled;
	}
	@Override
	public boolean setConfig(XMLElement configNode) {
		try {
			// Stored before INDEX is parsed, so map settings stay readable even when setConfig
			// returns false.
			this.configNode = configNode;
			tabIndex = Integer.parseInt(PListParser.getValue(configNode,"key@value=INDEX"));
			caption = PListParser.getValue(configNode, "key@value=CAPTION");
			return true;
		}catch(Exception ex){
			AppManager.log(ex);
			return false;
		}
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
		tab = new MapTab(haro,caption);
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
			r = tab.haro.getResources().getIdentifier("tab_" + tabIndex,"drawable",AppManager.MAIN_PACKAGE);
		}
		
		return r;
	}
}
