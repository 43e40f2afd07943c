/*
 * Turns XML lists into item maps and stores the radio catalogue in the database. parserAllXml
 * starts at Root.xml, and saveDataToDatabase recurses into each category's accessurl, fetching
 * every list through getListMessages. getMoreAppsList parses a local file with the same parser.
 * The static block loads the QZBF native library at class initialization, before qzbf is used.
 */
package com.pelvivel.radio.parser;

import android.content.Context;
import android.os.Message;

import com.pelvivel.radio.database.RadioSQL;
import com.qz.utils.qzSXMLParser;
import com.qz.utils.qzbf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParserXmlData {
	private Context context;
	private ShareHttpData shareHttpData;
	private RadioSQL radioSQL;
	Message message;
	boolean isRootURL;

	public ParserXmlData(Context c) {
		this.context = c;
	}

	 static
	 {
	 System.loadLibrary("QZBF");
	 }
	 
	/**
	 * The database stays open for the whole recursive walk and is closed only afterwards.
	 */
	public void parserAllXml() {
		radioSQL = new RadioSQL(context, "radio");

		ArrayList<HashMap<String, String>> itemArray = getListMessages("Root.xml");
		saveDataToDatabase(itemArray, "Root.xml");

		radioSQL.close();
	}

	/**
	 * 根据传入的URL地址，获取ArrayList<HashMap<String,String>>数组
	 * 
	 * @param contentURL
	 * @return
	 */
	private ArrayList<HashMap<String, String>> getListMessages(String contentURL) {
		ArrayList<HashMap<String, String>> itemArray = new ArrayList<HashMap<String, String>>();
		if (contentURL != null && !contentURL.equals("")) {
			shareHttpData = new ShareHttpData(context);
			String skey_str = "007";
			String ssrc_str = shareHttpData.getHttpData(contentURL);
                        qzbf libqz =new qzbf();
			// Fetched text passes through decEncOP with the fixed key and flags before parsing.
			// Parse errors are printed and the parser's itemArray is returned as is; a null or
			// empty name gives an empty list.
			String newstr = libqz.decEncOP(ssrc_str, skey_str,1,0);
			StringReader sr = new StringReader(newstr);
			InputSource is = new InputSource(sr);
			qzSXMLParser tmpXMLParse = new qzSXMLParser();

			try {
				tmpXMLParse.parseXml(is);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return tmpXMLParse.itemArray;
		}
		return itemArray;
	}

	/**
	 * Stops at the first item without a type. Type "0" is inserted, then its own list is saved
	 * with its accessurl as parent; type "1" is only inserted; other types are skipped. Example:
	 * Root.xml with category A (a.xml) then station B inserts A, then a.xml's items, then B.
	 */
	private void saveDataToDatabase(ArrayList<HashMap<String, String>> itemArray, String belongURL) {
		HashMap<String, String> item;
		String accessURL;
		String itemType;
		for (int i = 0; i < itemArray.size(); i++) {
			item = itemArray.get(i);
			itemType = item.get("type");
			if (itemType == null) {
				break;
			}
			if (itemType.equals("0")) { // 为分类
				radioSQL.insert(item, "0", "0", belongURL);

				accessURL = item.get("accessurl");
				saveDataToDatabase(getListMessages(accessURL), accessURL);
			} else if (itemType.equals("1")) { // 为电台
				radioSQL.insert(item, "0", "0", belongURL);
			}
		}
	}

	/************************************
	 * MoreApps
	 ***********************************/

	public static final String MOREAPPS_XML_FILE = "moreapps.xml";

	/**
	 * A missing file gives an empty list, not null, which checkMoreAppsXml accepts; otherwise the
	 * stream is closed after parsing.
	 */
	public ArrayList<HashMap<String, String>> getMoreAppsList(String filePath) {
		File xmlFile = new File(filePath);
		ArrayList<HashMap<String, String>> itemArray = null;
		if (!xmlFile.exists()) {
			itemArray = new ArrayList<HashMap<String, String>>();
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(xmlFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			InputSource is = new InputSource(fis);
			qzSXMLParser tmpXMLParse = new qzSXMLParser();
			try {
				tmpXMLParse.parseXml(is);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			itemArray = tmpXMLParse.itemArray;
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return itemArray;
	}
}
