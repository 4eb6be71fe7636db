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
import android.widget.Toast;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

import java.util.Vector;

/**
 * Visited tab: lists the channels played, in the database's order; a tap plays one, a long press
 * offers Play, Add to Favourites and Delete. The list is read again whenever the tab comes back.
 */
public class User_Visited_Channels extends ListActivity {

	private Vector<String> Visited_Url = new Vector<String>();
	private Vector<String> Visited_Name = new Vector<String>();
	private Vector<String> Visited_Genre = new Vector<String>();
	private Vector<String> Visited_Type = new Vector<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerForContextMenu(getListView());
		getListView().setSelector(R.drawable.list_item_selector);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fill_Visited();
	}

	private void fill_Visited() {
		Visited_Url = new Vector<String>();
		Visited_Name = new Vector<String>();
		Visited_Genre = new Vector<String>();
		Visited_Type = new Vector<String>();
		// Columns: Channel_URL, Channel_INFO, Channel_GENRE, Channel_TIME, Channel_TYPE
		Cursor visited_Cursor = MyMediaEngine.obj_DB_ArijaRadio.get_AllVisitedChannels();
		while (visited_Cursor.moveToNext()) {
			Visited_Url.add(visited_Cursor.getString(0));
			Visited_Name.add(visited_Cursor.getString(1));
			Visited_Genre.add(visited_Cursor.getString(2));
			Visited_Type.add(visited_Cursor.getString(4));
		}
		visited_Cursor.close();
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Visited_Name));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		play_Visited(position);
	}

	private void play_Visited(int position) {
		MyMediaEngine.Channel_Stream_Type = Visited_Type.get(position);
		Intent intent_Player = new Intent(this.getApplication(),
				Solretra_StreamPlayer.class);
		intent_Player.putExtra(MyMediaEngine.URL_PLAY, Visited_Url.get(position));
		intent_Player.putExtra(MyMediaEngine.URL_INFO, Visited_Name.get(position));
		intent_Player.putExtra(MyMediaEngine.URL_KBPS, MyMediaEngine.default_Bitrate);
		intent_Player.putExtra(MyMediaEngine.URL_GENER, Visited_Genre.get(position));
		intent_Player.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent_Player);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.all_menuitems, menu);
		menu.removeItem(R.id.Rename_Favourite_Channel);
		menu.removeItem(R.id.Delete_Favourite_Channel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;
		switch (item.getItemId()) {
		case R.id.menuitem_Player:
			play_Visited(position);
			return true;
		case R.id.AddChannel_To_Favourite:
			MyMediaEngine.obj_DB_ArijaRadio.add_ChannelToFavourite(
					Visited_Name.get(position), Visited_Url.get(position),
					Visited_Genre.get(position), Visited_Type.get(position));
			Toast.makeText(this, R.string.fav_channel_Added, Toast.LENGTH_SHORT)
					.show();
			return true;
		case R.id.Delete_Visited_Channel:
			MyMediaEngine.obj_DB_ArijaRadio.delete_VisitedChannel(Visited_Url
					.get(position));
			fill_Visited();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
}
