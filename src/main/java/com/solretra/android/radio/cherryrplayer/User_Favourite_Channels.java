package com.solretra.android.radio.cherryrplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;

/**
 * Favourites tab: lists the favourite channels by name; a tap plays one, a long press offers
 * Play, Rename and Delete. The list is read again whenever the tab comes back.
 */
public class User_Favourite_Channels extends User_Channels_List {

	/**
	 * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog; it must not match any
	 * other dialog id this screen uses.
	 */
	final int DIALOG_RENAME_FAV = 34777;
	// Row chosen by the last long press, used by the rename dialog
	private int selected_Fav = -1;
	private EditText rename_EditText = null;

	@Override
	protected Cursor get_Channels() {
		// Columns as the list reads them, then Channel_ACT_URL
		return MyMediaEngine.obj_DB_ArijaRadio.get_AllChannelsFavourited();
	}

	@Override
	protected int[] unused_MenuItems() {
		// Hides the menu items that only the Visited tab acts on.
		return new int[] { R.id.AddChannel_To_Favourite, R.id.Delete_Visited_Channel };
	}

	@Override
	protected boolean channel_Item_Selected(int item_ID, int position) {
		switch (item_ID) {
		case R.id.Rename_Favourite_Channel:
			// selected_Fav must be set before showDialog, because onPrepareDialog and the OK
			// button read the row from it.
			selected_Fav = position;
			showDialog(DIALOG_RENAME_FAV);
			return true;
		case R.id.Delete_Favourite_Channel:
			MyMediaEngine.obj_DB_ArijaRadio.delete_FavouriteChannel(Channel_Url
					.get(position));
			// The list is read again so that positions in Channel_Url and Channel_Name match the
			// rows shown after the delete.
			fill_Channels();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_RENAME_FAV:
			View rename_View = LayoutInflater.from(this).inflate(
					R.layout.rename_dialog, null);
			// The dialog is built once per id and then reused, so this field keeps pointing at the
			// same EditText that the OK button reads.
			rename_EditText = (EditText) rename_View.findViewById(R.id.EditText_Fav);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.fav_rename_Title)
					.setView(rename_View)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String new_Name = rename_EditText.getText()
											.toString();
									// The row is found by its URL and its old name.
									MyMediaEngine.obj_DB_ArijaRadio.update(
											Channel_Url.get(selected_Fav),
											Channel_Name.get(selected_Fav), new_Name);
									fill_Channels();
								}
							})
					.setNegativeButton(android.R.string.cancel, null).create();
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_RENAME_FAV) {
			// This runs on every show of the reused dialog, so the field starts with the name of
			// the row chosen now.
			rename_EditText.setText(Channel_Name.get(selected_Fav));
		}
	}
}
