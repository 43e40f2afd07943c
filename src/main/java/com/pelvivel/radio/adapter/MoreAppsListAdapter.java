/*
 * Binds a list of app maps and a list of icons, matched by index, to moreapps_item rows. Taps go
 * to the owner's handler as MESSAGE_TO_MARKET with the position, and the handler decides the
 * action.
 */
package com.pelvivel.radio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.radio.common.Constants;
import com.internet.radio.Hindi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row per app with its icon and title. A tap sends MESSAGE_TO_MARKET with the row's position in
 * arg1.
 */
public class MoreAppsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> moreAppsList;
	/**
	 * Parallel to moreAppsList: icon i belongs to entry i. It must hold at least as many entries,
	 * or getView throws an index error.
	 */
	private ArrayList<Drawable> appIcons;
	private Handler handler;

	public MoreAppsListAdapter(Context context, ArrayList<HashMap<String, String>> moreAppsList,
			ArrayList<Drawable> appIcons, Handler handler) {
		this.context = context;
		this.moreAppsList = moreAppsList;
		this.appIcons = appIcons;
		this.handler = handler;
	}

	public int getCount() {
		return moreAppsList.size();
	}

	public Object getItem(int position) {
		return moreAppsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.moreapps_item, null);
		}
		((ImageView) convertView.findViewById(R.id.moreapps_icon)).setImageDrawable(appIcons.get(position));
		((TextView) convertView.findViewById(R.id.moreapps_title)).setText(moreAppsList.get(position).get("title"));
		// The listener is set on the whole row and replaced on each bind, so a recycled view sends
		// its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message message = handler.obtainMessage(Constants.MESSAGE_TO_MARKET);
				message.arg1 = position;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}
}
