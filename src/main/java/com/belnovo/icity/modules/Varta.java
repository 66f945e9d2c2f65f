/*
 * Configures a tab from the index and caption in a plist node, and initTab builds a VartaTab with
 * that caption. The module neither answers info requests nor subscribes to messages, and once the
 * tab exists getIcon resolves a drawable from the index.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.modules.varta.gui.VartaTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class Varta implements com.belnovo.icity.application.control.Module {
  private int tabIndex = 0;
  private String caption = "";

  VTab tab;
  
  protected void finalize() {
  }
  
  public Object infoRequired(String request, Object param) {
    Object r = null;
    
    
    return r;
  }
  
  /**
   * Returns true only when both lookups and the integer parse succeed. On failure the exception is
   * logged and false is returned.
   */
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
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
    tab = new VartaTab(haro, caption);
  }
  
  public VTab getTab() {
    return this.tab;
  }
  
  /**
   * For INDEX 2 this looks up drawable "tab_2". Before initTab it returns 0.
   */
  public int getIcon() {
    int r = 0;
    if (tab != null)
      if (tab.haro != null)
        r = tab.haro.getResources().getIdentifier("tab_"+tabIndex, "drawable", AppManager.MAIN_PACKAGE);
    return r;
  }
}
