/*
 * Configures a races tab and publishes its data URL. setConfig reads the index, the caption and
 * RACES_URL. initTab passes the caption and URL to a RacesTab, while infoRequired hands the same
 * URL to any caller that asks for RACES_URL. The instance stays subscribed to the shared
 * MessageCenter while it is alive, but it handles no messages.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.races.gui.RacesTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;

public class Races implements com.belnovo.icity.application.control.Module, MessageCenterDelegate {
  private int tabIndex = 0;
  private String caption = "";
  private String racesUrl = "";
  
  private VTabForPagedContent tab;
  
  public Races() {
    MessageCenter.getInstance().subscribe(this);
  }
  
  protected void finalize() {
    MessageCenter.getInstance().unSubscribe(this);
  }

  /**
   * Any other request returns null. Before setConfig succeeds, RACES_URL answers with the empty
   * default.
   */
  public Object infoRequired(String request, Object param) {
    Object r = null;
    if (request.equals("RACES_URL")) {
      r = racesUrl;
    }
    return r;
  }
  public boolean messageReceived(String message, Object param) {
    boolean handled = false;
    return handled;
  }
  /**
   * Logs and returns false if a lookup or the INDEX parse throws. Fields set before the failure
   * keep their new values.
   */
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
      this.racesUrl = PListParser.getValue(configNode, "key@value=RACES_URL");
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
    // The tab gets the URL as it stands now; a later setConfig changes only what infoRequired
    // returns.
    tab = new RacesTab(haro, caption, racesUrl);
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
