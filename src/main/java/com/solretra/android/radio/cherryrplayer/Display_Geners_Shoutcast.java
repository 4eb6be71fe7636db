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

import com.solretra.ORadio.Internals.Channels_parse_search.Parse_SH_Geners_Channels;
import com.solretra.android.radio.cherryrplayer.ncp.R;

/**
 * Lists the SHOUTcast genres; a tap loads that genre's stations on a new thread and opens
 * Display_Channels with them.
 */
public class Display_Geners_Shoutcast extends ListActivity {

	Parse_SH_Geners_Channels obj_Parse_SH_Geners = null;
	ProgressDialog workProgress_Shoutcast;
	final int DIALOG_WORK_PROG_SHOUTCAST = 34334;
	boolean isActAlive = false;
	private final Handler my_ShoutcastHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		obj_Parse_SH_Geners = new Parse_SH_Geners_Channels();
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.Live_Geners)));
		getListView().setSelector(R.drawable.list_item_selector);
		isActAlive = true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		get_Channels_of_Gener(getListView().getItemAtPosition(position).toString());
	}

	private void get_Channels_of_Gener(final String arg_gener) {

		Runnable gener_channels = new Runnable() {
			public void run() {
				my_ShoutcastHandler.post(Show_Progress_Bar_Shoutcast);

				boolean success = obj_Parse_SH_Geners.parse_Geners_Channels(
						arg_gener, false, false, false);

				my_ShoutcastHandler.post(Cancel_Progress_Bar_Shoutcast);
				if (success) {
					my_ShoutcastHandler.post(Show_Channels_Shoutcast);
				} else {
					my_ShoutcastHandler.post(Error_View_Shoutcast);
				}
			}
		};
		new Thread(gener_channels).start();
	}

	final Runnable Show_Channels_Shoutcast = new Runnable() {
		public void run() {
			if (isActAlive) {
				Intent channel_Intent = new Intent(Display_Geners_Shoutcast.this,
						Display_Channels.class);
				channel_Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				channel_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(channel_Intent);
			}
		}
	};

	final Runnable Error_View_Shoutcast = new Runnable() {
		public void run() {
			Toast.makeText(Display_Geners_Shoutcast.this, R.string.Live_Network_Error,
					Toast.LENGTH_LONG).show();
		}
	};

	final Runnable Show_Progress_Bar_Shoutcast = new Runnable() {
		public void run() {
			if (isActAlive)
				showDialog(DIALOG_WORK_PROG_SHOUTCAST);
		}
	};

	final Runnable Cancel_Progress_Bar_Shoutcast = new Runnable() {
		public void run() {
			if (workProgress_Shoutcast != null)
				workProgress_Shoutcast.dismiss();
		}
	};

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog_Work_Progress = null;

		switch (dialogID) {
		case DIALOG_WORK_PROG_SHOUTCAST:
			workProgress_Shoutcast = new ProgressDialog(this);
			workProgress_Shoutcast.setMessage(getString(R.string.Live_Loading_Channels));
			workProgress_Shoutcast.setIndeterminate(true);
			workProgress_Shoutcast.setCancelable(true);
			dialog_Work_Progress = workProgress_Shoutcast;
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
