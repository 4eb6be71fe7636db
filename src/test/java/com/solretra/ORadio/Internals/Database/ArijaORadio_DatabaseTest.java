/*
 * Exercises the favourites and visited tables through the database that
 * MyMediaEngine.open_CompleteDB opens and stores in obj_DB_ArijaRadio. Adding a URL that is
 * already present returns 999 instead of a row id, a "[source]::" prefix on a name is stripped
 * before storing, and the names helper sorts what it reads so that row order does not matter. The
 * upgrade test builds a version-1 file by hand to check that opening it still gives a working
 * favourites table.
 */
package com.solretra.ORadio.Internals.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the favourites and visited tables. */
@RunWith(RobolectricTestRunner.class)
public class ArijaORadio_DatabaseTest {

	/**
	 * Alias of MyMediaEngine.obj_DB_ArijaRadio for the current test.
	 */
	ArijaORadio_Database db;

	@Before
	public void openDb() {
		MyMediaEngine.open_CompleteDB(RuntimeEnvironment.getApplication());
		db = MyMediaEngine.obj_DB_ArijaRadio;
	}

	@After
	public void closeDb() {
		// Closed and nulled so the next test opens its own handle.
		MyMediaEngine.obj_DB_ArijaRadio.close();
		MyMediaEngine.obj_DB_ArijaRadio = null;
	}

	@Test
	public void visitedStripsTagsRefreshesWith999AndDeletes() {
		assertTrue(db.add_ChannelToVisitedDB("[icecast]::Ice", "http://a/1", "Rock", "audio/mpeg") > 0);
		// Same name and URL again, so 999 marks a refresh instead of a new row.
		assertEquals(999, db.add_ChannelToVisitedDB("[icecast]::Ice", "http://a/1", "Rock", "audio/mpeg"));
		db.add_ChannelToVisitedDB("[leadapp]::Lead", "http://a/2", "Pop", "audio/mpeg");
		// An empty URL is refused with -1.
		assertEquals(-1, db.add_ChannelToVisitedDB("x", "", "Pop", "audio/mpeg"));
		assertEquals("[Ice, Lead]", names(db.get_AllVisitedChannels()).toString());

		assertTrue(db.delete_VisitedChannel("http://a/2"));
		assertEquals("[Ice]", names(db.get_AllVisitedChannels()).toString());
		// With null, every visited row is deleted.
		assertTrue(db.delete_All_VisitedChannel(null));
		assertEquals("[]", names(db.get_AllVisitedChannels()).toString());
	}

	@Test
	public void favouritesStripTagsRenameAndDelete() {
		db.add_ChannelToFavourite("[shoutcast]::Shout", "http://a/1", "Jazz", "audio/aacp");
		db.add_ChannelToFavourite("[icecast]::Ice", "http://a/2", "Rock", "audio/mpeg");
		db.add_ChannelToFavourite("[leadapp]::Lead", "http://a/3", "Pop", "audio/mpeg");
		// A repeated favourite URL also gives 999, as in the visited table.
		assertEquals(999, db.add_ChannelToFavourite("[shoutcast]::Shout", "http://a/1", "Jazz", "audio/aacp"));
		assertEquals("[Ice, Lead, Shout]", names(db.get_AllChannelsFavourited()).toString());

		// Renames the favourite at this URL from Shout to Evening.
		assertTrue(db.update("http://a/1", "Shout", "Evening"));
		assertTrue(db.delete_FavouriteChannel("http://a/2"));
		// A second delete of the same URL finds no row and returns false.
		assertFalse(db.delete_FavouriteChannel("http://a/2"));
		assertEquals("[Evening, Lead]", names(db.get_AllChannelsFavourited()).toString());
		assertTrue(db.delete_All_FavouriteChannel(null));
		assertEquals("[]", names(db.get_AllChannelsFavourited()).toString());
	}

	@Test
	public void upgradeFromVersion1RecreatesFavourites() {
		// Closes the handle opened in @Before so the file can be deleted and rebuilt at version 1.
		closeDb();
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.deleteDatabase("SolreTraORadioDB");
		SQLiteDatabase old = ctx.openOrCreateDatabase("SolreTraORadioDB", 0, null);
		// With the version set to 1, the next open must go through the helper's upgrade from that
		// version.
		old.setVersion(1);
		old.close();
		openDb();
		assertTrue(db.add_ChannelToFavourite("New", "http://a/1", "Pop", "audio/mpeg") > 0);
		assertEquals("[New]", names(db.get_AllChannelsFavourited()).toString());
	}

	private static List<String> names(Cursor c) {
		List<String> out = new ArrayList<>();
		while (c.moveToNext()) {
			// Column 1 holds the station name in the cursors of both tables.
			out.add(c.getString(1));
		}
		c.close();
		// Sorted because the order the tables return is not asserted.
		Collections.sort(out);
		return out;
	}
}
