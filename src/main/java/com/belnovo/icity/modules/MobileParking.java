/*
 * Configures a tab from a plist dictionary that holds only an index and a caption. initTab builds
 * the MobileParkingTab from the stored caption, and until then getTab returns null and getIcon
 * returns 0.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.Module;
import com.belnovo.icity.modules.mobileparking.MobileParkingTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class MobileParking implements Module {

    private int tabIndex = 0;
    private String caption = "";
    
    VTab tab;
    
    public MobileParking(){
    }

    public Object infoRequired(String request, Object param){
        return null;
    }
    
    /**
     * INDEX must parse as an integer, or the method logs and returns false and leaves caption
     * unchanged.
     */
    public boolean setConfig(XMLElement configNode){
        boolean result = false;
        try{
            tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
            caption = PListParser.getValue(configNode, "key@value=CAPTION");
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
        tab = new MobileParkingTab(haro, caption);
    }
    
    public VTab getTab(){
        return tab;
    }
    
    /**
     * The icon is the drawable resource tab_ plus the index in the main package, for example tab_5
     * for index 5; getIdentifier yields 0 when that resource is absent.
     */
    public int getIcon(){
        int result = 0;
        if (tab != null)
            if (tab.haro != null)
                result = tab.haro.getResources().getIdentifier("tab_" + String.valueOf(tabIndex), "drawable", AppManager.MAIN_PACKAGE);
        return result;
    }
    
}
