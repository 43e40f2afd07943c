/*
 * Runs the app's main screen: four tab activities in an animated tab host, a bottom player bar and
 * a sliding bottom menu. Player state and connectivity changes arrive through one broadcast
 * receiver, which is registered in onCreate and unregistered in onDestroy. Clicks call
 * RadioApplication's play, pause and stop, and the sleep display reads the application's shared
 * sleepTime on each tick of a Timer that posts to the main-thread handler. Every touch passes
 * first through a gesture detector: flings above the bottom area cycle tabs, and flings inside it
 * flip the menu, which hides itself after 3 seconds. The count field tracks which flipper child is
 * showing.
 */
package com.pelvivel.radio.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.common.SharedHelp;
import com.pelvivel.radio.notification.NotificationExtend;
import com.pelvivel.radio.widget.AnimationTabHost;
import com.internet.radio.Hindi.R;
import com.qz.ad.QZAdManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TabHost
 * 应用主程序tab导航主类
 */
public class TabHostActivity extends TabActivity implements OnClickListener {
	/**
	 * Set to the latest created activity in onCreate and never cleared here; onClick reaches
	 * setCurrentTab through it.
	 */
	public static TabHostActivity instance;
	private AnimationTabHost mTabHost;
	/**
	 * Holds the tab index computed by the last horizontal fling, after wrap-around.
	 */
	private int currentTabID = 0;//当前tab id
	private Resources res;
	private Button playButton, stopButton;//播放按钮，停止按钮
	private View fingerView, networkStateView;
	private Button fingerButton;//提示按钮
	
	private ViewFlipper flipper;//底部菜单区
	private GestureDetector menuDetector;//底部菜单区手势识别
	private TextView title, sleepTimeText;//正在播放的标题，睡眠时间
	private Button sleepIconButton;//睡眠图标
	private ProgressBar loadingProgressBar;//缓冲进度条
	private RadioApplication radioApplication;
	private View sleepView,moveHintView;//睡眠区域，手势移动信息区
	private SharedHelp sharedHelp;//全局变量配置类
	private Timer timer;//睡眠时间刷新定时器
	private Intent intent;
	/**
	 * Display height in pixels, read once in onCreate; onFling subtracts the flipper height to
	 * find where the bottom menu area starts.
	 */
	float screenHeight;
	
	LinearLayout flipperPlayingView;//播放项目区域
	// 底部菜单项
	LinearLayout flipperMenuView;
	/**
	 * The handler runs on the main thread. MESSAGE_UPDATE_TIME is a sleep-timer tick and
	 * MESSAGE_HIDE_MENU_VIEW is the menu auto-hide; both only touch views here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MESSAGE_UPDATE_TIME) {
				updateSleepTime();
			} else if (msg.what == Constants.MESSAGE_HIDE_MENU_VIEW) {
				hideMenuView();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.tabhost);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);// 置音量控制键的流类型为music

		radioApplication = (RadioApplication) getApplicationContext();
		instance = this;
		res = getResources();
		networkStateView = findViewById(R.id.network_state_view);
		// Starts hidden; the connectivity branch of playerReceiver shows it when no active network
		// is available, and tapping it opens the Wi-Fi settings screen.
		networkStateView.setVisibility(View.INVISIBLE);
		networkStateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		sharedHelp=new SharedHelp(this);
		
		//layout id是menu_view_flipper
		flipper = (ViewFlipper) findViewById(R.id.menu_view_flipper);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		//底部菜单区手势检测
		menuDetector = new GestureDetector(this,new ViewFlipperTouch());
		RadioApplication.notification = new NotificationExtend(this);
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		// Needs mTabHost to be assigned first, because it adds the tabs to it.
		initTabHost();

		// 播放、暂停、停止控制按钮
		playButton = (Button) findViewById(R.id.playbutton);
		stopButton = (Button) findViewById(R.id.stopbutton);
		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		
		fingerView=findViewById(R.id.finger_layout);
		fingerView.setOnClickListener(this);
		loadingProgressBar = (ProgressBar) findViewById(R.id.playing_loading_progressbar);

		title = (TextView) this.findViewById(R.id.playing_title);
		// A TextView with marquee ellipsizing only scrolls while it is selected.
		title.setSelected(true);
		
		sleepIconButton=(Button)findViewById(R.id.sleep_icon_button);//睡眠图标
		sleepTimeText = (TextView) this.findViewById(R.id.playing_sleep_time);//睡眠时间
		sleepView = findViewById(R.id.playing_sleep_layout);
		sleepView.setOnClickListener(this);
		fingerButton=(Button)findViewById(R.id.finger_icon);
		
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/IShipRadioDigital.ttf");
		sleepTimeText.setTypeface(tf);
		sleepTimeText.setFocusable(false);
		// sleepTime is in seconds; for example 125 shows as 02'05.
		sleepTimeText.setText(toTimeString(radioApplication.sleepTime));
		// With nothing playing, the controls are grayed out and the play button is shown in place
		// of the spinner; otherwise the icon follows RadioApplication.playerState.
		if (null == radioApplication.playingItem) {
			title.setText("No radio is playing!");
			setPlayingViewEnabled(false);
			loadingProgressBar.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.VISIBLE);
		} else {
			setPlayingViewEnabled(true);
			initPlayButtonIcon();
			title.setText(radioApplication.playingItem.get("title"));
		}
		// Registered before the sleep timer may start, so later sleep_on and sleep_off broadcasts
		// reach this activity.
		registerPlayerReceiver();
		// Resumes the per-second display refresh when sleep mode was already on before this
		// activity was created.
		if (RadioApplication.isSleepOn) {
			startSleepTimer();
		}
		initMenuView();
		moveHintView=findViewById(R.id.tabhost_move_hint_view);
		// Runs after moveHintView is found, because it sets that view's visibility.
		initHelpHint();
		
	}
	
	/**
	 * 初始化提示
	 */
	private void initHelpHint()
	{
		// The press hint shows only when it has never been pressed and something is playing; the
		// swipe hint shows until the first menu swipe.
		if(sharedHelp.isTabHostPressFinger())
		{
			fingerButton.setVisibility(View.INVISIBLE);
		}
		else if(radioApplication.playingItem!=null)
		{
			fingerButton.setVisibility(View.VISIBLE);
		}
		else
		{
			fingerButton.setVisibility(View.INVISIBLE);
		}
		
		if(sharedHelp.isTabHostMoveFinger())
		{
			moveHintView.setVisibility(View.INVISIBLE);
		}
		else
		{
			moveHintView.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void initMenuView()
	{
		// These menu buttons share onClick, where they are handled by the second switch whether or
		// not anything is playing.
		Button menuMoreAppsButton=(Button)findViewById(R.id.menu_moreapp_button);
		menuMoreAppsButton.setOnClickListener(this);
		Button menuSearchButton=(Button)findViewById(R.id.menu_search_button);
		menuSearchButton.setOnClickListener(this);
		Button menuSettingButton=(Button)findViewById(R.id.menu_setting_button);
		menuSettingButton.setOnClickListener(this);
		Button menuExitButton=(Button)findViewById(R.id.menu_exit_button);
		menuExitButton.setOnClickListener(this);
	}
	/**
	 * 初始化radio 的4个tab项 main fav nearest search
	 */
	private void initTabHost() {
		// Tabs are added in order with tags "0" to "3", so the tag matches the index; the search
		// tab is index 3, which the menu search button selects.
		View tabMainView = getLayoutInflater().inflate(R.layout.tabspec_main,
				null);
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(tabMainView)
				.setContent(new Intent(this, MainActivity.class)));
		View tabFavView = getLayoutInflater().inflate(R.layout.tabspec_fav,
				null);
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(tabFavView)
				.setContent(new Intent(this, FavoriteActivity.class)));
		View tabNearestView = getLayoutInflater().inflate(
				R.layout.tabspec_nearest, null);
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator(tabNearestView)
				.setContent(new Intent(this, NearestActivity.class)));
		View tabSearchView = getLayoutInflater().inflate(R.layout.tabspec_search,
				null);
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator(tabSearchView)
				.setContent(new Intent(this, SearchActivity.class)));
		mTabHost.setOpenAnimation(true);
	}

	/**
	 * 设置播放状态，不是播放的情况下所有按钮为灰色
	 */
	private void setPlayingViewEnabled(boolean b) {
		// Enabled uses the normal title color and active icons; the sleep area then follows
		// isSleepOn, and the finger hint follows its saved pressed flag.
		if (b) {
			title.setTextColor(this.getResources().getColor(R.color.title));
			playButton.setBackgroundResource(R.drawable.playing_play);
			stopButton.setBackgroundResource(R.drawable.playing_stop_button);
			setSleepTimeLayoutEnabled(RadioApplication.isSleepOn);
			if(sharedHelp.isTabHostPressFinger()){
				fingerButton.setVisibility(View.INVISIBLE);
			}else{
				fingerButton.setVisibility(View.VISIBLE);
			}
			
		} else {
			title.setTextColor(Color.GRAY);
			playButton.setBackgroundResource(R.drawable.playing_play_disabled);
			stopButton.setBackgroundResource(R.drawable.playing_stop_disabled);
			setSleepTimeLayoutEnabled(false);
		}
	}

	private void setSleepTimeLayoutEnabled(boolean b) {
		// Dimmed whenever sleep is off or nothing is playing; both states use the same green, with
		// alpha 50 when dimmed and 255 when active.
		if (!b || null == radioApplication.playingItem) {
			sleepTimeText.setTextColor(Color.argb(50, 36, 211, 54));
			sleepIconButton
					.setBackgroundResource(R.drawable.sleep_icon_disabled);
		} else {
			sleepTimeText.setTextColor(Color.argb(255, 36, 211, 54));
			sleepIconButton.setBackgroundResource(R.drawable.sleep_icon);
		}
	}

	/**
	 * 初始化播放状态（缓冲、播放、暂停、停止）
	 */
	private void initPlayButtonIcon() {
		// Buffering swaps the play button for the progress bar. Playing shows the pause icon. Pause
		// and stopped show the play icon.
		switch (RadioApplication.playerState) {
		case Constants.PLAYER_STATE_BUFFERING:
			loadingProgressBar.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.INVISIBLE);
			break;
		case Constants.PLAYER_STATE_PLAYING:
			loadingProgressBar.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.VISIBLE);
			playButton.setBackgroundResource(R.drawable.playing_pause);
			break;
		case Constants.PLAYER_STATE_PAUSE:
			loadingProgressBar.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.VISIBLE);
			playButton.setBackgroundResource(R.drawable.playing_play);
			break;
		case Constants.PLAYER_STATE_STOPED:
			loadingProgressBar.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.VISIBLE);
			playButton.setBackgroundResource(R.drawable.playing_play);
			break;
		}
	}
	
	/**
	 * 先交给底部菜单区手势识别，识别到手势时取消该触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children still receive the event, but as ACTION_CANCEL, so a menu fling does not also
		// count as a click on the view under the finger.
		if (menuDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 切换到指定tab
	 */
	public void setCurrentTab(int tab) {
		mTabHost.setCurrentTab(tab);
	}

	
	/**
	 *播放控制及菜单的点击事件
	 */
	@Override
	public void onClick(View view) {
		// Player controls react only while an item is playing; the menu buttons in the second
		// switch work in every case.
		if (null != radioApplication.playingItem) {
			switch (view.getId()) {
			case R.id.playbutton:
				switch (RadioApplication.playerState) {
				// Pause switches the icon right away instead of waiting for the broadcast.
				case Constants.PLAYER_STATE_PLAYING:
					radioApplication.pause();
					playButton.setBackgroundResource(R.drawable.playing_play);
					break;
				// The icon switches here right away, while stopped is left for the broadcast to
				// update.
				case Constants.PLAYER_STATE_PAUSE:
					radioApplication.play();
					playButton.setBackgroundResource(R.drawable.playing_pause);
					break;
				case Constants.PLAYER_STATE_STOPED:
					radioApplication.play();
					break;
				}
				break;
			case R.id.stopbutton:
				radioApplication.stop();
				playButton.setBackgroundResource(R.drawable.playing_play);
				break;
			// The first press hides the hint and saves that fact, so initHelpHint keeps it hidden
			// later; every press then opens the player screen.
			case R.id.finger_layout:
				if(!sharedHelp.isTabHostPressFinger())
				{
					fingerButton.setVisibility(View.INVISIBLE);
					sharedHelp.setTabHostPressFinger(true);
				}
				toPlayerActivity();
				break;
			case R.id.playing_sleep_layout:
				Intent intent = new Intent(this, SleepActivity.class);
				startActivity(intent);
				break;
			}
		}
		
		// Runs for every click after the first switch; its ids differ from the first switch's, so
		// at most one branch acts on a click.
		switch(view.getId()){
		case R.id.menu_moreapp_button:
			// Reuses the intent field; the sleep-layout branch above uses a local intent instead.
			intent=new Intent(TabHostActivity.this, MoreAppsActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_search_button:
			// Index 3 is the SearchActivity tab added in initTabHost.
			instance.setCurrentTab(3);
			break;
		case R.id.menu_setting_button:
			// The settings button opens the same SleepActivity as the sleep area in the player
			// bar.
			intent=new Intent(TabHostActivity.this, SleepActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_exit_button:
			showExitDialog();
			break;
		}
	}

	private void toPlayerActivity() {
		Intent intent = new Intent(this, PlayerActivity.class);
		startActivity(intent);
	}

	private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These two actions match the filter built in registerPlayerReceiver.
			if (action.equals("player_control_action")) {
				String command = intent.getStringExtra("player_extra_name");
				// title playButton stopButton
				if (command.equals("buffering")) {
					title.setText(radioApplication.playingItem.get("title"));
					setPlayingViewEnabled(true);
					loadingProgressBar.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.INVISIBLE);
				} else if (command.equals("playing")) {
					loadingProgressBar.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.VISIBLE);
					playButton.setBackgroundResource(R.drawable.playing_pause);
				} else if (command.equals("play")) {
					loadingProgressBar.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.VISIBLE);
					playButton.setBackgroundResource(R.drawable.playing_pause);
				} else if (command.equals("pause")) {
					loadingProgressBar.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.VISIBLE);
					playButton.setBackgroundResource(R.drawable.playing_play);
				} else if (command.equals("stop")) {
					loadingProgressBar.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.VISIBLE);
					playButton.setBackgroundResource(R.drawable.playing_play);
				} else if (command.equals("sleep_on")) {
					setSleepTimeLayoutEnabled(true);
					startSleepTimer();
				} else if (command.equals("sleep_off")) {
					setSleepTimeLayoutEnabled(false);
					// Resets the display to 00'00 before the ticks stop.
					sleepTimeText.setText(toTimeString(0));
					cancelSleepTimer();
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 判断网络是否连接
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// Losing the connection stops playback, shows the tap-for-settings view and clears
				// the shared networkIsAvailable flag.
				if (networkInfo != null && networkInfo.isAvailable()) {
					networkStateView.setVisibility(View.INVISIBLE);
					RadioApplication.networkIsAvailable = true;
				} else {
					// unconnected
					networkStateView.setVisibility(View.VISIBLE);
					radioApplication.stop();
					RadioApplication.networkIsAvailable = false;
				}
			}
		}
	};

	public void registerPlayerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("player_control_action");
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Stays registered from onCreate until onDestroy.
		registerReceiver(playerReceiver, myIntentFilter);
	}

	/**
	 * The TimerTask runs on the timer's own thread, so it only posts MESSAGE_UPDATE_TIME to the
	 * handler instead of touching views. The first tick comes after 1 second, then one per second.
	 */
	public void startSleepTimer() {
		// A cancelled java.util.Timer cannot be scheduled again, so the old one is cancelled and a
		// fresh one is built each time.
		cancelSleepTimer();
		timer = new Timer("NowTime");
		TimerTask myTimerTask = new TimerTask() {

			public void run() {
				// Runs on the timer thread, so it only hands a message to the main-thread handler.
				Message message = new Message();
				message.what = Constants.MESSAGE_UPDATE_TIME;
				handler.sendMessage(message);
			}
		};
		// First tick after 1000 ms, then one every 1000 ms until cancelled.
		timer.schedule(myTimerTask, 1000, 1000);
	}

	public void cancelSleepTimer() {
		// The field stays non-null after cancel; startSleepTimer replaces it on the next start.
		if (null != timer)
			timer.cancel();
	}

	private void updateSleepTime() {
		// Ticks that arrive after sleep mode is turned off leave the text unchanged.
		if (RadioApplication.isSleepOn)
			sleepTimeText.setText(toTimeString(radioApplication.sleepTime));
	}

	/**
	 * Converts seconds to minutes'seconds, each padded to two digits; 754 gives minute 12 and
	 * second 34, so "12'34", and 65 gives "01'05". Minutes are not capped, so 6000 gives "100'00".
	 */
	private String toTimeString(int time) {
		int minute = time / 60;
		int second = time % 60;
		String tempTime = "";

		if (minute / 10 == 0) {
			tempTime += ("0" + minute + "'");
		} else {
			tempTime += (minute + "" + "'");
		}

		if (second / 10 == 0) {
			tempTime += ("0" + second);
		} else {
			tempTime += (second + "");
		}
		return tempTime;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerPlayerReceiver in onCreate; the timer is cancelled too so that no
		// ticks are posted after this point.
		unregisterReceiver(playerReceiver);
		if (null != timer)
			timer.cancel();
	}

	public void showExitDialog() {
		// Only the positive button exits; the negative listener does nothing, so the dialog just
		// closes.
		new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.dialog_title))
				.setMessage(res.getString(R.string.dialog_message))
				.setPositiveButton(res.getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exit();
							}
						})
				.setNegativeButton(res.getString(R.string.dialog_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	public void exit() {
		// Playback is stopped before the activity finishes.
		radioApplication.stop();
		this.finish();
		QZAdManager.showAd_push();
	}

	/**
	 * 底部菜单切换计数，偶数时显示菜单
	 */
	int count = 1;

	/**
	 * With count odd the playing view is showing, so this flips to the menu, makes count even and
	 * starts the 3-second auto-hide; with count even it hides the menu instead. From the start
	 * value 1: show makes count 2, and the later hide makes it 3.
	 */
	public void showMenuView(){
		
		if (count % 2 == 0) {
			hideMenuView();
		} else {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			count++;
			flipper.showPrevious();
			// Clears any pending hide before posting a new one, so the 3 seconds always count from
			// the latest show.
			handler.removeCallbacks(runnable, null);
			handler.postDelayed(runnable, 3000);
		}
		// Any menu reveal marks the swipe hint as learned and saves that.
		if(!sharedHelp.isTabHostMoveFinger())
		{
			moveHintView.setVisibility(View.INVISIBLE);
			sharedHelp.setTabHostMoveFinger(true);
		}
	}

	private void hideMenuView(){
		// Acts only while count is even, so a pending auto-hide does nothing once the menu has
		// already been swiped away.
		if (count % 2 == 0) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			count++;
			flipper.showNext();
		}
	}
	
	/**
	 * 手势移动事件
	 */
	private class ViewFlipperTouch extends GestureDetector.SimpleOnGestureListener{
		// 在ViewFlipper中TouchEvent的distance
		private static final int MENU_DISTANCE_X = 70;
		/**
		 * Pixel thresholds for horizontal travel: 70 flips the bottom menu, and 150 switches tabs
		 * above it.
		 */
		private static final int TOUCH_DISTANCE_X = 150;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Y values are compared in window coordinates; for example, with an 800 px screen and
			// an 80 px flipper the boundary is 720, and flings whose start and end both lie above
			// 720 switch tabs.
			float touchEventheight = screenHeight - flipper.getHeight();
			// 如果触点在底部菜单区之上，水平滑动切换tab页
			if ((e1.getY() < touchEventheight && e2.getY() < touchEventheight)) {	
				// Only flings that move more sideways than up or down switch tabs.
				float dx = Math.abs(e2.getX() - e1.getX());
				float dy = Math.abs(e2.getY() - e1.getY());
				if (dx > dy) {
					// A right swipe from x 100 to x 300 travels 200, which is at least 150, so the
					// previous tab opens; from tab 0 it wraps to the last tab.
					if (e2.getX() - e1.getX() >= TOUCH_DISTANCE_X) {
						//向右滑动，tabpageindex-1
						currentTabID = mTabHost.getCurrentTab() - 1;
						if (currentTabID < 0) {
							currentTabID = mTabHost.getTabCount() - 1;
						}
						mTabHost.setCurrentTab(currentTabID);
						
						
					} else if (e1.getX() - e2.getX() >= TOUCH_DISTANCE_X) {
						//向左滑动，tabpageindex+1
						currentTabID = mTabHost.getCurrentTab() + 1;
						// A left swipe past the last tab wraps to tab 0.
						if (currentTabID >= mTabHost.getTabCount()) {
							currentTabID = 0;
						}
						mTabHost.setCurrentTab(currentTabID);						
					}
				}
			}

			// 如果在底部，menu动画
			if (e1.getY() > touchEventheight && e2.getY() > touchEventheight) {
					// A leftward fling of more than 70 px flips the menu; if count is then even,
					// the menu is showing and its auto-hide is restarted.
					if (e1.getX() - e2.getX() > MENU_DISTANCE_X) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							TabHostActivity.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							TabHostActivity.this, R.anim.push_left_out));
					count++;
					flipper.showNext();
					if (count % 2 == 0) {
						handler.removeCallbacks(runnable, null);
						handler.postDelayed(runnable, 3000);
					}
					if(!sharedHelp.isTabHostMoveFinger())
					{
						moveHintView.setVisibility(View.INVISIBLE);
						sharedHelp.setTabHostMoveFinger(true);
					}
					// Returning true makes dispatchTouchEvent cancel the event for the child
					// views.
					return true;
				} else if (e1.getX() - e2.getX() < -MENU_DISTANCE_X) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							TabHostActivity.this, R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							TabHostActivity.this, R.anim.push_right_out));
					count++;
					flipper.showPrevious();
					if (count % 2 == 0) {
						handler.removeCallbacks(runnable, null);
						handler.postDelayed(runnable, 3000);
					}
					if(!sharedHelp.isTabHostMoveFinger())
					{
						moveHintView.setVisibility(View.INVISIBLE);
						sharedHelp.setTabHostMoveFinger(true);
					}
					return true;
				}

			}
			// Tab-switching flings also return false, so their events still reach the children
			// unchanged.
			return false;
		}
	}

	/**
	 * Posted with a 3000 ms delay; it sends MESSAGE_HIDE_MENU_VIEW so that the handler calls
	 * hideMenuView.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Message message = new Message();
			message.what = Constants.MESSAGE_HIDE_MENU_VIEW;
			handler.sendMessage(message);
		}
	};

}
