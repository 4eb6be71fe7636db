// Stands in for the Icecast stream directory (dir.xiph.org): the HTML result pages of /search and
// /by_format/F, a few stations a page, one field a line, and the /listen/N/listen.m3u playlists.
package com.solretra.stubs;

import java.io.IOException;
import java.util.List;

final class Icecast {

	static final int PAGE_SIZE = 5;

	private Icecast() {
	}

	static boolean handle(Exchange ex, Stations stations) throws IOException {
		String path = ex.path;
		if (path.equals("/search")) {
			String text = ex.param("search");
			page(ex, "Search results for \"" + (text == null ? "" : text) + "\"", stations.select(s -> s.matches(text)));
			return true;
		}
		if (path.startsWith("/by_format/") && path.length() > "/by_format/".length()) {
			String format = path.substring("/by_format/".length());
			page(ex, format + " streams", stations.select(s -> s.format().equalsIgnoreCase(format)));
			return true;
		}
		if (path.startsWith("/listen/") && path.endsWith("/listen.m3u")) {
			String id = path.substring("/listen/".length(), path.length() - "/listen.m3u".length());
			Stations.Station s = stations.byId(id);
			if (s == null) {
				return false;
			}
			ex.reply(200, "audio/x-mpegurl", s.streamUrl() + "\n");
			return true;
		}
		return false;
	}

	/** One page of results; a page past the last one has no servers-list table. */
	private static void page(Exchange ex, String heading, List<Stations.Station> found) throws IOException {
		int page = 0;
		try {
			page = Math.max(0, Integer.parseInt(String.valueOf(ex.param("page")).trim()));
		} catch (NumberFormatException e) {
			page = 0;
		}
		int from = Math.min(found.size(), page * PAGE_SIZE);
		List<Stations.Station> rows = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n");
		html.append("<title>Icecast Stream Directory</title>\n</head>\n<body>\n<div id=\"content\">\n");
		html.append("<h2>").append(Stations.esc(heading)).append("</h2>\n");
		if (rows.isEmpty()) {
			html.append("<p class=\"no-results\">No streams found.</p>\n");
		} else {
			html.append("<table class=\"servers-list\">\n");
			int n = 0;
			for (Stations.Station s : rows) {
				String format = Stations.esc(s.format());
				html.append("<tr class=\"row").append(n++ % 2).append("\">\n");
				html.append("<td class=\"description\">\n");
				html.append("<span class=\"name\"><a href=\"").append(s.streamUrl())
						.append("\" onclick=\"javascript:pageTracker._trackPageview('/stream/website');\">")
						.append(Stations.esc(s.name)).append("</a></span>\n");
				html.append("<span class=\"listeners\">[").append(s.lc).append("&nbsp;listeners]</span>\n");
				html.append("<p class=\"stream-description\">").append(Stations.esc(s.desc)).append("</p>\n");
				html.append("<p class=\"stream-onair\"><strong>On Air:</strong> ").append(Stations.esc(s.ct()))
						.append("</p>\n");
				html.append("<ul class=\"tags\"><li><a href=\"/by_genre/").append(Stations.esc(s.genre)).append("\">")
						.append(Stations.esc(s.genre)).append("</a></li></ul>\n");
				html.append("</td>\n<td class=\"tune-in\">\n");
				html.append("<p>[ <a href=\"/listen/").append(s.id).append("/listen.m3u\" title=\"Listen to ")
						.append(Stations.esc(s.name)).append("\">M3U</a> ]</p>\n");
				html.append("<p class=\"format\"><a href=\"/by_format/").append(format.replace("+", "%2B").replace(" ", "%20"))
						.append("\" title=\"").append(format).append(" streams\">").append(format)
						.append("<span class=\"stream\"> stream</span></a></p>\n");
				html.append("</td>\n</tr>\n");
			}
			html.append("</table>\n");
			html.append("<p class=\"pager\">Page ").append(page + 1).append(" of ")
					.append((found.size() + PAGE_SIZE - 1) / PAGE_SIZE).append("</p>\n");
		}
		html.append("</div>\n</body>\n</html>\n");
		ex.reply(200, "text/html; charset=utf-8", html.toString());
	}
}
