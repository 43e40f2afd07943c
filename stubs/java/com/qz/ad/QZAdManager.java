/*
 * Stand-in for the ad service's QZAdManager, which can't be had: it has just the members the app
 * calls and shows nothing.
 */
package com.qz.ad;

import android.app.Activity;
import android.content.Context;

public class QZAdManager {

	public void initAd_am(Activity activity) {
	}

	public void showAd_am(int posterViewId) {
	}

	public void destoryAd_am() {
	}

	public static void initAd_push(Context context) {
	}

	public static void showAd_push() {
	}
}
