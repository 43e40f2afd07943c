/*
 * Binds directory maps, keyed by the FIELD_* names, to list_item rows. Stations show their
 * bandwidth and a star whose image follows the favorite flag. The playing marker asks the
 * application about each row's sid. The star does not change the database itself; it posts to the
 * owner's handler, which decides what to do.
 */
package com.pelvivel.radio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.radio.application.RadioApplication;
import com.pelvivel.radio.common.Constants;
import com.internet.radio.Hindi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row per category or station. The star of a station row sends MESSAGE_ADD_FAVORITE with the
 * row's position in arg1.
 */
public class ListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> itemArray;
	private Handler handler;

	public ListAdapter(Context context, ArrayList<HashMap<String, String>> itemArray, Handler handler) {
		this.context = context;
		this.itemArray = itemArray;
		this.handler = handler;
	}

	public int getCount() {
		return itemArray.size();
	}

	public Object getItem(int position) {
		return itemArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the previous row's icon, texts, visibility and listener, so each of
		// them is set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		}
		HashMap<String, String> item = itemArray.get(position);
		// Only TYPE_FINAL rows count as stations; any other type, or none, is shown as a category.
		boolean isStation = Constants.TYPE_FINAL.equals(item.get(Constants.FIELD_TYPE));
		boolean isPlaying = ((RadioApplication) context.getApplicationContext()).isPlayingItem(item.get(Constants.FIELD_SID));

		((ImageView) convertView.findViewById(R.id.item_icon)).setImageResource(isStation ? R.drawable.list_station
				: R.drawable.list_category);
		((TextView) convertView.findViewById(R.id.item_title)).setText(item.get(Constants.FIELD_TITLE));
		TextView bandwidth = (TextView) convertView.findViewById(R.id.item_bandwidth);
		bandwidth.setText(isStation ? item.get(Constants.FIELD_BANDWIDTH) : "");
		convertView.findViewById(R.id.item_playing).setVisibility(isPlaying ? View.VISIBLE : View.GONE);

		Button favoriteButton = (Button) convertView.findViewById(R.id.item_favorite);
		favoriteButton.setVisibility(isStation ? View.VISIBLE : View.GONE);
		// Exactly "1" means favorite; "0", null or anything else shows the empty star.
		favoriteButton.setBackgroundResource("1".equals(item.get(Constants.FIELD_FAVORITE)) ? R.drawable.favorite_on
				: R.drawable.favorite_off);
		// A new listener per bind captures this call's position, so a recycled view reports the
		// row it now shows.
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message message = handler.obtainMessage(Constants.MESSAGE_ADD_FAVORITE);
				message.arg1 = position;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}
}
