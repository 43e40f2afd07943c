/*
 * Robolectric tests over the directory that RadioApplication loads from the assets: ten rows, four
 * of them under Root.xml, and seven stations. They check that loading happens once per stored
 * version and that category taps open nested lists with a working back button. They also check
 * that the recent and favorite marks keep the ten newest, and how search and the playing path
 * behave.
 */
package com.pelvivel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivel.radio.activity.ListActivity;
import com.pelvivel.radio.activity.TabHostActivity;
import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.common.SharedHelp;
import com.pelvivel.radio.database.RadioSQL;
import com.pelvivel.radio.host.AppHost;
import com.internet.radio.Hindi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
	private RadioApplication app;
	private RadioSQL radioSQL;

	@Before
	public void openDatabase() {
		// A second helper on the same database name as the application's, so reads see what the
		// app wrote.
		app = (RadioApplication) RuntimeEnvironment.getApplication();
		radioSQL = new RadioSQL(app, Constants.TABLE_NAME);
	}

	@After
	public void closeDatabase() {
		radioSQL.close();
	}

	private int rowCount() {
		// Counts categories and stations alike.
		Cursor cursor = radioSQL.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + Constants.TABLE_NAME, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	private static List<String> titles(List<HashMap<String, String>> items) {
		List<String> titles = new ArrayList<String>();
		for (HashMap<String, String> item : items) {
			titles.add(item.get(Constants.FIELD_TITLE));
		}
		return titles;
	}

	static List<String> shownTitles(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads titles from the row views, not from the adapter's maps, so the check covers
			// what getView drew.
			titles.add(((TextView) PlaybackTest.row(activity, i).findViewById(R.id.item_title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void startLoadsTheAssetsOncePerVersion() {
		assertEquals(10, rowCount());
		assertEquals(Arrays.asList("Bhajan Sandhya", "Krishna Bhajan"), titles(radioSQL.queryByBelongURL("Bhajan.xml")));
		SharedHelp sharedHelp = new SharedHelp(app);
		assertFalse(sharedHelp.isUpdateDatabase(1));

		// Root.xml's third entry is Hindi Live, a station; marking it shows whether the next start
		// keeps user marks.
		radioSQL.updateFavorite(radioSQL.queryByBelongURL("Root.xml").get(2), "1", Constants.SENDER_MAINACTIVITY);
		// With the same stored version, onCreate must not reload, so the count and the favorite
		// survive.
		app.onCreate();
		assertEquals(10, rowCount());
		assertEquals(1, radioSQL.queryFavorite().size());

		// Setting the stored version to 0 makes the next start reload, which drops the favorite
		// and stores the version again, so isUpdateDatabase(1) is false once more.
		sharedHelp.setAppVersionCode(0);
		app.onCreate();
		radioSQL.close();
		assertEquals(10, rowCount());
		assertEquals(0, radioSQL.queryFavorite().size());
		assertFalse(sharedHelp.isUpdateDatabase(1));
	}

	@Test
	public void categoriesOpenNestedListsAndBackPopsThem() throws Exception {
		TabHostActivity host = (TabHostActivity) AppHost.launch();
		Activity main = host.getCurrentActivity();
		assertEquals(Arrays.asList("Bollywood", "Devotional", "Hindi Live", "Desi Beats"), shownTitles(main));

		// Row 1 is Devotional; the tap starts ListActivity, which is built here from the captured
		// intent.
		shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
		ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("Bhajan", "Aarti FM"), shownTitles(list));

		// Opening the Bhajan category replaces the rows in the same activity. Back first restores
		// the parent level and finishes only at the top.
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		assertEquals(Arrays.asList("Bhajan Sandhya", "Krishna Bhajan"), shownTitles(list));
		list.findViewById(R.id.backbutton).performClick();
		assertEquals(Arrays.asList("Bhajan", "Aarti FM"), shownTitles(list));
		assertFalse(list.isFinishing());
		list.findViewById(R.id.backbutton).performClick();
		assertTrue(list.isFinishing());

		// Pushing a list onto listAccessurls lets the activity start without an intent. Its search
		// button finishes it and switches the host to tab 3.
		app.listAccessurls.push(radioSQL.queryByBelongURL("Bollywood.xml"));
		ListActivity bollywood = Robolectric.buildActivity(ListActivity.class).setup().get();
		bollywood.findViewById(R.id.searchbutton).performClick();
		assertTrue(bollywood.isFinishing());
		assertEquals(3, ((android.widget.TabHost) host.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void nearestAndFavoritesKeepTheTenNewestNewestFirst() {
		for (int i = 0; i < 5; i++) {
			HashMap<String, String> station = new HashMap<String, String>();
			station.put(Constants.FIELD_SID, "90" + i);
			station.put(Constants.FIELD_TITLE, "Extra " + i);
			station.put(Constants.FIELD_TYPE, Constants.TYPE_FINAL);
			radioSQL.insert(station, "0", "0", "Root.xml");
		}
		ArrayList<HashMap<String, String>> stations = radioSQL.querySearchKey("");
		// Seven loaded stations plus five inserted ones, ordered by _id, so Extra 0 to 4 come
		// last.
		assertEquals(12, stations.size());
		for (HashMap<String, String> station : stations) {
			radioSQL.updateNearest(station, "1");
			radioSQL.updateFavorite(station, "1", Constants.SENDER_MAINACTIVITY);
		}
		// After the loop the first two stations have dropped out. Marking stations.get(5), Hindi
		// Live, again lifts it to the top while the other nine keep their order.
		radioSQL.updateNearest(stations.get(5), "1");
		List<String> expected = Arrays.asList("Hindi Live", "Extra 4", "Extra 3", "Extra 2", "Extra 1", "Extra 0",
				"Desi Beats", "Aarti FM", "Krishna Bhajan", "Bhajan Sandhya");
		assertEquals(expected, titles(radioSQL.queryNearest()));
		assertEquals("Extra 4", radioSQL.queryFavorite().get(0).get(Constants.FIELD_TITLE));
		assertEquals(10, radioSQL.queryFavorite().size());
		// Bollywood Hits is among the two earliest marked, so the cap took its favorite flag.
		assertFalse(titles(radioSQL.queryFavorite()).contains("Bollywood Hits"));
	}

	@Test
	public void searchMatchesStationTitlesInAnyCaseAndPlayingSidsClimbToRoot() {
		assertEquals(Arrays.asList("Bhajan Sandhya", "Krishna Bhajan"), titles(radioSQL.querySearchKey("BHAJAN")));
		assertEquals(7, radioSQL.querySearchKey("").size());

		ArrayList<String> sids = new ArrayList<String>();
		sids.add("stale");
		// The stale entry is cleared first. The walk climbs from Krishna Bhajan through its two
		// parent categories to Root.xml.
		radioSQL.getPlayingSids(radioSQL.queryByBelongURL("Bhajan.xml").get(1), sids);
		assertEquals(Arrays.asList("7", "102", "101"), sids);
		radioSQL.getPlayingSids(radioSQL.queryByBelongURL("Root.xml").get(3), sids);
		// Desi Beats sits in Root.xml, so only its own sid is returned.
		assertEquals(Arrays.asList("2"), sids);
	}
}
