/*
 * Configures a web tab from a plist node: index, caption, URL and an optional flag for opening
 * links inside the app. setConfig reads the required keys in one try block and the flag in
 * another, and initTab passes all four values to a WebTab. The instance stays subscribed to the
 * shared MessageCenter while it is alive, but it declines every message and every info request.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.web.gui.WebTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class WebContent implements com.belnovo.icity.application.control.Module, MessageCenterDelegate {

  private int tabIndex = 0;
  private String caption = "";
  private String url = "";
  private boolean open_in_app = false;
  private VTab tab;
  
  public WebContent() {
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
   * Fails only on the required keys. Once those are read, it returns true whatever the flag lookup
   * does.
   */
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
      this.url = PListParser.getValue(configNode, "key@value=URL");
    } catch (Exception ex) {
      AppManager.log(ex);
      return r;
    }
    
    try {
      // Any casing of "true" turns on in-app links. Any other value, or a lookup that throws,
      // leaves false.
      this.open_in_app = PListParser.getValue(configNode, "key@value=OPEN_LINKS_INSIDE").equalsIgnoreCase("true");
    } catch (Exception ex1) {}
    
    return true;
  }
  public int getTabIndex() {
    return this.tabIndex;
  }
  public boolean isLauncherModule() {
    return false;
  }
  public void initTab(HandlerAndResourceOwner haro) {
    // Run setConfig first, or the tab gets an empty caption and URL, with in-app links off.
    tab = new WebTab(haro, caption, url, open_in_app);
  }
  
  public VTab getTab() {
    return this.tab;
  }
  
  public int getIcon() {
    int r = 0;
    if (tab != null)
      if (tab.haro != null)
        r = tab.haro.getResources().getIdentifier("tab_"+tabIndex, "drawable", AppManager.MAIN_PACKAGE);
    return r;
  }
}
