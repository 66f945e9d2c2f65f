/*
 * Configures a places tab from a plist dictionary, builds a PlacesTab in initTab from the stored
 * fields, and answers named lookups through infoRequired. The constructor subscribes to the shared
 * MessageCenter and finalize unsubscribes. Between the two, messageReceived can show a place in
 * this tab or have it refresh from another thread. Every message branch checks that initTab has
 * already set the tab.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.control.Module;
import com.belnovo.icity.application.data.SyncProperty;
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

public class Places implements Module, MessageCenterDelegate{
    private int tabIndex = 0;
    private String caption = "";
    private boolean withSearch = false;
    private String photosUrl = "";
    private String bookmarkAddCaption = "";
    private String bookmarkRemoveCaption = "";
    private String headerSource = "";
    private String subtitlePhotosPostfix = "";
    private String playSoundCaption = "";
    private String stopSoundCaption = "";
    /**
     * Category ids from the comma-separated CATEGORIES value, which IS_HIGHLIGHTED_CATEGORY
     * compares ignoring case; null when the value is absent or empty.
     */
    private String[] categories = null;
    /**
     * 0 for neither extra system, 1 when SHOW_TIME_RESERVATION is true, 2 when SHOW_CAPSULE_FINDER
     * is true; the latter wins if both are set.
     */
    private int showSystems = 0;
    private boolean showThumbnails = true;
    private boolean sortByDistance = false;
    private int maxOfficesShowned = 10;
    private Place defaultPlace;
    private boolean reversedOrder = false;
    /**
     * 0 means none; a nonzero id is handed to the tab in initTab and triggers a refresh.
     */
    private long independentCategory = 0;
    
    private VTabForPagedContent tab;
    
    private boolean reversedTitles;
    private boolean sortWithSubtitle;

    public Places(){
        MessageCenter.getInstance().subscribe(this);
    }

    protected void finalize(){
        MessageCenter.getInstance().unSubscribe(this);
    }

    public Object infoRequired(String callCode, Object objectCode){
        Object result = null;
        // Both codes share one answer: the synced media_root property when it is non-empty,
        // otherwise the configured PHOTOS_URL. Any error while reading the property is ignored and
        // simply leads to the fallback.
        if (callCode.equals("PLACES_PHOTOS_URL") || callCode.equals("MEDIA_ROOT")){
            result = null;
            try {
                SyncProperty sp = new SyncProperty("media_root");
                if (sp != null && sp.strValue != null && !sp.strValue.equals(""))
                    result = sp.strValue;
            } catch (Exception ex) {}
            if (result == null)
                result = photosUrl;
        } else if (callCode.equals("SUBTITLE_PHOTOS_POSTFIX") ){
            result = subtitlePhotosPostfix;
        } else if (callCode.equals("HEADER_SOURCE") ){
            result = headerSource;
        } else if (callCode.equals("BOOKMARK_ADD_CAPTION") ){
            result = bookmarkAddCaption;
        } else if (callCode.equals("BOOKMARK_REMOVE_CAPTION") ){
            result = bookmarkRemoveCaption;
        } else if (callCode.equals("PLAY_SOUND_CAPTION") ){
            result = playSoundCaption;
        } else if (callCode.equals("STOP_SOUND_CAPTION") ){
            result = stopSoundCaption;
        } else if (callCode.equals("REVERSE_TITLES")){
            // Flags are returned as Integer 1 or 0 rather than Boolean.
            int v = 0;
            if (reversedTitles)
                v = 1;
            result = new Integer(v);
        } else if (callCode.equals("SORT_WITH_SUBTITLES")){
            int v = 0;
            if (sortWithSubtitle)
                v = 1;
            result = new Integer(v);
        } else if (callCode.equals("IS_HIGHLIGHTED_CATEGORY") && categories != null){
            String id = (String)objectCode;
            for (int i = 0; i < categories.length; i++){
                if (id.equalsIgnoreCase(categories[i]))
                    return new Integer(1);
            }
            return null;
        }
        return result;
    }
    
    public boolean messageReceived(String callCode, Object objectCode){
        boolean result = false;
        // A Place is shown only if the tab exists and handles its category. The tab owner is cast
        // to VTabActivity to switch to this tab with the place, and only this case returns true.
        if (callCode.equals("SHOW_PLACE") && objectCode != null && objectCode instanceof Place){
            if (tab != null && ((PlacesTab)tab).handlesCategory(((Place)objectCode).category_id )){
                ((VTabActivity)tab.haro).showTab(tab, true, objectCode);
                result = true;
            }
        } else if (callCode.equals("SPPU")){
            if (tab != null)
                ((PlacesTab)tab).updateFromAnotherThread();
        } else if (callCode.equals("EPC")){
            if (showSystems == 1)
                if (tab != null)
                    ((PlacesTab)tab).updateFromAnotherThread();
        }
        return result;
    }
    
    public boolean setConfig(XMLElement configNode){
        boolean result = false;
        try{
            tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
            caption = PListParser.getValue(configNode, "key@value=CAPTION");
            photosUrl = PListParser.getValue(configNode, "key@value=PHOTOS_URL");
            // Each optional key is read in its own try, so a missing or malformed value keeps the
            // earlier value without failing the whole config. Capsule finder is read second so
            // that it overrides time reservation: both true gives 2.
            showSystems = 0;
            try{ if (Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SHOW_TIME_RESERVATION")) == true) showSystems = 1; } catch(Exception ex){}
            try{ if (Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SHOW_CAPSULE_FINDER")) == true) showSystems = 2; } catch(Exception ex){}
            try{ showThumbnails = Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SHOW_THUMBNAILS")); } catch(Exception ex){}
            try{ sortByDistance = Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SORT_BY_DISTANCE")); } catch(Exception ex){}
            try{ maxOfficesShowned = Integer.parseInt(PListParser.getValue(configNode, "key@value=MAX_OFFICES_SHOWNED")); } catch(Exception ex){}
            
            
            boolean searchEnabled1 = false;
            boolean searchEnabled2 = false;
            // Search is on when the value element is named true, as a plist boolean element, or
            // when its text is true; each check fails silently.
            try{ searchEnabled1 = PListParser.getValueElement(configNode, "key@value=SEARCH_ENABLED").getName().equalsIgnoreCase("true"); } catch(Exception ex){}
            try{ searchEnabled2 = PListParser.getValue(configNode, "key@value=SEARCH_ENABLED").equalsIgnoreCase("true"); } catch(Exception ex){}
            withSearch = searchEnabled1 || searchEnabled2;

            bookmarkAddCaption = PListParser.getValue(configNode, "key@value=BOOKMARK_ADD_CAPTION");
            bookmarkRemoveCaption = PListParser.getValue(configNode, "key@value=BOOKMARK_REMOVE_CAPTION");
            
            boolean reverseTitles1 = false;
            boolean reverseTitles2 = false;
            try{ reverseTitles1 = PListParser.getValueElement(configNode, "key@value=REVERSE_TITLES_ENABLED").getName().equalsIgnoreCase("true"); } catch(Exception ex){}
            try{ reverseTitles2 = PListParser.getValue(configNode, "key@value=REVERSE_TITLES_ENABLED").equalsIgnoreCase("true"); } catch(Exception ex){}
            reversedTitles = reverseTitles1 || reverseTitles2;
            // Subtitle sorting is on only when SORT reads subtitle in any case, e.g. Subtitle.
            sortWithSubtitle = PListParser.getValue(configNode, "key@value=SORT").toLowerCase().equals("subtitle");
            subtitlePhotosPostfix = PListParser.getValue(configNode, "key@value=SUBTITLE_IMAGECOUNT");
            headerSource = PListParser.getValue(configNode, "key@value=TITLE_ON_DATASHEET");
            playSoundCaption = PListParser.getValue(configNode, "key@value=PLAY_SOUND_CAPTION");
            stopSoundCaption = PListParser.getValue(configNode, "key@value=STOP_SOUND_CAPTION");

            String c = PListParser.getValue(configNode, "key@value=CATEGORIES");
            if (c != null && c.length() > 0){
                // The -1 limit keeps trailing empty entries, so a,b, gives three ids with the last
                // one empty.
                categories = c.split("\\,", -1);
            }
        } catch (Exception ex){
            AppManager.log(ex);
            return result;
        }
        // These two optional keys are read only after the required ones succeed. ORDER desc in any
        // case reverses the order, and a non-numeric category leaves 0.
        try{ reversedOrder = PListParser.getValue(configNode, "key@value=ORDER").equalsIgnoreCase("desc"); } catch(Exception ex){}
        try{ independentCategory = Long.parseLong(PListParser.getValue(configNode, "key@value=INDEPENDENT_CATEGORY")); } catch(Exception ex){}
        
        return true;
    }
    
    public int getTabIndex(){
        return tabIndex;
    }
    
    public boolean isLauncherModule(){
        return false;
    }
    
    public void initTab(HandlerAndResourceOwner haro){
        tab = new PlacesTab(haro, caption, withSearch, false, categories, showSystems, showThumbnails, sortByDistance, maxOfficesShowned, PlaceAdapter.CELL_FORMAT_NORMAL, reversedOrder);
        // The category is assigned before the refresh so that the update sees it.
        if (independentCategory != 0){
            ((PlacesTab)tab).independentCategory = independentCategory;
            ((PlacesTab)tab).updateFromAnotherThread();
        }
        if (defaultPlace != null){
            ((PlacesTab)tab).simulatePathToPlace(defaultPlace);
        }
    }

    public VTab getTab(){
        return tab;
    }

    /**
     * Drawable tab_ plus the index from the main package, e.g. tab_4; 0 before initTab or without
     * the resource.
     */
    public int getIcon(){
        int result = 0;
        if (tab != null)
            if (tab.haro != null)
                result = tab.haro.getResources().getIdentifier("tab_" + String.valueOf(tabIndex), "drawable", AppManager.MAIN_PACKAGE);
        return result;
    }
    
}
