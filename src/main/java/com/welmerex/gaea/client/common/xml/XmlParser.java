package com.welmerex.gaea.client.common.xml;

import com.welmerex.gaea.client.html.xml.XmlDocument;
import com.welmerex.gaea.client.html.xml.XmlNode;

public class XmlParser {
	/** The root element, or null when the text does not parse. */
	public static XmlNode parse(String text) {
		XmlDocument doc = new XmlDocument(null);
		return doc.parse(text) ? doc.getRoot() : null;
	}
}
