// Stands in for the SHOUTcast directory (www.shoutcast.com and its mirror yp.shoutcast.com): the
// station lists of /sbin/newxml.phtml by search text or genre, and the tune-in playlists of
// /sbin/tunein-station.pls. It lists the MP3 and AAC+ stations, as SHOUTcast did.
package com.solretra.stubs;

import java.io.IOException;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

final class Shoutcast {

	private Shoutcast() {
	}

	static boolean handle(Exchange ex, Stations stations) throws IOException {
		if (ex.path.equals("/sbin/newxml.phtml")) {
			String search = ex.param("search");
			String genre = ex.param("genre");
			if (search == null && genre == null) {
				ex.reply(200, "text/xml; charset=UTF-8", genreList(stations));
				return true;
			}
			List<Stations.Station> found = stations.select(s -> listed(s)
					&& (search != null ? s.matches(search)
							: genre.equalsIgnoreCase("Top500") || s.genre.equalsIgnoreCase(genre.trim())));
			ex.reply(200, "text/xml; charset=UTF-8",
					stationList(Stations.limit(found, ex.param("limit")), s -> s.id, true));
			return true;
		}
		if (ex.path.equals("/sbin/tunein-station.pls")) {
			Stations.Station s = stations.byId(String.valueOf(ex.param("id")).trim());
			if (s == null || !listed(s)) {
				return false;
			}
			String pls = "[playlist]\r\n"
					+ "numberofentries=1\r\n"
					+ "File1=" + s.streamUrl() + "\r\n"
					+ "Title1=" + s.name + "\r\n"
					+ "Length1=-1\r\n"
					+ "Version=2\r\n";
			ex.reply(200, "audio/x-scpls", pls);
			return true;
		}
		return false;
	}

	private static boolean listed(Stations.Station s) {
		return s.isMp3() || s.isAacPlus();
	}

	private static String genreList(Stations stations) {
		TreeSet<String> genres = new TreeSet<>();
		stations.select(Shoutcast::listed).forEach(s -> genres.add(s.genre));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<genrelist>\n");
		for (String g : genres) {
			xml.append("<genre name=\"").append(Stations.esc(g)).append("\"></genre>\n");
		}
		return xml.append("</genrelist>\n").toString();
	}

	/** A station list: one station element a station, with the id that idOf gives. */
	static String stationList(List<Stations.Station> list, Function<Stations.Station, String> idOf, boolean tunein) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<stationlist>\n");
		if (tunein) {
			xml.append("<tunein base=\"/sbin/tunein-station.pls\"></tunein>\n");
		}
		for (Stations.Station s : list) {
			xml.append("<station name=\"").append(Stations.esc(s.name))
					.append("\" mt=\"").append(Stations.esc(s.mt))
					.append("\" id=\"").append(Stations.esc(idOf.apply(s)))
					.append("\" br=\"").append(s.br)
					.append("\" genre=\"").append(Stations.esc(s.genre))
					.append("\" ct=\"").append(Stations.esc(s.ct()))
					.append("\" lc=\"").append(s.lc)
					.append("\"></station>\n");
		}
		return xml.append("</stationlist>\n").toString();
	}
}
