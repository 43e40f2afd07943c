/*
 * Lists the stations marked favorite and keeps the list in step with the database: each broadcast
 * from RadioSQL about favorites or the chosen item rebuilds the rows from queryFavorite. A tap
 * hands the station to the application, fills its playing path, opens the player, starts playback
 * and marks the station as most recent. The row's star, which arrives through the handler, and a
 * long press both lead to dialogs that unmark one row or all shown rows. The list redraws from the
 * broadcast that follows, not from the dialogs.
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

/**
 * Favorite stations, newest first. A tap plays one as on the other lists; the star or a long
 * press offers removing one entry, and a long press also all of them.
 */
public class FavoriteActivity extends Activity
{

	QZAdManager qzAdManager;
	private RadioApplication radioApplication;

	private RadioSQL radioSQL;
	private Resources res;
	private ListView listView;
	ArrayList<HashMap<String, String>> itemArray;
	AlertDialog deleteOptionDialog;
	ListAdapter adapter;

	/**
	 * Receives the star taps that ListAdapter posts with the row position in arg1. Every row here
	 * is already a favorite, so the star asks to remove it instead of adding it.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == Constants.MESSAGE_ADD_FAVORITE)
			{
				showDeleteFavoriteDialog(msg.arg1);
			}
		}
	};

	private BroadcastReceiver databaseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Two kinds of update rebuild the list: favorite changes, including this screen's own
			// deletions, and the chosen-item update that getPlayingSids sends so the playing
			// marker moves. The sender extra is not checked.
			String extra = intent.getStringExtra(Constants.DATABASE_EXTRA_NAME);
			if (extra.equals(Constants.DATABASE_UPDATE_FAVORITE) || extra.equals(Constants.DATABASE_UPDATE_CHOSE_ITEM))
			{
				updateListView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.favorite);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		radioApplication = (RadioApplication) getApplicationContext();
		res = getResources();
		radioSQL = new RadioSQL(this, Constants.TABLE_NAME);

		listView = (ListView) findViewById(R.id.listview);
		// Fills itemArray before any listener can index it by position.
		updateListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				HashMap<String, String> item = itemArray.get(position);
				if (RadioApplication.networkIsAvailable)
				{
					// Order matters: playingItem and playingSids are set before the player opens
					// and play() runs. The broadcast from getPlayingSids redraws the rows with the
					// new marker.
					radioApplication.playingItem = item;
					radioSQL.getPlayingSids(item, radioApplication.playingSids);
					startActivity(new Intent(FavoriteActivity.this, PlayerActivity.class));
					radioApplication.play();
					// Flag 1 puts the station at the top of the recent list and pushes out the
					// oldest beyond the limit.
					radioSQL.updateNearest(item, "1");
				}
				else
				{
					Toast.makeText(FavoriteActivity.this, "Network is unavailable,\nplease check your network!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				showDeleteOptionDialog(position);
				// Returning true consumes the long press, so the tap listener does not also play
				// the row.
				return true;
			}
		});
		registerReceiver(databaseReceiver, new IntentFilter(Constants.DATABASE_ACTION_NAME));
		qzAdManager = new QZAdManager();
		qzAdManager.initAd_am(this);
		qzAdManager.showAd_am(R.id.poster_view);
		QZAdManager.initAd_push(this);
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
				// Back asks the host to confirm exit and returns true, so this tab is not
				// finished.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the helper opened in onCreate and drops the receiver registered there.
		this.radioSQL.close();
		unregisterReceiver(databaseReceiver);
		qzAdManager.destoryAd_am();
	}

	private void updateListView()
	{
		// A fresh query and a new adapter replace the old ones, so the positions the star sends
		// index the list now shown.
		itemArray = radioSQL.queryFavorite();
		adapter = new ListAdapter(this, itemArray, handler);
		listView.setAdapter(adapter);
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
		// Kept in a field so the buttons' handlers can dismiss it before they open the next
		// dialog.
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
						// Flag 0 unmarks every row with this sid. The favorite broadcast this
						// sends then rebuilds the list through databaseReceiver.
						radioSQL.updateFavorite(itemArray.get(position), "0", Constants.SENDER_FAVORITEACTIVITY);
					}
				}).setNegativeButton(res.getString(R.string.delete_favorite_dialog_no), null).show();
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
						// Unmarks the sids of all shown rows; then a single favorite update, with
						// sender -1, refreshes the list.
						radioSQL.clearFavorite(itemArray);
					}
				}).setNegativeButton(res.getString(R.string.delete_favorite_dialog_no), null).show();
	}
}
