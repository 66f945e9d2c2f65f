/*
 * Holds one node of a tree built from XML: a lowercased name, text gathered across calls, ordered
 * children, and attributes kept as two parallel vectors of lowercased names and their values. Each
 * node keeps its parent so a builder can climb back up after an element ends.
 */
package com.zalmerel;

import java.util.Vector;

public class XMLElement {
	private XMLElement parent = null;
	private String name = "";
	private String text = "";
	private Vector<XMLElement> children = new Vector<XMLElement>();
	private Vector<String> attributeNames = new Vector<String>();
	private Vector<String> attributeValues = new Vector<String>();

	public XMLElement(XMLElement parent) {
		this.parent = parent;
	}

	public XMLElement getParent() {
		return parent;
	}

	public void setName(String name) {
		this.name = name.toLowerCase();
	}

	public String getName() {
		return name;
	}

	// Appends to the existing text, as character data may arrive in several chunks
	public void setText(String text) {
		this.text += text;
	}

	public String getText() {
		return text;
	}

	public void addChild(XMLElement child) {
		children.addElement(child);
	}

	public void addAttribute(String name, String value) {
		attributeNames.addElement(name.toLowerCase());
		attributeValues.addElement(value);
	}

	public int getChildCount() {
		return children.size();
	}

	public int getChildIndex(XMLElement child) {
		return children.indexOf(child);
	}

	public XMLElement getElement(int i) {
		XMLElement e = null;
		// Any index at or past the child count gives null instead of throwing.
		if (i < getChildCount()) {
			e = children.elementAt(i);
		}
		return e;
	}

	public String getAttribute(String name) {
		String value = "";
		// Lookup ignores case because names were lowercased when added; with a repeated name the
		// first one added wins, and a missing attribute gives "" rather than null.
		int i = attributeNames.indexOf(name.toLowerCase());
		if (i > -1) {
			value = attributeValues.elementAt(i);
		}
		return value;
	}
}
