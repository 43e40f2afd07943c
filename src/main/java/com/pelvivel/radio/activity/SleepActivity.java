/*
 * Sleep-timer screen: it keeps a minute count and turns the application's sleep timer on or off.
 * The switch reads and flips the static RadioApplication.isSleepOn flag, and it refuses to turn on
 * while the player state is stopped. Turning on broadcasts "sleep_on" on "player_control_action",
 * stores the time in seconds on the application and starts its timer. Turning off broadcasts
 * "sleep_off" and cancels the timer. The +/- buttons and the edit dialog change the minutes,
 * within 1 to 99, only while sleep is on, and each change rewrites the stored seconds.
 */
package com.pelvivel.radio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.internet.radio.Hindi.R;

public class SleepActivity extends Activity implements View.OnClickListener
{
	private RadioApplication radioApplication;
	
	private Button backButton;
	private Button switchButton;
	private Button editButton;
	private Button subTimeButton;
	private Button addTimeButton;
	private TextView bgTimeText;
	private TextView timeText;
	private TextView minText;
	
	/**
	 * Minutes, kept within 1..99 by the controls. It starts at 15 for each new screen and is not
	 * read back from the application.
	 */
	private int sleepTime = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.sleep);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		radioApplication = (RadioApplication)getApplicationContext();
	
		/** 返回按钮  */
		backButton = (Button)findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);

		/** 开关按钮  */
		switchButton = (Button)findViewById(R.id.switchbutton);
		switchButton.setOnClickListener(this);

		/** 编辑按钮  */
		editButton = (Button)findViewById(R.id.editbutton);
		editButton.setOnClickListener(this);

		/** 减时按钮  */
		subTimeButton = (Button)findViewById(R.id.subbutton);
		subTimeButton.setOnClickListener(this);

		/** 加时按钮  */
		addTimeButton = (Button)findViewById(R.id.addbutton);
		addTimeButton.setOnClickListener(this);

		// The switch image reflects the static flag at creation, so a timer left on shows as on.
		if (RadioApplication.isSleepOn)
		{
			switchButton.setBackgroundResource(R.drawable.sleep_switch_on);
		}
		else
		{
			switchButton.setBackgroundResource(R.drawable.sleep_switch_off);
		}
		
		// Digital font shared by the faint background digits and the live time.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/IShipRadioDigital.ttf");
		
		bgTimeText = (TextView)findViewById(R.id.bgtext);
		timeText = (TextView)findViewById(R.id.timetext);
		bgTimeText.setTypeface(typeface);
		timeText.setTypeface(typeface);
		timeText.setText(Integer.toString(sleepTime));
		minText = (TextView)findViewById(R.id.mintext);
		
		// Alpha 30 makes the "8"/"88" mask a faint ghost behind the real digits.
		bgTimeText.setTextColor(Color.argb(30, 36, 211, 54));
		setSleepSettingEnable(RadioApplication.isSleepOn);
	}
	
	/**
	 * Only dims the controls (alpha 255 vs 50) and leaves clicks enabled; each click case checks
	 * isSleepOn itself.
	 */
	private void setSleepSettingEnable(boolean enable)
	{
		if (enable)
		{
			timeText.setTextColor(Color.argb(255, 36, 211, 54));
			minText.setTextColor(Color.argb(255, 36, 211, 54));
			addTimeButton.getBackground().setAlpha(255);
			subTimeButton.getBackground().setAlpha(255);
			editButton.getBackground().setAlpha(255);
		}
		else
		{
			timeText.setTextColor(Color.argb(50, 36, 211, 54));
			minText.setTextColor(Color.argb(50, 36, 211, 54));
			addTimeButton.getBackground().setAlpha(50);
			subTimeButton.getBackground().setAlpha(50);
			editButton.getBackground().setAlpha(50);
		}
	}

	public void onClick(View v) 
	{
		Intent mIntent = null;	
		switch(v.getId())
		{
			case R.id.backbutton:
				finish();
				break;
				
			case R.id.switchbutton:
				// Built on every switch press but sent only in the on and off branches; the
				// refused case sends nothing.
				mIntent = new Intent("player_control_action");
				// Turning off broadcasts sleep_off and cancels the timer. Turning on is refused
				// while stopped.
				if (RadioApplication.isSleepOn)
		    	{
					RadioApplication.isSleepOn = false;
					switchButton.setBackgroundResource(R.drawable.sleep_switch_off);
		    			
		    		/** 睡眠退出广播  */	
		    		mIntent.putExtra("player_extra_name","sleep_off");
		    		sendBroadcast(mIntent);
		    			
		    		radioApplication.cancelSleepTimer();
		    	}
				else if(RadioApplication.playerState == Constants.PLAYER_STATE_STOPED)
				{
					Toast.makeText(this, "No radio is playing!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					RadioApplication.isSleepOn = true;
					switchButton.setBackgroundResource(R.drawable.sleep_switch_on);
		    		
		    		/** 睡眠打开广播  */	
		    		mIntent.putExtra("player_extra_name",
		    				"sleep_on");
					sendBroadcast(mIntent);
		    		
					// The seconds are written before startSleepTimer, so the timer starts with the
					// current value; the default 15 minutes becomes 900.
					settingSleepTime(sleepTime);
		    		radioApplication.startSleepTimer();
				}	
				
				// Runs after every branch, so a refused turn-on leaves the controls dimmed.
				setSleepSettingEnable(RadioApplication.isSleepOn);
				break;
				
			case R.id.editbutton:
				if (RadioApplication.isSleepOn)
				{
					showEditSleepTimeDialog();
				}
				break;
				
			case R.id.subbutton:
				if (RadioApplication.isSleepOn)
				{
					// The lower bound is 1: a press at 1 is ignored.
					if (sleepTime > 1)
					{
						sleepTime --;
						settingSleepTime(sleepTime);
						timeText.setText(Integer.toString(sleepTime));
					}
				}
				break;
				
			case R.id.addbutton:
				if (RadioApplication.isSleepOn)
				{
					// The upper bound is 99, which keeps the value within the two-digit "88" mask.
					if (sleepTime < 99)
					{
						sleepTime ++;
						settingSleepTime(sleepTime);
						timeText.setText(Integer.toString(sleepTime));
					}
				}
				break;
		
			default:
				break;
		}
	}
	
	/**
	 * Picks the background mask from the digit count: 7 gives "8" and 42 gives "88". Any other
	 * length leaves the mask as it was. The minutes are then stored as seconds, so 42 gives 2520.
	 */
	private void settingSleepTime(int sleepTime)
	{
		String sleepTimeStr = Integer.toString(sleepTime);	
		switch(sleepTimeStr.length())
		{		
			case 1:
				bgTimeText.setText("8");
				break;
				
			case 2:
				bgTimeText.setText("88");
				break;
				
			default:
				break;
		}
			
		radioApplication.sleepTime = sleepTime * 60;
	}
	
	private void showEditSleepTimeDialog() 
	{
		View view = getLayoutInflater().inflate(R.layout.edit_sleep_time_view, null);
		final EditText editText = (EditText)view.findViewById(R.id.word);
		// The focus listener is set on the inflated container, not on the EditText itself.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (hasFocus)
				{
					imm.showSoftInput(v, 0);
				}
				else
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
		new AlertDialog.Builder(this)
        .setView(view)
        .setTitle("Setting sleep time")
        .setMessage("Input the sleep time: (Max value is 99 minutes)")
        .setPositiveButton("Setting", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	String word = editText.getText().toString();
            	// Empty input, or a value outside 1..99, only shows a toast and keeps the previous time.
            	if (word != null && !word.equals("") && Integer.parseInt(word) >= 1 && Integer.parseInt(word) <= 99)
            	{
            		// The raw text is shown as typed, so "05" displays as "05" while sleepTime
            		// becomes 5 and 300 seconds are stored.
            		timeText.setText(word);
                    sleepTime = Integer.parseInt(word);
                    settingSleepTime(sleepTime);
            	}
            	else
            	{
            		Toast.makeText(SleepActivity.this, "Please input number!", Toast.LENGTH_SHORT).show();
            	}
            }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
        {
            // Cancel leaves the time unchanged.
            public void onClick(DialogInterface dialog, int which) 
            {
                 
            }
        })
        .show();
    }
}
