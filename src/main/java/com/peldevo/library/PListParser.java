/*
 * Loads a property-list XML document, either from a raw resource or from a string passed to
 * XMLManager.openXML, and looks up values by key. The value of a key is taken to be the next child
 * of the key element's parent. getValue turns that element into text, and getValueElement returns
 * it unchanged.
 */
package com.peldevo.library;

import android.content.Context;

import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.zalmerel.XMLManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PListParser {
	public XMLElement rootElement = null;
	
	public PListParser(Context context, int plistId) {
				
		// If reading fails, this stays empty and is still passed to openXML.
		String plistString = "";
	    
		try {
			InputStream plistStream = context.getResources().openRawResource(plistId);
			InputStreamReader reader = new InputStreamReader(plistStream, "UTF-8");
	        BufferedReader dataIO = new BufferedReader(reader);
	        StringBuffer plistBuffer = new StringBuffer();
	        String strLine;
	        while ((strLine = dataIO.readLine()) != null) {
	        	// Lines are read as UTF-8 and joined again with "\n".
	        	plistBuffer.append(strLine + "\n");
	        }
	        plistString = plistBuffer.toString();
	        dataIO.close();
			plistStream.close();
		} catch (Exception ex) {
			//TODO error handling
		}
		rootElement = XMLManager.openXML(plistString, false);
	}
	
	public PListParser(String plistFileOrString) {
		rootElement = XMLManager.openXML(plistFileOrString, false);
	}
	
	public String getValue(String key) {
		return getValue(rootElement, key);
	}
	public static String getValue(XMLElement rootElement, String key) {
		// Stays empty for a null root, a missing key, a key with no following element, or value
		// types other than integer, string, real, true and false.
		String value = "";
		if (rootElement != null) {
			//find element with the key
			try {
				XMLElement keyElement = XMLManager.findElement(rootElement, key);
				if (keyElement != null) {
					// For a key element at index i in its parent, the value is at i+1; a key
					// "name" followed by a string element "x" gives "x".
					int i = keyElement.getParent().getChildIndex(keyElement);
					XMLElement valueElement = keyElement.getParent().getElement(i+1);
					//get values of following element
					if (valueElement != null) {
						String valueType = valueElement.getName().toLowerCase();
						if (valueType.equals("integer") ||
							valueType.equals("string") ||
							valueType.equals("real"))
							value = valueElement.getText();
						else if (valueType.equals("true") || valueType.equals("false")) value = valueType;
					}
				}
			} catch (Exception ex) {
				AppManager.log(ex);
			}
		}
		return value;
	}
	
	public XMLElement getValueElement(String key) {
		return getValueElement(rootElement, key);
	}
	public static XMLElement getValueElement(XMLElement rootElement, String key) {
		// Stays null for a null root or a missing key.
		XMLElement value = null;
		if (rootElement != null) {
			//find element with the key
			try {
				XMLElement keyElement = XMLManager.findElement(rootElement, key);
				if (keyElement != null) {
					int i = keyElement.getParent().getChildIndex(keyElement);
					value = (XMLElement)keyElement.getParent().getElement(i+1);
				}
			} catch (Exception ex) {
				AppManager.log(ex);
			}
		}
		return value;
	}
}
