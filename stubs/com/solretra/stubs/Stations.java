// Stands in for the station catalogues behind the directories and the stream servers: the
// stations of stubs/data/stations.xml, read afresh for each request, with the matching, ordering
// and escaping that the stand-in directories share.
package com.solretra.stubs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Stations {

	static final class Station {
		String id;
		String name;
		String genre;
		int br;
		String mt;
		int lc;
		String desc;
		boolean npr;
		List<String> tracks;

		/** The track on air when a listener tunes in: each stream starts at the first. */
		String ct() {
			return tracks.isEmpty() ? "" : tracks.get(0);
		}

		String streamUrl() {
			return "http://localhost/stream/" + id;
		}

		boolean isMp3() {
			return mt.equals("audio/mpeg");
		}

		boolean isAacPlus() {
			return mt.equals("audio/aacp");
		}

		boolean isOgg() {
			return mt.contains("ogg");
		}

		/** The format name the Icecast directory gives. */
		String format() {
			return isMp3() ? "MP3" : isAacPlus() ? "AAC+" : isOgg() ? "Ogg Vorbis" : mt;
		}

		/** Whether every word of the text is in the name, genre, description or current track. */
		boolean matches(String text) {
			if (text == null || text.isBlank()) {
				return false;
			}
			String hay = (name + " " + genre + " " + desc + " " + ct()).toLowerCase(Locale.ROOT);
			return Arrays.stream(text.trim().toLowerCase(Locale.ROOT).split("\\s+")).allMatch(hay::contains);
		}
	}

	final List<Station> all;

	Stations(Path root) {
		this.all = read(root.resolve("stubs/data/stations.xml"));
	}

	Station byId(String id) {
		return all.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
	}

	/** The stations that pass, most listeners first. */
	List<Station> select(Predicate<Station> filter) {
		return all.stream().filter(filter).sorted(Comparator.comparingInt((Station s) -> s.lc).reversed())
				.collect(Collectors.toList());
	}

	private static List<Station> read(Path file) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			NodeList nodes = f.newDocumentBuilder().parse(file.toFile()).getElementsByTagName("station");
			List<Station> list = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				Station s = new Station();
				s.id = e.getAttribute("id");
				s.name = e.getAttribute("name");
				s.genre = e.getAttribute("genre");
				s.br = Integer.parseInt(e.getAttribute("br"));
				s.mt = e.getAttribute("mt");
				s.lc = Integer.parseInt(e.getAttribute("lc"));
				s.desc = e.getAttribute("desc");
				s.npr = e.getAttribute("npr").equals("yes");
				s.tracks = new ArrayList<>();
				for (String t : e.getAttribute("tracks").split("\\|")) {
					if (!t.isBlank()) {
						s.tracks.add(t.trim());
					}
				}
				list.add(s);
			}
			return list;
		} catch (IOException | org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	/** Escapes text for XML and HTML, in content and in attribute values. */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/** A limit of "N" or "offset,N" applied to a list; no or bad limit gives the whole list. */
	static <T> List<T> limit(List<T> list, String limit) {
		int from = 0;
		int count = list.size();
		if (limit != null) {
			try {
				String[] parts = limit.trim().split(",");
				if (parts.length == 2) {
					from = Integer.parseInt(parts[0].trim());
					count = Integer.parseInt(parts[1].trim());
				} else {
					count = Integer.parseInt(parts[0]);
				}
			} catch (NumberFormatException e) {
				count = list.size();
			}
		}
		from = Math.max(0, Math.min(from, list.size()));
		int to = Math.max(from, Math.min(list.size(), from + Math.max(0, count)));
		return list.subList(from, to);
	}
}
