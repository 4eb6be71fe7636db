package com.solretra.ORadio.Internals.ProbeEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Process_Get_Working_URLTest {

	@Before
	public void setUp() {
		AppHost.up();
		// This field is static and outlives a probe, so it is cleared before each test.
		parsingError.RedirectUrl_founded = "";
	}

	private static String probe(String link) {
		Process_Get_Working_URL proc = new Process_Get_Working_URL();
		proc.set_Url_Value(link);
		return proc.get_Url_Woking();
	}

	/** A SHOUTcast pls (served as a pls under a .pls? link), an Icecast m3u, an NPR station and a direct stream. */
	@Test
	public void eachKindOfLinkResolvesToItsStream() {
		assertEquals("http://localhost/stream/1001", probe("http://www.shoutcast.com/sbin/tunein-station.pls?id=1001"));
		assertEquals("http://localhost/stream/1003", probe("http://dir.xiph.org/listen/1003/listen.m3u"));
		assertEquals("http://localhost/stream/1007", probe("http://api.npr.org/stations?id=1007"));
		assertEquals("http://localhost/stream/1002", probe("http://localhost/stream/1002"));
		// These statics describe the last probe, the direct link to stream 1002.
		assertEquals(Arrays.asList("audio/aacp", "Jazz Lounge Live", "64", "Jazz"),
				Arrays.asList(MyMediaEngine.Channel_Stream_Type, MyMediaEngine.browser_URL_Name,
						MyMediaEngine.browser_URL_Brate, MyMediaEngine.browser_URL_Gener));
	}

	/** A redirect is followed (a loop of them gives up, also from an m3u entry), and an m3u served under another name is read as one. */
	@Test
	public void redirectsAndInnerPlaylists() throws Exception {
		// A free port on localhost. The loop below serves one connection at a time.
		ServerSocket redirector = new ServerSocket(0, 10, InetAddress.getByName("localhost"));
		Thread serve = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = redirector.accept()) {
						InputStream in = s.getInputStream();
						StringBuilder req = new StringBuilder();
						// Reads byte by byte up to the blank line that ends the request headers.
						while (!req.toString().endsWith("\r\n\r\n")) {
							req.append((char) in.read());
						}
						// /loop redirects to itself; every other path redirects to stream 1004.
						String to = req.indexOf("GET /loop") == 0 ? "/loop" : "http://localhost/stream/1004";
						OutputStream out = s.getOutputStream();
						// /list.m3u answers 200 with a single entry, the /loop URL, so following
						// the m3u also ends in the loop.
						out.write((req.indexOf("GET /list.m3u") == 0
								? "HTTP/1.0 200 OK\r\n\r\nhttp://localhost:" + redirector.getLocalPort() + "/loop\n"
								: "HTTP/1.0 302 Found\r\nLocation: " + to + "\r\n\r\n").getBytes());
					}
				}
			} catch (Exception e) {
				// closed
			}
		});
		serve.start();
		try {
			String base = "http://localhost:" + redirector.getLocalPort();
			assertEquals("http://localhost/stream/1004", probe(base + "/moved"));
			// A redirect loop must give null rather than run forever.
			assertNull(probe(base + "/loop"));
			assertNull(probe(base + "/list.m3u"));
		} finally {
			redirector.close();
		}
		// A query string after .m3u still counts as an m3u.
		assertEquals("http://localhost/stream/1010", probe("http://dir.xiph.org/listen/1010/listen.m3u?sid=1"));
	}

	/** The Ogg station (direct or through its m3u) is a format not supported; a dead link or unknown NPR id just fails. */
	@Test
	public void unplayableLinksGiveNoStream() {
		assertNull(probe("http://localhost/stream/1006"));
		assertEquals(parsingError.format_NotSupport, parsingError.parse_Error);
		assertNull(probe("http://dir.xiph.org/listen/1006/listen.m3u"));
		assertEquals(parsingError.format_NotSupport, parsingError.parse_Error);
		// An unknown stream, a port with no stream and an NPR id without a station. Each gives
		// null with parse_Error left empty, unlike the Ogg case.
		for (String dead : new String[] { "http://localhost/stream/9999", "http://localhost:9/stream/1001",
				"http://api.npr.org/stations?id=1001" }) {
			assertNull(dead, probe(dead));
			assertEquals(dead, "", parsingError.parse_Error);
		}
	}
}
