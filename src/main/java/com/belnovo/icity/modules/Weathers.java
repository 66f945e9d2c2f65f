/*
 * Configures a weather tab with forecast and observation URLs and publishes both on request.
 * setConfig reads them from FORECAST_URL and OBSERVATION_URL, initTab passes them to a
 * WeathersTab, and infoRequired returns each one by its request name. The instance subscribes to
 * the shared MessageCenter on construction and unsubscribes in finalize, though it declines every
 * message.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.weathers.gui.WeathersTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;

public class Weathers implements com.belnovo.icity.application.control.Module, MessageCenterDelegate {
  private int tabIndex = 0;
  private String caption = "";
  private String weathersUrl = "";
  private String observationUrl = "";
  
  private VTabForPagedContent tab;
  
  public Weathers() {
    MessageCenter.getInstance().subscribe(this);
  }
  
  protected void finalize() {
    MessageCenter.getInstance().unSubscribe(this);
  }
  
  /**
   * Uses two chained conditionals: WEATHERS_URL yields the forecast URL, OBSERVATION_URL yields
   * the observation URL, and any other name leaves null. For example, "OBSERVATION_URL" fails the
   * first test, giving null, and then the second test returns observationUrl.
   */
  public Object infoRequired(String request, Object param) {
    Object r = request.equals("WEATHERS_URL") ? this.weathersUrl : null;
    r = request.equals("OBSERVATION_URL") ? this.observationUrl : r;
    return r;
  }
  
  public boolean messageReceived(String message, Object param) {
    boolean handled = false;
    return handled;
  }
  
  /**
   * Logs and returns false on any failed lookup or on a non-numeric INDEX.
   */
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
      this.weathersUrl = PListParser.getValue(configNode, "key@value=FORECAST_URL");
      this.observationUrl = PListParser.getValue(configNode, "key@value=OBSERVATION_URL");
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
    // The constructor takes the observation URL before the forecast URL, which is the reverse of
    // the order setConfig reads them in.
    tab = new WeathersTab(haro, caption, observationUrl, weathersUrl);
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
