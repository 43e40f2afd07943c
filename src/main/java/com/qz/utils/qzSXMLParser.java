/*
 * Collects SAX events into itemArray. startElement opens a map at each item, endElement stores
 * each child's trimmed text in that map, and the map is appended when the item closes.
 */
package com.qz.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns every &lt;item&gt; element into one map of its child elements' names and texts.
 */
public class qzSXMLParser extends DefaultHandler {
	public ArrayList<HashMap<String, String>> itemArray = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> item;
	private StringBuilder text = new StringBuilder();

	public void parseXml(InputSource is) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse(is, this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("item")) {
			item = new HashMap<String, String>();
		}
		// Text is reset at every start tag, so each child's value holds only the characters since
		// its own start tag.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("item")) {
			itemArray.add(item);
			item = null;
		} else if (item != null) {
			item.put(qName, text.toString().trim());
		}
	}
}
