/*
 * Configures a barcode tab from a plist node and exposes it to the module host. setConfig stores
 * the index, the caption and a warning text. initTab passes the caption and the text to a new
 * BarCodeTab, and getIcon derives a drawable from the index. The instance subscribes to the shared
 * MessageCenter on construction and unsubscribes in finalize, but it handles no messages and
 * answers no info requests.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.modules.barcode.gui.BarCodeTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class QRCodeReader implements com.belnovo.icity.application.control.Module, MessageCenterDelegate {
  private int tabIndex = 0;
  private String caption = "";
  private String errorText = "";
  private VTab tab;
  
  public QRCodeReader() {
    MessageCenter.getInstance().subscribe(this);
  }
  
  protected void finalize() {
    MessageCenter.getInstance().unSubscribe(this);
  }
  
  public Object infoRequired(String request, Object param) {
    Object r = null;
    return r;
  }
  
  /**
   * Always returns false, so this module leaves every message unhandled.
   */
  public boolean messageReceived(String message, Object param) {
    boolean handled = false;
    return handled;
  }
  
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
      // The NO_PLACE_WARNING_MESSAGE text becomes the tab's error text. If this lookup throws, the
      // call returns false with the index and caption already stored.
      this.errorText = PListParser.getValue(configNode, "key@value=NO_PLACE_WARNING_MESSAGE");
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
    // Run setConfig first, or the tab gets the empty caption and empty error text.
    tab = new BarCodeTab(haro, caption, errorText);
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
