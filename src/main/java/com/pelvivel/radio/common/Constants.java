/*
 * Shared string keys and integer codes: the broadcast action and extra used for player and sleep
 * events, player state codes, database table and column names, station-catalog item keys, list
 * bounds and codes naming which screen sent a request. Holds only constants, no behaviour.
 */
package com.pelvivel.radio.common;

public class Constants {

	/**
	 * Action of every player broadcast sent by RadioApplication; the extra PLAYER_EXTRA_NAME
	 * carries one of the string values below, such as play or buffering.
	 */
	public static final String PLAYER_ACTION_NAME = "player_control_action";
	public static final String PLAYER_EXTRA_NAME = "player_extra_name";
	public static final String SLEEP_SWITCH_OFF = "sleep_off";
	public static final String SLEEP_SWITCH_ON = "sleep_on";

	public static final String PLAYER_SYNC_VALUE_PLAY = "play";
	public static final String PLAYER_SYNC_VALUE_PAUSE = "pause";
	public static final String PLAYER_SYNC_VALUE_STOP = "stop";

	public static final String DATABASE_ACTION_NAME = "database_action_name";
	public static final String DATABASE_EXTRA_NAME = "database_extra_name";
	public static final String DATABASE_UPDATE_CHOSE_ITEM = "update_chose_item";
	public static final String DATABASE_UPDATE_FAVORITE = "update_favorite";
	public static final String DATABASE_UPDATE_NEAREST = "update_nearest";

	public static final String PLAYER_VALUE_BUFFERING = "buffering";
	public static final String PLAYER_VALUE_PLAYING = "playing";

	/**
	 * Values of RadioApplication.playerState, numbered 1 to 4 with no 0, so an int left at its
	 * default of 0 matches no state.
	 */
	public static final int PLAYER_STATE_BUFFERING = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSE = 3;
	public static final int PLAYER_STATE_STOPED = 4;

	/**
	 * Each message code differs from the others, so one handler can switch on all of them.
	 */
	public static final int MESSAGE_UPDATE_TIME = 5;
	public static final int MESSAGE_ADD_FAVORITE = 4;
	public static final int MESSAGE_HIDE_MENU_VIEW = 6;
	public static final int MESSAGE_TO_MARKET = 7;

	/**
	 * Column names of TABLE_NAME; several share their string with the catalog keys below, e.g.
	 * FIELD_ACCESSURL, CONTENTS_ITEM_ACCESSURL and FINAL_ITEM_ACCESSURL are all accessurl, so one
	 * map key reads all three.
	 */
	public static final String FIELD_ACCESSURL = "accessurl";
	public static final String FIELD_BANDWIDTH = "bandwidth";
	public static final String FIELD_BELONGURL = "belongurl";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_SID = "sid";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_FAVORITE = "favorite";
	public static final String FIELD_FAVORITE_ORDER = "favoriteorder";
	public static final String FIELD_NEAREST = "nearest";
	public static final String FIELD_NEAREST_ORDER = "nearestorder";

	public static final String TABLE_NAME = "radio";
	/**
	 * Deleted and rebuilt by RadioApplication.onCreate when the app version changes.
	 */
	public static final String DATABASE_NAME = "qzradio.db";
	public static final String ROOT_XML_NAME = "Root.xml";
	public static final String ITEM_TYPE = "type";
	/**
	 * Values under the type key: 0 for contents items, 1 for final items, whose accessurl
	 * RadioApplication.play() plays.
	 */
	public static final String TYPE_CONTENTS = "0";
	public static final String TYPE_FINAL = "1";
	public static final String CONTENTS_ITEM_ACCESSURL = "accessurl";
	public static final String CONTENTS_ITEM_NEXTCSTATION = "nextcstation";
	public static final String CONTENTS_ITEM_SID = "sid";
	public static final String CONTENTS_ITEM_TITLE = "title";
	public static final String FINAL_ITEM_ACCESSURL = "accessurl";
	public static final String FINAL_ITEM_BANDWIDTH = "bandwidth";
	public static final String FINAL_ITEM_DESCRIPTION = "description";
	public static final String FINAL_ITEM_SID = "sid";
	public static final String FINAL_ITEM_TITLE = "title";

	/**
	 * Both lists share the same bound of 10 entries.
	 */
	public static final int FAVORITE_MAX_COUT = 10;
	public static final int NEAREST_MAX_COUT = 10;

	/**
	 * Extra key whose int value names the sending screen, one of the codes 1 to 6 below.
	 */
	public static final String SENDER_NAME = "sender_name";
	public static final int SENDER_MAINACTIVITY = 1;
	public static final int SENDER_LISTACTIVITY = 2;
	public static final int SENDER_FAVORITEACTIVITY = 3;
	public static final int SENDER_NEARESTACTIVITY = 4;
	public static final int SENDER_PLAYERACTIVITY = 5;
	public static final int SENDER_SEARCHACTIVITY = 6;

}
