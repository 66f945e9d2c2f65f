/*
 * Holds the configuration for a settings tab and builds the tab from it. setConfig copies an
 * index, a caption, a store URL and three email strings from a plist node into fields. initTab
 * then passes those values as they stand to a new ProgramSettingsTab, so setConfig has to run
 * first or the tab gets the empty caption and null strings. Once the tab exists, getIcon looks up
 * a drawable named after the configured index.
 */
package com.belnovo.icity.modules;

import com.belnovo.icity.modules.programsettings.gui.ProgramSettingsTab;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.PListParser;
import com.peldevo.library.VTab;

public class ProgramSettings implements com.belnovo.icity.application.control.Module {
  
  private int tabIndex = 0;
  private String caption = "";
  private String storeUrl;
  private String email_address;
  private String email_subject;
  private String email_title;
  
  ProgramSettingsTab tab;
  
  protected void finalize() {
  }
  
  public Object infoRequired(String request, Object param) {
    Object r = null;
    
    
    return r;
  }
  /**
   * Returns true only if every lookup and the INDEX parse succeed. An exception is logged and
   * leaves any fields already assigned in place: a non-numeric INDEX, for example, aborts before
   * the caption is read.
   */
  public boolean setConfig(XMLElement configNode) {
    boolean r = false;
    try {
      this.tabIndex = Integer.parseInt(PListParser.getValue(configNode, "key@value=INDEX"));
      this.caption = PListParser.getValue(configNode, "key@value=CAPTION");
      this.storeUrl = PListParser.getValue(configNode, "key@value=APPSTORE_URL");
      this.email_address = PListParser.getValue(configNode, "key@value=EMAIL_ADDRESS");
      this.email_subject = PListParser.getValue(configNode, "key@value=EMAIL_SUBJECT");
      this.email_title = PListParser.getValue(configNode, "key@value=EMAIL_TITLE");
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
    // Captures the field values as they are at this moment, so a later setConfig does not reach a
    // tab that was already built.
    tab = new ProgramSettingsTab(haro, caption, storeUrl, email_address, email_subject, email_title);
  }
  
  public VTab getTab() {
    return this.tab;
  }
  
  /**
   * Yields 0 until initTab has run and the tab has a resource owner. After that, INDEX 3 resolves
   * to drawable "tab_3" in the main package, and getIdentifier reports 0 if no such drawable
   * exists.
   */
  public int getIcon() {
    int r = 0;
    if (tab != null)
      if (tab.haro != null)
        r = tab.haro.getResources().getIdentifier("tab_"+tabIndex, "drawable", AppManager.MAIN_PACKAGE);
    return r;
  }
}
