// Stands in for the HTTP layer of the outside servers: reads one HTTP/1.x request from a
// connection and writes its reply (always closing the connection after it, never chunked).
package com.solretra.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Exchange {

	final Socket socket;
	final InputStream in;
	final OutputStream out;

	String method = "";
	String version = "HTTP/1.0";
	/** Lower case, without a port; "localhost" when the request names none. */
	String host = "localhost";
	/** Percent-decoded path. */
	String path = "/";
	String rawQuery = "";
	final Map<String, String> headers = new HashMap<>();
	/** Query parameters, form-decoded ('+' is a space). */
	final Map<String, String> params = new LinkedHashMap<>();

	Exchange(Socket socket) throws IOException {
		this.socket = socket;
		this.in = new BufferedInputStream(socket.getInputStream());
		this.out = socket.getOutputStream();
	}

	/** Reads the request line, the headers and any body; false when the client sent nothing. */
	boolean read() throws IOException {
		String line;
		do {
			line = readLine();
			if (line == null) {
				return false;
			}
		} while (line.isEmpty());
		int first = line.indexOf(' ');
		int last = line.lastIndexOf(' ');
		if (first < 0) {
			throw new IOException("bad request line: " + line);
		}
		method = line.substring(0, first).toUpperCase(Locale.ROOT);
		String target = last > first ? line.substring(first + 1, last).trim() : line.substring(first + 1).trim();
		if (last > first) {
			version = line.substring(last + 1).trim();
		}
		int count = 0;
		while ((line = readLine()) != null && !line.isEmpty() && count++ < 200) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
		}
		String authority = headers.get("host");
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int start = target.indexOf("://") + 3;
			int slash = target.indexOf('/', start);
			authority = target.substring(start, slash < 0 ? target.length() : slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		if (authority != null && !authority.isEmpty()) {
			host = stripPort(authority.toLowerCase(Locale.ROOT));
		}
		int q = target.indexOf('?');
		path = decode(q < 0 ? target : target.substring(0, q), false);
		rawQuery = q < 0 ? "" : target.substring(q + 1);
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
			params.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
		}
		// The body is skipped without being kept, so only query-string parameters reach params; a
		// form sent in a POST body never reaches the handlers.
		String length = headers.get("content-length");
		if (length != null) {
			long n = Long.parseLong(length.trim());
			while (n > 0) {
				long skipped = in.skip(n);
				if (skipped <= 0) {
					if (in.read() < 0) {
						break;
					}
					skipped = 1;
				}
				n -= skipped;
			}
		}
		return true;
	}

	String param(String name) {
		return params.get(name);
	}

	String header(String name) {
		return headers.get(name);
	}

	/** The whole query, form-decoded. */
	String decodedQuery() {
		return decode(rawQuery, true);
	}

	void reply(int code, String type, String body) throws IOException {
		reply(code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** A complete reply with its Content-Length; a HEAD request gets the headers alone. */
	void reply(int code, String type, byte[] body) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		head.append("Content-Length: ").append(body.length).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!method.equals("HEAD")) {
			out.write(body);
		}
		out.flush();
	}

	private static String reason(int code) {
		switch (code) {
		case 200:
			return "OK";
		case 400:
			return "Bad Request";
		case 404:
			return "Not Found";
		case 405:
			return "Method Not Allowed";
		default:
			return "Status";
		}
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (line.size() > 16384) {
				throw new IOException("line too long");
			}
			line.write(b);
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		String s = line.toString(StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static String stripPort(String authority) {
		if (authority.startsWith("[")) {
			int end = authority.indexOf(']');
			return end < 0 ? authority : authority.substring(0, end + 1);
		}
		int colon = authority.indexOf(':');
		return colon < 0 ? authority : authority.substring(0, colon);
	}

	/** Percent-decodes as UTF-8; '+' becomes a space when asked. A stray '%' stays as it is. */
	static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				bytes.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}
}
