/*
 * Robolectric tests for CountryChannelDisplay, the screen that shows each state as a group with
 * its stations as children in an expandable list. Before each test, setUp clears the shared
 * database reference in MyMediaEngine and gives the test an empty "AOR" folder. open() points the
 * activity's list loader at that folder before the activity is set up, then waits for the list
 * adapter to appear. shown() turns the list into text so that a whole screen can be checked in one
 * assertion. The first test reaches the screen through the first tab and follows a tapped station
 * into the player; the second seeds the folder with fresh lists.
 */
package com.solretra.android.radio.country;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;
import com.solretra.android.radio.cherryrplayer.ncp.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CountryChannelDisplayTest {

	/**
	 * Gives each test a new empty folder; cache is the "AOR" folder inside it, which open() gives
	 * the lists loader as its download directory.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File cache;

	@Before
	public void setUp() throws Exception {
		// The field is static, so a database left by an earlier test in the same JVM would
		// otherwise carry over into this one.
		MyMediaEngine.obj_DB_ArijaRadio = null;
		AppHost.up();
		cache = tmp.newFolder("AOR");
	}

	/** The US tab lists the states of states.xml with their stations, plays a tapped one, and downloads the lists. */
	@Test
	public void usTabShowsStatesAndPlaysAStation() throws Exception {
		Radio_Tabs_View tabs = AppHost.start(Radio_Tabs_View.class);
		// Opening the screen from the tab's own intent gives the activity the same extras the tab
		// host sends.
		CountryChannelDisplay act = open(AppHost.tabIntents(tabs).get(0));
		// The cache folder is empty here, so these are the app's bundled lists. Each line is a
		// state, then its stations joined by "; ", and each station's view texts joined by " | ".
		assertEquals("California: Classic Rock Anthems | Rock, 128 kbps; Jazz Lounge Live | Jazz, 64 kbps\n"
				+ "New York: Classical Masters | Classical, 128 kbps; News Talk Daily | News, 32 kbps; "
				+ "Top Pop Hits | Pop, 128 kbps\n"
				+ "Texas: Country Roads FM | Country, 128 kbps\n", shown(act));

		ExpandableListView list = act.getExpandableListView();
		// getFlatListPosition only maps visible rows, so the group is expanded first. With
		// California collapsed, flat rows are 0 California, 1 New York, 2 Classical Masters, 3
		// News Talk Daily, so packed (1, 1) maps to row 3.
		list.expandGroup(1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		// The tap starts the player activity; this takes the intent it launched.
		Intent play = AppHost.nextStarted(2000);
		assertEquals("com.solretra.streamPlayer.Solretra_StreamPlayer", play.getComponent().getClassName());
		// Bitrate is passed as the bare "32", without the " kbps" shown in the list.
		assertEquals(Arrays.asList("http://api.npr.org/stations?id=1009", "News Talk Daily", "32", "News"),
				Arrays.asList(play.getStringExtra(MyMediaEngine.URL_PLAY), play.getStringExtra(MyMediaEngine.URL_INFO),
						play.getStringExtra(MyMediaEngine.URL_KBPS), play.getStringExtra(MyMediaEngine.URL_GENER)));

		// The download runs in the background, so the test polls until both cached files equal the
		// raw resources byte for byte.
		AppHost.waitFor("the downloaded lists", 20000,
				() -> same("USA_states.xml", R.raw.states) && same("USA_channels.xml", R.raw.channels));
	}

	/** Fresh lists in the cache folder are shown instead of the app's own. */
	@Test
	public void freshCachedListsAreShown() throws Exception {
		// The files are written just now, so their modification time falls well inside the two-day
		// limit that GetCountryChannelsTest checks.
		Files.writeString(new File(cache, "USA_states.xml").toPath(), "<states><state name=\"Ohio\"/></states>");
		Files.writeString(new File(cache, "USA_channels.xml").toPath(), "<stationlist><station name=\"Blues Highway\""
				+ " id=\"http://yp.shoutcast.com/sbin/tunein-station.pls?id=1010\" br=\"64\" genre=\"Blues\" state=\"Ohio\"/>"
				+ "</stationlist>");
		assertEquals("Ohio: Blues Highway | Blues, 64 kbps\n",
				shown(open(new Intent(RuntimeEnvironment.getApplication(), CountryChannelDisplay.class))));
	}

	private CountryChannelDisplay open(Intent intent) {
		ActivityController<CountryChannelDisplay> ctl = Robolectric.buildActivity(CountryChannelDisplay.class, intent);
		// The activity object exists after buildActivity, but its lifecycle has not run yet. The
		// loader's folder must be changed here, before setup() makes the activity read the lists.
		Object lists = ReflectionHelpers.getField(ctl.get(), "obj_GetCountryChannels");
		ReflectionHelpers.setField(lists, "directory_sdcrad", cache.getPath() + "/");
		CountryChannelDisplay act = ctl.setup().get();
		// The adapter can appear after setup() returns, so every test waits for it before reading
		// the list.
		AppHost.waitFor("the station list", 10000, () -> act.getExpandableListAdapter() != null);
		return act;
	}

	/**
	 * A group's view texts are joined with nothing between them, and a child's with " | ". A state
	 * with no stations gives "Name:" with no space after the colon.
	 */
	private static String shown(CountryChannelDisplay act) {
		ExpandableListView list = act.getExpandableListView();
		ExpandableListAdapter adapter = act.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			sb.append(String.join("", AppHost.texts(adapter.getGroupView(g, false, null, list)))).append(":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				sb.append(c == 0 ? " " : "; ")
						.append(String.join(" | ", AppHost.texts(adapter.getChildView(g, c, false, null, list))));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Returns false when the file is missing, cannot be read, or differs. This keeps waitFor
	 * polling through a file that is only partly written, instead of failing the test.
	 */
	private boolean same(String name, int raw) {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(raw)) {
			File f = new File(cache, name);
			return f.exists() && Arrays.equals(in.readAllBytes(), Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			return false;
		}
	}
}
