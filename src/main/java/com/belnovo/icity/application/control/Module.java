/*
 * Tab module contract: Main builds each one by reflection, configures it from XML, orders it by
 * tab index and then adds its tab.
 */
package com.belnovo.icity.application.control;

import com.zalmerel.XMLElement;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;

public interface Module
{
	public boolean isLauncherModule();
	
	public void initTab(HandlerAndResourceOwner haro);
	
	public int getTabIndex();
	
	public VTab getTab();
	
	public int getIcon();
	
	public boolean setConfig(XMLElement element);

}
