// Stands in for the maker's site, www.solretra.com/oradio/: sign-in and billing (register.php,
// login.php), bug reports (report.php), channel logs (channellog.php), the country channel lists,
// the lyric server list (lyricservers.xml) and its own station search (search.php).
package com.solretra.stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

final class SolretraSite {

	private SolretraSite() {
	}

	static boolean handle(Exchange ex, Stations stations, Path root) throws IOException {
		String path = ex.path;
		if (!path.startsWith("/oradio/")) {
			return false;
		}
		switch (path.substring("/oradio/".length())) {
		case "register.php":
			register(ex);
			return true;
		case "login.php":
			login(ex);
			return true;
		case "report.php":
			report(ex);
			return true;
		case "channellog.php":
			channelLog(ex);
			return true;
		case "lyricservers.xml":
			ex.reply(200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<servers>\n"
					+ "<server name=\"Solretra Lyrics\" location=\"" + LyricsSite.LOCATION + "\" edit=\""
					+ LyricsSite.HOME + "\" siteurl=\"" + LyricsSite.HOME + "\"></server>\n</servers>\n");
			return true;
		case "search.php":
			search(ex, stations);
			return true;
		default:
			return countryList(ex, root, path);
		}
	}

	// ------------------------------------------------------------ sign-in and billing

	private static void register(Exchange ex) throws IOException {
		String devid = ex.param("devid");
		if (devid == null || devid.isBlank()) {
			ex.reply(200, "text/xml; charset=UTF-8", api("register", "error", "1", "Device id missing", null));
			return;
		}
		boolean known = StubServer.registered().put(devid.trim(), ex.decodedQuery()) != null;
		ex.reply(200, "text/xml; charset=UTF-8",
				api("register", "ok", "0", known ? "Device already registered" : "Device registered", null));
	}

	private static void login(Exchange ex) throws IOException {
		String devid = ex.param("devid");
		String reply;
		if (devid == null || devid.isBlank()) {
			reply = api("login", "error", "1", "Device id missing", null);
		} else if (!StubServer.credit().contains(devid.trim())) {
			reply = api("login", "error", "2", "No credit",
					"<pmesg>Your ORadio credit has run out. Buy credit at www.solretra.com to keep listening.</pmesg>\n"
							+ "<continue>0</continue>\n");
		} else {
			String newest = StubServer.newestVersion();
			String version = ex.param("version");
			boolean update = version != null && !version.isBlank() && compareVersions(version.trim(), newest) < 0;
			reply = api("login", "ok", "0", "Login ok", update
					? "<version>update</version>\n<url>http://www.solretra.com/oradio/download/ORadio-"
							+ Stations.esc(newest) + ".apk</url>\n"
					: "<version>current</version>\n");
		}
		ex.reply(200, "text/xml; charset=UTF-8", reply);
	}

	/** The reply of register.php and login.php; the apiresponse sits inside a root element. */
	private static String api(String request, String result, String code, String description, String more) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<solretra>\n<apiresponse>\n"
				+ "<request>" + request + "</request>\n"
				+ "<response result=\"" + result + "\"></response>\n"
				+ "<code>" + code + "</code>\n"
				+ "<description>" + description + "</description>\n"
				+ (more == null ? "" : more)
				+ "</apiresponse>\n</solretra>\n";
	}

	/** Compares dotted versions part by part, numbers as numbers: "1.9" is older than "1.10". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].trim() : "0";
			String q = i < y.length ? y[i].trim() : "0";
			int c;
			if (p.matches("\\d+") && q.matches("\\d+")) {
				c = new java.math.BigInteger(p).compareTo(new java.math.BigInteger(q));
			} else {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	// ------------------------------------------------------------ reports and logs

	private static void report(Exchange ex) throws IOException {
		boolean complete = ex.params.containsKey("devid") && ex.params.containsKey("emailid");
		for (String field : new String[] { "type", "subject", "summary" }) {
			complete &= ex.param(field) != null && !ex.param(field).isBlank();
		}
		if (complete) {
			StubServer.list("reports").add(ex.decodedQuery());
		}
		ex.reply(200, "text/plain", complete ? "success" : "error");
	}

	private static void channelLog(Exchange ex) throws IOException {
		boolean any = !ex.params.isEmpty();
		if (any) {
			StubServer.list("channelLogs").add(ex.decodedQuery());
		}
		ex.reply(200, "text/plain", any ? "success" : "error");
	}

	// ------------------------------------------------------------ country lists

	/** countries/C/channelXmlFiles/C_states.xml and C_channels.xml; the site holds the USA's. */
	private static boolean countryList(Exchange ex, Path root, String path) throws IOException {
		String[] parts = path.split("/");
		// "", "oradio", "countries", C, "channelXmlFiles", file
		if (parts.length != 6 || !parts[2].equals("countries") || !parts[4].equals("channelXmlFiles")
				|| !parts[3].equals("USA")) {
			return false;
		}
		String raw;
		if (parts[5].equals("USA_states.xml")) {
			raw = "states.xml";
		} else if (parts[5].equals("USA_channels.xml")) {
			raw = "channels.xml";
		} else {
			return false;
		}
		Path file = root.resolve("src/main/res/raw").resolve(raw);
		if (!Files.isRegularFile(file)) {
			return false;
		}
		ex.reply(200, "text/xml", Files.readAllBytes(file));
		return true;
	}

	// ------------------------------------------------------------ station search

	/** search.php: Keyword, and with it optionally Genre and Br ("128 kbps"); each one given must match. */
	private static void search(Exchange ex, Stations stations) throws IOException {
		String keyword = ex.param("Keyword");
		String genre = ex.param("Genre");
		String br = ex.param("Br");
		boolean anything = (keyword != null && !keyword.isBlank()) || genre != null || br != null;
		Integer rate = null;
		if (br != null) {
			String digits = br.trim().replaceAll("^(\\d+).*$", "$1");
			rate = digits.matches("\\d+") ? Integer.valueOf(digits) : Integer.valueOf(-1);
		}
		Integer wanted = rate;
		ex.reply(200, "text/xml; charset=UTF-8", Shoutcast.stationList(Stations.limit(stations.select(s -> anything
				&& (keyword == null || keyword.isBlank() || s.matches(keyword))
				&& (genre == null || s.genre.toLowerCase(Locale.ROOT).equals(genre.trim().toLowerCase(Locale.ROOT)))
				&& (wanted == null || s.br == wanted)), ex.param("limit")), Stations.Station::streamUrl, false));
	}
}
