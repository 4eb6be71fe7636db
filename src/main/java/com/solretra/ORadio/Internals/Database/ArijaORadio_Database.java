/*
 * Keeps recently visited channels, favourite channels and user registration details in a local
 * SQLite database. open() must run first, because every query goes through mysql_DB, which open()
 * obtains from DatabaseHelper; that helper creates the three tables and migrates older schemas.
 * Each add method stamps rows with SQLite's current time. If a row with the same URL already
 * exists, the add method only refreshes its URL and time and returns 999 instead of inserting
 * another row. A stream-type marker is stripped from channel names before they are stored.
 */
package com.solretra.ORadio.Internals.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ArijaORadio_Database {

	// The index (key) column name for use in where clauses.
	private final String KEY_URL = "Channel_URL";
	private final String KEY_CHANNEL_INFO = "Channel_INFO";
	private final String KEY_GENRE = "Channel_GENRE";
	private final String KEEY_TIME = "Channel_TIME";
	private final String KEEY_TYPE = "Channel_TYPE";
	private final String KEEY_CHANNEL_ORG= "Channel_ORG";
	private final String KEY_ACT_URL= "Channel_ACT_URL";
	/**
	 * Columns of User_Config_Details, which holds the registration details.
	 */
	private final String KEEY_USR_EMAIL = "Usr_EmailId";
	private final String KEEY_USR_PASSWD = "Usr_Password";
	private final String KEEY_USR_COUNTRY= "Usr_Country";
	private final String KEEY_USR_AGE = "Usr_Age";
	private final String KEEY_USR_REG_DATE = "Date_Reg";
	// Database
	private static final String DATABASE_NAME = "SolreTraORadioDB";
	private static final String DATABASE_TABLE_VISITED_CREATE = "create table Channels_visited ( Channel_URL text not null, Channel_INFO text not null, Channel_GENRE text not null, Channel_TIME text not null, Channel_TYPE text not null);";
	private static final String DATABASE_TABLE_ADDED = "create table Channels_Favourited ( Channel_URL text not null, Channel_INFO text not null, Channel_GENRE text not null, Channel_TIME text not null, Channel_TYPE text not null ,Channel_ORG text not null,Channel_ACT_URL text not null);";
	private static final String DATABASE_TABLE_CONFIG = "create table User_Config_Details ( Usr_EmailId text not null,Usr_Password text not null, Usr_Country text not null, Usr_Age text not null, Date_Reg text not null );";
	private static final String DATABASE_TABLE_URL_VISITED = "Channels_visited";
	private static final String DATABASE_TABLE_URL_FAVOURITES = "Channels_Favourited";
	private static final String DATABASE_TABLE_CONFIGURATION = "User_Config_Details";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; only an old version
	 * of 2 is migrated in place.
	 */
	private static final int DATABASE_VERSION = 3  ;
	private DatabaseHelper myDbHelper = null;
	private SQLiteDatabase mysql_DB = null;
	private Cursor mUrlCursor = null;
	private Cursor dateCursor = null;
	private final Context my_Context;
	/**
	 * Shared between onUpgrade and onCreate: onUpgrade clears it when coming from version 2, so
	 * onCreate skips the favourites table that already exists.
	 */
	static boolean create_Favourites_Table= true;
	private static class DatabaseHelper extends SQLiteOpenHelper	 {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("###############################"," calling on create");
			
			// Runs on a fresh install and again at the end of onUpgrade.
			db.execSQL(DATABASE_TABLE_VISITED_CREATE);
			if(create_Favourites_Table)
			{
				db.execSQL(DATABASE_TABLE_ADDED);
			}
			db.execSQL(DATABASE_TABLE_CONFIG);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("###############################"," calling on create");
			// Must be set before the onCreate call at the end of this method.
			create_Favourites_Table=(oldVersion!=2);
			Log.w("SolreTraOradioDBAdapter", "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");

			// Visited channels and user details are always dropped and rebuilt empty on upgrade.
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_URL_VISITED);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_CONFIGURATION);

			// Version 2 keeps its favourites and only gains the two new columns
			if(oldVersion==2)
			{
				Log.i("", " msgOld version2");
				// SQLite adds a NOT NULL column only with a default, so existing favourites get
				// 'channel' and 'Dummy'. For example, upgrading from 2 to 3 keeps every favourite
				// row, while upgrading from 1 to 3 drops them.
				db.execSQL("alter TABLE "+DATABASE_TABLE_URL_FAVOURITES+" add column Channel_ORG TEXT not null DEFAULT 'channel'");
				db.execSQL("alter TABLE "+DATABASE_TABLE_URL_FAVOURITES+" add column Channel_ACT_URL TEXT not null DEFAULT 'Dummy'");
			}
			else
			{
				db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_URL_FAVOURITES);
			}
			onCreate(db);
		}
	}

	/**
	 * The add methods drop everything up to and including one of these markers, so
	 * "[icecast]::Jazz" is stored as "Jazz".
	 */
	private String shoutcast = "[shoutcast]::";
	private String icecast = "[icecast]::";
	private String leadapp = "[leadapp]::";	
	public ArijaORadio_Database(Context arg_ctx) {
		my_Context = arg_ctx;
	}

	/**
	 * Open (or reopen) the database. SQL errors while opening are ignored.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 */
	public ArijaORadio_Database open() {
		// Closes any earlier database and helper first, so a second open does not leave a handle
		// behind.
		try {
			if  (myDbHelper!= null){
				if ((mysql_DB!= null) && (mysql_DB.isOpen())){
					mysql_DB.close();
					mysql_DB = null;
				}
				myDbHelper.close();
				myDbHelper = null;
			}
			myDbHelper = new DatabaseHelper(my_Context);
			// getWritableDatabase triggers onCreate or onUpgrade when the file is missing or older
			// than DATABASE_VERSION.
			mysql_DB = myDbHelper.getWritableDatabase();		
		} catch (SQLException e) {
		}
		return this;
	}	
	/**
	 * Exceptions while closing are swallowed.
	 */
	public void close() {
		try {
			if (mUrlCursor!=null){
				mUrlCursor.deactivate();
				mUrlCursor.close();
			}
			if (myDbHelper!= null){
				mysql_DB.close();
				myDbHelper.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns -1 for an empty URL and 999 when a row with this URL existed and was only refreshed.
	 * Otherwise it returns the insert result.
	 */
	public long add_ChannelToVisitedDB(String channel_Inf, String Url_str,
			String arg_Genre,String media_Type) {		
		ContentValues args = new ContentValues();
		ContentValues initialValues = new ContentValues();
		String date_time ;
		
		String []  array={"now"};			
		// datetime('now') gives UTC text as "YYYY-MM-DD HH:MM:SS", which sorts chronologically;
		// the queries that order by time rely on this.
		dateCursor  = mysql_DB.rawQuery("select datetime(?)",array);	
		dateCursor.moveToFirst();
		date_time = dateCursor.getString(0);
		dateCursor.close();
		String channel_Information_vis ;
		// Only the first matching marker, checked in this order, is removed, so
		// "[shoutcast]::[leadapp]::X" becomes "[leadapp]::X" here.
		if (channel_Inf.contains(shoutcast)){
			channel_Information_vis = channel_Inf.substring(channel_Inf.indexOf(shoutcast)+shoutcast.length(), channel_Inf.length());
		}else if (channel_Inf.contains(icecast))
		{
			channel_Information_vis = channel_Inf.substring(channel_Inf.indexOf(icecast)+icecast.length(), channel_Inf.length());
		}else if (channel_Inf.contains(leadapp)){
			channel_Information_vis = channel_Inf.substring(channel_Inf.indexOf(leadapp)+leadapp.length(), channel_Inf.length());
		}else{
			channel_Information_vis = channel_Inf;
		}
		if (Url_str.equals("")){
			return -1;
		}else{
			initialValues.put(KEY_CHANNEL_INFO, channel_Information_vis);
			initialValues.put(KEY_URL, Url_str);
			initialValues.put(KEY_GENRE, arg_Genre);
			initialValues.put(KEEY_TIME, date_time);
			initialValues.put(KEEY_TYPE, media_Type);		
			args.put(KEY_URL, Url_str);
			args.put(KEEY_TIME, date_time);
			Long return_value ;		   
			// 999 marks an existing entry that was only refreshed
			if((mysql_DB.update(DATABASE_TABLE_URL_VISITED, args, KEY_URL+"=?",new String[] { Url_str }))> 0)
				return_value = 999L;
			else				
				return_value =  mysql_DB.insert(DATABASE_TABLE_URL_VISITED, null,	initialValues);
			return return_value; 
		}
	}
	// Return a Cursor over the list of all Channels visited
	//	in the database
	public  Cursor get_AllVisitedChannels() {
		// Ordered by the time text, oldest first.
		return mysql_DB.query(DATABASE_TABLE_URL_VISITED,new String[] { KEY_URL,KEY_CHANNEL_INFO, KEY_GENRE,KEEY_TIME,KEEY_TYPE }, null,null, null, null,KEEY_TIME);
	}
	public Cursor fetchNote(long rowId) throws SQLException {
		return null;
	}	
	public boolean updateNote(long rowId, String title, String body) {
		return true ;
	}
	/**
	 * Uses the same result codes as add_ChannelToVisitedDB. Channel_ORG starts as the cleaned name
	 * and Channel_ACT_URL as the URL; update and update_acturl change these values later.
	 */
	public long add_ChannelToFavourite(String channel_Inf, String Url_str,
			String arg_Genre,String media_type) {		
		ContentValues initialValues_new = new ContentValues();
		ContentValues args_new = new ContentValues();
		String date_time;
		String []  array={"now"};			
		dateCursor  = mysql_DB.rawQuery("select datetime(?)",array);	
		dateCursor.moveToFirst();
		date_time = dateCursor.getString(0);
		dateCursor.close();
		String channel_Information;
		if (channel_Inf.contains(shoutcast)){
			channel_Inf = channel_Inf.substring(channel_Inf.indexOf(shoutcast)+shoutcast.length(), channel_Inf.length());
		}else if (channel_Inf.contains(icecast))
		{
			channel_Inf = channel_Inf.substring(channel_Inf.indexOf(icecast)+icecast.length(), channel_Inf.length());
		}
		// Unlike the visited list, leadapp is checked again after a shoutcast or icecast marker
		// has been stripped, so "[shoutcast]::[leadapp]::X" is stored as "X".
		if (channel_Inf.contains(leadapp)){
			channel_Information = channel_Inf.substring(channel_Inf.indexOf(leadapp)+leadapp.length(), channel_Inf.length());
		}else{
			channel_Information = channel_Inf; 
		}		
		initialValues_new.put(KEY_CHANNEL_INFO, channel_Information);
		initialValues_new.put(KEY_URL, Url_str);
		initialValues_new.put(KEY_GENRE, arg_Genre);
		initialValues_new.put(KEEY_TIME, date_time);
		initialValues_new.put(KEEY_TYPE, media_type);
		initialValues_new.put(KEEY_CHANNEL_ORG, channel_Information);		
		initialValues_new.put(KEY_ACT_URL,Url_str);
		args_new.put(KEY_URL, Url_str);
		args_new.put(KEEY_TIME, date_time);
		
		// This check comes after the timestamp query, so an empty URL still queries the database
		// before returning -1.
		if (Url_str.equals("")){
			return -1;
		}else{					
			Long return_value ;		   
			if((mysql_DB.update(DATABASE_TABLE_URL_FAVOURITES, args_new, KEY_URL+"=?",new String[] { Url_str }))> 0)
				return_value = 999L;
			else				
				return_value =  mysql_DB.insert(DATABASE_TABLE_URL_FAVOURITES, null,	initialValues_new);
			return return_value;		
		}
	}

	public  Cursor get_AllChannelsFavourited() {
		return mysql_DB.query( DATABASE_TABLE_URL_FAVOURITES,new String[] { KEY_URL,KEY_CHANNEL_INFO, KEY_GENRE,KEEY_TIME,KEEY_TYPE, KEY_ACT_URL }, null, null,
				null,null,KEEY_TIME);
	}
	public Cursor get_User_Config_Details(){
		Cursor return_Cursor = null;
		try {
			 return_Cursor = mysql_DB.query( DATABASE_TABLE_CONFIGURATION,new String[] { KEEY_USR_EMAIL, KEEY_USR_PASSWD,KEEY_USR_COUNTRY,KEEY_USR_AGE,KEEY_USR_REG_DATE }, null, null,
					null,null,null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return return_Cursor;
	}
	/**
	 * Each call inserts another row stamped with the current time; earlier rows are not replaced.
	 */
	public long enter_User_Config_Details(String Usr_emailID, String Usr_pwd,String Usr_country, String Usr_age){
		ContentValues initialValues = new ContentValues();
		String date_time ;
		Long return_Value;
		String []  array={"now"};			
		dateCursor  = mysql_DB.rawQuery("select datetime(?)",array);	
		dateCursor.moveToFirst();
		date_time = dateCursor.getString(0);
		dateCursor.close();		
		initialValues.put(KEEY_USR_EMAIL, Usr_emailID);
		initialValues.put(KEEY_USR_PASSWD, Usr_pwd);
		initialValues.put(KEEY_USR_COUNTRY, Usr_country);
		initialValues.put(KEEY_USR_AGE, Usr_age);
		initialValues.put(KEEY_USR_REG_DATE, date_time);
		return_Value = mysql_DB.insert(DATABASE_TABLE_CONFIGURATION, null,	initialValues);
		return return_Value;		
	}


	// Deletes a particular Channel
	public boolean delete_FavouriteChannel(String Url_str) {
		boolean return_value = false;
		if ((mysql_DB.delete(DATABASE_TABLE_URL_FAVOURITES, KEY_URL+"=?",	new String[] { Url_str }))> 0)
			 return_value = true;
		return return_value;
	}	
	/**
	 * Changes only Channel_INFO for the favourite with this URL; Channel_ORG keeps the name it was
	 * added with. Returns true if a row matched.
	 */
	public boolean update(String Url_str,String by, String with) {
		ContentValues values = new ContentValues();
		values.put(KEY_CHANNEL_INFO, with);
		boolean return_value = false;
		if ((mysql_DB.update(DATABASE_TABLE_URL_FAVOURITES, values, KEY_URL+"=?",new String[] { Url_str }))> 0)
			 return_value = true;
		return return_value;
	}
	/**
	 * Changes Channel_ACT_URL but leaves Channel_URL unchanged, so lookups by the original URL
	 * still find the row.
	 */
	public boolean update_acturl(String Url_str,String ACT_URL) {
		ContentValues values = new ContentValues();
		values.put(KEY_ACT_URL, ACT_URL);
		boolean return_value = false;
		if ((mysql_DB.update(DATABASE_TABLE_URL_FAVOURITES, values, KEY_URL+"=?",new String[] { Url_str }))> 0)
			 return_value = true;
		return return_value;
	}
	// Deletes all Channels
	public boolean delete_All_FavouriteChannel(String Url_str) {
		boolean return_value = false;
		// A where clause of "1" matches every row and makes delete return the count, so this is
		// false only when the table was already empty.
		if ((mysql_DB.delete(DATABASE_TABLE_URL_FAVOURITES, "1", null))> 0)
			return_value = true;
		return return_value;
	}
	public boolean delete_VisitedChannel(String Url_str) {
		boolean return_value = false;
		if ((mysql_DB.delete(DATABASE_TABLE_URL_VISITED, KEY_URL+"=?",	new String[] { Url_str }))> 0)
			 return_value = true;
		return return_value;
	}	
	// Deletes all Channels
	public boolean delete_All_VisitedChannel(String Url_str) {
		boolean return_value = false;
		// Same "1" clause as for favourites: clears the whole visited list and reports whether
		// anything was removed.
		if ((mysql_DB.delete(DATABASE_TABLE_URL_VISITED, "1", null))> 0)
			return_value = true;
		return return_value;
	}
}
