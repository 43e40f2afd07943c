/*
 * Holds the process-wide player and radio state: it drives the qzAudio player, turns player
 * callbacks into broadcasts under Constants.PLAYER_ACTION_NAME, and runs a one-second sleep
 * countdown. onCreate reloads the station database from XML when the app version changes, starts a
 * background daily check for more-apps data, and starts AppStatusService. Timer ticks and
 * unrequested player stops are posted to one Handler, so updateSleepTime() and stop() run on the
 * thread that built the application. play() and stop() set mIgnorePriorStop when they replace or
 * end a running stream, so playerStopped() can tell a requested stop from a failure.
 */
package com.pelvivel.radio.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.common.SharedHelp;
import com.pelvivel.radio.http.MoreAppsHttp;
import com.pelvivel.radio.notification.AppStatusService;
import com.pelvivel.radio.notification.NotificationExtend;
import com.pelvivel.radio.parser.ParserXmlData;
import com.qz.PlayerCallback;
import com.qz.qzAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class RadioApplication extends Application implements PlayerCallback {

	public static NotificationExtend notification;
	public static boolean networkIsAvailable = false;
	public static boolean isSleepOn = false;
	/**
	 * Holds one of Constants.PLAYER_STATE_* (1 buffering to 4 stopped); being static, it can be
	 * read without the application instance.
	 */
	public static int playerState;

	private Timer timer;
	/**
	 * Seconds left before sleep stops playback; callers set it before startSleepTimer(), and each
	 * tick lowers it by one.
	 */
	public int sleepTime;

	public int volume;
	public int maxVolume;
	AudioManager audioManager;

	private final Object mPlayDisposeLock = new Object();
	qzAudio mqzAudio = null;// 实例化播放器
	String mUrl = "";
	/**
	 * Set when play() or stop() ends a stream that is still playing, so the stop report that
	 * follows is not taken as a failure; volatile so playerStopped() sees the write whatever
	 * thread the player reports on.
	 */
	volatile boolean mIgnorePriorStop = false;
	boolean mBuffering;// 当前为缓冲状态
	boolean mDisplayerBuffering = false;

	// 声明一个ArrayList
	public ArrayList<HashMap<String, String>> rootItemArray = null;
	//自定义一个堆栈
	public Stack<ArrayList<HashMap<String, String>>> listAccessurls = new Stack<ArrayList<HashMap<String, String>>>();

	// 当前播放的电台，包含其Accessurl
	public HashMap<String, String> playingItem = null;

	//临时和最终选台电台地址
	public HashMap<String, Integer> urlMapChoseTemp = new HashMap<String, Integer>();
	public HashMap<String, Integer> urlMapChoseFinal = new HashMap<String, Integer>();

	// 正在播放的电台sid列表
	public ArrayList<String> playingSids = new ArrayList<String>();

	@Override
	public void onCreate() {
		// 初始化全局变量
		playerState = Constants.PLAYER_STATE_STOPED;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		MyPhoneCallListener myPhoneCallListener = new MyPhoneCallListener();
		tm.listen(myPhoneCallListener, MyPhoneCallListener.LISTEN_CALL_STATE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Writes back the level just read; flag 0 applies it without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		audioManager
				.abandonAudioFocus(new OnAudioFocusChangeListener() {

					@Override
					public void onAudioFocusChange(int focusChange) {

					}
				});

		// Creates the player once; play(), pause() and stop() also call init() if it is still
		// null.
		init();

		// 首次启动或版本变化时从assets加载电台目录
		final SharedHelp sharedHelp = new SharedHelp(this);
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// True on first install, because the stored version defaults to -1, and on any version
			// change; the version is stored only after parsing, so a parse that throws is retried
			// on the next start.
			if (sharedHelp.isUpdateDatabase(versionCode)) {
				deleteDatabase(Constants.DATABASE_NAME);
				new ParserXmlData(this).parserAllXml();
				sharedHelp.setAppVersionCode(versionCode);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// 每天一次在后台更新MoreApps
		new Thread() {
			@Override
			public void run() {
				if (sharedHelp.isUpdateMoreApps()) {
					MoreAppsHttp moreAppsHttp = new MoreAppsHttp(RadioApplication.this);
					int version = moreAppsHttp.getVersion();
					if (sharedHelp.isUpdateMoreApps(version)) {
						moreAppsHttp.getMoreAppsDateFromServer();
						sharedHelp.setMoreAppsVersion(version);
					}
					sharedHelp.setUpdateMoreAppsTime();
				}
			}
		}.start();
		startService(new Intent(this, AppStatusService.class));
	}

	private void init() {
		// 初始化播放器
		if (mqzAudio == null) {
			mqzAudio = new qzAudio(this);
		}
	}

	public void startSleepTimer() {
		timer = new Timer("NowTime");// 创建一个名为NowTime的计时器
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The first tick comes after one second, then every second; ticks are posted as
				// message 1 so updateSleepTime() runs on the handler's thread, not the timer
				// thread.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Resets the countdown and stops the timer thread; it also works when no timer was started, as
	 * timer is null-checked.
	 */
	public void cancelSleepTimer() {
		sleepTime = 0;
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Created while the application is constructed, so it handles messages on that thread's
	 * looper: 1 is a sleep tick, 2 a stop requested from a player callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				updateSleepTime();
			} else if (msg.what == 2) {
				stop();
			}
		}
	};

	/**
	 * 更新时间
	 */
	private void updateSleepTime() {
		// Example: with sleepTime 3, the ticks at 1s, 2s and 3s bring it to 0 and the tick at 4s
		// ends sleep, so playback stops about sleepTime + 1 seconds after start.
		if (sleepTime > 0) {
			sleepTime--;
		} else {
			cancelSleepTimer();
			isSleepOn = false;

			// Tells listeners the sleep switch is off before playback stops.
			Intent mIntent = new Intent(Constants.PLAYER_ACTION_NAME);
			mIntent.putExtra(Constants.PLAYER_EXTRA_NAME,
					Constants.SLEEP_SWITCH_OFF);
			sendBroadcast(mIntent);

			stop();
		}
	}

	public void play() {
		// State is set to playing at once; playerBuffered() and playerStarted() update it as the
		// player reports.
		playerState = Constants.PLAYER_STATE_PLAYING;

		if (mqzAudio == null) {
			init();
		}
		// A running stream that this replaces reports its stop too; that stop was asked for.
		if (mqzAudio.isPlaying()) {
			mIgnorePriorStop = true;
		}
		// Requires playingItem to be set, and the static notification to be assigned, before
		// play() is called.
		mqzAudio.play(playingItem.get(Constants.FINAL_ITEM_ACCESSURL));

		Intent mIntent = new Intent(Constants.PLAYER_ACTION_NAME);
		mIntent.putExtra(Constants.PLAYER_EXTRA_NAME, Constants.PLAYER_SYNC_VALUE_PLAY);
		sendBroadcast(mIntent);
		
		notification.showNotification("");
	}

	public void pause() {
		playerState = Constants.PLAYER_STATE_PAUSE;

		if (mqzAudio == null) {
			init();
		}
		// Only pauses the player; the notification shown by play() stays in place.
		mqzAudio.pause();

		Intent mIntent = new Intent(Constants.PLAYER_ACTION_NAME);
		mIntent.putExtra(Constants.PLAYER_EXTRA_NAME, Constants.PLAYER_SYNC_VALUE_PAUSE);
		sendBroadcast(mIntent);
	}

	public void stop() {
		playerState = Constants.PLAYER_STATE_STOPED;

		if (mqzAudio == null) {
			init();
		}
		if (mqzAudio.isPlaying()) {
			mIgnorePriorStop = true;
		}
		mqzAudio.stop();

		Intent mIntent = new Intent(Constants.PLAYER_ACTION_NAME);
		mIntent.putExtra(Constants.PLAYER_EXTRA_NAME, Constants.PLAYER_SYNC_VALUE_STOP);
		sendBroadcast(mIntent);
		
		// Removes the notification that play() shows.
		notification.cancelNotification();
	}

	public boolean displayBuffering() {
		return mDisplayerBuffering;
	}

	public boolean getPlayPauseStatus() {
		// Creates the player lazily, as init() does, so status can be read before any playback.
		if (mqzAudio == null) {
			mqzAudio = new qzAudio(this);
		}

		return mqzAudio.getPlayPauseStatus();
	}

	public boolean isDisplayBuffering() {
		if (mqzAudio == null) {
			mqzAudio = new qzAudio(this);
		}
		return mBuffering;
	}

	@Override
	public void audioBuffering(boolean buffering) {
	}

	@Override
	public void audioStop(int reason) {
	}

	/**
	 * 播放异常
	 */
	@Override
	public void playerException(Throwable t) {
		// Called from the player, so stop() is posted as message 2 and runs on the handler's
		// thread rather than here.
		dispose();
		handler.sendEmptyMessage(2);
	}

	public void dispose() {
		synchronized (mPlayDisposeLock) {
			// Cleared under mPlayDisposeLock; both player failure paths call this first.
			mUrl = "";
		}
	}

	@Override
	public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs,
			int bufCapacityMs) {
	}

	@Override
	public void playerBuffered() {
		// The player reports buffering; the state and the broadcast let listeners show it.
		playerState = Constants.PLAYER_STATE_BUFFERING;

		Intent mIntent = new Intent(Constants.PLAYER_ACTION_NAME);
		mIntent.putExtra(Constants.PLAYER_EXTRA_NAME,
				Constants.PLAYER_VALUE_BUFFERING);
		sendBroadcast(mIntent);
	}

	@Override
	public void playerStarted() {
		playerState = Constants.PLAYER_STATE_PLAYING;

		Intent mIntent = new Intent(Constants.PLAYER_ACTION_NAME);
		mIntent.putExtra(Constants.PLAYER_EXTRA_NAME,
				Constants.PLAYER_VALUE_PLAYING);
		sendBroadcast(mIntent);

	}

	@Override
	public void playerStopped(int reason) {
		dispose();
		// A stop that neither play() nor stop() asked for: the stream could not be played. It is
		// shown on the main thread, after the play() that started the stream.
		if (!mIgnorePriorStop) {
			handler.sendEmptyMessage(2);
		}
		// Reset after every stop report, so the flag covers only the one expected stop and a later
		// failure is still shown.
		mIgnorePriorStop = false;
	}

	@Override
	public void playerOnCompletionListener() {
	}

	/**
	 * 声音静音
	 */
	@Override
	public void mute() {
		// Writes 0 to the stream but leaves the volume field alone, so unmute() restores the level
		// saved before muting.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	/**
	 * 声音非静音
	 */
	@Override
	public void unmute() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public void setVoiceVolume(int pVolume) {
		// Stores the level so a later unmute() restores it.
		this.volume = pVolume;
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public void setVolume() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Reads the current system level back into volume.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 判断该item是否正在播放收听
	 * 
	 * @param sid
	 * @return
	 */
	public boolean isPlayingItem(String sid) {
		// False when the list is null or lacks sid; matching uses String.equals.
		if (playingSids != null && playingSids.contains(sid)) {
			return true;
		}
		return false;
	}

	/**
	 * 定义一个电话状态监听器
	 */
	private class MyPhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// 电话通话状态
			// 振铃状态
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			// 电路交换状态
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			// 空闲状态
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
			// Every state falls through to the base class; no call state changes playback here.
			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
