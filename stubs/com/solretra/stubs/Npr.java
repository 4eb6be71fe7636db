// Stands in for NPR's station API (api.npr.org): /stations?id=N describes a member station with its
// links, the audio stream being the url of typeId 10. Stations that NPR does not know give an
// empty list.
package com.solretra.stubs;

import java.io.IOException;

final class Npr {

	private Npr() {
	}

	static boolean handle(Exchange ex, Stations stations) throws IOException {
		if (!ex.path.equals("/stations")) {
			return false;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stations>\n");
		Stations.Station s = stations.byId(String.valueOf(ex.param("id")).trim());
		if (s != null && s.npr) {
			xml.append("<station id=\"").append(s.id).append("\">\n");
			xml.append("<name>").append(Stations.esc(s.name)).append("</name>\n");
			xml.append("<format>").append(Stations.esc(s.genre)).append("</format>\n");
			xml.append("<url typeId=\"7\" title=\"Playlist\">http://dir.xiph.org/listen/").append(s.id)
					.append("/listen.m3u</url>\n");
			xml.append("<url typeId=\"10\" title=\"Audio stream\">").append(s.streamUrl()).append("</url>\n");
			xml.append("</station>\n");
		}
		ex.reply(200, "text/xml; charset=UTF-8", xml.append("</stations>\n").toString());
		return true;
	}
}
