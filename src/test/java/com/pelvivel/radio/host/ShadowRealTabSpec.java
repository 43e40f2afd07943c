package com.pelvivel.radio.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host setup: the real TabHost.TabSpec, see ShadowRealTabHost.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
