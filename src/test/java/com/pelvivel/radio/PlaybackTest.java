/*
 * Plays stations from the local server and checks the sound that reaches the audio track, along
 * with the notification, the nearest table, the play bar and the player screen. listener adds the
 * size of every PCM write seen through ShadowAudioTrack to pcmBytes. launch registers it before
 * the app starts, and stopPlayback removes it and stops the app after each test. Waits compare
 * pcmBytes with an exact total, so a count that steps past the expected value never satisfies
 * them, and the wait fails after 10 s.
 */
package com.pelvivel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvivel.radio.activity.ListActivity;
import com.pelvivel.radio.activity.MainActivity;
import com.pelvivel.radio.activity.PlayerActivity;
import com.pelvivel.radio.activity.TabHostActivity;
import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.database.RadioSQL;
import com.pelvivel.radio.host.AppHost;
import com.internet.radio.Hindi.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * A one-element array lets the lambda below add to it; each test gets a new instance, so the
	 * count starts at 0.
	 */
	private final int[] pcmBytes = { 0 };
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcmBytes[0] += data.length;
	private RadioApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startStandInServer();
	}

	@After
	public void stopPlayback() {
		// The listener is registered through static ShadowAudioTrack methods, so it is removed
		// here rather than left counting into this instance.
		ShadowAudioTrack.removeAudioDataListener(listener);
		app.stop();
	}

	private TabHostActivity launch() throws Exception {
		ShadowAudioTrack.addAudioDataListener(listener);
		TabHostActivity host = (TabHostActivity) AppHost.launch();
		app = (RadioApplication) host.getApplication();
		return host;
	}

	private MainActivity launchAndPlayHindiLive() throws Exception {
		MainActivity main = (MainActivity) launch().getCurrentActivity();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		app.setVolume();
		shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(2);
		// Row 2 is Hindi Live, whose id is "1"; the wait needs both the playing state and exactly
		// 64000 bytes written.
		AppHost.waitFor(() -> RadioApplication.playerState == Constants.PLAYER_STATE_PLAYING && pcmBytes[0] == 64000);
		return main;
	}

	@Test
	public void streamShorterThanTheDecoderBufferPlaysAllItsBytes() throws Exception {
		shadowOf((ListView) launch().getCurrentActivity().findViewById(R.id.listview)).performItemClick(1);
		// Row 1 of the main list starts a ListActivity, which is built here from that started
		// intent; its row 1 plays item "5", which must write exactly 6000 bytes.
		ListActivity devotional = Robolectric.buildActivity(ListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf((ListView) devotional.findViewById(R.id.listview)).performItemClick(1);
		AppHost.waitFor(() -> RadioApplication.playerState == Constants.PLAYER_STATE_PLAYING && pcmBytes[0] == 6000);
		assertTrue(app.isPlayingItem("5"));
	}

	@Test
	public void streamThatCannotBeOpenedEndsAsAStop() throws Exception {
		TabHostActivity host = launch();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put(Constants.FIELD_TITLE, "Gone FM");
		item.put(Constants.FINAL_ITEM_ACCESSURL, "http://stream.radio.example/stations/gone.wav");
		// The item carries only a title and a stream URL and is set directly as playingItem before
		// play.
		app.playingItem = item;
		app.play();
		// A stream that fails to open must end in the stopped state with no notification, and the
		// play bar must offer play again.
		AppHost.waitFor(() -> RadioApplication.playerState == Constants.PLAYER_STATE_STOPED && activeNotifications() == 0);
		Button play = (Button) host.findViewById(R.id.playbutton);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(R.drawable.playing_play, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	/**
	 * Builds a new row view with no view to reuse, so the row reflects the adapter's data at the
	 * time of the call; ListsTest uses it too.
	 */
	static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list);
	}

	private int activeNotifications() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).size();
	}

	@Test
	public void stationRowPlaysTheStreamToTheAudioTrack() throws Exception {
		MainActivity main = launchAndPlayHindiLive();
		assertEquals(PlayerActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, activeNotifications());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(TabHostActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(0).contentIntent)
				.getSavedIntent().getComponent().getClassName());
		// A separate RadioSQL on TABLE_NAME reads the nearest list, whose first entry must be the
		// station just played; it is closed once read.
		RadioSQL radioSQL = new RadioSQL(app, Constants.TABLE_NAME);
		assertEquals("Hindi Live", radioSQL.queryNearest().get(0).get(Constants.FIELD_TITLE));
		radioSQL.close();
		assertTrue(app.isPlayingItem("1"));
		// Only the playing row, row 2, shows the playing marker.
		assertEquals(View.VISIBLE, row(main, 2).findViewById(R.id.item_playing).getVisibility());
		assertEquals(View.GONE, row(main, 3).findViewById(R.id.item_playing).getVisibility());
	}

	@Test
	public void playBarPausesPlaysStopsAndStopMutesUntilTheNextPlayback() throws Exception {
		launchAndPlayHindiLive();
		TabHostActivity host = TabHostActivity.instance;
		Button play = (Button) host.findViewById(R.id.playbutton);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(R.drawable.playing_pause, shadowOf(play.getBackground()).getCreatedFromResId());

		play.performClick();
		AppHost.idle();
		assertEquals(Constants.PLAYER_STATE_PAUSE, RadioApplication.playerState);
		assertEquals(R.drawable.playing_play, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		AppHost.idle();
		assertEquals(Constants.PLAYER_STATE_PLAYING, RadioApplication.playerState);
		assertEquals(R.drawable.playing_pause, shadowOf(play.getBackground()).getCreatedFromResId());

		// Stop clears the notification and sets the music stream to 0; the next play, awaited
		// below, raises it back to 5.
		host.findViewById(R.id.stopbutton).performClick();
		AppHost.idle();
		assertEquals(Constants.PLAYER_STATE_STOPED, RadioApplication.playerState);
		assertEquals(0, activeNotifications());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		play.performClick();
		AppHost.waitFor(() -> RadioApplication.playerState == Constants.PLAYER_STATE_PLAYING
				&& audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
		assertEquals(1, activeNotifications());

		host.findViewById(R.id.finger_layout).performClick();
		// The queue still holds the PlayerActivity start from the row click, so that start is
		// dropped before the start caused by finger_layout is checked.
		shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playerScreenShowsTheStationPausesAndSetsTheVolume() throws Exception {
		launchAndPlayHindiLive();
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		PlayerActivity player = controller.get();
		assertEquals("Hindi Live", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
		assertEquals("Hindi talk and music, live all day.",
				((TextView) player.findViewById(R.id.player_description)).getText().toString());

		SeekBar volumeBar = (SeekBar) player.findViewById(R.id.volume_bar);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volumeBar.getMax());
		// Calling the listener directly, as if the user dragged to 3, sets the stream volume.
		shadowOf(volumeBar).getOnSeekBarChangeListener().onProgressChanged(volumeBar, 3, true);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// After a volume change made elsewhere, pause and then resume must bring both the bar and
		// app.volume to the new value 9.
		controller.pause().resume();
		assertEquals(9, volumeBar.getProgress());
		assertEquals(9, app.volume);

		player.findViewById(R.id.playbutton).performClick();
		AppHost.idle();
		assertEquals(Constants.PLAYER_STATE_PAUSE, RadioApplication.playerState);
		assertEquals(R.drawable.playing_play, shadowOf(player.findViewById(R.id.playbutton).getBackground()).getCreatedFromResId());
		player.findViewById(R.id.stopbutton).performClick();
		// No idle is needed here, because stop sets the stopped state during the click.
		assertEquals(Constants.PLAYER_STATE_STOPED, RadioApplication.playerState);
		player.findViewById(R.id.backbutton).performClick();
		assertTrue(player.isFinishing());
	}
}
