/*
 * Keeps the directory in one SQLite table, named by the caller, which is created on first open
 * from COLUMNS plus an autoincrement _id. Lists are read through query, which turns each row into
 * a map. The favorite and recent lists are each a '1' flag plus an order counter that mark raises
 * and caps. Mark changes, clears and getPlayingSids broadcast DATABASE_ACTION_NAME with what
 * changed and a sender, so open screens can query again.
 */
package com.pelvivel.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvivel.radio.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The station directory: one row per category or station, with the file it belongs to and its
 * favorite and nearest marks. Rows come back as maps keyed by the FIELD_* names.
 */
public class RadioSQL extends SQLiteOpenHelper {
	/**
	 * Fields copied from a parsed item on insert; the marks and belongURL come from insert's
	 * arguments.
	 */
	private static final String[] ITEM_FIELDS = { Constants.FIELD_SID, Constants.FIELD_TITLE, Constants.FIELD_ACCESSURL,
			Constants.FIELD_BANDWIDTH, Constants.FIELD_DESCRIPTION, Constants.FIELD_TYPE };
	/**
	 * query reads columns by index, so each map's keys depend on this order matching the
	 * projection.
	 */
	private static final String[] COLUMNS = { Constants.FIELD_SID, Constants.FIELD_TITLE, Constants.FIELD_ACCESSURL,
			Constants.FIELD_BANDWIDTH, Constants.FIELD_DESCRIPTION, Constants.FIELD_TYPE, Constants.FIELD_BELONGURL,
			Constants.FIELD_FAVORITE, Constants.FIELD_FAVORITE_ORDER, Constants.FIELD_NEAREST,
			Constants.FIELD_NEAREST_ORDER };

	private Context context;
	private String table;

	public RadioSQL(Context context, String table) {
		// Database version 1 with an empty onUpgrade; only onCreate builds the schema, on a new
		// database file.
		super(context, Constants.DATABASE_NAME, null, 1);
		this.context = context;
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : COLUMNS) {
			// Columns whose names end in "order" become INTEGER DEFAULT 0, so inserted rows start
			// as the oldest; all others are TEXT.
			sql.append(", ").append(column).append(column.endsWith("order") ? " INTEGER DEFAULT 0" : " TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(HashMap<String, String> item, String favorite, String nearest, String belongURL) {
		ContentValues values = new ContentValues();
		for (String field : ITEM_FIELDS) {
			// Keys missing from item are stored as NULL.
			values.put(field, item.get(field));
		}
		values.put(Constants.FIELD_FAVORITE, favorite);
		values.put(Constants.FIELD_NEAREST, nearest);
		values.put(Constants.FIELD_BELONGURL, belongURL);
		getWritableDatabase().insert(table, null, values);
	}

	/**
	 * The rows of one file, in file order.
	 */
	public ArrayList<HashMap<String, String>> queryByBelongURL(String url) {
		return query(Constants.FIELD_BELONGURL + "=?", new String[] { url }, "_id");
	}

	/**
	 * Fills sids with the item's sid and the sids of the categories above it, up to Root.xml.
	 */
	public void getPlayingSids(HashMap<String, String> item, ArrayList<String> sids) {
		sids.clear();
		sids.add(item.get(Constants.FIELD_SID));
		String belongURL = item.get(Constants.FIELD_BELONGURL);
		// Each step finds the category row (TYPE_CONTENTS) whose accessurl is the current file,
		// takes the first one by _id, adds its sid and moves on to that row's file. In the test
		// data, Krishna Bhajan (sid 7) in Bhajan.xml gives 7, 102, 101. A null belongURL, Root.xml
		// or a file with no category row ends the walk.
		while (belongURL != null && !belongURL.equals(Constants.ROOT_XML_NAME)) {
			ArrayList<HashMap<String, String>> parents = query(Constants.FIELD_ACCESSURL + "=? AND "
					+ Constants.FIELD_TYPE + "=?", new String[] { belongURL, Constants.TYPE_CONTENTS }, "_id");
			if (parents.isEmpty()) {
				break;
			}
			sids.add(parents.get(0).get(Constants.FIELD_SID));
			belongURL = parents.get(0).get(Constants.FIELD_BELONGURL);
		}
		// Sender -1 names no screen as the source.
		sendUpdate(Constants.DATABASE_UPDATE_CHOSE_ITEM, -1);
	}

	public void updateNearest(HashMap<String, String> item, String flag) {
		mark(item, Constants.FIELD_NEAREST, Constants.FIELD_NEAREST_ORDER, flag, Constants.NEAREST_MAX_COUT);
		sendUpdate(Constants.DATABASE_UPDATE_NEAREST, -1);
	}

	public void updateFavorite(HashMap<String, String> item, String flag, int sender) {
		mark(item, Constants.FIELD_FAVORITE, Constants.FIELD_FAVORITE_ORDER, flag, Constants.FAVORITE_MAX_COUT);
		sendUpdate(Constants.DATABASE_UPDATE_FAVORITE, sender);
	}

	/**
	 * Newest first.
	 */
	public ArrayList<HashMap<String, String>> queryNearest() {
		return query(Constants.FIELD_NEAREST + "=?", new String[] { "1" }, Constants.FIELD_NEAREST_ORDER + " DESC");
	}

	public ArrayList<HashMap<String, String>> queryFavorite() {
		return query(Constants.FIELD_FAVORITE + "=?", new String[] { "1" }, Constants.FIELD_FAVORITE_ORDER + " DESC");
	}

	/**
	 * The stations whose title holds key in any case; an empty key gives every station.
	 */
	public ArrayList<HashMap<String, String>> querySearchKey(String key) {
		return query(Constants.FIELD_TYPE + "=? AND instr(lower(" + Constants.FIELD_TITLE + "), lower(?)) > 0",
				new String[] { Constants.TYPE_FINAL, key }, "_id");
	}

	public void clearNearest(ArrayList<HashMap<String, String>> items) {
		clear(items, Constants.FIELD_NEAREST);
		sendUpdate(Constants.DATABASE_UPDATE_NEAREST, -1);
	}

	public void clearFavorite(ArrayList<HashMap<String, String>> items) {
		clear(items, Constants.FIELD_FAVORITE);
		sendUpdate(Constants.DATABASE_UPDATE_FAVORITE, -1);
	}

	/**
	 * Sets the mark of the item's rows and makes them the newest; beyond max marked rows, the
	 * oldest lose the mark.
	 */
	private void mark(HashMap<String, String> item, String field, String orderField, String flag, int max) {
		SQLiteDatabase db = getWritableDatabase();
		// Sets the flag on every row with the item's sid and gives those rows the table-wide MAX
		// of orderField plus one, which makes them the newest. This happens for flag 0 too.
		db.execSQL("UPDATE " + table + " SET " + field + "=?, " + orderField + "=(SELECT MAX(" + orderField + ") + 1 FROM "
				+ table + ") WHERE " + Constants.FIELD_SID + "=?", new Object[] { flag, item.get(Constants.FIELD_SID) });
		// Keeps at most max flagged rows: any flagged row outside the max highest orders is reset
		// to '0'. With a limit of 10, marking 12 stations one after another unmarks the first two.
		db.execSQL("UPDATE " + table + " SET " + field + "='0' WHERE " + field + "='1' AND _id NOT IN (SELECT _id FROM "
				+ table + " WHERE " + field + "='1' ORDER BY " + orderField + " DESC LIMIT ?)", new Object[] { max });
	}

	private void clear(ArrayList<HashMap<String, String>> items, String field) {
		SQLiteDatabase db = getWritableDatabase();
		// Unmarks by sid with one statement per item, and leaves the order column as it was.
		for (HashMap<String, String> item : items) {
			db.execSQL("UPDATE " + table + " SET " + field + "='0' WHERE " + Constants.FIELD_SID + "=?",
					new Object[] { item.get(Constants.FIELD_SID) });
		}
	}

	private ArrayList<HashMap<String, String>> query(String selection, String[] args, String orderBy) {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		// No matching rows give an empty list; NULL columns give null map values.
		Cursor cursor = getReadableDatabase().query(table, COLUMNS, selection, args, null, null, orderBy);
		while (cursor.moveToNext()) {
			HashMap<String, String> item = new HashMap<String, String>();
			for (int i = 0; i < COLUMNS.length; i++) {
				item.put(COLUMNS[i], cursor.getString(i));
			}
			items.add(item);
		}
		cursor.close();
		return items;
	}

	private void sendUpdate(String extra, int sender) {
		Intent intent = new Intent(Constants.DATABASE_ACTION_NAME);
		intent.putExtra(Constants.DATABASE_EXTRA_NAME, extra);
		intent.putExtra(Constants.SENDER_NAME, sender);
		context.sendBroadcast(intent);
	}
}
