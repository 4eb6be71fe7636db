/*
 * Robolectric tests for GetCountryChannels, which fills the static arrays in data_engine with a
 * country's states and, for each state, its station names and URLs. Each test builds a loader
 * whose directory_sdcrad field is redirected to a temporary "AOR" folder. It then calls
 * GetStatesOfCountry before GetChannelsOfCountry and reads data_engine.Country_States,
 * Channel_Name_Array and Channel_URL_Array. The tests check the cache age limit, how stations are
 * matched to states, and that lists downloaded from a local HttpServer keep non-ASCII names once
 * cached.
 */
package com.solretra.android.radio.country;

import static org.junit.Assert.assertEquals;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.Channels_parse_search.data_engine;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GetCountryChannelsTest {

	/**
	 * 2 × 24 × 60 × 60 × 1000 ms. The first test sets the cache age one minute on each side of
	 * this limit.
	 */
	private static final long TWO_DAYS = 172800000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File states;
	private File channels;
	private GetCountryChannels lists;

	@Before
	public void setUp() throws Exception {
		File cache = tmp.newFolder("AOR");
		states = new File(cache, "USA_states.xml");
		channels = new File(cache, "USA_channels.xml");
		lists = new GetCountryChannels(RuntimeEnvironment.getApplication());
		// Must be set before any Get call, or the loader reads and writes its own default
		// directory.
		ReflectionHelpers.setField(lists, "directory_sdcrad", cache.getPath() + "/");
	}

	/** A cached copy is used up to two days old; an older one gives way to the app's own lists and a new download. */
	@Test
	public void cacheOlderThanTwoDaysIsNotUsed() throws Exception {
		AppHost.up();
		cache("<states><state name=\"Ohio\"/></states>", "<stationlist/>");
		// Only the channels file is aged. At one minute under the limit, the cached Ohio list is
		// still used.
		channels.setLastModified(System.currentTimeMillis() - TWO_DAYS + 60000);
		lists.GetStatesOfCountry("USA");
		assertEquals(Arrays.asList("Ohio"), data_engine.Country_States);

		// A minute past the limit, the states switch to the bundled list even though the states
		// file itself was written moments ago. So the channels file's age decides for both lists.
		channels.setLastModified(System.currentTimeMillis() - TWO_DAYS - 60000);
		lists.GetStatesOfCountry("USA");
		lists.GetChannelsOfCountry("USA");
		assertEquals(Arrays.asList("California", "New York", "Texas"), data_engine.Country_States);
		// Group 0 is California, which has two stations in the bundled channels list.
		assertEquals(2, data_engine.Channel_Name_Array[0].length);
		// Passes once a download has replaced the states file with the full list and rewritten the
		// channels file within the last minute.
		AppHost.waitFor("a new download", 20000, () -> read(states).contains("California")
				&& channels.lastModified() > System.currentTimeMillis() - 60000);
	}

	/** Each state gets the stations naming it, in file order; stations of a state not listed are left out. */
	@Test
	public void stationsAreCountedPerState() throws Exception {
		// States are Ohio, Utah and " Maine "; stations are A1 (Ohio), M1 (" Maine"), X1 (Iowa)
		// and A2 ("Ohio "). The expected result shows that spaces around names are ignored when
		// matching. Utah keeps an empty array rather than being dropped, and X1 goes nowhere
		// because Iowa is not a listed state.
		cache("<states><state name=\"Ohio\"/><state name=\"Utah\"/><state name=\" Maine \"/></states>",
				"<stationlist>" + station("A1", "Ohio") + station("M1", " Maine") + station("X1", "Iowa")
						+ station("A2", "Ohio ") + "</stationlist>");
		lists.GetStatesOfCountry("USA");
		lists.GetChannelsOfCountry("USA");
		assertEquals("[[A1, A2], [], [M1]]", Arrays.deepToString(data_engine.Channel_Name_Array));
		// The URL array runs parallel to the name array: the same indices give the same station.
		assertEquals("[[http://h/A1, http://h/A2], [], [http://h/M1]]", Arrays.deepToString(data_engine.Channel_URL_Array));
	}

	/** Downloaded lists are cached as sent, so accented names in them are shown from the cache. */
	@Test
	public void downloadedListsKeepAccentedNames() throws Exception {
		// The prolog declares utf-8 and the bytes really are UTF-8. The final assertion therefore
		// only holds if the cached file keeps the bytes as they were received.
		byte[] st = "<?xml version=\"1.0\" encoding=\"utf-8\"?><states><state name=\"Québec\"/></states>"
				.getBytes(StandardCharsets.UTF_8);
		byte[] ch = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><stationlist>" + station("Café Ñandú", "Québec")
				+ "</stationlist>").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system choose a free port. Any path ending in _states.xml gets the
		// states list; every other path gets the stations.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", ex -> {
			byte[] body = ex.getRequestURI().getPath().endsWith("_states.xml") ? st : ch;
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		site.start();
		// channelXmlLocation is the static base URL for downloads. The finally block restores it
		// and stops the server even if the wait times out, so other tests see the normal location.
		String location = DataEngine_Reg_Login.channelXmlLocation;
		DataEngine_Reg_Login.channelXmlLocation = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
		try {
			// The folder is still empty, so these calls find no cache; the test waits for both
			// downloaded files to appear.
			lists.GetStatesOfCountry("USA");
			lists.GetChannelsOfCountry("USA");
			AppHost.waitFor("both downloads", 20000, () -> states.length() > 0 && channels.length() > 0);
		} finally {
			DataEngine_Reg_Login.channelXmlLocation = location;
			site.stop(0);
		}
		// The second round reads the lists that the downloads just cached.
		lists.GetStatesOfCountry("USA");
		lists.GetChannelsOfCountry("USA");
		assertEquals("[[Café Ñandú]]", Arrays.deepToString(data_engine.Channel_Name_Array));
	}

	private static String station(String name, String state) {
		return "<station name=\"" + name + "\" id=\"http://h/" + name + "\" br=\"64\" genre=\"Jazz\" state=\"" + state
				+ "\"/>";
	}

	private void cache(String statesXml, String channelsXml) throws Exception {
		Files.writeString(states.toPath(), statesXml);
		Files.writeString(channels.toPath(), channelsXml);
	}

	/**
	 * Returns "" when the file is missing or unreadable, so the polling condition stays false
	 * instead of throwing.
	 */
	private static String read(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (Exception e) {
			return "";
		}
	}
}
