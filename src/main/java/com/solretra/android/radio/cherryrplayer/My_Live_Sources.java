/*
 * Shows a fixed list of four live-radio sources and turns a tap into either an activity launch or,
 * for the popular entry, a background fetch. The fetch runs on a new worker thread. It posts
 * show-progress, then hide-progress, then either the results-activity launch or an error toast
 * back to the UI thread through my_LiveHnadler. The static isActAlive flag gates every launch: it
 * is set true in onCreate and onResume and false in onSaveInstanceState and onDestroy. Launches
 * that arrive after the state is saved or the activity is destroyed are therefore skipped.
 */
package com.solretra.android.radio.cherryrplayer;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solretra.ORadio.Internals.Channels_parse_search.Get_Search_Channels;
import com.solretra.ORadio.Internals.Channels_parse_search.Parse_Bunty;
import com.solretra.ORadio.Internals.Channels_parse_search.Parse_SH_Geners_Channels;
import com.solretra.android.radio.cherryrplayer.ncp.R;

public class My_Live_Sources extends ListActivity {

	/**
	 * Parser and search objects are built once in onCreate and then used from worker threads
	 * started by get_All_Channels_of_Selected.
	 */
	Parse_SH_Geners_Channels obj_Parse_SH_Geners_MostPopular = null;
	Get_Search_Channels obj_Get_All_Channels = null;
	Parse_Bunty obj_Parse_Bunty = null;
	String work_Progress_Live = "Please wait while Loading Channel...";
	ProgressDialog workProgress_Live;
	/**
	 * Dialog ID passed to showDialog and matched in onCreateDialog to build the progress dialog.
	 */
	final int DIALOG_WORK_PROG_LIVE = 34333;
	/**
	 * Static, so every instance of this activity reads and writes the same flag; each launch
	 * method checks it before calling startActivity.
	 */
	private static boolean isActAlive = false;

	// Local Content
	private String[] live_Sources = { "Shoutcast directory",
			"Icecast directory", "Popular shoutcast Channels", "Add Channel" };

	LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		obj_Parse_SH_Geners_MostPopular = new Parse_SH_Geners_Channels();
		obj_Get_All_Channels = new Get_Search_Channels();
		obj_Parse_Bunty = new Parse_Bunty();

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, live_Sources));
		// Lets typed keys filter the four rows by prefix.
		getListView().setTextFilterEnabled(true);

		isActAlive = true;
		getListView().setSelector(R.drawable.list_item_selector);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row's label text is the dispatch key; Process_Live_Item_Click compares it against
		// live_Sources.
		String item_Clicked = getListView().getItemAtPosition(position)
				.toString();
		Process_Live_Item_Click(item_Clicked.trim());
	}

	private void Process_Live_Item_Click(String arg_Clicked) {

		// Dispatch is by exact string equality with the array entries, so the list text and the
		// dispatch always change together; a label matching none of the four does nothing.
		if (arg_Clicked.equals(live_Sources[2])) {
			// The arguments "popular", true, false lead the worker to call
			// parse_Geners_Channels("popular", true, false, false).
			get_All_Channels_of_Selected("popular", true, false);
		} else if (arg_Clicked.equals(live_Sources[0])) {
			start_Shoutcast_Live();
		} else if (arg_Clicked.equals(live_Sources[1])) {
			start_Icecast_Live();
		} else if (arg_Clicked.equals(live_Sources[3])) {
			start_AddChannelActivity();
		}

	}

	final Runnable buntyesPage = new Runnable() {
		public void run() {
			startBuntyPageView();
		}
	};

	private void startBuntyPageView() {
		if (isActAlive) {
			Intent buntyes_Intent = new Intent(My_Live_Sources.this,
					Display_Buntyes.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target at the top
			// of the task instead of stacking a new one, and clears any activities above it.
			buntyes_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			buntyes_Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(buntyes_Intent);
		}
	}

	private void start_Icecast_Live() {
		if (isActAlive) {
			Intent IceCast_channel_Intent = new Intent(this,
					Display_Geners_Icecast.class);
			IceCast_channel_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			IceCast_channel_Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(IceCast_channel_Intent);
		}
	}

	private void start_Shoutcast_Live() {
		if (isActAlive) {
			Intent ShoutCast_channel_Intent = new Intent(this,
					Display_Geners_Shoutcast.class);
			ShoutCast_channel_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ShoutCast_channel_Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(ShoutCast_channel_Intent);

		}
	}

	private void start_AddChannelActivity() {
		if (isActAlive) {
			Intent intent_AddChannel = new Intent(this.getApplication(),
					Add_User_Channel.class);
			intent_AddChannel.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent_AddChannel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_AddChannel);
		}
	}

	/**
	 * Posted to the UI thread only when the worker's fetch reports success.
	 */
	final Runnable Start_Channel_Activity_MostPopular = new Runnable() {
		public void run() {
			Fill_show_channels();
		}
	};

	public void Fill_show_channels() {
		if (isActAlive) {
			Intent popular_channel_Intent = new Intent(this,
					Display_Channels.class);
			popular_channel_Intent
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			popular_channel_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(popular_channel_Intent);
		}
	}

	/**
	 * is_usrPopulated takes precedence over isPopularChannel. If it is true, the parser is called
	 * with flags false, true, false. Otherwise isPopularChannel picks between the parser with
	 * true, false, false and Search_Channels(arg_gener, true).
	 */
	public void get_All_Channels_of_Selected(final String arg_gener,
			final boolean isPopularChannel, final boolean is_usrPopulated) {

		Runnable popular_channels = new Runnable() {
			public void run() {
				boolean success;
				// The worker thread cannot touch views, so showing the dialog is posted to the UI
				// thread before the network work begins.
				my_LiveHnadler.post(Show_Progress_Bar_Live);

				if (is_usrPopulated) {
					success = obj_Parse_SH_Geners_MostPopular
							.parse_Geners_Channels(arg_gener, false, true, false);
				} else {
					if (isPopularChannel) {
						success = obj_Parse_SH_Geners_MostPopular
								.parse_Geners_Channels(arg_gener, true, false,
										false);
					} else {
						success = obj_Get_All_Channels.Search_Channels(
								arg_gener, true);
					}
				}

				// Handler messages run in FIFO order, so the dialog is dismissed before the launch
				// or the toast posted next runs.
				my_LiveHnadler.post(Cancel_Progress_Bar_Live);

				if (success) {
					my_LiveHnadler.post(Start_Channel_Activity_MostPopular);
				} else {
					my_LiveHnadler.post(Error_View_Live);
				}
			}
		};
		// Each call starts its own thread; repeated taps start parallel fetches.
		Thread thread = new Thread(popular_channels);
		thread.start();
	}

	/**
	 * Created during field initialisation on the UI thread, so it is bound to the main looper and
	 * every posted runnable runs there.
	 */
	private final Handler my_LiveHnadler = new Handler();

	final Runnable Error_View_Live = new Runnable() {
		public void run() {
			Error_Message();
		}
	};
	final Runnable Show_Progress_Bar_Live = new Runnable() {
		public void run() {
			progress_Show_Live();
		}
	};
	final Runnable Cancel_Progress_Bar_Live = new Runnable() {
		public void run() {
			progress_Stop_Live();
		}
	};

	public void Error_Message() {
		Toast.makeText(this, "Error In Network Connection", Toast.LENGTH_LONG)
				.show();
	}

	private void progress_Show_Live() {
		// Show the Progress Dialog
		showDialog(DIALOG_WORK_PROG_LIVE);
	}

	private void progress_Stop_Live() {
		// Relies on showDialog having already run onCreateDialog, which assigns workProgress_Live.
		workProgress_Live.dismiss();
	}

	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog_Work_Progress_Live = null;

		switch (dialogID) {
		case DIALOG_WORK_PROG_LIVE:

			// Cancelable, so Back hides the dialog, but the worker keeps running and still posts
			// its result.
			workProgress_Live = new ProgressDialog(My_Live_Sources.this);
			workProgress_Live.setMessage(work_Progress_Live);
			workProgress_Live.setIndeterminate(true);
			workProgress_Live.setCancelable(true);

			dialog_Work_Progress_Live = workProgress_Live;
			break;

		}

		// Null for any unknown ID.
		return dialog_Work_Progress_Live;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActAlive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActAlive = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Cleared here so that runnables posted after the state is saved launch nothing; onResume
		// sets it again.
		isActAlive = false;
	}
}
