package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
	ProgressDialog workProgress_Search;
	final int DIALOG_WORK_PROG_SEARCH = 34336;
	boolean isActAlive = false;
	private final Handler my_SearchHandler = new Handler();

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
		isActAlive = true;
	}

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
		if (search_Str.length() == 0) {
			Toast.makeText(this, R.string.Live_Empty_Keyword, Toast.LENGTH_SHORT).show();
			return;
		}
		final boolean by_Gener = gener_Spinner.getSelectedItemPosition() > 0
				&& bitrate_Spinner.getSelectedItemPosition() > 0;
		final String gener = gener_Spinner.getSelectedItem().toString();
		final String bitrate = bitrate_Spinner.getSelectedItem().toString();

		Runnable search_channels = new Runnable() {
			public void run() {
				boolean success;
				my_SearchHandler.post(Show_Progress_Bar_Search);

				if (by_Gener) {
					success = obj_Get_Search_Channels.get_Gener_Search_Channels(gener,
							bitrate, search_Str);
				} else {
					success = obj_Get_Search_Channels.Search_Channels(search_Str, false);
				}

				my_SearchHandler.post(Cancel_Progress_Bar_Search);
				if (success) {
					my_SearchHandler.post(Show_Channels_Search);
				} else {
					my_SearchHandler.post(Error_View_Search);
				}
			}
		};
		new Thread(search_channels).start();
	}

	final Runnable Show_Channels_Search = new Runnable() {
		public void run() {
			if (isActAlive) {
				Intent channel_Intent = new Intent(Search_Channels.this, Display_Channels.class);
				channel_Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				channel_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(channel_Intent);
			}
		}
	};

	final Runnable Error_View_Search = new Runnable() {
		public void run() {
			Toast.makeText(Search_Channels.this, R.string.Live_Network_Error,
					Toast.LENGTH_LONG).show();
		}
	};

	final Runnable Show_Progress_Bar_Search = new Runnable() {
		public void run() {
			if (isActAlive)
				showDialog(DIALOG_WORK_PROG_SEARCH);
		}
	};

	final Runnable Cancel_Progress_Bar_Search = new Runnable() {
		public void run() {
			if (workProgress_Search != null)
				workProgress_Search.dismiss();
		}
	};

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog_Work_Progress = null;

		switch (dialogID) {
		case DIALOG_WORK_PROG_SEARCH:
			workProgress_Search = new ProgressDialog(this);
			workProgress_Search.setMessage(getString(R.string.Live_Loading_Channels));
			workProgress_Search.setIndeterminate(true);
			workProgress_Search.setCancelable(true);
			dialog_Work_Progress = workProgress_Search;
			break;
		}

		return dialog_Work_Progress;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActAlive = false;
	}
}
