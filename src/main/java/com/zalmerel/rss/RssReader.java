/*
 * Builds one RssChannel for each child named "channel" directly under the element it is given, in
 * document order.
 */
package com.zalmerel.rss;

import com.zalmerel.XMLElement;
import com.zalmerel.XMLManager;

import java.util.Vector;

public class RssReader
{
	static public Vector<RssChannel> parse(XMLElement documentElement, boolean onlyFirstItem)
	{
		int index = 0;
		Vector<RssChannel> channels = new Vector<RssChannel>();
		do
		{
			XMLElement channelElement = XMLManager.findElement(documentElement, "channel:"+index);
			index++;
			if(channelElement != null)
			{
				RssChannel rsschannel = new RssChannel(channelElement, onlyFirstItem);
				channels.add(rsschannel);
			}
			
			// onlyFirstItem also limits the result to the first channel.
			if(channelElement == null || onlyFirstItem)
				break;
		}
		while(true);
		return channels;
	} 
}
