/*
 * A tab for web content: it passes its caption, URL and in-app flag to VTabForDirectWebContent,
 * adds ConfigManager's header colour, and leaves every show and hide callback empty.
 */
package com.belnovo.icity.modules.web.gui;

import com.belnovo.icity.application.data.ConfigManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForDirectWebContent;

public class WebTab extends VTabForDirectWebContent {
	public WebTab(HandlerAndResourceOwner haro, String caption, String url,
			boolean openInApp) {
		super(haro, caption, url, openInApp, ConfigManager.getInstance().headerColor);
	}

	public void willShow(Object extras) {
	}

	public void willHide() {
	}

	public void didShow() {
	}

	public void didHide() {
	}

}
