/*
 * Builds a lyrics query URL from a server base string and an "artist - title" string, sends it as
 * a POST, and reads the XML reply's first sg element into a Hashtable. getLyricOfSong chooses the
 * URL layout and calls getlyric, which performs the request and passes the body to
 * parseLyricsResponse. parseLyricsResponse cleans the text and fills the LyricDetails field. The
 * result travels back through that shared field, not through return values, so each call resets it
 * first and calls on one instance overwrite each other's result.
 */
package com.solretra.streamPlayer.lyrics;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetLyrics {
	/**
	 * Sent with every query, as the i= parameter for servers matched by the substring test and as
	 * k= for all others.
	 */
	String ApiKey = "YOUR_LYRICS_API_KEY"; // registered id at the lyrics service
	/**
	 * url_AT and url_L are path suffixes used only for servers whose string contains the tested
	 * substring; other servers get "?k=" appended directly to the base.
	 */
	String url_AT = "/api.php?i="; // for both artist and title

	String url_L = "/txt-api.php?i="; // for a single track string
										// without artist

	Hashtable<String, String> LyricDetails = null;

	/**
	 * Returns null when titles is blank after apostrophes are removed, otherwise whatever getlyric
	 * left in LyricDetails, which stays null if the body was empty or unread.
	 */
	public Hashtable<String, String> getLyricOfSong(String lyricServer_str,
			String titles) {

		String keyUrl = null;

		String songArtist = null;
		String songTitle = null;
		// Cleared so that a result left by an earlier call is never returned.
		LyricDetails = null;

		titles = titles.replace("'", "");
		titles = titles.trim();
		if (titles == null || titles.equals(""))
			return (null);

		// Splits on the first hyphen: "A B - C-D" gives artist "A B" and title "C-D", so later
		// hyphens stay in the title.
		if (titles.contains("-")) {
			try {

				songArtist = titles.substring(0, titles.indexOf("-")).trim();
				songTitle = titles.substring(titles.indexOf("-") + 1,
						titles.length()).trim();

				if (lyricServer_str.contains("lyricsfly")) {
					// Spaces become % before Uri.encode, which then encodes each % as %25, so "A
					// B" is sent as "A%25B".
					songArtist = songArtist.replace(" ", "%");
					songTitle = songTitle.replace(" ", "%");

					// For example: base + "/api.php?i=" + key + "&a=" + artist + "&t=" + title.
					keyUrl = lyricServer_str + url_AT + ApiKey + "&a="
							+ Uri.encode(songArtist) + "&t="
							+ Uri.encode(songTitle);
					getlyric(keyUrl);
					return LyricDetails;
				} else {
					keyUrl = lyricServer_str + "?k=" + ApiKey + "&a="
							+ Uri.encode(songArtist) + "&t="
							+ Uri.encode(songTitle);
					getlyric(keyUrl);
					return LyricDetails;

				}
			} catch (Exception e) {

			}
		} else {
			if (lyricServer_str.contains("lyricsfly")) {

				titles = titles.replace(" ", "%");
				keyUrl = lyricServer_str + url_L + ApiKey + "&l="
						+ Uri.encode(titles);
				getlyric(keyUrl);

				return LyricDetails;
			} else {
				keyUrl = lyricServer_str + "?k=" + ApiKey + "&l="
						+ Uri.encode(titles);
				getlyric(keyUrl);

				return LyricDetails;
			}

		}
		// Reached only when the hyphen branch throws, because every other path returns earlier.
		return (null);
	}

	/**
	 * Returns the raw body, or null for an empty URL, a missing entity, a non-positive content
	 * length or any exception; filling LyricDetails happens as a side effect.
	 */
	private String getlyric(String urlToProcess) {

		if (urlToProcess == null || urlToProcess.equals(""))
			return (null);

		String serverResponse = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httpost = new HttpPost(urlToProcess);

		try {

			HttpEntity my_entity = httpclient.execute(httpost).getEntity();
			if (my_entity == null) {
				return (null);
			}
			InputStream input_Stream;
			input_Stream = my_entity.getContent();

			// An unknown length is reported as -1, so such a body is never read or parsed, and the
			// method returns null.
			int len = (int) my_entity.getContentLength();
			if (len > 0) {
				byte byteresp[] = new byte[len];
				int read_now = 0;
				int req_sz = len;
				int bytes_toRead = len;
				int st_pos = 0;
				int read_cnt = 0;

				// Reads into byteresp from st_pos for the remaining count until len bytes arrive
				// or the stream ends; with len 1000, reads of 600 and then 400 finish in two
				// passes.
				while (read_cnt < bytes_toRead) {
					read_now = 0;
					if (null != input_Stream)
						read_now = input_Stream.read(byteresp, st_pos, req_sz);

					if (-1 == read_now)
						break;
					read_cnt += read_now;
					st_pos += read_now;
					req_sz = bytes_toRead - read_cnt;
				}

				// Uses the platform default charset; if the stream ended early, the unread tail
				// bytes stay zero inside the string.
				serverResponse = new String(byteresp);

				parseLyricsResponse(serverResponse);

				return serverResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections on every path, including the early returns above.
			httpclient.getConnectionManager().shutdown();
		}
		return (null);
	}

	/**
	 * Returns null for a failed parse or a missing sg element, but LyricDetails is already set to
	 * an empty table by then, so getLyricOfSong returns that empty table; only a failure in the
	 * text cleanup leaves the field null.
	 */
	private Hashtable<String, String> parseLyricsResponse(String arg_lyric) {

		if (arg_lyric == null)
			return (null);

		try {

			// Turns [br] markers into real newlines before parsing, so the lyrics keep their line
			// breaks.
			if (arg_lyric.contains("[br]")) {
				arg_lyric = arg_lyric.replace("[br]", "\n");
			}

			// Removing "&amp;" first also turns "&amp;quot;" into " quot;", which the next steps
			// blank as well, with or without the "&".
			if (arg_lyric.contains("&amp;")) {
				arg_lyric = arg_lyric.replace("&amp;", " ");
			}

			if (arg_lyric.contains("quot;")) {
				arg_lyric = arg_lyric.replaceAll("&?quot;", " ");
			}
			// Blanks the #169; entity, with or without its leading &, in the same way as quot;.
			if (arg_lyric.contains("#169;")) {
				arg_lyric = arg_lyric.replaceAll("&?#169;", " ");
			}

		} catch (Exception e) {
			return (null);
		}

		Document obj_doc = null;
		this.LyricDetails = new Hashtable<String, String>();
		try {
			DocumentBuilderFactory doc_build_fact = null;
			DocumentBuilder doc_builder = null;

			doc_build_fact = DocumentBuilderFactory.newInstance();
			// the response comes from the network, so external entities are not resolved
			try {
				doc_build_fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
				doc_build_fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			doc_builder = doc_build_fact.newDocumentBuilder();

			byte bytedata[] = arg_lyric.getBytes();
			InputStream obj_is = new ByteArrayInputStream(bytedata);

			if (obj_is != null) {
				obj_doc = doc_builder.parse(obj_is);
			}
			if (obj_doc == null)
				return (null);
		} catch (IOException obj_exp) {
			return (null);
		} catch (ParserConfigurationException e) {
			return (null);
		} catch (SAXException e) {
			return (null);
		} catch (Exception exp) {
			return (null);
		}
		String checksum;
		String songID;
		String artist;
		String title;
		String album;
		String tx;

		Element feed = obj_doc.getDocumentElement();

		NodeList obj_nod_list = feed.getElementsByTagName("sg");
		if (obj_nod_list == null || obj_nod_list.getLength() <= 0)
			return null;
		// Only the first sg element is read, and any later ones are ignored.
		Node el = obj_nod_list.item(0);
		try {
			NodeList nl;

			// Each tag is searched among all descendants of sg and only its first match is used; a
			// missing tag leaves its key out of the table.
			nl = ((Element) el).getElementsByTagName("cs");
			if (nl != null && nl.getLength() > 0) {
				checksum = nl.item(0).getTextContent();
				this.LyricDetails.put("checksum", checksum);
			}

			nl = ((Element) el).getElementsByTagName("id");
			if (nl != null && nl.getLength() > 0) {
				songID = nl.item(0).getTextContent();
				this.LyricDetails.put("songID", songID);
			}

			nl = ((Element) el).getElementsByTagName("ar");
			if (nl != null && nl.getLength() > 0) {
				artist = nl.item(0).getTextContent();
				this.LyricDetails.put("artist", artist);
			}

			nl = ((Element) el).getElementsByTagName("tt");
			if (nl != null && nl.getLength() > 0) {
				title = nl.item(0).getTextContent();
				this.LyricDetails.put("title", title);
			}

			nl = ((Element) el).getElementsByTagName("al");
			if (nl != null && nl.getLength() > 0) {
				album = nl.item(0).getTextContent();
				this.LyricDetails.put("album", album);
			}

			nl = ((Element) el).getElementsByTagName("tx");
			if (nl != null && nl.getLength() > 0) {
				tx = nl.item(0).getTextContent();
				this.LyricDetails.put("lyrics", tx);
			}
		} catch (Exception exp) {
		}

		// If an exception stops the block above, keys stored before it are kept.
		return LyricDetails;
	}

}
