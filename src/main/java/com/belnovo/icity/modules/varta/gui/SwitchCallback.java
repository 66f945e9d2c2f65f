/*
 * Notified by a slider after the user releases it at a snapped position.
 */
package com.belnovo.icity.modules.varta.gui;

interface SwitchCallback {
	public void onSwitch();
}
