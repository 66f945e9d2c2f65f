/*
 * Configures a tracking tab with a caption and a service URL. setConfig reads the index and the
 * caption, and replaces the built-in URL only when the node supplies a non-empty one. initTab then
 * passes both values to a TrackingTab. The module answers no info requests and does not subscribe
 * to messages.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.modules.tracking.TrackingTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class Tracking implements com.belnovo.icity.application.control.Module {
  private int tabIndex = 0;
  private String caption = "";
  /**
   * This is the default service address, kept whenever the URL key yields an empty value.
   */
  private String url = "https://nyomkovetes.posta.hu/EERTGetEERTTraceService/getEERTTrace";

  VTab tab;
  
  public Object infoRequired(String request, Object param) {
    Object r = null;
    return r;
  }
  
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
      // URL is optional: the tracking service's address
      if (PListParser.getValue(configNode, "key@value=URL").length() > 0) this.url = PListParser.getValue(configNode, "key@value=URL");
      // Reached only when the URL lookup did not throw. If it throws instead, false is returned
      // with the index and caption already stored.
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
    // If this runs before setConfig, the tab gets the empty caption with the default URL.
    tab = new TrackingTab(haro, caption, url);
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
