package com.pelvivel.radio.parser;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the station directory's files, which ship in the assets.
 */
public class ShareHttpData {
	private Context context;

	public ShareHttpData(Context c) {
		this.context = c;
	}

	/**
	 * The text of the asset name, or "" when it can't be read.
	 */
	public String getHttpData(String name) {
		try {
			InputStream is = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
