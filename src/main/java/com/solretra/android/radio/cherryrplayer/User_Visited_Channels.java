package com.solretra.android.radio.cherryrplayer;

import android.database.Cursor;
import android.widget.Toast;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;

/**
 * Visited tab: lists the channels played, in the database's order; a tap plays one, a long press
 * offers Play, Add to Favourites and Delete. The list is read again whenever the tab comes back.
 */
public class User_Visited_Channels extends User_Channels_List {

	@Override
	protected Cursor get_Channels() {
		return MyMediaEngine.obj_DB_ArijaRadio.get_AllVisitedChannels();
	}

	@Override
	protected int[] unused_MenuItems() {
		// Hides the menu items that only the Favourites tab acts on.
		return new int[] { R.id.Rename_Favourite_Channel, R.id.Delete_Favourite_Channel };
	}

	@Override
	protected boolean channel_Item_Selected(int item_ID, int position) {
		switch (item_ID) {
		case R.id.AddChannel_To_Favourite:
			// The list is not read again, because adding a favourite leaves the visited rows
			// unchanged.
			MyMediaEngine.obj_DB_ArijaRadio.add_ChannelToFavourite(
					Channel_Name.get(position), Channel_Url.get(position),
					Channel_Genre.get(position), Channel_Type.get(position));
			Toast.makeText(this, R.string.fav_channel_Added, Toast.LENGTH_SHORT)
					.show();
			return true;
		case R.id.Delete_Visited_Channel:
			MyMediaEngine.obj_DB_ArijaRadio.delete_VisitedChannel(Channel_Url
					.get(position));
			// The list is read again so that positions in the lists match the rows after the
			// delete.
			fill_Channels();
			return true;
		default:
			return false;
		}
	}
}
