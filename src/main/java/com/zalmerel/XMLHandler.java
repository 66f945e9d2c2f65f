/*
 * SAX callbacks that fill an XMLElement tree in place, starting from the element given to the
 * constructor. The current element is the only state. A start tag either names it or adds a named
 * child and moves down to it, an end tag moves back up to the parent, and character data is
 * appended to whichever element is current, so text that follows a child's end tag joins the
 * parent's text.
 */
package com.zalmerel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {

	private XMLElement currentElement = null;

	public XMLHandler(XMLElement documentElement) {
		currentElement = documentElement;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (currentElement != null) { 
			// An empty name means the root passed in has not been used yet, so the first start tag
			// names that root instead of nesting a child under it.
			if ((!currentElement.getName().equals(""))) {
				XMLElement newElement = new XMLElement(currentElement); // parent is currentElement
				currentElement.addChild(newElement); // newElement is added as
														// a child to
														// currentElement
				currentElement = newElement; // now we're evaluating newElement
			}
	
			currentElement.setName(localName);

			for (int i = 0; i < atts.getLength(); i++) {
				currentElement.addAttribute(atts.getLocalName(i), atts.getValue(i));
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (currentElement != null) { 
			currentElement = currentElement.getParent(); // Return to the parent
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (currentElement != null) { 
			currentElement.setText(new String(ch, start, length));
		}
	}
}
