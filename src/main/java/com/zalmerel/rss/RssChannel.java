/*
 * Collects the items under one channel element as RssItem objects, asking findElement for
 * "item:0", "item:1" and so on until no item is found.
 */
package com.zalmerel.rss;

import com.zalmerel.XMLElement;
import com.zalmerel.XMLManager;

import java.util.Vector;

public class RssChannel
{
	public String title;
	public String link;
	public String description;
	public String lastBuildDate;
	
	public Vector<RssItem> items;
	
	public RssChannel(XMLElement element, boolean onlyFirstItem)
	{
		this.items = this.parse(element, onlyFirstItem);
	}
	
	private Vector<RssItem> parse(XMLElement element, boolean onlyFirstItem)
	{
		int index = 0;
		Vector<RssItem> items = new Vector<RssItem>();
		do
		{
			XMLElement itemElement = XMLManager.findElement(element, "item:"+index);
			index++;
			if(itemElement != null)
			{
				RssItem rssitem = new RssItem(itemElement);
				// Items with an empty title are dropped, but the index still moves on to the next
				// item.
				if(rssitem.title.equals("") == false)
					items.add(rssitem);
			}
			// With onlyFirstItem, only item 0 is examined, so the list is empty if that item has
			// no title.
			if(itemElement == null || onlyFirstItem)
				break;
		}
		while(true);
		return items;
	}
}
