/*
 * Drives the favorites, nearest and search tabs of the launched TabHostActivity and stops playback
 * after each test. Tests switch tabs through tab() and read titles with DirectoryTest.shownTitles.
 * They check what plays through app.playingItem and remove rows with delete, which goes from the
 * long press to the options dialog and then to the yes of a confirmation dialog.
 */
package com.pelvivel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvivel.radio.activity.TabHostActivity;
import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.host.AppHost;
import com.internet.radio.Hindi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private TabHostActivity host;
	private RadioApplication app;

	@Before
	public void launch() throws Exception {
		host = (TabHostActivity) AppHost.launch();
		app = (RadioApplication) host.getApplication();
	}

	@After
	public void stopPlayback() {
		// Stops whatever a test started, so that its playback does not run on into later tests.
		app.stop();
	}

	/**
	 * Idling the main looper after the switch lets the tab's activity be created and its list
	 * filled before the caller reads it.
	 */
	private Activity tab(int index) {
		host.setCurrentTab(index);
		AppHost.idle();
		return host.getCurrentActivity();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	/**
	 * Long press on a row, which must end there (no click follows), then "Delete this" or
	 * "Delete all", then yes.
	 */
	private static void delete(Activity activity, int position, int option) {
		ListView list = list(activity);
		// The row view is passed as null, and the row index is given as both position and id, so
		// the listener has to work from the index alone.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// option is the view id of an entry in the options dialog, R.id.delete_this or
		// R.id.delete_all; clicking it opens the confirmation that answerYes accepts.
		options.findViewById(option).performClick();
		AppHost.answerYes();
	}

	private static String playingTitle(RadioApplication app) {
		return app.playingItem.get(Constants.FIELD_TITLE);
	}

	@Test
	public void starAddsFavoritesThatCanBePlayedAndRemoved() {
		Activity main = host.getCurrentActivity();
		// Rows 2 and 3 of the main list are starred; each star click opens a dialog that must be
		// accepted before the station is added.
		PlaybackTest.row(main, 2).findViewById(R.id.item_favorite).performClick();
		AppHost.idle();
		AppHost.answerYes();
		PlaybackTest.row(main, 3).findViewById(R.id.item_favorite).performClick();
		AppHost.idle();
		AppHost.answerYes();

		Activity favorites = tab(1);
		assertEquals(Arrays.asList("Desi Beats", "Hindi Live"), DirectoryTest.shownTitles(favorites));
		shadowOf(list(favorites)).performItemClick(1);
		assertEquals("Hindi Live", playingTitle(app));

		// Deleting row 0 removes only Desi Beats; delete_all is then used from the one row left
		// and empties the list.
		delete(favorites, 0, R.id.delete_this);
		assertEquals(Arrays.asList("Hindi Live"), DirectoryTest.shownTitles(favorites));
		delete(favorites, 0, R.id.delete_all);
		assertEquals(Collections.emptyList(), DirectoryTest.shownTitles(favorites));
	}

	@Test
	public void playedStationsListNewestFirstInNearestAndCanBeRemoved() {
		ListView mainList = list(host.getCurrentActivity());
		// Playing row 2 and then row 3 records Hindi Live and then Desi Beats, so Desi Beats,
		// played last, is listed first.
		shadowOf(mainList).performItemClick(2);
		shadowOf(mainList).performItemClick(3);

		Activity nearest = tab(2);
		assertEquals(Arrays.asList("Desi Beats", "Hindi Live"), DirectoryTest.shownTitles(nearest));
		shadowOf(list(nearest)).performItemClick(1);
		AppHost.idle();
		assertEquals("Hindi Live", playingTitle(app));
		assertEquals(Arrays.asList("Hindi Live", "Desi Beats"), DirectoryTest.shownTitles(nearest));

		delete(nearest, 0, R.id.delete_this);
		assertEquals(Arrays.asList("Desi Beats"), DirectoryTest.shownTitles(nearest));
		delete(nearest, 0, R.id.delete_all);
		assertEquals(Collections.emptyList(), DirectoryTest.shownTitles(nearest));
	}

	@Test
	public void searchListsMatchingStationsAndATapPlaysAndClearsTheBox() {
		Activity search = tab(3);
		EditText box = (EditText) search.findViewById(R.id.search_key);
		box.setText("bhajan");
		// Matching ignores case, since "bhajan" and "KRISHNA" both find entries, and the clear
		// button brings back all 7 rows.
		assertEquals(Arrays.asList("Bhajan Sandhya", "Krishna Bhajan"), DirectoryTest.shownTitles(search));
		search.findViewById(R.id.clear_button).performClick();
		assertEquals(7, list(search).getAdapter().getCount());

		box.setText("KRISHNA");
		assertEquals(Arrays.asList("Krishna Bhajan"), DirectoryTest.shownTitles(search));
		shadowOf(list(search)).performItemClick(0);
		assertEquals("Krishna Bhajan", playingTitle(app));
		assertEquals("", box.getText().toString());
		assertEquals(7, list(search).getAdapter().getCount());
	}
}
