/*
 * Configures the programs tab and routes message-center traffic to it. The constructor subscribes
 * the instance to the shared MessageCenter and finalize unsubscribes it. messageReceived turns
 * place and event requests into showing this tab, and turns a refresh message into an update of
 * the tab from another thread. setConfig fills captions and a photos URL from the plist node, and
 * initTab hands the caption to a new ProgramsTab. infoRequired answers the photos-URL request from
 * a synced property, using the configured value when the property gives nothing.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.application.data.SyncProperty;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.programs.gui.ProgramsTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabActivity;
import com.peldevo.library.VTabForPagedContent;

public class Programs implements com.belnovo.icity.application.control.Module, MessageCenterDelegate {
  private int tabIndex = 0;
  private String caption = "";
  private String captionAll = "";
  private String captionCategory = "";
  private String captionDate = "";
  private String captionPlace = "";
  private String photosUrl = "";
  
  private VTabForPagedContent tab;
  
  public Programs() {
    MessageCenter.getInstance().subscribe(this);
  }

  protected void finalize() {
    MessageCenter.getInstance().unSubscribe(this);
  }
  
  /**
   * Answers only PROGRAMS_PHOTOS_URL; every other request yields null. A non-empty media_root sync
   * value wins, and if that value is null or empty, or reading it throws, the configured
   * PHOTOS_URL is returned.
   */
  public Object infoRequired(String request, Object param) {
    Object r = null;
    if (request.equals("PROGRAMS_PHOTOS_URL")) {
      r = null;
      try {
        SyncProperty sp = new SyncProperty("media_root");
        if (sp.strValue != null)
          if (!sp.strValue.equals(""))
            r = sp.strValue;
      } catch (Exception ex) {}
      // fall back to the configured URL
      if (r == null)
        r = photosUrl;
    }
    return r;
  }
  
  /**
   * Returns true only when a show request reached a tab that has been built. The refresh message
   * never reports itself handled, and a null param, a param of the wrong type or a missing tab all
   * leave handled false.
   */
  public boolean messageReceived(String message, Object param) {
    boolean handled = false;
    if (message.equals("SHOW_EVENTS_OF_PLACE")) {
      if (param != null) {
        if (param instanceof Place) {
          if (tab != null) {
            ((VTabActivity) tab.haro).showTab(tab, true, param);
            handled = true;
          }
        }
      }
    } else if (message.equals("SHOW_EVENT")) {
      if (param != null) {
        if (param instanceof Long) {
          if (tab != null) {
            ((VTabActivity) tab.haro).showTab(tab, true, param);
            handled = true;
          }
        }
      }
    } else if (message.equals("SPPU")) {
      // The cast holds because initTab is the only place in this class that assigns the tab, and
      // it always creates a ProgramsTab.
      if (tab != null) {
        ((ProgramsTab) tab).updateFromAnotherThread();
      }
    }
    return handled;
  }
  
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
      
      // The all-items caption comes from the global ConfigManager rather than from this module's
      // node.
      this.captionAll = ConfigManager.getInstance().captionAll; 
      
      this.captionCategory = PListParser.getValue(configNode, "key@value=CAPTION_CATEGORY");
      this.captionDate = PListParser.getValue(configNode, "key@value=CAPTION_DATE");
      this.captionPlace = PListParser.getValue(configNode, "key@value=CAPTION_PLACE");
      this.photosUrl = PListParser.getValue(configNode, "key@value=PHOTOS_URL");
      r = true;
    } catch (Exception ex) {
      AppManager.log(ex);
    }
    return r;
  }
  public int getTabIndex() {
    return this.tabIndex;
  }
  public boolean isLauncherModule() {
    return false;
  }
  public void initTab(HandlerAndResourceOwner haro) {
    // The tab receives only the caption; callers get the photos URL through infoRequired.
    tab = new ProgramsTab(haro, caption);
  }
  
  public VTab getTab() {
    return tab;
  }
  
  public int getIcon() {
    int r = 0;
    if (tab != null)
      if (tab.haro != null)
        r = tab.haro.getResources().getIdentifier("tab_"+tabIndex, "drawable", AppManager.MAIN_PACKAGE);
    return r;
  }
}
