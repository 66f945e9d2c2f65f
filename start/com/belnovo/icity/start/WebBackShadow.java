package com.belnovo.icity.start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView with goBack as Android has it: Robolectric's only moves in the history,
 * Android's loads the earlier page and tells the client when it has finished (a web tab's back
 * button stayed on its first page). Registered in src/test/resources/robolectric.properties.
 */
@Implements(WebView.class)
public class WebBackShadow extends ShadowWebView {
	@RealObject
	WebView real;

	@Implementation
	@Override
	protected void goBack() {
		String was = getUrl();
		super.goBack();
		if (getWebViewClient() != null && getUrl() != null && !getUrl().equals(was)) getWebViewClient().onPageFinished(real, getUrl());
	}
}
