/*
 * Wraps one private SharedPreferences file, mark, behind typed getters and setters. Each setter
 * commits at once and ignores the returned result, and each getter supplies a default when the key
 * is absent. RadioApplication uses the version checks to decide when to rebuild the station
 * database and when to fetch more-apps data. The finger flags and the init flag are plain booleans
 * that default to false.
 */
package com.pelvivel.radio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedHelp {
	private SharedPreferences sp;

	public SharedHelp(Context contexts) {
		// Mode 0 is Context.MODE_PRIVATE.
		sp = contexts.getSharedPreferences("mark", 0);
	}

	/**
	 * 當前版本號
	 * 
	 * @param version
	 */
	public void setAppVersionCode(int version) {
		// commit() writes to disk before returning.
		sp.edit().putInt("version", version).commit();
	}

	public boolean isUpdateDatabase(int newVersion) {
		// -1 when no version was stored, so on a first install it differs from the real version
		// code and triggers a rebuild.
		int oldVersion = sp.getInt("version", -1);
		// Logs old => new, e.g. -1 => 12 on a first install.
		Log.e("app version: ", new StringBuilder(String.valueOf(oldVersion))
				.append(" => ").append(newVersion).toString());
		if (newVersion != oldVersion) {
			return true;
		} else {
			return false;
		}
	}

	public void setTabHostPressFinger(boolean isPressFinger) {
		sp.edit().putBoolean("isTabHostPressFinger", isPressFinger).commit();
	}

	/**
	 * 判断是否是手指按压屏幕
	 * 
	 * @return
	 */
	public boolean isTabHostPressFinger() {
		return sp.getBoolean("isTabHostPressFinger", false);// 默认手指没有按压
	}

	public void setTabHostMoveFinger(boolean isMoveFinger) {
		sp.edit().putBoolean("isTabHostMoveFinger", isMoveFinger).commit();
	}

	/**
	 * 判断是否是手指移动屏幕
	 */
	public boolean isTabHostMoveFinger() {
		return sp.getBoolean("isTabHostMoveFinger", false);// 默认手指没有移动滑过屏幕
	}

	public void setListPressFinger(boolean isPressFinger) {
		sp.edit().putBoolean("isListPressFinger", isPressFinger).commit();
	}

	/**
	 * 判断是否是手指按压屏幕
	 * 
	 * @return
	 */
	public boolean isListPressFinger() {
		return sp.getBoolean("isListPressFinger", false);// 默认手指没有按压
	}

	public void setListMoveFinger(boolean isMoveFinger) {
		sp.edit().putBoolean("isListMoveFinger", isMoveFinger).commit();
	}

	/**
	 * 判断是否是手指移动屏幕
	 */
	public boolean isListMoveFinger() {
		return sp.getBoolean("isListMoveFinger", false);// 默认手指没有移动滑过屏幕
	}

	public void setPlayerMoveFinger(boolean isMoveFinger) {
		sp.edit().putBoolean("isPlayerMoveFinger", isMoveFinger).commit();
	}

	/**
	 * 判断是否是手指移动屏幕
	 * 
	 * @return
	 */
	public boolean isPlayerMoveFinger() {
		return sp.getBoolean("isPlayerMoveFinger", false);
	}

	public boolean isInit() {
		return sp.getBoolean("isInit", false);
	}

	public void setInit(boolean isInit) {
		sp.edit().putBoolean("isInit", isInit).commit();
	}

	public boolean isUpdateMoreApps() {
		long currentTime = System.currentTimeMillis();
		long oldTime = this.getUpdateMoreAppsTime();
		// 24 * 60 * 60 * 1000 = 86,400,000 ms. With no stored time the default 0 makes the gap
		// huge, so the first check returns true; exactly one day after the stored time it is still
		// false, and one millisecond later it is true.
		if (currentTime - oldTime > 24 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	public long getUpdateMoreAppsTime() {
		return sp.getLong("updateMoreAppsTime", 0);
	}

	public void setUpdateMoreAppsTime() {
		long time = System.currentTimeMillis();
		sp.edit().putLong("updateMoreAppsTime", time).commit();
	}

	public void setMoreAppsVersion(int version) {
		sp.edit().putInt("moreAppsVersion", version).commit();
	}

	/**
	 * 判断服务器版本号与本地版本号是否不同
	 * 
	 * @param serverVersion
	 */
	public boolean isUpdateMoreApps(int serverVersion) {
		// Overload of the time check: true when the server's version differs from the stored one,
		// so before any version is stored it is true unless the server reports -1.
		int localVersion = sp.getInt("moreAppsVersion", -1);
		if (localVersion != serverVersion) {
			return true;
		} else {
			return false;
		}
	}

	public void setMoreAppsFile(boolean isOne) {
		// Stored under the key isOne; moreAppsFileIsOne() reads it back, defaulting to false.
		sp.edit().putBoolean("isOne", isOne).commit();
	}

	public boolean moreAppsFileIsOne() {
		return sp.getBoolean("isOne", false);
	}
}
