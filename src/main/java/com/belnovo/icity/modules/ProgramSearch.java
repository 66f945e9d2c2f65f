/*
 * Reads an index, caption, URL and an optional no-result text from config. It passes all four to a
 * ProgramSearchTab, which setConfig must fill before initTab runs. It answers no info requests.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.modules.mindigtv.ProgramSearchTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class ProgramSearch implements com.belnovo.icity.application.control.Module {
	private int tabIndex = 0;
	private String caption = "";
	private String url = "";
	private String noResultMessage = "";
	VTab tab;
	/**
	 * Returns null for every request.
	 */
	public Object infoRequired(String request,Object param){
		return null;
	}
	@Override
	public boolean setConfig(XMLElement configNode) {
		try {
			// A missing or non-numeric INDEX, or a failing lookup, is logged and returns false.
			tabIndex = Integer.parseInt(PListParser.getValue(configNode,"key@value=INDEX"));
			caption = PListParser.getValue(configNode, "key@value=CAPTION");			
			url = PListParser.getValue(configNode, "key@value=URL");
		}catch(Exception ex){
			AppManager.log(ex);
			return false;
		}		
		
		try {
			// Optional. A failed read leaves the message empty and does not fail the config.
			noResultMessage = PListParser.getValue(configNode, "key@value=SEARCH_NORESULT_TEXT");
		}catch(Exception e){
			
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
		tab = new ProgramSearchTab(haro,caption,url,noResultMessage);
	}
	
	@Override
	public VTab getTab() {
		return tab;
	}
	
	@Override
	public int getIcon(){
		int r = 0;
		if (tab != null && tab.haro != null){
			// Resolves the drawable "tab_" plus the index, and returns 0 before initTab or when
			// the drawable is absent.
			r = tab.haro.getResources().getIdentifier("tab_" + tabIndex,"drawable",AppManager.MAIN_PACKAGE);
		}
		
		return r;
	}
}
