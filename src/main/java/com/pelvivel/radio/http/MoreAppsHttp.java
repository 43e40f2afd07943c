/*
 * Keeps a cached "more apps" list and its icons in the app's private files directory and refreshes
 * them over HTTP. getMoreAppsDateFromServer downloads the XML into whichever of the two list files
 * is not active and validates it with ParserXmlData. Only after that does it flip the SharedHelp
 * flag, so getMoreAppsFilePath points at the new copy, and then fetch every listed icon.
 * getAppIconsFromLocal reads those cached icons back as drawables.
 */
package com.pelvivel.radio.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvivel.radio.common.SharedHelp;
import com.pelvivel.radio.image.ImageUtil;
import com.pelvivel.radio.parser.ParserXmlData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class MoreAppsHttp {
	private Context context;
	SharedHelp sharedHelp;

	private static final String MOREAPPS_XML_URL = "http://www.moreapps.example/projects/radios/moreapps.xml";
	private static final String MOREAPPS_VERSION_URL = "http://www.moreapps.example/projects/radios/ver.txt";
	private static final String MOREAPPS_ICON_URL = "http://www.moreapps.example/projects/radios/";
	public static final String MOREAPPS_XML_FILE1 = "moreapps1.xml";
	public static final String MOREAPPS_XML_FILE2 = "moreapps2.xml";
	public static final String MOREAPPS_VERSION_FILE = "version.txt";
	/**
	 * Private files directory from the context; every cached path is built under it.
	 */
	File rootPath;
	int index = 0;

	public MoreAppsHttp(Context c) {
		this.context = c;
		rootPath = context.getFilesDir();
		sharedHelp = new SharedHelp(context);
	}

	public String getMoreAppsFilePath() {
		String moreAppsXML = "";
		if (sharedHelp.moreAppsFileIsOne()) {
			moreAppsXML = rootPath + "/" + MOREAPPS_XML_FILE1;
		} else {
			moreAppsXML = rootPath + "/" + MOREAPPS_XML_FILE2;
		}
		return moreAppsXML;
	}

	public void getVersionFileFromServer() {
		String filePath = rootPath + "/" + MOREAPPS_VERSION_FILE;
		getDataFromServer(MOREAPPS_VERSION_URL, filePath);
	}

	/**
	 * Downloads the version file, then parses its whole trimmed content as a decimal int, e.g.
	 * "3\n" gives 3. Any read or parse failure yields 0; if the download fails, a version file
	 * left by an earlier call is read instead.
	 */
	public int getVersion() {
		getVersionFileFromServer();
		String filePath = rootPath + "/" + MOREAPPS_VERSION_FILE;
		int version = 0;
		try {
			FileInputStream fin = new FileInputStream(filePath);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			version = Integer.parseInt(res.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Writing into the inactive file keeps the active list readable during the download, and a
	 * failed check leaves the flag unchanged. Example: with file one active, data goes to
	 * moreapps2.xml, and if it is valid the flag becomes false, so getMoreAppsFilePath returns
	 * moreapps2.xml.
	 */
	public void getMoreAppsDateFromServer() {
		Log.e(TAG, "update MoreApps---------");
		ArrayList<HashMap<String, String>> moreAppsList;
		if (sharedHelp.moreAppsFileIsOne()) {
			String filePath = rootPath + "/" + MOREAPPS_XML_FILE2;
			getDataFromServer(MOREAPPS_XML_URL, filePath);
			moreAppsList = checkMoreAppsXml(filePath);
			if (moreAppsList != null) {
				sharedHelp.setMoreAppsFile(false); // 更新的内容存到file2
				getIconsFromServer(moreAppsList);
			} else {
				// 更新失败
				Log.e(TAG, "moreAppsList is null!");
			}
		} else {
			String filePath = rootPath + "/" + MOREAPPS_XML_FILE1;
			getDataFromServer(MOREAPPS_XML_URL, filePath);
			moreAppsList = checkMoreAppsXml(filePath);
			if (moreAppsList != null) {
				sharedHelp.setMoreAppsFile(true); // 更新的内容存到file1
				getIconsFromServer(moreAppsList);
			} else {
				// 更新失败
				Log.e(TAG, "moreAppsList is null!");
			}
		}
	}

	/**
	 * The old file is deleted only after the response stream opens, so a connect failure keeps the
	 * previous copy; errors are printed, not thrown.
	 */
	private void getDataFromServer(String urlStr, String filePath) {
		try {
			URL url = new URL(urlStr);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);

			conn.connect();
			InputStream is = conn.getInputStream();
			File moreAppsFile = new File(filePath);
			if (moreAppsFile.exists()) {
				moreAppsFile.delete();
			}
			FileOutputStream out = new FileOutputStream(moreAppsFile);
			BufferedOutputStream bufferedOut = new BufferedOutputStream(out);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bufferedOut.write(buffer, 0, len);
			}
			bufferedOut.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when any item lacks a title, accessurl or icon, or has one of them empty.
	 * Example: for two items where the second has icon "", the list becomes null at i = 1. An
	 * empty list passes.
	 */
	private ArrayList<HashMap<String, String>> checkMoreAppsXml(String filePath) {
		ParserXmlData parserXmlData = new ParserXmlData(context);
		ArrayList<HashMap<String, String>> moreAppsList = parserXmlData.getMoreAppsList(filePath);
		// 验证
		String title, accessurl, iconName; // 应用名字 访问地址 图片名字
		for (int i = 0; i < moreAppsList.size(); i++) {
			HashMap<String, String> item = moreAppsList.get(i);
			title = item.get("title");
			accessurl = item.get("accessurl");
			iconName = item.get("icon");
			if (title == null || accessurl == null || iconName == null) {
				moreAppsList = null;
				break;
			}
			if (title.equals("") || accessurl.equals("") || iconName.equals("")) {
				moreAppsList = null;
				break;
			}
		}
		return moreAppsList;
	}

	private void getIconsFromServer(ArrayList<HashMap<String, String>> moreAppsList) {
		String iconName;
		for (int i = 0; i < moreAppsList.size(); i++) {
			HashMap<String, String> item = moreAppsList.get(i);
			iconName = item.get("icon");
			getIconFromServer(iconName);
		}
	}

	/**
	 * Saves the icon under its own name in the files directory; names rejected by iconFileFor are
	 * logged and skipped.
	 */
	public void getIconFromServer(String iconName) {
		String iconURL = MOREAPPS_ICON_URL + iconName;
		URL imageUrl = null;
		try {
			imageUrl = new URL(iconURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		File iconFile = iconFileFor(iconName);
		if (iconFile == null) {
			Log.e(TAG, "invalid icon name: " + iconName);
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (iconFile.exists()) {
				iconFile.delete();
			}
			FileOutputStream out = new FileOutputStream(iconFile);
			BufferedOutputStream bufferedOut = new BufferedOutputStream(out);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bufferedOut.write(buffer, 0, len);
			}
			bufferedOut.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes in place from the caller's list each entry whose icon cannot be loaded, so the list
	 * and the returned drawables line up by index. The index advances only on a kept entry,
	 * because a removal shifts the next entry into position i.
	 */
	public ArrayList<Drawable> getAppIconsFromLocal(ArrayList<HashMap<String, String>> moreAppsList) {
		ArrayList<Drawable> appIcons = new ArrayList<Drawable>();
		Drawable d;
		String iconName;
		if (moreAppsList != null) {
			// 没有本地图标的应用从列表中移除
			for (int i = 0; i < moreAppsList.size();) {
				HashMap<String, String> item = moreAppsList.get(i);
				iconName = item.get("icon");
				d = getAppIconFromLocal(iconName);
				if (d != null) {
					appIcons.add(d);
					i++;
				} else {
					moreAppsList.remove(i);
				}
			}
		}
		return appIcons;
	}

	/**
	 * Returns null unless the canonical path starts with the directory's canonical path plus a
	 * separator, so a name like "../x" is rejected; an I/O error also gives null.
	 */
	private File iconFileFor(String iconName) {
		File iconFile = new File(rootPath + "/" + iconName);
		try {
			String base = rootPath.getCanonicalPath() + File.separator;
			if (iconFile.getCanonicalPath().startsWith(base)) {
				return iconFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null when the file is rejected, missing or not decodable; otherwise the bitmap goes through
	 * ImageUtil.getRoundedCornerBitmap with 10.0F.
	 */
	private Drawable getAppIconFromLocal(String iconName) {
		File iconFile = iconFileFor(iconName);
		if (iconFile != null && iconFile.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(iconFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				return new BitmapDrawable(ImageUtil.getRoundedCornerBitmap(bitmap, 10.0F));
			}
		}
		return null;
	}

	public static final String TAG = "MoreAppsHttp";
}
