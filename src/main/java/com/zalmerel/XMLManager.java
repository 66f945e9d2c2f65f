/*
 * Turns either a URL or raw XML text into an XMLElement tree, using a SAX parser whose callbacks
 * go to an XMLHandler that fills a root element with a null name. findElement then walks that tree
 * with a path string such as "channel:0|item@type=a". For HTTP input, the response body is
 * buffered, so that if parsing fails the same bytes can be read again as windows-1250 text and
 * parsed a second time. Errors are logged through AppManager rather than thrown, and the caller
 * gets null or whatever tree was built before the failure.
 */
package com.zalmerel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLManager
{
	public static XMLElement openXML(String linkOrContent, boolean showProgress)
	{
		XMLElement documentElement = null;
		
		// The prefix test ignores case, and any other input is parsed as XML text.
		if(linkOrContent.toLowerCase().startsWith("http"))
		{
			URL url;
			
			InputStream is = null;
			// There are at most two request rounds, and a successful parse sets failCount to 2 to
			// leave the loop.
			int failCount = 0;
			   
			while(failCount < 2)
			{
				BufferedHttpEntity httpEntity = null;
				
				try
				{
					url = new URL(linkOrContent);
					HttpGet httpRequest = new HttpGet(url.toURI());
					HttpResponse response = AppManager.getParametizedHttpClient().execute(httpRequest);
					HttpEntity entity = response.getEntity();
					
					// Buffering the body lets getContent be called again in the fallback, after
					// the first read has already used up the stream.
					httpEntity = new BufferedHttpEntity(entity);
					is = httpEntity.getContent();
					
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					disableExternalEntities(xr);

					documentElement = new XMLElement(null);
					XMLHandler handler = new XMLHandler(documentElement);
					xr.setContentHandler(handler);
					InputSource inputSource = new InputSource(is);
					xr.parse(inputSource);
					failCount = 2;
				}
				catch(Exception e)
				{
					// A null entity means the failure came before a response was buffered, for
					// example from a bad URL or a network error, so the round just counts as a
					// failure and the request is tried again.
					if(httpEntity != null)
					{
						try{if(is != null)is.close();}catch(Exception e2){}
						is = null;
						
						try
						{
							is = httpEntity.getContent(); 
							
							// Without content temp stays null and the parse below fails
							String temp = null;
							if(is != null) 
							{
								Writer writer = new StringWriter();
							    char[] buffer = new char[1024];
							    
							    try 
							    {
							        // The body is decoded as windows-1250, and any "iso-8859-2" in
							        // the text is replaced by "utf-8" before the text is parsed
							        // again.
							        Reader reader = new BufferedReader(new InputStreamReader(is, "windows-1250"));
							        int n;
							        while ((n = reader.read(buffer)) != -1) 
							        {
							            writer.write(buffer, 0, n);
							        }
							    } 
							    finally 
							    {
							        is.close();
							    }
							    temp = writer.toString();
							    temp = temp.replace("iso-8859-2", "utf-8");
							}
								
							SAXParserFactory spf = SAXParserFactory.newInstance();
							spf.setNamespaceAware(true);
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							disableExternalEntities(xr);
	
							documentElement = new XMLElement(null);
							XMLHandler handler = new XMLHandler(documentElement);
							xr.setContentHandler(handler);
							// The text is turned back into bytes with the platform default
							// charset.
							InputSource inputSource = new InputSource(new ByteArrayInputStream(temp.getBytes())); 
							xr.parse(inputSource);
							failCount = 2;
							// continue goes straight to the loop test, which now ends the loop,
							// and the finally block still runs first.
							continue;
						}
						catch(Exception e1)
						{
							// When both parses fail, both exceptions are logged, and the whole
							// request is sent again if this was the first round.
							failCount++;
							AppManager.log(e);
							AppManager.log(e1);
						}
					}
					else
					{
						failCount++;
						AppManager.log(e);
					}
				}
				finally
				{
					// Closes whatever stream is still open, whether the round succeeded, failed or
					// continued.
					try{if(is != null)is.close();}catch(Exception e3){}
				}
			}	
		}
		else
		{
			try
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				disableExternalEntities(xr);
	
				documentElement = new XMLElement(null);
				XMLHandler handler = new XMLHandler(documentElement);
				xr.setContentHandler(handler);
				// The text is converted with the platform default charset before it is parsed.
				InputSource is = new InputSource(new ByteArrayInputStream(linkOrContent.getBytes())); 
				xr.parse(is);
			}
			catch(Exception e)
			{
				AppManager.log(e);
			}
		}
		
		// The root is created before parsing starts, so after a failed parse this can be a partly
		// filled tree rather than null.
		return documentElement;
	}
	
	// Keeps the parser from resolving external entities where the parser allows it
	private static void disableExternalEntities(XMLReader xr)
	{
		// Each feature is set in its own try, so a parser that rejects one feature still gets the
		// other, and parsing goes on either way.
		try{xr.setFeature("http://xml.org/sax/features/external-general-entities", false);}catch(Exception e){}
		try{xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);}catch(Exception e){}
	}
	
	public static XMLElement findElement(XMLElement root, String command)
	{
		XMLElement element = null;
		if(root != null)
		{
			boolean end = false;
			do
			{
				int pos = command.indexOf("|");
				if(pos == -1)
				{
					end = true;
					pos = command.length();
				}
			
				String cmd = command.substring(0, pos);
				if(end == false)command = command.substring(pos + 1, command.length());
				else command = "";
		
				boolean found = false;
			
				if(cmd.equals("") == false)
				{
					int index = -1;
			
					String attribute = "";
					String value = "";
				
					// The index is cut off before the attribute filter, so ":n" must come last,
					// for example "item@type=a:1".
					pos = cmd.indexOf(":");
					if(pos != -1)
					{
						String temp = cmd.substring(pos + 1, cmd.length());
						cmd = cmd.substring(0, pos);
						index = Integer.parseInt(temp);
					}
				
					pos = cmd.indexOf("@");
					if(pos != -1)
					{
						String temp = cmd.substring(pos + 1, cmd.length());
						cmd = cmd.substring(0, pos);
						pos = temp.indexOf("=");
						value = temp.substring(pos + 1, temp.length());
						attribute = temp.substring(0, pos);
					}
				
					int count = 0;
					for(int i = 0; i < root.getChildCount() && found == false; i++)
					{
						if(root.getElement(i).getName().equalsIgnoreCase(cmd))
						{
							if(attribute.equals("") == true || (attribute.equals("") == false && (root.getElement(i).getAttribute(attribute).equalsIgnoreCase(value) == true || (attribute.equalsIgnoreCase("value") && root.getElement(i).getText().equalsIgnoreCase(value)))))
							{
								// count grows only for children that pass the filters but are not
								// the wanted one, so for "item:2" the third matching item is
								// chosen.
								if(index == -1 || count == index)
								{
									found = true;
								
									if(end == false)
									{				
										root = root.getElement(i);
									}
									else element = root.getElement(i);
								}
								else count++;
							}
						}
					}
					// After the last segment matches, one more pass runs with an empty command,
					// skips the search and ends the loop. Empty segments between '|' characters
					// are also skipped this way.
					if(found)end = false;
					else end = true;
				}
			}while(end != true);
		}
		return element;
	}
}
