/*
 * Configures a feed tab from a plist node. setConfig reads the required keys first and two
 * optional ones after, each group in its own try block. initTab hands all five values to a new
 * FeedTab, so configuration has to come before the tab is created. The object subscribes to the
 * shared MessageCenter on construction and unsubscribes in finalize, yet its handler declines
 * every message.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.rss.gui.FeedTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class RSSContent implements com.belnovo.icity.application.control.Module, MessageCenterDelegate {
  private int tabIndex = 0;
  private String caption = "";
  private String url = "";
  private boolean first_item_only = false;
  private String addLink = "";
  private VTab tab;
  
  public RSSContent() {
    MessageCenter.getInstance().subscribe(this);
  }
  
  protected void finalize() {
    MessageCenter.getInstance().unSubscribe(this);
  }
  
  public Object infoRequired(String request, Object param) {
    Object r = null;
    return r;
  }
  
  public boolean messageReceived(String message, Object param) {
    boolean handled = false;
    return handled;
  }
  
  /**
   * Succeeds only if INDEX, CAPTION and URL all read without error. After that it returns true
   * whatever happens to the optional keys.
   */
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
      this.url = PListParser.getValue(configNode, "key@value=URL");
    } catch (Exception ex) {
      AppManager.log(ex);
      // Returning here leaves both optional values at their defaults when a required key fails.
      return r;
    }
    
    try {
      // Comparison ignores case, so "TRUE" or "true" turns on single-item mode and any other value
      // turns it off. If the lookup throws, the field keeps false.
      this.first_item_only = PListParser.getValue(configNode, "key@value=FIRST_ITEM_ONLY").equalsIgnoreCase("true");
    } catch (Exception ex1) {}
    
    try {
      // If this lookup throws, addLink stays the empty string.
      this.addLink = PListParser.getValue(configNode, "key@value=ADD_LINK");
    } catch (Exception ex2) {}
    
    return true;
  }
  public int getTabIndex() {
    return this.tabIndex;
  }
  public boolean isLauncherModule() {
    return false;
  }
  public void initTab(HandlerAndResourceOwner haro) {
    tab = new FeedTab(haro, caption, url, first_item_only, addLink);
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
