/*
 * Declares what a host object supplies: a Handler, Resources, activity starting, whether the app
 * is in front, and its Application.
 */
package com.peldevo.library;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;

public interface HandlerAndResourceOwner {
	public Handler getHandler();
	public Resources getResources();
	public void startActivity(Intent intent);
	public boolean isAppInFront();
	public Application getApplication();
}
