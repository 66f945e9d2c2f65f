/*
 * Configures one tab from a plist dictionary and builds it on request. setConfig stores the tab
 * index, caption and URL, and initTab then creates a DolceGustoTab from the caption and URL.
 * getTab returns null and getIcon returns 0 until initTab has run, and infoRequired answers every
 * request with null.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.Module;
import com.belnovo.icity.modules.dolcegusto.gui.DolceGustoTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class DolceGusto implements Module {

    private int tabIndex = 0;
    private String caption = "";
    private String callUrl = "";
    
    VTab tab;
    
    public DolceGusto(){
    }
    
    protected void finalize(){
    }
    
    public Object infoRequired(String callCode, Object objectCode){
        Object result = null;
        return result;
    }
    
    /**
     * Returns false and logs when a key fails or INDEX is not an integer; fields read before the
     * failure keep their new values.
     */
    public boolean setConfig(XMLElement configNode){
        boolean result = false;
        try{
            tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
            caption = PListParser.getValue(configNode, "key@value=CAPTION");
            callUrl = PListParser.getValue(configNode, "key@value=URL");
            result = true;
        } catch (Exception ex){
            AppManager.log(ex);
        }
        return result;
    }
    
    public int getTabIndex(){
        return tabIndex;
    }
    
    public boolean isLauncherModule(){
        return false;
    }
    
    public void initTab(HandlerAndResourceOwner haro){
        tab = new DolceGustoTab(haro, caption, callUrl);
    }
    
    public VTab getTab(){
        return tab;
    }
    
    /**
     * Looks up the drawable named tab_ plus the index, so index 3 gives tab_3; 0 means no tab yet
     * or no such resource.
     */
    public int getIcon(){
        int result = 0;
        if (tab != null)
            if (tab.haro != null)
                result = tab.haro.getResources().getIdentifier("tab_" + String.valueOf(tabIndex), "drawable", AppManager.MAIN_PACKAGE);
        return result;
    }

}
