package com.solretra.android.radio.cherryrplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

import java.util.Vector;

/**
 * Favourites tab: lists the favourite channels by name; a tap plays one, a long press offers
 * Play, Rename and Delete. The list is read again whenever the tab comes back.
 */
public class User_Favourite_Channels extends ListActivity {

	final int DIALOG_RENAME_FAV = 34777;
	private Vector<String> Fav_Url = new Vector<String>();
	private Vector<String> Fav_Name = new Vector<String>();
	private Vector<String> Fav_Genre = new Vector<String>();
	private Vector<String> Fav_Type = new Vector<String>();
	// Row chosen by the last long press, used by the rename dialog
	private int selected_Fav = -1;
	private EditText rename_EditText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerForContextMenu(getListView());
		getListView().setSelector(R.drawable.list_item_selector);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fill_Favourites();
	}

	private void fill_Favourites() {
		Fav_Url = new Vector<String>();
		Fav_Name = new Vector<String>();
		Fav_Genre = new Vector<String>();
		Fav_Type = new Vector<String>();
		// Columns: Channel_URL, Channel_INFO, Channel_GENRE, Channel_TIME, Channel_TYPE, Channel_ACT_URL
		Cursor fav_Cursor = MyMediaEngine.obj_DB_ArijaRadio.get_AllChannelsFavourited();
		while (fav_Cursor.moveToNext()) {
			Fav_Url.add(fav_Cursor.getString(0));
			Fav_Name.add(fav_Cursor.getString(1));
			Fav_Genre.add(fav_Cursor.getString(2));
			Fav_Type.add(fav_Cursor.getString(4));
		}
		fav_Cursor.close();
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Fav_Name));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		play_Favourite(position);
	}

	private void play_Favourite(int position) {
		MyMediaEngine.Channel_Stream_Type = Fav_Type.get(position);
		Intent intent_Player = new Intent(this.getApplication(),
				Solretra_StreamPlayer.class);
		intent_Player.putExtra(MyMediaEngine.URL_PLAY, Fav_Url.get(position));
		intent_Player.putExtra(MyMediaEngine.URL_INFO, Fav_Name.get(position));
		intent_Player.putExtra(MyMediaEngine.URL_KBPS, MyMediaEngine.default_Bitrate);
		intent_Player.putExtra(MyMediaEngine.URL_GENER, Fav_Genre.get(position));
		intent_Player.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent_Player);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.all_menuitems, menu);
		menu.removeItem(R.id.AddChannel_To_Favourite);
		menu.removeItem(R.id.Delete_Visited_Channel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menuitem_Player:
			play_Favourite(info.position);
			return true;
		case R.id.Rename_Favourite_Channel:
			selected_Fav = info.position;
			showDialog(DIALOG_RENAME_FAV);
			return true;
		case R.id.Delete_Favourite_Channel:
			MyMediaEngine.obj_DB_ArijaRadio.delete_FavouriteChannel(Fav_Url
					.get(info.position));
			fill_Favourites();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_RENAME_FAV:
			View rename_View = LayoutInflater.from(this).inflate(
					R.layout.rename_dialog, null);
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
									MyMediaEngine.obj_DB_ArijaRadio.update(
											Fav_Url.get(selected_Fav),
											Fav_Name.get(selected_Fav), new_Name);
									fill_Favourites();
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
			rename_EditText.setText(Fav_Name.get(selected_Fav));
		}
	}
}
