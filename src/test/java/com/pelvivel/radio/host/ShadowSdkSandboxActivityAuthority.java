/*
 * Robolectric shadow that replaces one static check of a hidden framework class during tests.
 */
package com.pelvivel.radio.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup: the tabs' activities are never SDK sandbox activities.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * Runs in place of the framework method; it never reads its arguments, so any context or
	 * intent, even null, gets false.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
