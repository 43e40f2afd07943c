/*
 * Shows the recently played ("nearest") stations and lets the user play one, add it to favorites,
 * or clear the nearest flag on one row or on all shown rows. A tap on a station follows the same
 * playback sequence as the main list: set the playing item and sids, open PlayerActivity, call
 * play(), then mark the station as nearest. A long press opens a custom options dialog that leads
 * to one of two confirmations. Those confirmations call updateNearest with "0" or clearNearest.
 * They change only the database and leave itemArray untouched, so the visible list is rebuilt only
 * when the broadcast receiver reloads it. Favorite additions are patched into the row in place,
 * and the receiver skips broadcasts marked SENDER_NEARESTACTIVITY.
 */
package com.pelvivel.radio.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvivel.radio.adapter.ListAdapter;
import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.database.RadioSQL;
import com.internet.radio.Hindi.R;
import com.qz.ad.QZAdManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NearestActivity extends Activity
{

	QZAdManager qzAdManager;
	private RadioApplication radioApplication;

	private RadioSQL radioSQL;
	private Resources res;
	private ListView listView;
	/**
	 * These are the rows behind the current adapter. updateListView replaces them on each reload
	 * and never leaves them null.
	 */
	ArrayList<HashMap<String, String>> itemArray;
	/**
	 * The options dialog is kept in a field so the buttons inside its custom view can dismiss it.
	 */
	AlertDialog deleteOptionDialog;
	ListAdapter adapter;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case Constants.MESSAGE_ADD_FAVORITE:
				int position = msg.arg1;
				showAddFavoriteDialog(position);
				break;

			}
		}

	};

	/**
	 * update_nearest, update_chose_item and favorite changes from other senders each trigger a
	 * full reload through queryNearest.
	 */
	private BroadcastReceiver databaseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("database_action_name"))
			{
				String extra = intent.getStringExtra("database_extra_name");
				if (extra.equals("update_nearest"))
				{
					updateListView();
				}
				else if (extra.equals("update_favorite"))
				{
					// Ignore favorite updates that this activity sent itself
					int sender = intent.getIntExtra("sender_name", -1);
					// SENDER_NEARESTACTIVITY marks favorite changes made by this screen, which has
					// already patched its own row.
					if (sender != Constants.SENDER_NEARESTACTIVITY)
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
		setContentView(R.layout.nearest);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		radioApplication = (RadioApplication) getApplicationContext();
		res = getResources();
		radioSQL = new RadioSQL(this, "radio");

		listView = (ListView) findViewById(R.id.listview);
		updateListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes itemArray, which was swapped in together with the current
				// adapter, so the two stay in step.
				HashMap<String, String> item = itemArray.get(position);
				if (item != null)
				{
					String type = item.get("type");
					// Only playable stations ("1") react to a click here
					if (type.equals("1"))
					{
						// Playing an item that is already listed calls updateNearest with "1"
						// again for it.
						if (RadioApplication.networkIsAvailable)
						{
							radioApplication.playingItem = item;
							radioSQL.getPlayingSids(item, radioApplication.playingSids);
							Intent intent = new Intent(NearestActivity.this, PlayerActivity.class);
							startActivity(intent);
							radioApplication.play();
							addToNearest(item);
						}
						else
						{
							Toast.makeText(NearestActivity.this, "Network is unavailable,\nplease check your network!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		// Returning true consumes the long press, so the item click listener does not also fire
		// and start playback.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				showDeleteOptionDialog(position);
				return true;
			}
		});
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
	protected void onDestroy()
	{
		super.onDestroy();
		this.radioSQL.close();
		unregisterReceiver(databaseReceiver);
		destroyPoster();
	}

	public void registerDatabaseReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("database_action_name");
		registerReceiver(databaseReceiver, myIntentFilter);
	}

	private void updateListView()
	{
		// queryNearest may return null. An empty list is then used, so itemArray and adapter are
		// set either way and the ListView shows no rows.
		itemArray = radioSQL.queryNearest();
		if (itemArray != null)
		{
			adapter = new ListAdapter(this, itemArray, handler);
			listView.setAdapter(adapter);
		}
		else
		{
			itemArray = new ArrayList<HashMap<String, String>>();
			adapter = new ListAdapter(this, itemArray, handler);
			listView.setAdapter(adapter);
		}

	}

	private void addToNearest(HashMap<String, String> item)
	{
		radioSQL.updateNearest(item, "1");
	}

	private void showAddFavoriteDialog(final int position)
	{
		new AlertDialog.Builder(this).setTitle(res.getString(R.string.add_favorite_dialog_title))
				.setMessage(res.getString(R.string.add_favorite_dialog_message))
				.setPositiveButton(res.getString(R.string.add_favorite_dialog_yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						addToFavorite(position);
					}
				}).setNegativeButton(res.getString(R.string.add_favorite_dialog_no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();
	}

	private void addToFavorite(int position)
	{
		// Both null checks mean a missing list or row silently does nothing.
		if (itemArray != null)
		{
			HashMap<String, String> item = itemArray.get(position);
			if (item != null)
			{
				radioSQL.updateFavorite(item, "1", Constants.SENDER_NEARESTACTIVITY);
				if (adapter != null)
				{
					item.put("favorite", "1");
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void showDeleteOptionDialog(final int position)
	{
		View view = this.getLayoutInflater().inflate(R.layout.delete_option_view, null);
		Button deleteItemButton = (Button) view.findViewById(R.id.delete_this);
		Button deleteAllButton = (Button) view.findViewById(R.id.delete_all);
		deleteItemButton.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The options dialog is dismissed before the confirmation opens, so only one
				// dialog is on screen.
				deleteOptionDialog.dismiss();

				showDeleteFavoriteDialog(position);
			}
		});
		deleteAllButton.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				deleteOptionDialog.dismiss();

				showDeleteAllDialog();
			}
		});

		// The field is assigned by show(); the buttons can only be tapped after that, so their
		// dismiss calls find it set.
		deleteOptionDialog = (new AlertDialog.Builder(this)).setView(view).setTitle("Delete Options").show();
	}

	private void showDeleteFavoriteDialog(final int position)
	{
		new AlertDialog.Builder(this).setTitle(res.getString(R.string.delete_favorite_dialog_title))
				.setMessage(res.getString(R.string.delete_favorite_dialog_message))
				.setPositiveButton(res.getString(R.string.delete_favorite_dialog_yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						deleteItem(position);
					}
				}).setNegativeButton(res.getString(R.string.delete_favorite_dialog_no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();
	}

	/**
	 * Only the row's nearest flag is set to "0" in the database; itemArray and the adapter stay as
	 * they are here.
	 */
	private void deleteItem(int position)
	{
		if (itemArray != null)
		{
			HashMap<String, String> item = itemArray.get(position);
			if (item != null)
			{
				radioSQL.updateNearest(item, "0");
			}
		}
	}

	private void showDeleteAllDialog()
	{
		new AlertDialog.Builder(this).setTitle(res.getString(R.string.delete_all_dialog_title))
				.setMessage(res.getString(R.string.delete_all_dialog_message))
				.setPositiveButton(res.getString(R.string.delete_all_dialog_yes), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (itemArray != null)
						{
							// clearNearest receives every row currently shown, not a fresh query,
							// so it acts on what the user sees.
							radioSQL.clearNearest(itemArray);
						}						
					}
				}).setNegativeButton(res.getString(R.string.delete_favorite_dialog_no), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();
	}
}
