/*
 * Takes a keyword plus a genre and a bit rate from two spinners, each led by an "any" entry. It
 * hands the search to Channels_Loader, which runs it off the UI thread and then shows
 * Display_Channels or an error toast. The genre search runs only when both spinners hold a real
 * choice. With one or none set, the plain keyword search runs.
 */
package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solretra.ORadio.Internals.Channels_parse_search.Get_Search_Channels;
import com.solretra.android.radio.cherryrplayer.ncp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Channel search by keyword, or by keyword within a genre and bit rate when both are chosen; the
 * search runs on a new thread and its stations open in Display_Channels.
 */
public class Search_Channels extends Activity {

	Get_Search_Channels obj_Get_Search_Channels = null;
	EditText search_Text;
	Spinner gener_Spinner;
	Spinner bitrate_Spinner;
	Channels_Loader obj_Channels_Loader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);

		obj_Get_Search_Channels = new Get_Search_Channels();
		search_Text = (EditText) findViewById(R.id.SearchText);
		gener_Spinner = (Spinner) findViewById(R.id.Gener_Spinner);
		bitrate_Spinner = (Spinner) findViewById(R.id.Bitrate_Spinner);

		// The first entry of each spinner means none chosen.
		gener_Spinner.setAdapter(choices(R.string.Live_Any_Gener, R.array.Live_Geners));
		bitrate_Spinner.setAdapter(choices(R.string.Live_Any_Bitrate, R.array.Live_Bitrates));

		((Button) findViewById(R.id.SearchButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				start_Search();
			}
		});
		obj_Channels_Loader = new Channels_Loader(this);
	}

	/**
	 * Puts the none label at position 0 ahead of the resource array, so resource entry k sits at
	 * position k+1.
	 */
	private ArrayAdapter<String> choices(int arg_none, int arg_array) {
		List<String> items = new ArrayList<String>();
		items.add(getString(arg_none));
		items.addAll(Arrays.asList(getResources().getStringArray(arg_array)));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void start_Search() {
		final String search_Str = search_Text.getText().toString().trim();
		// Checked after trimming, so spaces alone count as blank and no thread is started.
		if (search_Str.length() == 0) {
			Toast.makeText(this, R.string.Live_Empty_Keyword, Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: genre Rock with the any bit rate gives false, so the keyword-only search runs
		// and the genre is ignored.
		final boolean by_Gener = gener_Spinner.getSelectedItemPosition() > 0
				&& bitrate_Spinner.getSelectedItemPosition() > 0;
		// Read here on the UI thread and captured as finals for the loader thread, which must not
		// touch views. When a spinner is at position 0 this is the "any" label, unused since
		// by_Gener is then false.
		final String gener = gener_Spinner.getSelectedItem().toString();
		final String bitrate = bitrate_Spinner.getSelectedItem().toString();

		obj_Channels_Loader.load(new Channels_Loader.Load() {
			public boolean load() {
				if (by_Gener) {
					return obj_Get_Search_Channels.get_Gener_Search_Channels(gener,
							bitrate, search_Str);
				}
				// Passes false as the second argument, where Display_Geners_Icecast passes true
				// for its format lists.
				return obj_Get_Search_Channels.Search_Channels(search_Str, false);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		// Channels_Loader opens its progress dialog through showDialog, which arrives here.
		return obj_Channels_Loader.create_Dialog(dialogID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loader from showing its dialog or opening Display_Channels after this screen
		// is gone; the search thread itself keeps running.
		obj_Channels_Loader.isActAlive = false;
	}
}
