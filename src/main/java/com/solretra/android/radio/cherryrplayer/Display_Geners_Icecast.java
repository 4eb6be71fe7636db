package com.solretra.android.radio.cherryrplayer;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solretra.ORadio.Internals.Channels_parse_search.Get_Search_Channels;
import com.solretra.android.radio.cherryrplayer.ncp.R;

/**
 * Lists the Icecast stream formats; a tap loads that format's stations on a new thread and opens
 * Display_Channels with them.
 */
public class Display_Geners_Icecast extends ListActivity {

	Get_Search_Channels obj_Get_Search_Channels = null;
	private final String[] Icecast_Formats = { "MP3", "AAC", "AACP" };
	ProgressDialog workProgress_Icecast;
	final int DIALOG_WORK_PROG_ICECAST = 34335;
	boolean isActAlive = false;
	private final Handler my_IcecastHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		obj_Get_Search_Channels = new Get_Search_Channels();
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				Icecast_Formats));
		getListView().setSelector(R.drawable.list_item_selector);
		isActAlive = true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		get_Channels_of_Format(getListView().getItemAtPosition(position).toString());
	}

	private void get_Channels_of_Format(final String arg_format) {

		Runnable format_channels = new Runnable() {
			public void run() {
				my_IcecastHandler.post(Show_Progress_Bar_Icecast);

				boolean success = obj_Get_Search_Channels.Search_Channels(
						arg_format, true);

				my_IcecastHandler.post(Cancel_Progress_Bar_Icecast);
				if (success) {
					my_IcecastHandler.post(Show_Channels_Icecast);
				} else {
					my_IcecastHandler.post(Error_View_Icecast);
				}
			}
		};
		new Thread(format_channels).start();
	}

	final Runnable Show_Channels_Icecast = new Runnable() {
		public void run() {
			if (isActAlive) {
				Intent channel_Intent = new Intent(Display_Geners_Icecast.this,
						Display_Channels.class);
				channel_Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				channel_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(channel_Intent);
			}
		}
	};

	final Runnable Error_View_Icecast = new Runnable() {
		public void run() {
			Toast.makeText(Display_Geners_Icecast.this, R.string.Live_Network_Error,
					Toast.LENGTH_LONG).show();
		}
	};

	final Runnable Show_Progress_Bar_Icecast = new Runnable() {
		public void run() {
			if (isActAlive)
				showDialog(DIALOG_WORK_PROG_ICECAST);
		}
	};

	final Runnable Cancel_Progress_Bar_Icecast = new Runnable() {
		public void run() {
			if (workProgress_Icecast != null)
				workProgress_Icecast.dismiss();
		}
	};

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog_Work_Progress = null;

		switch (dialogID) {
		case DIALOG_WORK_PROG_ICECAST:
			workProgress_Icecast = new ProgressDialog(this);
			workProgress_Icecast.setMessage(getString(R.string.Live_Loading_Channels));
			workProgress_Icecast.setIndeterminate(true);
			workProgress_Icecast.setCancelable(true);
			dialog_Work_Progress = workProgress_Icecast;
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
