/*
 * Shows one country's radio stations grouped by state and plays the one tapped. onCreate shows a
 * progress dialog and starts a worker thread that fills data_engine's shared state list and
 * station arrays for the country. That thread then posts two steps to the main-thread handler:
 * close the dialog, then build the list. The list takes group i from Country_States and its
 * children from row i of the name, genre and bitrate arrays, and a tap reads the same group and
 * child index, so these arrays must stay aligned by state.
 */
package com.solretra.android.radio.country;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.solretra.ORadio.Internals.Channels_parse_search.data_engine;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * US Radio tab: the states of the country as groups and their stations as children. A tap on a
 * station plays it in Solretra_StreamPlayer.
 */
public class CountryChannelDisplay extends ExpandableListActivity {

	/**
	 * Passed unchanged to both data_engine loaders in load_Country_Channels.
	 */
	private final String Country_Name = "USA";
	private final String KEY_STATE = "state";
	private final String KEY_NAME = "name";
	private final String KEY_INFO = "info";
	final int DIALOG_WORK_PROG_COUNTRY = 1919;
	/**
	 * Set true in onCreate and false in onDestroy; Show_Channels and Show_Progress_Bar check it,
	 * so a load that finishes after the screen is gone builds nothing.
	 */
	boolean isActivityAlive = false;
	ProgressDialog workProgress_Country;
	GetCountryChannels obj_GetCountryChannels = new GetCountryChannels(this);
	/**
	 * Built with the activity on the main thread, so everything posted to it runs there, in the
	 * order posted.
	 */
	Handler my_CountryHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channeldisplay_elv);
		isActivityAlive = true;
		// Posted rather than called; the worker's later posts queue behind it on this handler, so
		// the dialog exists before Cancel_Progress_Bar runs.
		my_CountryHandler.post(Show_Progress_Bar);
		load_Country_Channels();
	}

	private void load_Country_Channels() {
		Runnable load_Channels = new Runnable() {

			@Override
			public void run() {
				// States load before channels, and the display is posted only after both calls
				// return on this thread.
				obj_GetCountryChannels.GetStatesOfCountry(Country_Name);
				obj_GetCountryChannels.GetChannelsOfCountry(Country_Name);
				my_CountryHandler.post(Cancel_Progress_Bar);
				my_CountryHandler.post(Show_Channels);
			}
		};
		new Thread(load_Channels).start();
	}

	private void show_Country_Channels() {
		if (!isActivityAlive)
			return;
		List<Map<String, String>> group_Data = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> child_Data = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < data_engine.Country_States.size(); i++) {
			Map<String, String> state_Map = new HashMap<String, String>();
			state_Map.put(KEY_STATE, data_engine.Country_States.elementAt(i));
			group_Data.add(state_Map);
			List<Map<String, String>> state_Channels = new ArrayList<Map<String, String>>();
			// Row i of each array holds the stations of state i; e.g. a state with 3 stations gets
			// one group map and 3 child maps, each with a name and a genre-plus-bitrate info line.
			for (int j = 0; j < data_engine.Channel_Name_Array[i].length; j++) {
				Map<String, String> channel_Map = new HashMap<String, String>();
				channel_Map.put(KEY_NAME, data_engine.Channel_Name_Array[i][j]);
				channel_Map.put(KEY_INFO, getString(R.string.US_Channel_Info,
						data_engine.Channel_Genre_Array[i][j],
						data_engine.Channel_Brate_Array[i][j]));
				state_Channels.add(channel_Map);
			}
			child_Data.add(state_Channels);
		}
		// Groups show KEY_STATE in text1; children show the name in text1 and the info in text2.
		setListAdapter(new SimpleExpandableListAdapter(this, group_Data,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { KEY_STATE }, new int[] { android.R.id.text1 },
				child_Data, android.R.layout.simple_expandable_list_item_2,
				new String[] { KEY_NAME, KEY_INFO }, new int[] {
						android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The positions index the same arrays the adapter was built from, so the row tapped and
		// the channel played match.
		Intent intent_Player = new Intent(getApplication(),
				Solretra_StreamPlayer.class);
		intent_Player.putExtra(MyMediaEngine.URL_PLAY,
				data_engine.Channel_URL_Array[groupPosition][childPosition]);
		intent_Player.putExtra(MyMediaEngine.URL_INFO,
				data_engine.Channel_Name_Array[groupPosition][childPosition]);
		intent_Player.putExtra(MyMediaEngine.URL_KBPS,
				data_engine.Channel_Brate_Array[groupPosition][childPosition]);
		intent_Player.putExtra(MyMediaEngine.URL_GENER,
				data_engine.Channel_Genre_Array[groupPosition][childPosition]);
		// With SINGLE_TOP, a player already on top gets these extras through onNewIntent instead
		// of a second player starting.
		intent_Player.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent_Player);
		return true;
	}

	private Runnable Show_Channels = new Runnable() {

		@Override
		public void run() {
			show_Country_Channels();
		}
	};

	private Runnable Show_Progress_Bar = new Runnable() {

		@Override
		public void run() {
			if (isActivityAlive)
				showDialog(DIALOG_WORK_PROG_COUNTRY);
		}
	};

	private Runnable Cancel_Progress_Bar = new Runnable() {

		@Override
		public void run() {
			// Null until onCreateDialog has built the dialog once.
			if (workProgress_Country != null)
				workProgress_Country.dismiss();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog_Store = null;
		switch (id) {
		case DIALOG_WORK_PROG_COUNTRY:
			workProgress_Country = new ProgressDialog(this);
			workProgress_Country.setMessage(getString(R.string.US_Loading_Channels));
			workProgress_Country.setIndeterminate(true);
			workProgress_Country.setCancelable(true);
			dialog_Store = workProgress_Country;
			break;

		default:
			dialog_Store = null;
		}
		return dialog_Store;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivityAlive = false;
	}
}
