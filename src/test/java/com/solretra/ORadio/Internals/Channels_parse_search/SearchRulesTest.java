/*
 * Checks the station-search rules by reading the static lists in data_engine right after each
 * search call, since the tests expect every call to replace what the lists held. The directory
 * URLs are static fields too, so a test that redirects them puts them back in a finally block
 * before anything else runs. One test serves an Icecast listing page from a local HttpServer to
 * check how rows with missing fields are filled.
 */
package com.solretra.ORadio.Internals.Channels_parse_search;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.solretra.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	/**
	 * One searcher is reused across calls; its results are read from data_engine's static lists,
	 * not from the object.
	 */
	private final Get_Search_Channels search = new Get_Search_Channels();

	@Before
	public void setUp() {
		AppHost.up();
	}

	/** When the first directory fails, keyword, genre and genre-search stations come from yp and play from yp. */
	@Test
	public void fallbackDirectoryGivesItsOwnPlayUrls() {
		// Saved so the finally block can restore the primary directory URLs, which other tests in
		// the same JVM share.
		String keyword = data_engine.channel_Search;
		String gener = data_engine.gener_channel_parse;
		try {
			// These addresses are expected to refuse the request, so the first directory's keyword
			// and genre lookups fail and the code falls back to the other directory.
			data_engine.channel_Search = "http://127.0.0.12:1/sbin/newxml.phtml?search=";
			data_engine.gener_channel_parse = "http://127.0.0.12:1/sbin/newxml.phtml?genre=";
			// Three copies because firstUrls returns the first play URL of a keyword search, a
			// genre search and a genre listing, and all three must come from the fallback
			// directory.
			assertEquals(Collections.nCopies(3, "http://yp.shoutcast.com/sbin/tunein-station.pls?id=1002"), firstUrls());
		} finally {
			data_engine.channel_Search = keyword;
			data_engine.gener_channel_parse = gener;
		}
		// With the URLs restored, the same three lookups must give the primary directory's play
		// URL for the same station id.
		assertEquals(Collections.nCopies(3, "http://www.shoutcast.com/sbin/tunein-station.pls?id=1002"), firstUrls());
	}

	/**
	 * Format AACP lists the Icecast AAC+ streams; an Icecast search leaves out Ogg streams and sends
	 * a text with spaces and an "&" whole.
	 */
	@Test
	public void icecastFormatsAndOgg() {
		// Searching for the format name returns the Icecast stations of that format, each name
		// prefixed with its source tag and each MType reported as AAC+.
		search.Search_Channels("AACP", true);
		assertEquals(asList("[icecast]::Jazz Lounge Live", "[icecast]::Smooth Jazz Nights"), data_engine.Channel_Name);
		assertEquals(asList("AAC+", "AAC+"), data_engine.Channel_MType);
		// Only the leadapp station is left for this text, because Icecast stations in Ogg are
		// dropped.
		search.Search_Channels("Radio", false);
		assertEquals(asList("[leadapp]::Open Vorbis Radio"), data_engine.Channel_Name);
		// The single expected match shows that the text with spaces and an ampersand reaches the
		// page as one query and is not split at the ampersand.
		new Icecast_Html_Parser_Search().start_parsing_IcecastPage("R&B Hip Hop", true);
		assertEquals(asList("Hip Hop Street"), data_engine.Ice_Channel_Name);
	}

	/** An Icecast row without listeners or description, or with an empty description, gives "" for them. */
	@Test
	public void icecastRowsKeepTheirOwnFields() throws Exception {
		// Row template with three slots: the station name, optional listeners and description
		// markup, and the listen id used in the M3U link.
		String row = "<tr class=\"row0\">\n<span class=\"name\"><a href=\"#\" onclick=\"javascript:pageTracker._trackPageview('/stream/website');\">%s</a></span>\n%s"
				+ "<p>[ <a href=\"/listen/%s/listen.m3u\">M3U</a> ]</p>\n<p class=\"format\"><a href=\"/by_format/MP3\" title=\"MP3 streams\">MP3<span class=\"stream\"> stream</span></a></p>\n";
		// Row One has both listeners and a description, row Two has neither element, and row Three
		// has an empty description paragraph.
		byte[] page = ("<table class=\"servers-list\">\n"
				+ String.format(row, "One", "<span class=\"listeners\">[7&nbsp;listeners]</span>\n<p class=\"stream-description\">First</p>\n", 1)
				+ String.format(row, "Two", "", 2) + String.format(row, "Three", "<p class=\"stream-description\"></p>\n", 3)
				+ "</table>\n").getBytes();
		// Port 0 lets the OS pick a free port, and the handler serves the page only for the query
		// page=0, giving an empty body for any other query, so there is just one page of rows.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "page=0".equals(ex.getRequestURI().getQuery()) ? page : new byte[0];
			// HttpServer takes -1 to mean no body, while a length of 0 would mean chunked
			// encoding.
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// Passes a full listing URL with false, where the earlier call passed search text with
			// true.
			new Icecast_Html_Parser_Search().start_parsing_IcecastPage("http://localhost:" + server.getAddress().getPort() + "/list", false);
		} finally {
			// Stopped in finally so that a parser failure still frees the port.
			server.stop(0);
		}
		assertEquals(asList("One", "Two", "Three"), data_engine.Ice_Channel_Name);
		// Only the number is kept from the listeners text, and rows without the element get ""
		// instead of a neighbouring row's value.
		assertEquals(asList("7", "", ""), data_engine.Ice_Channel_LC);
		assertEquals(asList("First", "", ""), data_engine.Ice_Channel_CT);
	}

	/** A genre search keeps the genre's stations whose name, genre or track has the text, or else those of the bit rate. */
	@Test
	public void genreSearchFiltersByTextThenBitRate() {
		// Jazz stations whose name, genre or track contains Lounge; both directories contribute,
		// and each name is tagged with its source.
		search.get_Gener_Search_Channels("Jazz", "48 kbps", "Lounge");
		assertEquals(asList("[shoutcast]::Jazz Lounge Live", "[icecast]::Jazz Lounge Live"), data_engine.Channel_Name);
		search.get_Gener_Search_Channels("Jazz", "48 kbps", "Blues");
		assertEquals(asList("[shoutcast]::Smooth Jazz Nights", "[icecast]::Blues Highway"), data_engine.Channel_Name);
		// No station's name, genre or track contains this text, and the source tag is not
		// searched, so the result falls back to the stations of the given bit rate.
		search.get_Gener_Search_Channels("Jazz", "48 kbps", "cast");
		assertEquals(asList("[shoutcast]::Smooth Jazz Nights"), data_engine.Channel_Name);
	}

	/**
	 * Runs the three lookups in turn and keeps the first entry of data_engine.Channel_URL after
	 * each one, because each call replaces that list.
	 */
	private List<String> firstUrls() {
		search.Search_Channels("Lounge", false);
		String keyword = data_engine.Channel_URL.get(0);
		search.get_Gener_Search_Channels("Jazz", "64 kbps", "Lounge");
		String gener = data_engine.Channel_URL.get(0);
		new Parse_SH_Geners_Channels().parse_Geners_Channels("Jazz", false, false, false);
		return asList(keyword, gener, data_engine.Channel_URL.get(0));
	}
}
