/*
 * Configures a photo tab from a plist dictionary, and initTab passes every stored setting to a new
 * PhotomakerTab. getTab returns null and getIcon returns 0 until initTab has run. The tab is held
 * as a paged-content tab but is handed out through the plain VTab type.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.Module;
import com.belnovo.icity.modules.photomaker.gui.PhotomakerTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;

public class PhotoMaker implements Module{
    private int tabIndex = 0;
    private String caption = "";
    private String url = "";
    /**
     * Default prefix, which setConfig also restores whenever the configured value is empty.
     */
    private String prefix = "photomaker";
    /**
     * Kept as text and passed to the tab unparsed.
     */
    private String only_online = "false";
    private String custom_font = "";
    private String uploadMessage = "";
    private String messageToText = "";
    private String messageNoPosition = "";
    
    VTabForPagedContent tab;
    
    public PhotoMaker(){
    }
    
    protected void finalize(){
    }
    
    public Object infoRequired(String callCode, Object objectCode){
        Object result = null;
        return result;
    }
    
    public boolean setConfig(XMLElement configNode){
        boolean result = false;
        // Keys are read in order, and the first failing one skips the rest. Later fields then keep
        // their previous values, and the method returns false.
        try{
            tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
            caption = PListParser.getValue(configNode, "key@value=CAPTION");
            url = PListParser.getValue(configNode, "key@value=URL");
            prefix = PListParser.getValue(configNode, "key@value=PREFIX");
            only_online = PListParser.getValue(configNode, "key@value=ONLY_ONLINE");
            custom_font = PListParser.getValue(configNode, "key@value=CUSTOM_FONT");
            uploadMessage = PListParser.getValue(configNode, "key@value=UPLOAD_SUCCESS_MESSAGE");
            messageToText = PListParser.getValue(configNode, "key@value=MESSAGE_TO_TEXT_CAPTION");
            messageNoPosition = PListParser.getValue(configNode, "key@value=MESSAGE_NO_POSITION");
            result = true;
        } catch (Exception ex){
            AppManager.log(ex);
        }
        // Runs even after a failed read, so an empty PREFIX value falls back to photomaker.
        if ("".equals(prefix))
            prefix = "photomaker";
        return result;
    }
    
    public int getTabIndex(){
        return tabIndex;
    }
    
    public boolean isLauncherModule(){
        return false;
    }
    
    public void initTab(HandlerAndResourceOwner haro){
        tab = new PhotomakerTab(haro, caption, url, only_online, prefix, custom_font,
        uploadMessage, messageToText, messageNoPosition);
    }

    public VTab getTab(){
        return tab;
    }
    
    /**
     * Drawable tab_ plus the index from the main package, e.g. tab_2 for index 2; 0 before initTab
     * or without that resource.
     */
    public int getIcon(){
        int result = 0;
        if (tab != null)
            if (tab.haro != null)
                result = tab.haro.getResources().getIdentifier("tab_" + String.valueOf(tabIndex), "drawable", AppManager.MAIN_PACKAGE);
        return result;
    }

}
