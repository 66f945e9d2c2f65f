/*
 * In-process message bus: one shared instance keeps subscribers in subscription order and offers
 * requests and messages to them in that order.
 */
package com.belnovo.icity.application.control;

import java.util.Vector;

public class MessageCenter
{
	private static MessageCenter instance;
	
	Vector<MessageCenterDelegate> subscribers;	
	
	private MessageCenter()
	{
		subscribers = new Vector<MessageCenterDelegate>();	
	}
	
	public void subscribe(MessageCenterDelegate observer)
	{
		subscribers.add(observer);
	}
	
	public void unSubscribe(MessageCenterDelegate observer)
	{
		subscribers.remove(observer);
	}
	
	public void reset()
	{
		subscribers.removeAllElements();
	}
	
	/**
	 * Returns the first non-null answer, or null when no subscriber answers.
	 */
	public Object requestInfo(String request, Object param)
	{
		Object r = null;
		int i = 0;
		while (r == null && i < subscribers.size())
		{
			r = subscribers.elementAt(i).infoRequired(request, param) ;			
			i++;
		}
		return r;
	}
	
	/**
	 * Delivery stops at the first subscriber that returns true, unless toAllSubscribers is set, in
	 * which case every subscriber gets the message.
	 */
	public void sendMessage(String message, Object param, boolean toAllSubscribers)
	{
		boolean sent = false;
		int i = 0;
		while ((!sent || toAllSubscribers) && i < subscribers.size())
		{
			sent = subscribers.elementAt(i).messageReceived(message, param);	
			i++;
		}
	}
	
	
	public static MessageCenter getInstance()
	{
		if (instance == null) instance = new MessageCenter();
		return instance;		
	}
	
}
