/*
 * Drives the favourites, visited and add-channel screens the way a user does, by typing, tapping,
 * long-pressing rows and picking items from the context dialog. It checks both the rows on screen
 * and the rows in the database behind them. A launch of the player is checked through the next
 * started intent's extras together with the static Channel_Stream_Type. menu opens a row's dialog
 * and reads its titles, choose clicks one of them, and count closes each cursor it measures.
 */
package com.solretra.android.radio.cherryrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.Database.ArijaORadio_Database;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, Visited and Add Channel, through long presses, dialogs and taps as a user makes them. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteVisitedAddTest {

	/**
	 * Taken from MyMediaEngine after open_CompleteDB; closed after each test, and the static is
	 * nulled.
	 */
	ArijaORadio_Database db;

	@Before
	public void openDb() {
		MyMediaEngine.open_CompleteDB(RuntimeEnvironment.getApplication());
		db = MyMediaEngine.obj_DB_ArijaRadio;
		// Cleared so assertPlayer's check sees only the type set by the tap under test.
		MyMediaEngine.Channel_Stream_Type = "";
	}

	@After
	public void closeDb() {
		db.close();
		MyMediaEngine.obj_DB_ArijaRadio = null;
	}

	@Test
	public void addedChannelsShowInFavouritesByNameAndTapPlays() {
		// Built through a controller so the screen can later be paused and resumed to reload its
		// list.
		ActivityController<User_Favourite_Channels> fav = Robolectric
				.buildActivity(User_Favourite_Channels.class).setup();
		Add_User_Channel add = AppHost.start(Add_User_Channel.class);
		((EditText) add.findViewById(R.id.add_channel_url_Text)).setText(" http://localhost/stream/1001 ");
		// The link was typed with spaces around it; the favourites list later shows it trimmed,
		// used as the row's name.
		add.findViewById(R.id.add_channel_Button).performClick();
		assertEquals("Channel added to Favourites", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// as the player's favourite button stores it, with the directory's tag
		db.add_ChannelToFavourite("[shoutcast]::Jazz One", "http://localhost/stream/1002", "Jazz", "audio/aacp");
		// The only visited row, so it is row 0 when its menu is opened below.
		db.add_ChannelToVisitedDB("[icecast]::Ice Rock", "http://localhost/stream/1003", "Rock", "audio/mpeg");
		User_Visited_Channels visited = AppHost.start(User_Visited_Channels.class);
		choose(visited, 0, "Add to Favourites");

		fav.pause().resume(); // the tab comes back
		// Sorted because the list order is not checked; names show without their bracketed source
		// tag.
		List<String> names = sorted(AppHost.rows(fav.get().getListView()));
		assertEquals(Arrays.asList("Ice Rock", "Jazz One", "http://localhost/stream/1001"), names);

		// Row found by name, since the list order is not fixed.
		int row = AppHost.rows(fav.get().getListView()).indexOf("Jazz One");
		shadowOf(fav.get().getListView()).performItemClick(row);
		assertPlayer("http://localhost/stream/1002", "Jazz One", "Jazz", "audio/aacp");
	}

	@Test
	public void addChannelRefusesEmptyLink() {
		Add_User_Channel add = AppHost.start(Add_User_Channel.class);
		// With nothing typed, a toast asks for the link, the screen stays open and nothing is
		// stored.
		add.findViewById(R.id.add_channel_Button).performClick();
		assertEquals("Please enter the channel's link", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
		assertEquals(0, count(db.get_AllChannelsFavourited()));
	}

	@Test
	public void favouritesRenameDeleteAndPlayFromMenu() {
		db.add_ChannelToFavourite("One", "http://localhost/stream/1001", "Pop", "audio/mpeg");
		User_Favourite_Channels fav = AppHost.start(User_Favourite_Channels.class);
		assertEquals(Arrays.asList("Play", "Rename", "Delete"), menu(fav, 0));
		// Dismissed so the next long press opens a fresh dialog for getLatestDialog to return.
		ShadowDialog.getLatestDialog().dismiss();

		choose(fav, 0, "Rename");
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		// The rename field starts with the current name.
		EditText name = (EditText) rename.findViewById(R.id.EditText_Fav);
		assertEquals("One", name.getText().toString());
		name.setText("Morning");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets posted work run before the list is read.
		AppHost.idle();
		assertEquals(Arrays.asList("Morning"), AppHost.rows(fav.getListView()));
		Cursor c = db.get_AllChannelsFavourited();
		c.moveToFirst();
		// Column 1 of the favourites cursor holds the stored name.
		assertEquals("Morning", c.getString(1));
		c.close();

		choose(fav, 0, "Play");
		assertPlayer("http://localhost/stream/1001", "Morning", "Pop", "audio/mpeg");

		choose(fav, 0, "Delete");
		// Both the list and the table end up empty.
		assertEquals(0, fav.getListView().getAdapter().getCount());
		assertEquals(0, count(db.get_AllChannelsFavourited()));
	}

	@Test
	public void visitedListsPlayedChannelsPlaysAndDeletes() {
		db.add_ChannelToVisitedDB("[shoutcast]::Jazz One", "http://localhost/stream/1002", "Jazz", "audio/aacp");
		db.add_ChannelToVisitedDB("Talk", "http://localhost/stream/1004", "News", "audio/mpeg");
		User_Visited_Channels visited = AppHost.start(User_Visited_Channels.class);
		List<String> rows = AppHost.rows(visited.getListView());
		// Sorted because only membership is checked; the tag is stripped from the shown name.
		assertEquals(Arrays.asList("Jazz One", "Talk"), sorted(rows));
		assertEquals(Arrays.asList("Play", "Add to Favourites", "Delete"), menu(visited, 0));
		ShadowDialog.getLatestDialog().dismiss();

		shadowOf(visited.getListView()).performItemClick(rows.indexOf("Talk"));
		assertPlayer("http://localhost/stream/1004", "Talk", "News", "audio/mpeg");

		// Deletes by the row's position as shown, leaving one row on screen and one in the table.
		choose(visited, rows.indexOf("Jazz One"), "Delete");
		assertEquals(Arrays.asList("Talk"), AppHost.rows(visited.getListView()));
		assertEquals(1, count(db.get_AllVisitedChannels()));
	}

	/** Long-presses a row and answers the context menu with the item of that title. */
	private static void choose(ListActivity act, int row, String title) {
		// A missing title gives -1 from indexOf.
		int item = menu(act, row).indexOf(title);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		AppHost.idle();
	}

	private static List<String> menu(ListActivity act, int row) {
		// getChildAt counts laid-out child views, which match adapter positions only while the
		// list is scrolled to its top.
		act.getListView().getChildAt(row).performLongClick();
		AppHost.idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			titles.add(items.getAdapter().getItem(i).toString());
		}
		return titles;
	}

	private static void assertPlayer(String url, String name, String genre, String type) {
		// Waits up to 1000 ms for the next started activity.
		Intent started = AppHost.nextStarted(1000);
		assertEquals(Solretra_StreamPlayer.class.getName(), started.getComponent().getClassName());
		assertEquals(url, started.getStringExtra(MyMediaEngine.URL_PLAY));
		assertEquals(name, started.getStringExtra(MyMediaEngine.URL_INFO));
		assertEquals(genre, started.getStringExtra(MyMediaEngine.URL_GENER));
		// The stream type goes through a static, not an intent extra.
		assertEquals(type, MyMediaEngine.Channel_Stream_Type);
	}

	private static List<String> sorted(List<String> rows) {
		List<String> out = new ArrayList<>(rows);
		Collections.sort(out);
		return out;
	}

	/**
	 * Closes the cursor after counting, so callers can pass a fresh query inline.
	 */
	static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}
}
