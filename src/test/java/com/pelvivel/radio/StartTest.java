/*
 * Checks the state right after AppHost.launch: the launcher must be a TabHostActivity with four
 * tabs, showing MainActivity with four list rows. The launch must also have started
 * AppStatusService.
 */
package com.pelvivel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TabHost;

import com.pelvivel.radio.activity.MainActivity;
import com.pelvivel.radio.activity.TabHostActivity;
import com.pelvivel.radio.host.AppHost;
import com.pelvivel.radio.notification.AppStatusService;
import com.internet.radio.Hindi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheTabHostWithFourTabsAndTheMainList() throws Exception {
		TabHostActivity activity = (TabHostActivity) AppHost.launch();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		assertTrue(activity.getCurrentActivity() instanceof MainActivity);
		ListView list = (ListView) activity.getCurrentActivity().findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());
		// getNextStartedService takes the earliest service start still queued, so AppStatusService
		// must be the first service the launch started.
		assertEquals(AppStatusService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
