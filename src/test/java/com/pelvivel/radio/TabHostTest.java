/*
 * Checks behaviour that spans the tabs: the sleep timer, the menu flipper and swipes, the exit
 * dialog and the no-network banner. Each test starts from a fresh launch, and several first play
 * Hindi Live through playHindiLive. Afterwards the static sleep flag is cleared, the timer
 * cancelled and playback stopped, so that a test's sleep timer or playback does not reach the next
 * test.
 */
package com.pelvivel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvivel.radio.activity.SleepActivity;
import com.pelvivel.radio.activity.TabHostActivity;
import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.host.AppHost;
import com.internet.radio.Hindi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabHostTest {
	private TabHostActivity host;
	private RadioApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startStandInServer();
	}

	@Before
	public void launch() throws Exception {
		host = (TabHostActivity) AppHost.launch();
		app = (RadioApplication) host.getApplication();
	}

	@After
	public void stopPlayback() {
		RadioApplication.isSleepOn = false;
		app.cancelSleepTimer();
		app.stop();
	}

	private void playHindiLive() throws Exception {
		shadowOf((ListView) host.getCurrentActivity().findViewById(R.id.listview)).performItemClick(2);
		// Row 2 of the main list is Hindi Live; the wait lasts until it reports playing.
		AppHost.waitFor(() -> RadioApplication.playerState == Constants.PLAYER_STATE_PLAYING);
	}

	/**
	 * Sends down, move and up events 10 ms apart at one height, with the move halfway, so
	 * fling(300, 100, y) passes through x 200.
	 */
	private void fling(float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		host.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		host.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		host.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private void setNetwork(NetworkInfo networkInfo) {
		// A null info means no network; the broadcast makes the app check again, and the idle lets
		// its handlers run.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle();
	}

	@Test
	public void sleepTimerIsRefusedWhileNothingPlays() {
		SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
		// With nothing playing, the switch must stay off and give the reason in a toast.
		sleep.findViewById(R.id.switchbutton).performClick();
		assertFalse(RadioApplication.isSleepOn);
		assertEquals("No radio is playing!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sleepTimerCountsDownInThePlayBarAndStopsPlaybackAtZero() throws Exception {
		playHindiLive();
		SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
		sleep.findViewById(R.id.switchbutton).performClick();
		assertTrue(RadioApplication.isSleepOn);

		sleep.findViewById(R.id.editbutton).performClick();
		// Accepting the input dialog while it is empty is refused with a toast.
		AppHost.answerYes();
		assertEquals("Please input number!", ShadowToast.getTextOfLatestToast());
		sleep.findViewById(R.id.editbutton).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.word)).setText("5");
		AppHost.answerYes();
		sleep.findViewById(R.id.subbutton).performClick();
		assertEquals("4", ((TextView) sleep.findViewById(R.id.timetext)).getText().toString());
		// Entering 5 and pressing sub shows 4 and stores 240, that is 60 per shown unit. The play
		// bar shows this as minutes and seconds, so the wait below accepts 03'59 down to 03'50.
		assertEquals(240, app.sleepTime);

		TextView playBarTime = (TextView) host.findViewById(R.id.playing_sleep_time);
		AppHost.waitFor(() -> playBarTime.getText().toString().startsWith("03'5"));
		// Cutting the remaining time to 1 lets the countdown reach zero quickly, which must stop
		// playback, clear isSleepOn and show 00'00.
		app.sleepTime = 1;
		AppHost.waitFor(() -> RadioApplication.playerState == Constants.PLAYER_STATE_STOPED);
		AppHost.idle();
		assertFalse(RadioApplication.isSleepOn);
		assertEquals("00'00", playBarTime.getText().toString());
	}

	@Test
	public void menuKeyShowsTheMenuForThreeSecondsAndSwipesWrapAroundTheTabs() {
		ViewFlipper flipper = (ViewFlipper) host.findViewById(R.id.menu_view_flipper);
		View moveHint = host.findViewById(R.id.tabhost_move_hint_view);
		assertEquals(View.VISIBLE, moveHint.getVisibility());
		// The menu key on the current tab shows flipper child 1 and hides the move hint; after
		// 3100 ms of looper time the menu is hidden again.
		host.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.INVISIBLE, moveHint.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(0, flipper.getDisplayedChild());
		// A second TabHostActivity keeps the hint hidden once it has been shown;
		// TabHostActivity.instance is then set to host again so that it refers to the activity the
		// rest of the test drives.
		TabHostActivity again = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.tabhost_move_hint_view).getVisibility());
		TabHostActivity.instance = host;

		float screenHeight = host.getWindowManager().getDefaultDisplay().getHeight();
		// A leftward fling 10 px above the bottom edge opens the menu.
		fling(300, 100, screenHeight - 10);
		assertEquals(1, flipper.getDisplayedChild());
		host.findViewById(R.id.menu_search_button).performClick();
		TabHost tabHost = (TabHost) host.findViewById(android.R.id.tabhost);
		assertEquals(3, tabHost.getCurrentTab());
		// A left fling from tab 3 wraps to tab 0, and a right fling from tab 0 wraps back to 3.
		fling(300, 50, 100);
		assertEquals(0, tabHost.getCurrentTab());
		fling(50, 300, 100);
		assertEquals(3, tabHost.getCurrentTab());
	}

	/**
	 * The down and up events go to the tab's own activity, and the idle lets the exit dialog
	 * appear.
	 */
	private void pressBack() {
		Activity tab = host.getCurrentActivity();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	@Test
	public void exitAsksThenStopsPlaybackAndCloses() throws Exception {
		playHindiLive();
		// On each of the four tabs, back only asks; the negative button keeps the tab open and
		// playback running.
		for (int tab = 0; tab < 4; tab++) {
			host.setCurrentTab(tab);
			pressBack();
			assertFalse(host.getCurrentActivity().isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		assertEquals(Constants.PLAYER_STATE_PLAYING, RadioApplication.playerState);
		pressBack();
		AppHost.answerYes();
		assertEquals(Constants.PLAYER_STATE_STOPED, RadioApplication.playerState);
		assertTrue(host.isFinishing());
	}

	@Test
	public void lostConnectionShowsTheBannerAndStopsPlayback() throws Exception {
		playHindiLive();
		View banner = host.findViewById(R.id.network_state_view);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// Losing the network shows the banner and stops playback.
		setNetwork(null);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Constants.PLAYER_STATE_STOPED, RadioApplication.playerState);

		// playingItem is cleared first, so that a refused tap can be seen to leave it null.
		app.playingItem = null;
		shadowOf((ListView) host.getCurrentActivity().findViewById(R.id.listview)).performItemClick(3);
		assertEquals("Network is unavailable,\nplease check your network!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, app.playingItem);

		// The banner opens the Wi-Fi settings, and a connected Wi-Fi network hides the banner
		// again.
		banner.performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}
}
