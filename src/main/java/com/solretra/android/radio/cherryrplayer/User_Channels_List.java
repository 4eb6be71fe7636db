package com.solretra.android.radio.cherryrplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

import java.util.Vector;

/**
 * What the Favourites and Visited tabs share: the channels of the tab's cursor listed by name and
 * read again whenever the tab comes back; a tap or the long press menu's Play plays one. The tab
 * names its cursor, the two items of all_menuitems it does not offer, and handles its other items.
 */
abstract class User_Channels_List extends ListActivity {

	/**
	 * Row i of the list is index i of each of the four vectors. fill_Channels replaces all four at
	 * once.
	 */
	Vector<String> Channel_Url = new Vector<String>();
	Vector<String> Channel_Name = new Vector<String>();
	Vector<String> Channel_Genre = new Vector<String>();
	Vector<String> Channel_Type = new Vector<String>();

	/**
	 * The tab's channels; their first columns are Channel_URL, Channel_INFO, Channel_GENRE,
	 * Channel_TIME and Channel_TYPE.
	 */
	protected abstract Cursor get_Channels();

	/** The items of all_menuitems the tab does not offer. */
	protected abstract int[] unused_MenuItems();

	/** Handles the tab's own menu item for the row; false when it is not one of them. */
	protected abstract boolean channel_Item_Selected(int item_ID, int position);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerForContextMenu(getListView());
		getListView().setSelector(R.drawable.list_item_selector);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refilled on every resume, so changes made elsewhere show when the tab comes back.
		fill_Channels();
	}

	void fill_Channels() {
		Channel_Url = new Vector<String>();
		Channel_Name = new Vector<String>();
		Channel_Genre = new Vector<String>();
		Channel_Type = new Vector<String>();
		Cursor channel_Cursor = get_Channels();
		// Columns are read by position: 0 URL, 1 name, 2 genre, 4 type; column 3 is skipped.
		// Reordering the cursor's columns changes what is shown and played.
		while (channel_Cursor.moveToNext()) {
			Channel_Url.add(channel_Cursor.getString(0));
			Channel_Name.add(channel_Cursor.getString(1));
			Channel_Genre.add(channel_Cursor.getString(2));
			Channel_Type.add(channel_Cursor.getString(4));
		}
		// Closed here, so get_Channels must return a new cursor on each call.
		channel_Cursor.close();
		// A new adapter over the new Channel_Name. The old adapter would keep showing the replaced
		// vector.
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Channel_Name));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		play_Channel(position);
	}

	private void play_Channel(int position) {
		// Set before the player starts, from the row's type column.
		MyMediaEngine.Channel_Stream_Type = Channel_Type.get(position);
		Intent intent_Player = new Intent(this.getApplication(),
				Solretra_StreamPlayer.class);
		intent_Player.putExtra(MyMediaEngine.URL_PLAY, Channel_Url.get(position));
		intent_Player.putExtra(MyMediaEngine.URL_INFO, Channel_Name.get(position));
		// The same default bit rate is sent for every channel in these tabs.
		intent_Player.putExtra(MyMediaEngine.URL_KBPS, MyMediaEngine.default_Bitrate);
		intent_Player.putExtra(MyMediaEngine.URL_GENER, Channel_Genre.get(position));
		intent_Player.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent_Player);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.all_menuitems, menu);
		for (int item_ID : unused_MenuItems()) {
			menu.removeItem(item_ID);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row, the same index into the four vectors.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Play is handled here for both tabs, so channel_Item_Selected sees only the other items.
		if (item.getItemId() == R.id.menuitem_Player) {
			play_Channel(info.position);
			return true;
		}
		if (channel_Item_Selected(item.getItemId(), info.position)) {
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
