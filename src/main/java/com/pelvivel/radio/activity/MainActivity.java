/*
 * Shows the top-level station list, loaded from the local database as the rows whose parent is
 * "Root.xml", and stores it in the shared application field rootItemArray so that every
 * position-based handler here indexes the same list. Tapping a category row pushes its child rows
 * onto the application's listAccessurls stack and opens ListActivity. Tapping a station sets the
 * playing item and its sids, opens PlayerActivity, starts playback and marks the station as
 * nearest. The list adapter posts MESSAGE_ADD_FAVORITE to the handler, which asks for confirmation
 * before writing the favorite flag. A broadcast receiver rebuilds the list when other screens
 * change the data, and the Menu and Back keys are forwarded to TabHostActivity.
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
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvivel.radio.adapter.ListAdapter;
import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.database.RadioSQL;
import com.pelvivel.radio.widget.CustomProgressDialog;
import com.internet.radio.Hindi.R;
import com.qz.ad.QZAdManager;

import java.util.HashMap;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener
{

	QZAdManager qzAdManager;
	private RadioApplication radioApplication;

	private RadioSQL radioSQL;
	private Resources res;
	private ListView listView;

	ListAdapter adapter;

	/**
	 * The handler is created with the activity, so it runs on that thread's looper and can safely
	 * build dialogs from adapter messages.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// MESSAGE_ADD_FAVORITE comes from the adapter with the row position in arg1.
			case Constants.MESSAGE_ADD_FAVORITE:
				int position = msg.arg1;
				showAddFavoriteDialog(position);
				break;
			}
		}

	};

	/**
	 * This receiver is registered in onCreate and unregistered in onDestroy. Either accepted extra
	 * causes a full reload from the database.
	 */
	private BroadcastReceiver databaseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("database_action_name"))
			{
				String extra = intent.getStringExtra("database_extra_name");
				if (extra.equals("update_favorite"))
				{
					// Ignore favorite updates that this activity sent itself
					int sender = intent.getIntExtra("sender_name", -1);
					// SENDER_MAINACTIVITY marks changes made by addToFavorite on this screen, which
					// has already patched its own row in place.
					if (sender != Constants.SENDER_MAINACTIVITY)
					{
						updateListView();
					}
				}
				else if (extra.equals("update_chose_item"))
				{
					updateListView();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.main);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The application object holds the state shared with other screens: rootItemArray,
		// listAccessurls, playingItem and playingSids.
		radioApplication = (RadioApplication) getApplicationContext();
		getWindow().setFormat(PixelFormat.RGBA_8888);
		res = getResources();
		radioSQL = new RadioSQL(this, "radio");

		listView = (ListView) findViewById(R.id.listview);
		// This must run after listView is looked up, because updateListView sets the adapter on
		// it.
		updateListView();
		listView.setOnItemClickListener(this);
		registerDatabaseReceiver();
		addPoster();
	}

	private void addPoster()
	{
		qzAdManager = new QZAdManager();
		qzAdManager.initAd_am(this);
		qzAdManager.showAd_am(R.id.poster_view);
		QZAdManager.initAd_push(this);
	}

	private void destroyPoster()
	{
		qzAdManager.destoryAd_am();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu falls through to the default handling after opening the menu view. Back returns
		// true, so the default handler never finishes this activity and the exit dialog decides
		// instead.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				TabHostActivity.instance.showMenuView();
			}
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				TabHostActivity.instance.showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		// The position is valid for rootItemArray because updateListView replaces the array and
		// the adapter together.
		HashMap<String, String> item = radioApplication.rootItemArray.get(position);
		String type = item.get("type");
		// "0" is a category that opens a sub list, "1" is a playable station
		if (type.equals("0"))
		{
			String accessurl = item.get("accessurl");
			if (accessurl != null && !accessurl.equals(""))
			{
				// The query runs synchronously on this thread between showing and dismissing the
				// progress dialog.
				Dialog dialog = CustomProgressDialog.show(this);
				// The child rows are pushed before ListActivity starts, so they are already on the
				// stack when that screen opens.
				radioApplication.listAccessurls.push(radioSQL.queryByBelongURL(accessurl));
				dialog.dismiss();

				Intent intent = new Intent(this, ListActivity.class);
				startActivity(intent);
			}
		}
		else if (type.equals("1"))
		{
			if (RadioApplication.networkIsAvailable)
			{
				// playingItem and playingSids are filled before play() is called.
				radioApplication.playingItem = item;
				radioSQL.getPlayingSids(item, radioApplication.playingSids);
				Intent intent = new Intent(this, PlayerActivity.class);
				startActivity(intent);
				radioApplication.play();
				addToNearest(item);
			}
			else
			{
				Toast.makeText(this, "Network is unavailable,\nplease check your network!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void addToNearest(HashMap<String, String> item)
	{
		radioSQL.updateNearest(item, "1");
	}

	@Override
	protected void onDestroy()
	{
		// The database is closed, the receiver removed and the ad view released, which mirrors the
		// setup done in onCreate.
		super.onDestroy();
		this.radioSQL.close();
		unregisterReceiver(databaseReceiver);
		destroyPoster();
	}

	private void showAddFavoriteDialog(final int position)
	{
		new AlertDialog.Builder(this).setCancelable(false).setTitle(res.getString(R.string.add_favorite_dialog_title))
				.setMessage(res.getString(R.string.add_favorite_dialog_message))
				.setPositiveButton(res.getString(R.string.add_favorite_dialog_yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						addToFavorite(position);
					}
				}).setNegativeButton(res.getString(R.string.add_favorite_dialog_no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	/**
	 * The in-memory row is patched and redrawn here instead of reloading the list, because the
	 * receiver skips favorite broadcasts marked SENDER_MAINACTIVITY.
	 */
	private void addToFavorite(int position)
	{
		HashMap<String, String> item = radioApplication.rootItemArray.get(position);
		radioSQL.updateFavorite(item, "1", Constants.SENDER_MAINACTIVITY);
		// If there is no adapter, only the database row changes and the in-memory map keeps its
		// old "favorite" value.
		if (adapter != null)
		{
			item.put("favorite", "1");
			adapter.notifyDataSetChanged();
		}
	}

	private void updateListView()
	{
		// A new adapter is built on every reload, so positions reported after this call refer to
		// the fresh array.
		radioApplication.rootItemArray = radioSQL.queryByBelongURL("Root.xml");
		adapter = new ListAdapter(this, radioApplication.rootItemArray, handler);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	public void registerDatabaseReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("database_action_name");
		registerReceiver(databaseReceiver, myIntentFilter);
	}
}
