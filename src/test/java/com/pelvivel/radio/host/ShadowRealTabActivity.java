package com.pelvivel.radio.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host setup: the real TabActivity.getTabHost(), see ShadowRealTabHost.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup {
}
