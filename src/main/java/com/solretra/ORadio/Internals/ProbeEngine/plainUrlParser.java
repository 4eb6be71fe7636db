package com.solretra.ORadio.Internals.ProbeEngine;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

/**
 * Connects to a plain link and tells from its status and headers what it is: "SHOUTCAST" for an
 * MPEG or AAC stream, "URL_REDIRECT" for a redirect (target in parsingError.RedirectUrl_founded),
 * null otherwise, with parsingError marking an inner pls/m3u or an unsupported format. It reads
 * the header over a plain socket, as SHOUTCAST servers answer "ICY 200 OK", which is not HTTP.
 */
public class plainUrlParser {

	/**
	 * Milliseconds, used for the connect and for each read. A server silent for longer makes the
	 * probe return null.
	 */
	final int SOCKET_TIMEOUT = 10000;
	/**
	 * Caps the header loop, so a server that never sends the blank line cannot keep it reading.
	 */
	final int MAX_HEADER_LINES = 100;

	public String parsr_url(String arg_url) {

		String url_Type = null;
		Socket probe_Socket = null;
		try {
			URL url_ToParse = new URL(arg_url);
			// URL gives -1 when the link names no port; 80 is then used.
			int port = (url_ToParse.getPort() == -1) ? 80 : url_ToParse.getPort();
			// getFile keeps the query, e.g. "/live?type=mp3". An empty one becomes "/" because the
			// request line needs a path.
			String path = url_ToParse.getFile().equals("") ? "/" : url_ToParse.getFile();

			probe_Socket = new Socket();
			probe_Socket.connect(new InetSocketAddress(url_ToParse.getHost(), port), SOCKET_TIMEOUT);
			probe_Socket.setSoTimeout(SOCKET_TIMEOUT);
			OutputStream out_Stream = probe_Socket.getOutputStream();
			// The port goes into Host only when it is not 80, e.g. "Host: host:8000".
			out_Stream.write(("GET " + path + " HTTP/1.0\r\n" + "Host: " + url_ToParse.getHost() + ((port != 80) ? ":" + port : "")
					+ "\r\n" + "User-Agent:AndroidMusicPlayer/1.0\r\n" + "Accept:*/*\r\n\r\n").getBytes());
			out_Stream.flush();

			// Status line, then "name: value" lines up to the blank line; names in lower case.
			InputStream in_Stream = probe_Socket.getInputStream();
			String status_Line = read_Line(in_Stream);
			Hashtable<String, String> headers = new Hashtable<String, String>();
			String line = read_Line(in_Stream);
			// Stops at the blank line that ends the header, at the end of the stream, or after 100
			// lines.
			for (int cc = 0; line != null && !line.equals("") && cc < MAX_HEADER_LINES; cc++) {
				int colon = line.indexOf(':');
				// Lines with no colon, or starting with one, are skipped. A repeated name keeps
				// its last value.
				if (colon > 0)
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				line = read_Line(in_Stream);
			}

			String[] status_Parts = (status_Line != null) ? status_Line.trim().split(" +") : new String[0];
			// "ICY 200 OK" and "HTTP/1.0 302 Found" both carry the code as their second part. A
			// non-number there throws and the probe returns null. A missing status gives -1, which
			// matches no branch below.
			int resp_Code = (status_Parts.length > 1) ? Integer.parseInt(status_Parts[1]) : -1;
			// Lower-cased so the checks below match any case. With no header it is "", which
			// matches none of them.
			String content_Type = headers.containsKey("content-type") ? headers.get("content-type").toLowerCase() : "";

			// 3xx with a Location: the caller follows the target.
			if (resp_Code >= 300 && resp_Code < 400) {
				// A 3xx without a Location returns null.
				if (headers.containsKey("location") && !headers.get("location").equals("")) {
					// Resolved against the probed link, so a relative "/live" becomes an absolute
					// link on the same host.
					parsingError.RedirectUrl_founded = new URL(url_ToParse, headers.get("location")).toString();
					url_Type = "URL_REDIRECT";
				}
			} else if (resp_Code == 200) {
				// Playlists first: "audio/mpegurl" also starts with "audio/mpeg".
				if (content_Type.contains("scpls")) {
					parsingError.Content_Type_IN_PLAIN_URL = "Inner_Pls";
				} else if (content_Type.contains("mpegurl")) {
					parsingError.Content_Type_IN_PLAIN_URL = "Inner_M3u";
				} else if (content_Type.startsWith("audio/mpeg") || content_Type.startsWith("audio/aac")) {
					// The whole type is kept, e.g. "audio/aacp".
					MyMediaEngine.Channel_Stream_Type = content_Type;
					// The stream's own name, bit rate and genre, for a link opened from another app.
					MyMediaEngine.browser_URL_Name = headers.containsKey("icy-name") ? headers.get("icy-name") : "";
					MyMediaEngine.browser_URL_Brate = headers.containsKey("icy-br") ? headers.get("icy-br") : "";
					MyMediaEngine.browser_URL_Gener = headers.containsKey("icy-genre") ? headers.get("icy-genre") : "";
					url_Type = "SHOUTCAST";
				} else if (content_Type.startsWith("audio/") || content_Type.contains("ogg")) {
					// Audio that neither the MediaPlayer path nor the AAC relay plays.
					parsingError.parse_Error = parsingError.format_NotSupport;
				}
			}
		} catch (Exception e) {
			// Any connect, read or number failure gives null.
			url_Type = null;
		} finally {
			try {
				if (probe_Socket != null)
					probe_Socket.close();
			} catch (Exception e) {
			}
		}
		return url_Type;
	}

	// One header line without its CR LF, read a byte at a time; null at the end of the stream.
	private String read_Line(InputStream arg_in) throws Exception {
		StringBuffer lineBuffer = new StringBuffer();
		int currentChar;
		// A bare LF ends a line as CR LF does, and CR is dropped wherever it appears. Each byte
		// becomes one char.
		while ((currentChar = arg_in.read()) != '\n') {
			if (currentChar == -1)
				return (lineBuffer.length() > 0) ? lineBuffer.toString() : null;
			if (currentChar != '\r')
				lineBuffer.append((char) currentChar);
		}
		return lineBuffer.toString();
	}
}
