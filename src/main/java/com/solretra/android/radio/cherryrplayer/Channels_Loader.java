package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.solretra.android.radio.cherryrplayer.ncp.R;

/**
 * The loading the genre screens and Search_Channels share: runs the screen's load on a new thread
 * behind a progress dialog, then opens Display_Channels with the stations or toasts the network
 * error. The screen returns create_Dialog from its onCreateDialog and clears isActAlive in
 * onDestroy.
 */
class Channels_Loader {

	/** A screen's load call, run on the new thread; true when stations were found. */
	interface Load {
		boolean load();
	}

	/**
	 * The id given to owner.showDialog; create_Dialog answers only this id.
	 */
	final int DIALOG_WORK_PROG = 34334;
	private final Activity owner;
	ProgressDialog workProgress;
	/**
	 * Cleared by the owner's onDestroy. While false, a load that finishes late neither shows the
	 * dialog nor opens Display_Channels; the error toast is still shown.
	 */
	boolean isActAlive = true;
	/**
	 * Bound to the thread that builds the loader, so it must be built on the UI thread; all posts
	 * below then run there.
	 */
	private final Handler my_LoadHandler = new Handler();

	Channels_Loader(Activity arg_owner) {
		owner = arg_owner;
	}

	void load(final Load arg_load) {

		Runnable load_channels = new Runnable() {
			public void run() {
				// Posted, since the load thread may not touch views. The posts run in order:
				// progress, cancel, then result.
				my_LoadHandler.post(Show_Progress_Bar);

				boolean success = arg_load.load();

				// workProgress is null when the dialog was never created, e.g. for a screen that
				// was no longer alive.
				my_LoadHandler.post(Cancel_Progress_Bar);
				if (success) {
					my_LoadHandler.post(Show_Channels);
				} else {
					my_LoadHandler.post(Error_View);
				}
			}
		};
		new Thread(load_channels).start();
	}

	final Runnable Show_Channels = new Runnable() {
		public void run() {
			if (isActAlive) {
				Intent channel_Intent = new Intent(owner, Display_Channels.class);
				channel_Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				channel_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				owner.startActivity(channel_Intent);
			}
		}
	};

	final Runnable Error_View = new Runnable() {
		public void run() {
			Toast.makeText(owner, R.string.Live_Network_Error, Toast.LENGTH_LONG).show();
		}
	};

	final Runnable Show_Progress_Bar = new Runnable() {
		public void run() {
			if (isActAlive)
				owner.showDialog(DIALOG_WORK_PROG);
		}
	};

	final Runnable Cancel_Progress_Bar = new Runnable() {
		public void run() {
			if (workProgress != null)
				workProgress.dismiss();
		}
	};

	/** The progress dialog for the owner's onCreateDialog; null for any other id. */
	Dialog create_Dialog(int dialogID) {
		Dialog dialog_Work_Progress = null;

		switch (dialogID) {
		case DIALOG_WORK_PROG:
			// onCreateDialog runs only on the first showDialog for this id, so workProgress keeps
			// that first dialog.
			workProgress = new ProgressDialog(owner);
			workProgress.setMessage(owner.getString(R.string.Live_Loading_Channels));
			workProgress.setIndeterminate(true);
			// Back dismisses the dialog, but the load goes on and still opens Display_Channels.
			workProgress.setCancelable(true);
			dialog_Work_Progress = workProgress;
			break;
		}

		return dialog_Work_Progress;
	}
}
