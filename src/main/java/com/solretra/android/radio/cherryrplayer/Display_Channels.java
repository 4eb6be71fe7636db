/*
 * Builds one map per station from index i of the Channel_ name, media type, ct, bit rate and genre
 * vectors. SimpleAdapter binds the maps to the five text views of list_item_channel. A tap reads
 * Channel_URL, name, bit rate and genre at the row position and starts the player with them as
 * extras. Rows match the vectors only while no other load replaces them.
 */
package com.solretra.android.radio.cherryrplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solretra.ORadio.Internals.Channels_parse_search.data_engine;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the stations of data_engine's Channel_ vectors, as the last search or genre load left
 * them; a tap plays the station in Solretra_StreamPlayer.
 */
public class Display_Channels extends ListActivity {

	private final String KEY_NAME = "name";
	private final String KEY_MTYPE = "mtype";
	private final String KEY_CT = "ct";
	private final String KEY_BRATE = "brate";
	private final String KEY_GENER = "gener";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<Map<String, String>> channel_Data = new ArrayList<Map<String, String>>();
		// Null before any load has run; the list is then shown empty.
		if (data_engine.Channel_Name != null) {
			for (int i = 0; i < data_engine.Channel_Name.size(); i++) {
				Map<String, String> channel_Map = new HashMap<String, String>();
				channel_Map.put(KEY_NAME, data_engine.Channel_Name.elementAt(i));
				channel_Map.put(KEY_MTYPE, data_engine.Channel_MType.elementAt(i));
				channel_Map.put(KEY_CT, data_engine.Channel_CT.elementAt(i));
				channel_Map.put(KEY_BRATE, data_engine.Channel_Brate.elementAt(i));
				channel_Map.put(KEY_GENER, data_engine.Channel_Genre.elementAt(i));
				channel_Data.add(channel_Map);
			}
		}

		// The key array and the view id array pair up by position: KEY_NAME goes to R.id.Channel,
		// KEY_MTYPE to R.id.MediaType, and so on.
		setListAdapter(new SimpleAdapter(this, channel_Data, R.layout.list_item_channel,
				new String[] { KEY_NAME, KEY_MTYPE, KEY_CT, KEY_BRATE, KEY_GENER },
				new int[] { R.id.Channel, R.id.MediaType, R.id.CT_TextView,
						R.id.Brate_textView, R.id.Gener_Text }));
		getListView().setSelector(R.drawable.list_item_selector);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent_Player = new Intent(getApplication(), Solretra_StreamPlayer.class);
		// The row position equals the vector index because rows were built in vector order with
		// none skipped.
		intent_Player.putExtra(MyMediaEngine.URL_PLAY, data_engine.Channel_URL.elementAt(position));
		intent_Player.putExtra(MyMediaEngine.URL_INFO, data_engine.Channel_Name.elementAt(position));
		intent_Player.putExtra(MyMediaEngine.URL_KBPS, data_engine.Channel_Brate.elementAt(position));
		intent_Player.putExtra(MyMediaEngine.URL_GENER, data_engine.Channel_Genre.elementAt(position));
		// Reuses a player already on top of the task instead of stacking a second one.
		intent_Player.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent_Player);
	}
}
