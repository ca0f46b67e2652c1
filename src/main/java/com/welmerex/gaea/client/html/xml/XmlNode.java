/*
 * One parsed element: its name, attributes, child elements in order and collected text; name
 * lookups ignore case.
 */
package com.welmerex.gaea.client.html.xml;

import java.util.ArrayList;

public class XmlNode {
	final String name;
	final XmlAttributes attributes = new XmlAttributes();
	final ArrayList<XmlNode> children = new ArrayList<>();
	/** Text of this element and its descendants, in document order. */
	final StringBuilder text = new StringBuilder();

	XmlNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getChildCount() {
		return children.size();
	}

	public XmlNode getChild(int i) {
		// Throws for an index outside 0 to getChildCount() - 1.
		return children.get(i);
	}

	/** First child element of that name, or null. */
	public XmlNode getChild(String name) {
		for (XmlNode c : children) {
			if (c.name.equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	public ArrayList getChildren(String name) {
		// A new list each call, empty when no child matches.
		ArrayList<XmlNode> list = new ArrayList<>();
		for (XmlNode c : children) {
			if (c.name.equalsIgnoreCase(name)) {
				list.add(c);
			}
		}
		return list;
	}

	public String getText() {
		// Ends are trimmed, spaces inside kept.
		return text.toString().trim();
	}

	public XmlAttributes getAttributes() {
		return attributes;
	}
}
