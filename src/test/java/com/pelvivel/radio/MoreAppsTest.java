/*
 * Checks the more-apps list that RadioApplication.onCreate downloads in the background from the
 * local server on the http.proxyPort port. waitForUpdate treats a nonzero update time in
 * SharedHelp as the end of a download. updateAgain resets that time and runs onCreate again to
 * force another download. The tests check the saved icon, the rows and their links, that the first
 * download uses MOREAPPS_XML_FILE1 and the next MOREAPPS_XML_FILE2, and that an invalid list
 * leaves the last good file in use.
 */
package com.pelvivel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivel.radio.activity.MoreAppsActivity;
import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.SharedHelp;
import com.pelvivel.radio.http.MoreAppsHttp;
import com.pelvivel.radio.host.AppHost;
import com.internet.radio.Hindi.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startStandInServer();
	}

	/**
	 * Waits for the update that RadioApplication.onCreate starts in the background.
	 */
	private static SharedHelp waitForUpdate() throws Exception {
		SharedHelp sharedHelp = new SharedHelp(RuntimeEnvironment.getApplication());
		// Polls for up to 10 s; a time of 0 means no download has finished yet.
		AppHost.waitFor(() -> sharedHelp.getUpdateMoreAppsTime() != 0);
		return sharedHelp;
	}

	private static void updateAgain(SharedHelp sharedHelp) throws Exception {
		sharedHelp.setMoreAppsVersion(1);
		// Both values are reset before onCreate runs again, and commit writes synchronously, so
		// the rerun starts a new download and waitForUpdate only returns once that run stores a
		// fresh time.
		RuntimeEnvironment.getApplication().getSharedPreferences("mark", 0).edit().putLong("updateMoreAppsTime", 0).commit();
		((RadioApplication) RuntimeEnvironment.getApplication()).onCreate();
		waitForUpdate();
	}

	private static ListView moreAppsList() {
		MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		return (ListView) activity.findViewById(R.id.listview);
	}

	@Test
	public void startFetchesTheAppsAndTheScreenListsThemWithTheirLinks() throws Exception {
		SharedHelp sharedHelp = waitForUpdate();
		assertFalse(sharedHelp.isUpdateMoreApps(3));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tamil_radio.png").exists());

		ListView list = moreAppsList();
		assertEquals(3, list.getAdapter().getCount());
		// getView builds the second row on its own; clicking it must start an ACTION_VIEW intent
		// for that app's link.
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Tamil Radio", ((TextView) row.findViewById(R.id.moreapps_title)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.moreapps_icon)).getDrawable());
		row.performClick();
		AppHost.idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://apps.example/tamil-radio", intent.getDataString());
	}

	@Test
	public void theNextUpdateSwitchesFilesAndAnInvalidListIsRefused() throws Exception {
		SharedHelp sharedHelp = waitForUpdate();
		MoreAppsHttp moreAppsHttp = new MoreAppsHttp(RuntimeEnvironment.getApplication());
		assertTrue(moreAppsHttp.getMoreAppsFilePath().endsWith(MoreAppsHttp.MOREAPPS_XML_FILE1));
		updateAgain(sharedHelp);
		assertTrue(moreAppsHttp.getMoreAppsFilePath().endsWith(MoreAppsHttp.MOREAPPS_XML_FILE2));

		// A second server on the next port serves the invalid list, so for example proxy port 8080
		// gives 8081. setProperty returns the old value, which the finally block restores even if
		// the update times out.
		int badPort = Integer.parseInt(System.getProperty("http.proxyPort")) + 1;
		AppHost.startServer(badPort, "src/test/data/badsite");
		String port = System.setProperty("http.proxyPort", Integer.toString(badPort));
		try {
			updateAgain(sharedHelp);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(moreAppsHttp.getMoreAppsFilePath().endsWith(MoreAppsHttp.MOREAPPS_XML_FILE2));
		assertEquals(3, moreAppsList().getAdapter().getCount());
	}
}
