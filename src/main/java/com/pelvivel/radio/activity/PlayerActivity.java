/*
 * Shows the station the application is playing and controls it: play/pause and stop call into
 * RadioApplication, and each broadcast on the player action redraws the title, the description and
 * the play button. The volume bar is scaled to the application's maximum volume. It writes back
 * only on user drags and is read again on each resume.
 */
package com.pelvivel.radio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.internet.radio.Hindi.R;

/**
 * The playing station's title and description, play/pause and stop like the play bar's, and a
 * volume bar over the music stream.
 */
public class PlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private RadioApplication radioApplication;
	private TextView titleText;
	private TextView descriptionText;
	private Button playButton;
	private SeekBar volumeBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.player);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		radioApplication = (RadioApplication) getApplicationContext();
		titleText = (TextView) findViewById(R.id.player_title);
		descriptionText = (TextView) findViewById(R.id.player_description);
		playButton = (Button) findViewById(R.id.playbutton);
		playButton.setOnClickListener(this);
		findViewById(R.id.stopbutton).setOnClickListener(this);
		findViewById(R.id.backbutton).setOnClickListener(this);
		volumeBar = (SeekBar) findViewById(R.id.volume_bar);
		// Because the max equals maxVolume, a bar position goes straight to setVoiceVolume as a
		// volume level.
		volumeBar.setMax(radioApplication.maxVolume);
		volumeBar.setOnSeekBarChangeListener(this);

		// The receiver field is already set here, since field initializers run before onCreate.
		registerReceiver(playerReceiver, new IntentFilter(Constants.PLAYER_ACTION_NAME));
		updateViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// setVolume runs before volume is read, so the bar shows the value that call leaves.
		// setProgress here reports fromUser false and writes nothing back.
		radioApplication.setVolume();
		volumeBar.setProgress(radioApplication.volume);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(playerReceiver);
	}

	private void updateViews()
	{
		// With no station chosen, the texts keep their layout values, while the button still
		// reflects the state.
		if (radioApplication.playingItem != null)
		{
			titleText.setText(radioApplication.playingItem.get(Constants.FINAL_ITEM_TITLE));
			descriptionText.setText(radioApplication.playingItem.get(Constants.FINAL_ITEM_DESCRIPTION));
		}
		if (RadioApplication.playerState == Constants.PLAYER_STATE_PLAYING)
		{
			playButton.setBackgroundResource(R.drawable.playing_pause);
		}
		else
		{
			playButton.setBackgroundResource(R.drawable.playing_play);
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backbutton:
			finish();
			break;
		case R.id.playbutton:
			if (radioApplication.playingItem != null)
			{
				if (RadioApplication.playerState == Constants.PLAYER_STATE_PLAYING)
				{
					radioApplication.pause();
				}
				else if (RadioApplication.playerState != Constants.PLAYER_STATE_BUFFERING)
				{
					radioApplication.play();
				}
			}
			break;
		case R.id.stopbutton:
			if (radioApplication.playingItem != null)
			{
				radioApplication.stop();
			}
			break;
		}
	}

	private BroadcastReceiver playerReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateViews();
		}
	};

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only drags by the user change the volume.
		if (fromUser)
		{
			radioApplication.setVoiceVolume(progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
