/*
 * Walks each item of the live-sources list and the search screen, and checks the station rows each
 * screen lists and the intent that a tap starts. A tap goes through performItemClick, and the
 * activity it opens is taken with AppHost.follow and its class checked. Rows read as name with
 * source tag, type, title or description, bit rate and genre, separated by " | ". names compares
 * the first rows whole and the rest by name only.
 */
package com.solretra.android.radio.cherryrplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.Channels_parse_search.data_engine;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveSourcesTest {

	@Before
	public void setUp() {
		// Both are statics shared across tests, so they are cleared before AppHost.up runs.
		MyMediaEngine.obj_DB_ArijaRadio = null;
		AppHost.up();
		data_engine.Channel_Name = null;
	}

	/** Each World/Live item opens its screen, and the lists show the stand-in's stations. */
	@Test
	public void liveItemsOpenTheirScreens() {
		My_Live_Sources live = AppHost.start(My_Live_Sources.class);

		// Item 0 lists genres; tapping "Jazz" lists that genre's two stations, compared whole.
		ListActivity genres = (ListActivity) tap(live, 0, Display_Geners_Shoutcast.class);
		assertEquals(asList("[shoutcast]::Jazz Lounge Live | audio/aacp | Ella Marsh Trio - Blue Avenue | 64 | Jazz",
				"[shoutcast]::Smooth Jazz Nights | audio/aacp | Harbor Quartet - Moonlit Pier | 48 | Jazz"),
				rows(tap(genres, rowOf(genres, "Jazz"), Display_Channels.class)));

		// Item 1 lists formats; format 0, "MP3", lists stations whose first row is compared whole.
		ListActivity formats = (ListActivity) tap(live, 1, Display_Geners_Icecast.class);
		assertEquals(asList("MP3", "AAC", "AACP"), AppHost.rows(formats.getListView()));
		assertEquals(asList("[icecast]::Top Pop Hits | MP3 | The biggest pop songs of the week | Icecast",
				"[icecast]::Classic Rock Anthems", "[icecast]::Hip Hop Street", "[icecast]::Dance Floor Beats", "[icecast]::News Talk Daily", "[icecast]::Country Roads FM",
				"[icecast]::Classical Masters", "[icecast]::Reggae Island Waves", "[icecast]::Blues Highway"),
				names(tap(formats, 0, Display_Channels.class), 1));

		// Item 2 opens a channel list directly, with no step in between.
		assertEquals(asList("[shoutcast]::Top Pop Hits | audio/mpeg | Nova Lane - Paper Hearts | 128 | Pop",
				"[shoutcast]::Classic Rock Anthems", "[shoutcast]::Hip Hop Street", "[shoutcast]::Dance Floor Beats",
				"[shoutcast]::News Talk Daily", "[shoutcast]::Country Roads FM", "[shoutcast]::Classical Masters",
				"[shoutcast]::Jazz Lounge Live", "[shoutcast]::Reggae Island Waves", "[shoutcast]::Smooth Jazz Nights",
				"[shoutcast]::Blues Highway"), names(tap(live, 2, Display_Channels.class), 1));

		// Item 3 is checked through its started intent, since tap follows nothing when given null.
		tap(live, 3, null);
		assertEquals(Add_User_Channel.class.getName(), AppHost.nextStarted(2000).getComponent().getClassName());
	}

	/** Keyword searches of one and two words and a genre search list every source's matches; a tap plays one. */
	@Test
	public void searchesListMatchesAndPlayTheTappedOne() {
		Search_Channels search = AppHost.start(Search_Channels.class);
		// A keyword alone, with both spinners at position 0, lists matches from every source,
		// grouped by source in this order.
		assertEquals(asList("[shoutcast]::Jazz Lounge Live", "[shoutcast]::Smooth Jazz Nights", "[icecast]::Jazz Lounge Live",
				"[icecast]::Smooth Jazz Nights", "[leadapp]::Jazz Lounge Live", "[leadapp]::Smooth Jazz Nights"),
				names(search(search, "Jazz", "", ""), 0));
		assertEquals(asList("[shoutcast]::Classic Rock Anthems", "[icecast]::Classic Rock Anthems",
				"[leadapp]::Classic Rock Anthems"), names(search(search, "Classic Rock", "", ""), 0));

		// Genre and bit rate narrow "Lounge" to one station per source.
		Activity list = search(search, "Lounge", "Jazz", "64 kbps");
		assertEquals(asList("[shoutcast]::Jazz Lounge Live | audio/aacp | Ella Marsh Trio - Blue Avenue | 64 | Jazz",
				"[icecast]::Jazz Lounge Live | AAC+ | Live sets and standards from the lounge | Icecast",
				"[leadapp]::Jazz Lounge Live | audio/aacp | Ella Marsh Trio - Blue Avenue | 64 | Jazz"), rows(list));
		((ListActivity) list).getListView().performItemClick(null, 2, 2);
		// Row 2, the third source's station, starts the player with its URL, tagged name, kbps and
		// genre.
		Intent play = AppHost.nextStarted(2000);
		assertEquals("com.solretra.streamPlayer.Solretra_StreamPlayer", play.getComponent().getClassName());
		assertEquals(asList("http://localhost/stream/1002", "[leadapp]::Jazz Lounge Live", "64", "Jazz"),
				asList(play.getStringExtra(MyMediaEngine.URL_PLAY), play.getStringExtra(MyMediaEngine.URL_INFO),
						play.getStringExtra(MyMediaEngine.URL_KBPS), play.getStringExtra(MyMediaEngine.URL_GENER)));

		((EditText) search.findViewById(R.id.SearchText)).setText("  ");
		// A keyword of blanks is refused with the empty-keyword toast.
		search.findViewById(R.id.SearchButton).performClick();
		assertEquals(search.getString(R.string.Live_Empty_Keyword), ShadowToast.getTextOfLatestToast());
	}

	/** Types the keyword, chooses the genre and bit rate ("" for none), searches and opens the results. */
	private static Activity search(Search_Channels act, String text, String gener, String brate) {
		((EditText) act.findViewById(R.id.SearchText)).setText(text);
		choose((Spinner) act.findViewById(R.id.Gener_Spinner), gener);
		choose((Spinner) act.findViewById(R.id.Bitrate_Spinner), brate);
		act.findViewById(R.id.SearchButton).performClick();
		return next(Display_Channels.class);
	}

	@SuppressWarnings("unchecked")
	private static void choose(Spinner spinner, String item) {
		// An empty item selects position 0; getPosition gives -1 for an item not in the adapter.
		spinner.setSelection(item.isEmpty() ? 0 : ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
	}

	private static Activity tap(ListActivity act, int position, Class<?> opens) {
		// No view is passed, and the position also serves as the row id.
		act.getListView().performItemClick(null, position, position);
		return opens == null ? null : next(opens);
	}

	private static Activity next(Class<?> opens) {
		// Waits up to 10 s for the next activity to start.
		Activity act = AppHost.follow(10000);
		assertEquals(opens, act.getClass());
		return act;
	}

	private static int rowOf(ListActivity act, String row) {
		return AppHost.rows(act.getListView()).indexOf(row);
	}

	private static List<String> rows(Activity list) {
		return AppHost.rows(((ListActivity) list).getListView());
	}

	/** The rows, the first few whole and the rest by name only. */
	private static List<String> names(Activity list, int whole) {
		List<String> rows = rows(list);
		// The separator is split as the regex " \\| " because a bare pipe means alternation; field
		// 0 is the tagged name.
		return IntStream.range(0, rows.size()).mapToObj(i -> i < whole ? rows.get(i) : rows.get(i).split(" \\| ")[0])
				.collect(Collectors.toList());
	}
}
