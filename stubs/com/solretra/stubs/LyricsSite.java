// Stands in for the lyrics service at lyrics.solretra.com: lyrics.php?k=KEY&a=artist&t=title (or
// &l=text) looks the song up in stubs/data/lyrics.xml and answers <start><sg>...</sg></start>, with
// no sg element when it has no lyrics for that song.
package com.solretra.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class LyricsSite {

	static final String HOME = "http://lyrics.solretra.com/";
	static final String LOCATION = HOME + "lyrics.php";

	private LyricsSite() {
	}

	static boolean handle(Exchange ex, Path root) throws IOException {
		if (ex.path.equals("/")) {
			ex.reply(200, "text/html; charset=utf-8",
					"<!DOCTYPE html>\n<html><head><title>Solretra Lyrics</title></head>\n"
							+ "<body><h1>Solretra Lyrics</h1></body></html>\n");
			return true;
		}
		if (!ex.path.equals("/lyrics.php")) {
			return false;
		}
		String key = ex.param("k");
		if (key == null || key.isBlank()) {
			ex.reply(400, "text/plain", "missing key");
			return true;
		}
		String artist = norm(ex.param("a"));
		String title = norm(ex.param("t"));
		String line = norm(ex.param("l"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<start>\n");
		Element song = find(root, artist, title, line);
		if (song != null) {
			NodeList lines = song.getElementsByTagName("line");
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < lines.getLength(); i++) {
				text.append(i == 0 ? "" : "[br]").append(lines.item(i).getTextContent().trim());
			}
			CRC32 crc = new CRC32();
			crc.update(text.toString().getBytes(StandardCharsets.UTF_8));
			xml.append("<sg>\n")
					.append("<cs>").append(Long.toHexString(crc.getValue())).append("</cs>\n")
					.append("<id>").append(Stations.esc(song.getAttribute("id"))).append("</id>\n")
					.append("<ar>").append(Stations.esc(song.getAttribute("artist"))).append("</ar>\n")
					.append("<tt>").append(Stations.esc(song.getAttribute("title"))).append("</tt>\n")
					.append("<al>").append(Stations.esc(song.getAttribute("album"))).append("</al>\n")
					.append("<tx>").append(Stations.esc(text.toString())).append("</tx>\n")
					.append("</sg>\n");
		}
		ex.reply(200, "text/xml; charset=UTF-8", xml.append("</start>\n").toString());
		return true;
	}

	/** The song whose artist and title match, or whose title or "artist - title" is the line. */
	private static Element find(Path root, String artist, String title, String line) throws IOException {
		NodeList songs;
		try {
			songs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(root.resolve("stubs/data/lyrics.xml").toFile()).getElementsByTagName("song");
		} catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException("cannot read lyrics.xml", e);
		}
		for (int i = 0; i < songs.getLength(); i++) {
			Element s = (Element) songs.item(i);
			String a = norm(s.getAttribute("artist"));
			String t = norm(s.getAttribute("title"));
			if ((!title.isEmpty() && a.equals(artist) && t.equals(title))
					|| (!line.isEmpty() && (line.equals(t) || line.equals(a + " - " + t) || line.equals(a + " " + t)))) {
				return s;
			}
		}
		return null;
	}

	private static String norm(String s) {
		return s == null ? "" : s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}
}
