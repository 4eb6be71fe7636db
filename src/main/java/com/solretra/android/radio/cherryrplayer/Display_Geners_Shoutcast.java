package com.solretra.android.radio.cherryrplayer;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solretra.ORadio.Internals.Channels_parse_search.Parse_SH_Geners_Channels;
import com.solretra.android.radio.cherryrplayer.ncp.R;

/**
 * Lists the SHOUTcast genres; a tap loads that genre's stations on a new thread and opens
 * Display_Channels with them. Display_Geners_Icecast is this screen with its own items and load.
 */
public class Display_Geners_Shoutcast extends ListActivity {

	Parse_SH_Geners_Channels obj_Parse_SH_Geners = null;
	Channels_Loader obj_Channels_Loader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		obj_Parse_SH_Geners = new Parse_SH_Geners_Channels();
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list_Items()));
		getListView().setSelector(R.drawable.list_item_selector);
		// Built here on the UI thread, so its posts come back to this screen's thread.
		// onCreateDialog and onDestroy both need it.
		obj_Channels_Loader = new Channels_Loader(this);
	}

	/** The rows of the list. */
	protected String[] list_Items() {
		// Called from onCreate, so an override may use only fields set at construction.
		return getResources().getStringArray(R.array.Live_Geners);
	}

	/** Loads the stations of the tapped row, on the loading thread; true when some were found. */
	protected boolean load_Channels(String arg_gener) {
		// isPopular is false, so the tapped genre is the one loaded. parse_Geners_Channels trims
		// and encodes the label.
		return obj_Parse_SH_Geners.parse_Geners_Channels(arg_gener, false, false, false);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Read on the UI thread and captured as final, so the load thread never touches the list
		// view.
		final String item = getListView().getItemAtPosition(position).toString();
		obj_Channels_Loader.load(new Channels_Loader.Load() {
			public boolean load() {
				return load_Channels(item);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		return obj_Channels_Loader.create_Dialog(dialogID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a late load from showing the dialog or opening Display_Channels for this finished
		// screen.
		obj_Channels_Loader.isActAlive = false;
	}
}
