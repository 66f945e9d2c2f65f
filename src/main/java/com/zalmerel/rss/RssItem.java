/*
 * Fills each field from the text of the matching direct child of an item element, using "" when
 * that child is missing. findElement compares names ignoring case, so a "pubdate" child also fills
 * pubDate.
 */
package com.zalmerel.rss;

import com.zalmerel.XMLElement;
import com.zalmerel.XMLManager;

public class RssItem
{
	public String title;
	public String link;
	public String description;
	public String pubDate;
	public String author;
	public String thumbnail;
	
	public RssItem(XMLElement element)
	{
		XMLElement temp = XMLManager.findElement(element, "title");
		if(temp != null) this.title = temp.getText();
		else this.title = "";
	
		temp = XMLManager.findElement(element, "link");
		if(temp != null) this.link = temp.getText();
		else this.link = "";
		
		temp = XMLManager.findElement(element, "description");
		if(temp != null) this.description = temp.getText();
		else this.description = "";
		
		temp = XMLManager.findElement(element, "author");
		if(temp != null) this.author = temp.getText();
		else this.author = "";
		
		temp = XMLManager.findElement(element, "pubDate");
		if(temp != null) this.pubDate = temp.getText();
		else this.pubDate = "";
		
		temp = XMLManager.findElement(element, "enclosure");
		// The thumbnail is taken from the enclosure's url attribute instead of from the element's
		// text.
		if(temp != null) this.thumbnail = temp.getAttribute("url");
		else this.thumbnail = "";
	}
}
