/*
 * Parses XML text into a tree of XmlNode, keeping only elements, their attributes and their text.
 */
package com.welmerex.gaea.client.html.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

public class XmlDocument {
	private XmlNode root;

	public XmlDocument(String charset) {
		// parse() takes decoded text, so the charset needs no use
	}

	/** False on a parse error (an element left open included) or null/empty text. */
	public boolean parse(String text) {
		// Cleared first, so a failed parse leaves no tree from an earlier one.
		root = null;
		if (text == null || text.length() == 0) {
			return false;
		}
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(text));
			// The elements open at this point, innermost last; a start tag becomes a child of the
			// last one.
			ArrayList<XmlNode> open = new ArrayList<>();
			for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
				if (t == XmlPullParser.START_TAG) {
					XmlNode n = new XmlNode(p.getName());
					for (int i = 0; i < p.getAttributeCount(); i++) {
						// Names are lowercased here, which XmlAttributes lookups rely on.
						n.attributes.map.put(p.getAttributeName(i).toLowerCase(Locale.ROOT), p.getAttributeValue(i));
					}
					if (open.isEmpty()) {
						root = n;
					} else {
						open.get(open.size() - 1).children.add(n);
					}
					open.add(n);
				} else if (t == XmlPullParser.END_TAG) {
					open.remove(open.size() - 1);
				} else if (t == XmlPullParser.TEXT) {
					// Text goes to every open element, so in <a>x<b>y</b></a> a gets "xy" and b
					// gets "y".
					for (XmlNode n : open) {
						n.text.append(p.getText());
					}
				}
			}
			return root != null && open.isEmpty();
		} catch (Exception e) {
			root = null;
			return false;
		}
	}

	public XmlNode getRoot() {
		return root;
	}
}
