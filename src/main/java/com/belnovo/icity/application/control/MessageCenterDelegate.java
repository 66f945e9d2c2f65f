/*
 * Callbacks a MessageCenter subscriber implements to answer requests and handle messages.
 */
package com.belnovo.icity.application.control;

public interface MessageCenterDelegate 
{
	public Object infoRequired(String request, Object param);
	
	public boolean messageReceived(String message, Object param);
}
