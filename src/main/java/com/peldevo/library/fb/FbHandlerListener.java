/*
 * Callbacks FbHandler sends to every registered listener per outcome.
 */
package com.peldevo.library.fb;

public interface FbHandlerListener {
	
	void onLoginSucceeded();
	void onLoginFailed();	
	void onLogoutSucceeded();
	void onLogoutFailed();
	void onPostSucceeded();
	void onPostFailed();
	
}
