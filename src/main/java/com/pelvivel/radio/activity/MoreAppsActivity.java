/*
 * Shows a list of other apps, parsed from an XML file held on the device, with icons loaded from
 * local storage, and opens an app's link when its row is tapped. onCreate does all the loading
 * synchronously: MoreAppsHttp supplies the file path, ParserXmlData turns it into rows, icons are
 * loaded for those rows, and both are handed to MoreAppsListAdapter. The adapter posts
 * MESSAGE_TO_MARKET with a row position, and the handler resolves that position against
 * moreAppsList.
 */
package com.pelvivel.radio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pelvivel.radio.adapter.MoreAppsListAdapter;
import com.pelvivel.radio.common.Constants;
import com.pelvivel.radio.http.MoreAppsHttp;
import com.pelvivel.radio.parser.ParserXmlData;
import com.pelvivel.radio.widget.CustomProgressDialog;
import com.internet.radio.Hindi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreAppsActivity extends Activity
{
	private Button backButton;

	private ListView listView;

	private MoreAppsHttp moreAppsHttp;

	private ParserXmlData parserXmlData;

	private ArrayList<HashMap<String, String>> moreAppsList;
	
	ArrayList<Drawable> appIcons;

	Dialog loadingDialog;

	/**
	 * Row lookups here rely on moreAppsList being the same list given to the adapter, so adapter
	 * positions match its indexes.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// MESSAGE_TO_MARKET carries the row position in arg1. That row's "accessurl" goes to
			// ACTION_VIEW, so any app that handles the URI can open it.
			case Constants.MESSAGE_TO_MARKET:
				// Open the clicked app's link in a viewer
				int position = msg.arg1;

				HashMap<String, String> item = moreAppsList.get(position);
				String urlStr = item.get("accessurl");
				Uri uri = Uri.parse(urlStr);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.moreapps);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		backButton = (Button) findViewById(R.id.backbutton);
		// Back only finishes this screen and returns to whichever activity started it.
		backButton.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		Dialog loadingDialog = CustomProgressDialog.show(this);
		moreAppsList = new ArrayList<HashMap<String, String>>();
		moreAppsHttp = new MoreAppsHttp(this);
		parserXmlData = new ParserXmlData(this);
		String filePath = moreAppsHttp.getMoreAppsFilePath();
		moreAppsList = parserXmlData.getMoreAppsList(filePath);
		// The icon list is built from the parsed rows and passed to the adapter together with
		// them.
		appIcons = moreAppsHttp.getAppIconsFromLocal(moreAppsList);
		loadingDialog.dismiss();
		listView = (ListView) findViewById(R.id.listview);
		MoreAppsListAdapter adapter = new MoreAppsListAdapter(this, moreAppsList, appIcons, handler);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
