/*
 * Callback telling a listener whether the sync for a key succeeded.
 */
package com.belnovo.icity.application.data;

public interface SyncEngineDelegate {
	public void syncFinished(String key, boolean success);
}
