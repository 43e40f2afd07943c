/*
 * Lists stations matching the typed key and lets the user play one or mark it as a favorite. Each
 * text change stores the key, queries RadioSQL and rebuilds the list adapter over the returned
 * rows. A row tap stores the row on the application, opens the player screen, starts playback and
 * records the row as recent. Favorite requests come from the adapter through the handler. A
 * broadcast receiver reloads the list when other senders change the database. The database helper,
 * receiver and ad manager are set up in onCreate and released in onDestroy.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class SearchActivity extends Activity
{
	private Resources res;
	/**
	 * Last text seen by the watcher; it stays empty until the user types, so the first query in
	 * onCreate runs with an empty key.
	 */
	private String searchKey = "";
	private EditText editText;
	private Button clearButton;
	private ListView listView;
	ListAdapter adapter;

	private RadioApplication radioApplication;
	private RadioSQL radioSQL;

	/**
	 * Rows currently shown. The adapter is built over this same list, so click and favorite
	 * handlers can index it by list position.
	 */
	ArrayList<HashMap<String,String>> itemArray;
	QZAdManager qzAdManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.search);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		res = this.getResources();
		radioApplication = (RadioApplication)getApplicationContext();
		// Every query and update on this screen goes through this helper, which is closed in
		// onDestroy.
		radioSQL = new RadioSQL(this,"radio");
    	
		editText = (EditText)findViewById(R.id.search_key);
		// Shows the soft keyboard while the search field has focus and hides it when focus leaves.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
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
		editText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Also fires for programmatic setText(""), so the clear button and a played row both
			// reload the list with an empty key.
			public void afterTextChanged(Editable s) 
			{
				searchKey = s.toString();
				updateListView();
			}
		});
		
		clearButton = (Button)findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{	
				editText.setText("");
			}
		});
		
		listView = (ListView)findViewById(R.id.listview);
		// listView must be assigned before this call, because updateListView sets the adapter on
		// it.
		updateListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{   
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				if (itemArray != null)
				{
					// The position matches itemArray because the adapter was built over this same
					// list.
					HashMap<String, String> item = itemArray.get(position);
					if (item != null)
					{
						if (RadioApplication.networkIsAvailable)
						{
							// The chosen row and its sids are stored on the application before the
							// player screen opens and play() is called.
							radioApplication.playingItem = item;
				    		radioSQL.getPlayingSids(item, radioApplication.playingSids);
				    		
							Intent intent = new Intent(SearchActivity.this, PlayerActivity.class);
							startActivity(intent);
							radioApplication.play();
							
							addToNearest(item);
							// Clearing the field fires the text watcher, which requeries with an
							// empty key.
							editText.setText("");
						}
						else
						{
							Toast.makeText(SearchActivity.this, "Network is unavailable,\nplease check your network!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}   
		}); 	
		
		// Registered here and unregistered in onDestroy.
		registerDatabaseReceiver();
		
		/** 广而告之广告处理  */// 初始化广告代码
		addPoster();
	}

	/**
	 * Creates the ad manager held in qzAdManager, shows its ad in poster_view and runs the static
	 * push setup; destroyPoster later releases that same instance.
	 */
	private void addPoster()
	{
		qzAdManager = new QZAdManager();
		qzAdManager.initAd_am(this);
		// 广而告之展示
		qzAdManager.showAd_am(R.id.poster_view);
    	// 初始化push广告代码
	    QZAdManager.initAd_push(this);
	}
	
	private void destroyPoster()
	{
		qzAdManager.destoryAd_am();
	}

	/**
	 * Menu and back are passed to the tab host; back ends there, and super runs for every other
	 * key and supplies the return value.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				// No return here, so a menu press also falls through to super below.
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
	
	/**
	 * A null result is replaced by an empty list, so the handlers and adapter never see null. A
	 * new adapter is built on every call and given the handler, so rows can post favorite
	 * requests.
	 */
	private void updateListView()
	{
		itemArray = radioSQL.querySearchKey(searchKey);
		if (itemArray == null)
		{
			itemArray = new ArrayList<HashMap<String,String>>();
			adapter = new ListAdapter(this,itemArray, handler);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter = new ListAdapter(this,itemArray, handler);
			listView.setAdapter(adapter);
		}
	}
	
	private void addToNearest(HashMap<String,String> item)
	{
		// Marks the row as recent with the flag value "1".
		radioSQL.updateNearest(item, "1");
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Closes the database, drops the receiver and releases the ad, in that order.
		radioSQL.close();
		unregisterReceiver(databaseReceiver);
		destroyPoster();
	}
	
	/**
	 * The list adapter posts MESSAGE_ADD_FAVORITE with the row position in arg1 to ask for the
	 * add-to-favorite dialog; other codes are ignored.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case Constants.MESSAGE_ADD_FAVORITE:
					int position = msg.arg1;
					showAddFavoriteDialog(position);
					break;
			
				default:
					break;
			}
		}
	};
	
	/**
	 * The position is captured when the dialog opens and is used only if Yes is pressed; No leaves
	 * everything unchanged.
	 */
	private void showAddFavoriteDialog(final int position) 
	{
		new AlertDialog.Builder(SearchActivity.this)
       .setTitle(res.getString(R.string.add_favorite_dialog_title))
       .setMessage(res.getString(R.string.add_favorite_dialog_message))
       .setPositiveButton(res.getString(R.string.add_favorite_dialog_yes), new DialogInterface.OnClickListener() 
       {
           public void onClick(DialogInterface dialog, int which) 
           {
               addToFavorite(position);
           }
       })
       .setNegativeButton(res.getString(R.string.add_favorite_dialog_no), new DialogInterface.OnClickListener() 
       {
           public void onClick(DialogInterface dialog, int which) 
           {
               
           }
       })
       .show();
    }

	/**
	 * SENDER_SEARCHACTIVITY marks this screen as the source, so the receiver below skips the
	 * reload. The row is updated in place instead.
	 */
	private void addToFavorite(int position)
	{
		if (itemArray != null)
		{
			HashMap<String, String> item = itemArray.get(position);
			if (item != null)
			{
				radioSQL.updateFavorite(item, "1",Constants.SENDER_SEARCHACTIVITY);
				if (adapter != null)
				{
					// Editing the shared row map lets the adapter show the new favorite state
					// without a requery.
					item.put("favorite", "1");
				adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void registerDatabaseReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		// Only broadcasts with this exact action reach the receiver.
		myIntentFilter.addAction("database_action_name"); 	
		registerReceiver(databaseReceiver, myIntentFilter);  
	}

	private BroadcastReceiver databaseReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{  
			String action = intent.getAction();  
			if (action.equals("database_action_name")) 
			{  
				String extraName = intent.getStringExtra("database_extra_name");
				
				if (extraName.equals("update_favorite"))
				{
					// If the sender extra is missing, it reads as -1.
					int fromID = intent.getIntExtra("sender_name",-1);

					// Skip updates this activity sent itself
					if (fromID != Constants.SENDER_SEARCHACTIVITY)
					{
						updateListView();
					}
				}
				else if (extraName.equals("update_chose_item"))
				{
					// A changed chosen item always reloads, whoever sent it.
					updateListView();
				}
			}
		}  
	};     
}
