/*
 * Shows one level of a drill-down list of radio entries and hosts a bottom player bar, a
 * ViewFlipper menu and one-time hint images. The application object holds shared state: a stack of
 * lists (listAccessurls) whose top is the level on screen, the playing item, and the static player
 * and sleep state. Tapping an entry either pushes a child list queried from RadioSQL or starts
 * playback, and back() pops the stack. Broadcasts from the player and the system update the bar
 * and the network hint. A Timer and a delayed Runnable post messages to the main-thread handler,
 * which changes the views.
 */
package com.pelvivel.radio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvivel.radio.adapter.ListAdapter;
import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.common.SharedHelp;
import com.pelvivel.radio.database.RadioSQL;
import com.pelvivel.radio.widget.CustomProgressDialog;
import com.internet.radio.Hindi.R;
import com.qz.ad.QZAdManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both listener interfaces so list rows go to onItemClick and the player bar and menu
 * buttons share one onClick.
 */
public class ListActivity extends Activity implements OnItemClickListener,OnClickListener {
    
    /**
     * Set in onCreate so other code can reach the running list screen through the class.
     */
    public static Activity instance = null;
    
    /**
     * Holds the navigation stack, the playing item and the playback commands (play, pause, stop)
     * that this screen calls.
     */
    private RadioApplication radioApplication;   
    private Resources res;
    
    /**
     * Made visible by the connectivity broadcast when no active, available network exists. Tapping
     * it opens the Wi-Fi settings screen.
     */
    private View networkStateView;
    
    private Button backButton = null;
    private Button searchButton = null;
    private ListView listView = null;
    /**
     * Replaced with a new instance on every updateListView, so it always reflects the current top
     * of the stack.
     */
    ListAdapter adapter = null;
    private RadioSQL radioSQL = null;
    
    /**
     * Created while the activity is constructed, so messages run on the main thread and may touch
     * views. The adapter sends MESSAGE_ADD_FAVORITE, the sleep Timer sends MESSAGE_UPDATE_TIME and
     * the auto-hide runnable sends MESSAGE_HIDE_MENU_VIEW.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            
            case Constants.MESSAGE_ADD_FAVORITE:
                // arg1 is a row index into the list at the top of listAccessurls.
                int position = msg.arg1;
                showAddFavoriteDialog(position);
                break;
                
            case Constants.MESSAGE_UPDATE_TIME:
                updateSleepTime();
                break;
                
            case Constants.MESSAGE_HIDE_MENU_VIEW:
                hideMenuView();
                break;
            }
        }
    };
    
    //睡眠定时
    private Timer timer;
    
    //平常的播放控制页面
    private Button playButton;
    private Button stopButton;

    private ProgressBar loadingProgressBar;
    private TextView title;
    
    private Button sleepIconButton;
    private TextView sleepTimeText;
    private View sleepView;
    
    /**
     * Reused by the menu buttons in onClick for the screen they start.
     */
    private Intent intent;

    //菜单界面
    LinearLayout flipperMenuView;
    //正在播放的播放界面
    LinearLayout flipperPlayingView;
    
    private ViewFlipper flipper;
    /**
     * The parity of this counter tracks the flipper. It starts at 1 (odd, menu hidden), and every
     * flip adds one, so an even value means the menu is showing. Example: 1 → showMenuView → 2
     * (shown) → hideMenuView → 3 (hidden).
     */
    int count=1;
    
    /**
     * Every touch passes through this detector in dispatchTouchEvent before the views see it.
     */
    private GestureDetector menuDetector;
    
    private View fingerView;
    
    private View moveHintView;
    
    private Button fingerButton;
    
    /**
     * Remembers whether the user has dismissed the press hint and the slide hint, so each is shown
     * only until first used.
     */
    private SharedHelp sharedHelp;
    
  //弹出菜单
    float screenHeight;
    
    QZAdManager qzAdManager;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a 32-bit window surface before the layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.list);
        //音量键控制音乐音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The cast requires the manifest to declare RadioApplication as the application class.
        radioApplication = (RadioApplication)getApplicationContext();
        res = this.getResources();
        networkStateView = findViewById(R.id.network_state_view);
        networkStateView.setVisibility(View.INVISIBLE);
        networkStateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        instance = this;
        // The database name "radio" must match the one used elsewhere, because favorites and
        // recents are written through this helper.
        radioSQL = new RadioSQL(this,"radio");
        
        backButton = (Button)findViewById(R.id.backbutton);
        backButton.setOnClickListener(new OnClickListener(){

            public void onClick(View v) {
                back();
            }
        });
        
        searchButton = (Button)findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // Finishes this screen and switches the tab host to index 3. This relies on
                // TabHostActivity.instance having been set.
                finish();
                TabHostActivity.instance.setCurrentTab(3);
            }
        });
        
        listView = (ListView)findViewById(R.id.listview);
        // Reads the top of listAccessurls, so the caller must have pushed at least one list before
        // starting this activity.
        updateListView();
        listView.setOnItemClickListener(this);
        
        //注册一个广播
        registerDatabaseReceiver();
        //SharePreferenceHelp
        sharedHelp = new SharedHelp(this);
        //手势
        flipper=(ViewFlipper)findViewById(R.id.menu_view_flipper);
        
      //手势触摸事件listener  
        screenHeight= this.getWindowManager().getDefaultDisplay().getHeight();
        // screenHeight is read before the detector can fire, because onFling uses it to limit menu
        // swipes to the bottom strip.
        menuDetector = new GestureDetector(this,new ViewFlipperTouch());
        
        //播放底部状体栏
        playButton = (Button)findViewById(R.id.playbutton);
        stopButton = (Button)findViewById(R.id.stopbutton);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        fingerView = findViewById(R.id.finger_layout);
        fingerView.setOnClickListener(this);
        loadingProgressBar = (ProgressBar)findViewById(R.id.playing_loading_progressbar);
        title = (TextView)findViewById(R.id.playing_title);
        // A TextView scrolls as a marquee only while selected, so long station titles can scroll.
        title.setSelected(true);
        
        sleepIconButton = (Button)findViewById(R.id.sleep_icon_button);
        sleepTimeText = (TextView)findViewById(R.id.playing_sleep_time);
        sleepView = findViewById(R.id.playing_sleep_layout);
        sleepView.setOnClickListener(this);
        
        fingerButton = (Button)findViewById(R.id.finger_icon);
        
        //时间显示的字体
        Typeface fromAsset = Typeface.createFromAsset(getAssets(), "fonts/IShipRadioDigital.ttf");
        sleepTimeText.setTypeface(fromAsset);
        // sleepTime is in seconds and is shown in the MM'SS format that toTimeString builds.
        sleepTimeText.setText(toTimeString(radioApplication.sleepTime));
        
       
        //初始化水平线以上播放控制界面
        if(radioApplication.playingItem == null){
            title.setText("No radio is playing!");
            // With nothing playing, the bar is greyed out and the plain play button is shown
            // instead of the spinner.
            setPlayingViewEnabled(false);
            loadingProgressBar.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        else{
            setPlayingViewEnabled(true);
            // Restores the spinner or icon from the static playerState, because no broadcast
            // replays the current state to a new screen.
            initPlayButtonIcon();
            title.setText(radioApplication.playingItem.get("title"));
        }
        //注册广播
        registerPlayerReceiver();
        
        //如果睡眠定时开启
        if(RadioApplication.isSleepOn){
            // Restarts the once-a-second display refresh when sleep mode was already on before
            // this screen opened.
            startSleepTimer();
        }
        
        initMenuView();
        
        moveHintView = findViewById(R.id.tabhost_move_hint_view);
        
        // Must run after moveHintView is found, because initHelpHint changes its visibility.
        initHelpHint();
        
        addPoster();
       
        
    }

    /** 加载广告 */
    private void addPoster(){
        
        //声明一个变量,创建ad对象
        qzAdManager = new QZAdManager();
        // The ad is shown in the poster_view container. destroyPoster in onDestroy releases it.
        qzAdManager.initAd_am(this);
        qzAdManager.showAd_am(R.id.poster_view);
        QZAdManager.initAd_push(this);
        
    }
    
    private void destroyPoster(){
        
        qzAdManager.destoryAd_am();
    }
    
    
    /**
     * The press hint shows only if it has not been used and something is playing. The slide hint
     * shows until the menu has been opened once.
     */
    private void initHelpHint(){
        //初始化播放图标和画面滑动图片
        if(sharedHelp.isListPressFinger()){
            fingerButton.setVisibility(View.INVISIBLE);
        }else{
            if(radioApplication.playingItem != null){
                fingerButton.setVisibility(View.VISIBLE);
            }else{
                fingerButton.setVisibility(View.INVISIBLE);
            }
        }
        if(sharedHelp.isListMoveFinger()){
            moveHintView.setVisibility(View.INVISIBLE);
        }else{
            moveHintView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * All four menu buttons go to the second switch in onClick, so they work whether or not
     * anything is playing. The local searchButton is separate from the header field of the same
     * name.
     */
    private void initMenuView() {
        
        Button moreButton = (Button)findViewById(R.id.menu_moreapp_button);
        moreButton.setOnClickListener(this);
        Button searchButton = (Button)findViewById(R.id.menu_search_button);
        searchButton.setOnClickListener(this);
        Button settingButton = (Button)findViewById(R.id.menu_setting_button);
        settingButton.setOnClickListener(this);
        Button exitButton = (Button)findViewById(R.id.menu_exit_button);
        exitButton.setOnClickListener(this);
        
    }

    /**
     * Both branches set the colors and backgrounds. Only the enabled branch updates the press
     * hint, so disabling leaves the hint as it was.
     */
    private void setPlayingViewEnabled(boolean isEnable){
        //如果有播放歌曲可听
        if(isEnable){
            title.setTextColor(getResources().getColor(R.color.title));
            playButton.setBackgroundResource(R.drawable.playing_play);
            stopButton.setBackgroundResource(R.drawable.playing_stop_button);
            // The sleep display lights up only when sleep mode is also on.
            setSleepTimeLayoutEnabled(RadioApplication.isSleepOn);
            
            if(sharedHelp.isListPressFinger()){
                fingerButton.setVisibility(View.INVISIBLE);
            }else{
                fingerButton.setVisibility(View.VISIBLE);
            }
        }else{//如果没有播放
            title.setTextColor(Color.GRAY);
            playButton.setBackgroundResource(R.drawable.playing_play_disabled);
            stopButton.setBackgroundResource(R.drawable.playing_stop_disabled);
            setSleepTimeLayoutEnabled(false);
        }
    }
    
    private void setSleepTimeLayoutEnabled(boolean isEnable){
        // Both conditions are needed. The enabled look uses the same green at alpha 255 and the
        // disabled look uses it at alpha 50.
        if(isEnable && radioApplication.playingItem != null){
            sleepTimeText.setTextColor(Color.argb(255, 36, 211, 54));
            sleepIconButton.setBackgroundResource(R.drawable.sleep_icon);
        }else{
            sleepTimeText.setTextColor(Color.argb(50, 36, 211, 54));
            sleepIconButton.setBackgroundResource(R.drawable.sleep_icon_disabled);
        }
    }
    
    private void initPlayButtonIcon(){
        // Buffering shows the spinner in place of the play button. Playing shows the pause icon,
        // and pause and stopped show the play icon. Other values leave the views as they are.
        switch(RadioApplication.playerState){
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_MENU){
                showMenuView();
            }else if(keyCode == KeyEvent.KEYCODE_BACK){
                back();
            }
        }
        return false;
    }
    
    /**
     * Drops the level on screen. If the stack is then empty the activity closes, otherwise the
     * parent level is shown. Example: [root, sub] → pop → [root] → root list is shown.
     */
    private void back(){
        radioApplication.listAccessurls.pop();
        if(radioApplication.listAccessurls.empty()){
            finish();
        }else{
            updateListView();
        }
    }
    
    private void updateListView(){
        // The adapter gets the handler so a row can ask for the add-to-favorite dialog with its
        // position in arg1.
        adapter = new ListAdapter(this,radioApplication.listAccessurls.peek(),handler);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // position indexes the top list, the same list the current adapter shows.
        HashMap<String, String> item = radioApplication.listAccessurls.peek().get(position);
        String type = item.get("type");
        // A type "0" entry with a non-empty accessurl opens a child list. A type "1" entry starts
        // playback. Rows of any other type do nothing.
        if(type.equals("0")){
            String accessURL = item.get("accessurl");
            if(accessURL != null && !accessURL.equals("")){
                // The query runs on the main thread between showing and dismissing the progress
                // dialog.
                Dialog dialog = CustomProgressDialog.show(this);
                // Pushing the child list is what lets back() return to this level.
                radioApplication.listAccessurls.push(radioSQL.queryByBelongURL(accessURL));
                dialog.dismiss();
                updateListView();
            }
        }
        else if(type.equals("1")){
            if(RadioApplication.networkIsAvailable){
                // playingItem is set and the station list filled before play(), so play() uses the
                // new item.
                radioApplication.playingItem = item;
                radioSQL.getPlayingSids(item, radioApplication.playingSids);
                Intent intent = new Intent(this,PlayerActivity.class);
                Bundle bundle = new Bundle();
                // Tells PlayerActivity it was opened from the list screen.
                bundle.putBoolean("isListExsit", true);
                intent.putExtras(bundle);
                startActivity(intent);
                radioApplication.play();
                // Recorded as recent only after playback has been requested.
                addToNearest(item);
            }else{
                Toast.makeText(this,"Network is unavailable,\nplease check your network!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void showAddFavoriteDialog(final int position){
        // The dialog cannot be cancelled. Only "yes" changes anything, and "no" just closes it.
        new AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle(res.getString(R.string.add_favorite_dialog_title))
        .setMessage(res.getString(R.string.add_favorite_dialog_message))
        .setPositiveButton(res.getString(R.string.add_favorite_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addToFavorite(position);
            }
        }).setNegativeButton(res.getString(R.string.add_favorite_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
            }
        }).show();
    }
    
    /**
     * 添加到收藏
     * @param position
     */
    private void addToFavorite(int position){
        // The same map the adapter shows is looked up again by position. It is updated in place,
        // so notifyDataSetChanged redraws the star without a new query.
        HashMap<String,String> item = radioApplication.listAccessurls.peek().get(position);
        // The sender constant tags the change as coming from this screen.
        radioSQL.updateFavorite(item,"1",Constants.SENDER_LISTACTIVITY);
        if(adapter != null){
            item.put("favorite", "1");
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 添加到最近
     * @param item
     */
    private void addToNearest(HashMap<String, String> item){
        radioSQL.updateNearest(item, "1");
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector consumes a fling, the event becomes ACTION_CANCEL. The list then drops
        // the gesture instead of treating its end as a tap or scroll.
        if (menuDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate acquired: the database helper, both receivers, the sleep timer
        // and the ad.
        radioSQL.close();
        unregisterReceiver(databaseReceiver);
        unregisterReceiver(playerReceiver);
        if(timer!=null)
            timer.cancel();
        
        destroyPoster();
    }
    
    
    public void registerDatabaseReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("database_action_name");
        //注册广播        
        registerReceiver(databaseReceiver, myIntentFilter);
    }
    /**
     * Only "database_action_name" is registered, so the action check repeats the filter.
     * "update_chose_item" rebuilds the adapter from the current top of the stack.
     */
    private BroadcastReceiver databaseReceiver = new BroadcastReceiver(){ 
        @Override 
        public void onReceive(Context context, Intent intent) { 
           if(intent.getAction().equals("database_action_name")){//得到广播中的数据
               String extra = intent.getStringExtra("database_extra_name");  
               if(extra.equals("update_favorite")){
                   intent.getIntExtra("sender_name", -1);
               }else if(extra.equals("update_chose_item")){
                   updateListView();
               }
           }  
        }  
     };  

     
     /*********************** sleep time *****************************************/
     public void startSleepTimer(){
         // The TimerTask runs on the timer's own thread, so it only posts MESSAGE_UPDATE_TIME. The
         // view is updated in handleMessage. The first tick comes after 1 s, then one every 1 s.
         cancelSleepTimer();
         timer = new Timer("NowTime");
         TimerTask task = new TimerTask() { 
             public void run() { 
                 Message message = new Message();
                 message.what = Constants.MESSAGE_UPDATE_TIME;
                 handler.sendMessage(message);
             }
         };
         // Only redraws the countdown. sleepTime itself is changed outside this class.
         timer.schedule(task,1000,1000);
     }
     
     public void cancelSleepTimer(){
         if(timer!=null)
             timer.cancel();
     }
     
     private void updateSleepTime(){
         // Ticks that arrive after sleep is turned off leave the text alone.
         if(RadioApplication.isSleepOn)
             sleepTimeText.setText(toTimeString(radioApplication.sleepTime));
     }
     
     /**
      * Converts seconds into a zero-padded MM'SS string. Example: 125 → minute 2, second 5 →
      * "02'05". 0 gives "00'00". Minutes of 10 or more are not padded, and 6000 gives "100'00".
      */
     private String toTimeString(int sleeptime){
         int minute = sleeptime / 60;
         int second = sleeptime % 60;
         String timeString = "";
         if((minute / 10) == 0){
             timeString += ("0"+minute+"'");
         }else{
             timeString += (minute+"'");
         }
         if((second / 10) == 0){
             timeString += ("0"+second);
         }else{
             timeString += second;
         }
         return timeString;
     }
     
     /**
      * 开启侧拉菜单
      */
     public void showMenuView() {
         if (count % 2 == 0) {//奇数次时
             hideMenuView();
         } else {//偶数次时
             flipper.setInAnimation(
                     AnimationUtils.loadAnimation(ListActivity.this,R.anim.push_right_in));  
             flipper.setOutAnimation(
                     AnimationUtils.loadAnimation(ListActivity.this,R.anim.push_right_out));
             count ++;
             flipper.showPrevious(); 
             
             // Any pending auto-hide is removed first, so only one is queued. Reopening the menu
             // restarts the 3 second window before MESSAGE_HIDE_MENU_VIEW hides it.
             handler.removeCallbacks(runnable, null);
             // Any pending auto-hide is removed first, so only one stays queued. Reopening the
             // menu restarts the 3 second window.
             handler.postDelayed(runnable, 3000);
         }
         
         // Opening the menu once counts as learning the slide gesture, so that hint is hidden and
         // stored for good.
         if(!sharedHelp.isListMoveFinger()){
             moveHintView.setVisibility(View.INVISIBLE);
             sharedHelp.setListMoveFinger(true);
         }
     }
     
     /**
      * Does nothing unless count is even, so a late auto-hide after the user already closed the
      * menu has no effect.
      */
     private void hideMenuView(){
         if (count % 2 == 0) {
             flipper.setInAnimation(
                     AnimationUtils.loadAnimation(ListActivity.this,R.anim.push_left_in));              
             flipper.setOutAnimation(
                     AnimationUtils.loadAnimation(ListActivity.this,R.anim.push_left_out));
             count ++;
             flipper.showNext(); 
         }
     }
     /**
      * Posted with a delay. It sends MESSAGE_HIDE_MENU_VIEW so the hide goes through the same
      * handler path as the other UI updates.
      */
     Runnable runnable = new Runnable() {  
         @Override  
         public void run() {
             Message message = new Message();
             message.what = Constants.MESSAGE_HIDE_MENU_VIEW;
             handler.sendMessage(message);
         }
     };

     /**
      * Turns horizontal flings in the bottom strip into menu flips. It updates count, the
      * auto-hide and the slide hint in the same way as showMenuView.
      */
     private class ViewFlipperTouch extends GestureDetector.SimpleOnGestureListener {
        
         /**
          * Minimum horizontal travel, in MotionEvent pixels, for a fling to flip the menu.
          */
         private final static int MENU_DISTANCE_X = 70;
         
         @Override
         public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
                 
                 float viewFlipperHeight = flipper.getHeight();
                 // The flipper takes up the bottom of the screen, so the fling's start and end
                 // must both lie below screenHeight minus its height. Example: screen 800, flipper
                 // 120 → both y values must be greater than 680.
                 float selectorViewHeight = screenHeight - viewFlipperHeight;
                 if((e1.getY() > selectorViewHeight) && (e2.getY() > selectorViewHeight)){
                     // A leftward fling (x falls by more than 70) shows the next child with left
                     // animations.
                     if (e1.getX() - e2.getX() > MENU_DISTANCE_X) {
                          flipper.setInAnimation(
                                  AnimationUtils.loadAnimation(ListActivity.this,R.anim.push_left_in));              
                          flipper.setOutAnimation(
                                  AnimationUtils.loadAnimation(ListActivity.this,R.anim.push_left_out));
                          count ++;
                          flipper.showNext(); 
                          // The auto-hide is scheduled only when this flip leaves count even,
                          // meaning the menu is now showing.
                          if(count % 2 == 0){
                              handler.removeCallbacks(runnable, null);
                              handler.postDelayed(runnable, 3000);
                          }
                          
                          if(!sharedHelp.isListMoveFinger()){
                              moveHintView.setVisibility(View.INVISIBLE);
                              sharedHelp.setListMoveFinger(true);
                          }
                           return true;
                     }else if (e1.getX() - e2.getX() < -MENU_DISTANCE_X) {
                          flipper.setInAnimation(
                                  AnimationUtils.loadAnimation(ListActivity.this,R.anim.push_right_in)); 
                          flipper.setOutAnimation(
                                  AnimationUtils.loadAnimation(ListActivity.this,R.anim.push_right_out));
                          count ++;
                          flipper.showPrevious();
                          
                          if(count % 2 == 0){
                              handler.removeCallbacks(runnable, null);
                              handler.postDelayed(runnable, 3000);
                          }
                          
                          if(!sharedHelp.isListMoveFinger()){
                              moveHintView.setVisibility(View.INVISIBLE);
                              sharedHelp.setListMoveFinger(true);
                          }
                           return true;
                     }
                 }
             // Flings that are too short or start outside the strip return false, so
             // dispatchTouchEvent passes the touch on unchanged.
             return false;
         }
     }


    
    /********************  子布局的按钮响应事件 ****************************************/
    @Override
    public void onClick(View v) {
        // Player bar controls react only while a station is loaded. The menu buttons below react
        // in every case.
        if(radioApplication.playingItem != null){
            switch(v.getId()){
            case R.id.playbutton:
                // Only playing, pause and stopped react to a tap. When stopped the icon is left
                // unchanged, so a later player broadcast sets it.
                switch(RadioApplication.playerState){
                case Constants.PLAYER_STATE_PLAYING:
                    radioApplication.pause();
                    playButton.setBackgroundResource(R.drawable.playing_play);
                    break;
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
                // Sets the play icon at once instead of waiting for the "stop" broadcast.
                playButton.setBackgroundResource(R.drawable.playing_play);
                break;
            case R.id.finger_layout:
                // The first tap on the bar dismisses the press hint for good before opening the
                // player screen.
                if(!sharedHelp.isListPressFinger()){
                    fingerButton.setVisibility(View.INVISIBLE);
                    sharedHelp.setListPressFinger(true);
                }
                toPlayerActivity();
                break;
            case R.id.playing_sleep_layout:
                Intent intent = new Intent(this,SleepActivity.class);
                startActivity(intent);
                break;
            }
        }
        // These ids are not handled above, so a tap runs at most one branch across the two
        // switches.
        switch(v.getId()){
        case R.id.menu_moreapp_button:
            intent = new Intent(this, MoreAppsActivity.class);
            startActivity(intent);
            break;
        case R.id.menu_search_button:
            // Does the same as the header search button: close this screen and switch the tab host
            // to index 3.
            finish();
            TabHostActivity.instance.setCurrentTab(3);
            break;
        case R.id.menu_setting_button:
            // The setting button opens the same SleepActivity as the sleep display in the bar.
            intent = new Intent(this,SleepActivity.class);
            startActivity(intent);
            break;
        case R.id.menu_exit_button:
            this.showExitDialog();
            break;
        }
    }
    
    /**
     * Only the positive button calls exit(). The negative button just closes the dialog.
     */
    public void showExitDialog(){
        new AlertDialog.Builder(this)
        .setTitle(res.getString(R.string.dialog_title))
        .setMessage(res.getString(R.string.dialog_message))
        .setPositiveButton(res.getString(R.string.dialog_yes), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        })
        .setNegativeButton(res.getString(R.string.dialog_no), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
    }
    private void exit(){
        // This screen is finished before the tab host is told to exit, which relies on
        // TabHostActivity.instance being set.
        finish();
        TabHostActivity.instance.exit();
    }
    
    private void toPlayerActivity(){
        Intent intent = new Intent(this,PlayerActivity.class);
        startActivity(intent);
    }

    /********************* 播放状态广播监听 *****************************************/
    public void registerPlayerReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("player_control_action");
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播        
        registerReceiver(playerReceiver, myIntentFilter);
    }
    private BroadcastReceiver playerReceiver = new BroadcastReceiver(){ 
        @Override 
        public void onReceive(Context context, Intent intent) { 
           String action = intent.getAction();
           if(action.equals("player_control_action")){
               String extra = intent.getStringExtra("player_extra_name");  
               // "buffering" is the only extra that also refreshes the title and enables the bar,
               // so it readies the views for a newly chosen station.
               if(extra.equals("buffering")){
                   title.setText(radioApplication.playingItem.get("title"));
                   setPlayingViewEnabled(true);
                   loadingProgressBar.setVisibility(View.VISIBLE);
                   playButton.setVisibility(View.INVISIBLE);
               }else if(extra.equals("playing")){
                   loadingProgressBar.setVisibility(View.INVISIBLE);
                   playButton.setVisibility(View.VISIBLE);
                   playButton.setBackgroundResource(R.drawable.playing_pause);
                   
               }else if(extra.equals("play")){
                   loadingProgressBar.setVisibility(View.INVISIBLE);
                   playButton.setVisibility(View.VISIBLE);
                   playButton.setBackgroundResource(R.drawable.playing_pause);
               }else if(extra.equals("pause")){
                   loadingProgressBar.setVisibility(View.INVISIBLE);
                   playButton.setVisibility(View.VISIBLE);
                   playButton.setBackgroundResource(R.drawable.playing_play);
               }else if(extra.equals("stop")){
                   loadingProgressBar.setVisibility(View.INVISIBLE);
                   playButton.setVisibility(View.VISIBLE);
                   playButton.setBackgroundResource(R.drawable.playing_play);
               }else if(extra.equals("sleep_on")){
                   // Turning sleep on lights the display and starts the once-a-second refresh.
                   setSleepTimeLayoutEnabled(true);
                   startSleepTimer();
               }else if(extra.equals("sleep_off")){
                   setSleepTimeLayoutEnabled(false);
                   // Turning sleep off resets the display to "00'00" and stops the ticker.
                   sleepTimeText.setText(toTimeString(0));
                   cancelSleepTimer();
               }
           }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
               ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
               NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
               // The hint is hidden only when an active network exists and reports itself
               // available. A null active network counts as offline.
               if(networkInfo != null && networkInfo.isAvailable()){
                   networkStateView.setVisibility(View.INVISIBLE);
               }else{
                   networkStateView.setVisibility(View.VISIBLE);
               }
           }
        }  
     };  
}
