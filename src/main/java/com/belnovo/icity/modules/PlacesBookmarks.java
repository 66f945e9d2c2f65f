/*
 * Keeps two shared static lists of bookmarked places and a tab that shows them. The constructor
 * rebuilds bookmarks from places that have a bookmark count. When an app code is configured, it
 * also requests a server list, which communicatorDataReceived merges in later. It then rebuilds
 * localBookmarks from ids saved in the default shared preferences. messageReceived adds or removes
 * local bookmarks, saves each change to the place's database row and to the preferences, and
 * refreshes the tab. Each new instance clears and refills both lists.
 */
package com.belnovo.icity.modules;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.control.Module;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.bookmarks.gui.BookmarksTab;
import com.belnovo.icity.modules.places.core.data.Place;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.zalmerel.XMLManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;

import java.util.Vector;

public class PlacesBookmarks implements Module, MessageCenterDelegate, CommunicatorDelegate{
    private int tabIndex = 0;
    private String caption = "";
    private boolean showThumbnails = true;
    private String privateCaption = null;
    private String sharedCaption = null;
    private boolean sortByDistance = false;
    
    private VTabForPagedContent tab;
    
    /**
     * Static, so every instance shares one list; the code locks on the list itself while filling
     * or changing it.
     */
    public static Vector<Place> bookmarks;
    public static Vector<Place> localBookmarks;
    
    public PlacesBookmarks(){
        // Created once, then cleared and refilled under its own lock each time an instance is
        // constructed.
        if (bookmarks == null)
            bookmarks = new Vector<Place>();
        synchronized(bookmarks){
            bookmarks.removeAllElements();
            Vector<Place> ps = Place.getVector(false, null, false);
            for (int i = 0; i < ps.size(); i++)
                if (ps.elementAt(i).getBookmarkCount() > 0)
                    bookmarks.add(ps.elementAt(i));
            // The server request runs only with a non-empty app code. Its reply arrives through
            // communicatorDataReceived, which adds to this same list.
            if (ConfigManager.getInstance().appCode != null && ConfigManager.getInstance().appCode.length() > 0){
                Communicator c = new Communicator(host() + "bookmark/list/" + ConfigManager.getInstance().appCode, null, this, true);
                c.start(false);
            }
        }
        
        if (localBookmarks == null)
            localBookmarks = new Vector<Place>();
        
        synchronized(localBookmarks){
            localBookmarks.removeAllElements();
            String s = PreferenceManager.getDefaultSharedPreferences(AppManager.getApplicationContext()).getString("bookmarks", "");
            // Ids are stored joined by |, so 12|40 yields 12 and 40. An empty string, or an
            // unknown or non-numeric id, is skipped by the catch or the null check.
            String ids[] = s.replace('|', '\n').split("\n");
            for (int i = 0; i < ids.length; i++)
                try{
                    Place place = Place.findPlaceWithId(Integer.parseInt(ids[i]));
                    if (place != null)
                        synchronized(place){
                            // Each restored place is flagged, has its bookmark state updated and
                            // is added to the list while locked.
                            place.setBookmarked(true);
                            place.updateBookmark();
                            localBookmarks.add(place);
                        }
                } catch (Exception ex){}
        }
        // Subscribed last, after both lists are filled; finalize unsubscribes.
        MessageCenter.getInstance().subscribe(this);
    }
    
    /**
     * The shared bookmarks' server: BOOKMARKS_HOST of this module's dict, read here because the
     * constructor asks it before setConfig runs.
     */
    private static String host(){
        String h = PListParser.getValue(PListParser.getValueElement(ConfigManager.getInstance().getModules(), "key@value=PlacesBookmarks"), "key@value=BOOKMARKS_HOST");
        // Paths are appended directly, so a configured host needs a trailing slash, as the
        // fallback has.
        return h.length() > 0 ? h : "http://bookmarks.example/";
    }
    
    protected void finalize(){
        MessageCenter.getInstance().unSubscribe(this);
    }
    
    public Object infoRequired(String callCode, Object objectCode){
        Object result = null;
        return result;
    }
    
    /**
     * Synchronized on the module so that two messages cannot interleave their list change and
     * save.
     */
    public synchronized boolean messageReceived(String callCode, Object objectCode){
        boolean result = false;
        // Any message carrying a Place ends in this branch, even with another code, so SPPU is
        // handled below only for other objects.
        if (objectCode != null && objectCode instanceof Place){
            if (callCode.equals("BOOKMARK")){
                Place place = (Place)objectCode;
                place.setBookmarked(true);
                place.saveToDBTable();
                synchronized(localBookmarks){
                    localBookmarks.add(place);
                }
                // When appCode is set, the add is also sent to the server. No delegate is passed, so
                // the reply is not checked.
                if (ConfigManager.getInstance().appCode != null && ConfigManager.getInstance().appCode.length() > 0){
                    String url = host() + "bookmark/add/" + ConfigManager.getInstance().appCode + "/" + String.valueOf(place.id);
                    Communicator c = new Communicator(url, null, null, true);
                    c.start(false);
                }
                result = true;
            } else
                if (callCode.equals("REMOVE_BOOKMARK")){
                    Place place = (Place)objectCode;
                    place.setBookmarked(false);
                    place.saveToDBTable();
                    synchronized (localBookmarks){
                        localBookmarks.remove(place);
                        result = true;
                    }
                }
            // The saved string is rebuilt from localBookmarks after every Place message, e.g. ids
            // 12 and 40 give 12|40, the format the constructor parses.
            String s = new String();
            for (int i = 0; i < localBookmarks.size(); i++){
                if (s.length() > 0)
                    s += "|";
                s += localBookmarks.elementAt(i).id;
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppManager.getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("bookmarks", s);
            // commit writes the preferences synchronously before the method returns.
            editor.commit();
            return result;
        }
        
        if (callCode.equals("SPPU")){
            if (tab != null)
                ((BookmarksTab)tab).updateFromAnotherThread();
        }
        return result;
    }
    
    /**
     * Expects XML with an app element holding bookmarks, where each child's code attribute is a
     * place id. Known places not yet listed are appended, and a bad entry is logged and skipped
     * without stopping the rest.
     */
    public void communicatorDataReceived(Communicator c){
        XMLElement root = XMLManager.openXML(c.resultString, false);
        if (root != null){
            XMLElement bookmarksElement = XMLManager.findElement(root, "app|bookmarks");
            if (bookmarksElement != null)
                synchronized(bookmarks){
                    for (int i = 0; i < bookmarksElement.getChildCount(); i++){
                        XMLElement bookmarkElement = bookmarksElement.getElement(i);
                        try{
                            Place place = Place.findPlaceWithId(Long.parseLong(bookmarkElement.getAttribute("code")));
                            if (place != null && bookmarks.contains(place) == false)
                                bookmarks.add(place);
                        }catch (Exception ex){ AppManager.log(ex); }
                    }
                }
        }
    }
    
    /**
     * On failure nothing changes, so the list keeps only the places found locally.
     */
    public void communicatorInterrupted(Communicator c){
    }
    
    public void communicatorDataNotReceived(Communicator c){
    }
    
    
    /**
     * INDEX and CAPTION are required, and a failure there returns false; the remaining keys are
     * optional. If CAPTION_PRIVATE is read but CAPTION_SHARED fails, the shared caption keeps its
     * previous value, null by default.
     */
    public boolean setConfig(XMLElement configNode){
        boolean result = false;
        try{
            tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
            caption = PListParser.getValue(configNode, "key@value=CAPTION");
            result = true;
        } catch (Exception ex){
            AppManager.log(ex);
            return result;
        }

        try{ showThumbnails = Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SHOW_THUMBNAILS")); } catch(Exception ex){}
        try{
            privateCaption = PListParser.getValue(configNode, "key@value=CAPTION_PRIVATE");
            sharedCaption = PListParser.getValue(configNode, "key@value=CAPTION_SHARED");
        } catch(Exception ex){}
        try{ sortByDistance = Boolean.parseBoolean(PListParser.getValue(configNode, "key@value=SORT_BY_DISTANCE")); } catch(Exception ex){}
        return true;
    }
    
    public int getTabIndex(){
        return tabIndex;
    }
    
    public boolean isLauncherModule(){
        return false;
    }
    
    public void initTab(HandlerAndResourceOwner haro){
        tab = new BookmarksTab(haro, caption, showThumbnails, privateCaption, sharedCaption, sortByDistance);
    }
    
    public VTab getTab(){
        return tab;
    }
    
    /**
     * Drawable tab_ plus the index from the main package, e.g. tab_1; 0 before initTab or without
     * the resource.
     */
    public int getIcon(){
        int result = 0;
        if (tab != null)
            if(tab.haro != null)
                result = tab.haro.getResources().getIdentifier("tab_" + String.valueOf(tabIndex), "drawable", AppManager.MAIN_PACKAGE);
        return result;
    }
}
