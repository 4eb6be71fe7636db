// Stands in for every outside server the app talks to: the Solretra site (www.solretra.com), its
// lyrics service (lyrics.solretra.com), the SHOUTcast directory (www/yp.shoutcast.com), the Icecast
// directory (dir.xiph.org), NPR's station API (api.npr.org) and the radio stations' own stream
// servers (localhost). One server on port 80 answers for all of them, by Host header and path.
package com.solretra.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in server once per JVM and holds the controls that tests use.
 *
 * <p>Robolectric may load this class in several class loaders, so everything mutable lives in one
 * map of JDK types kept in the system properties, shared by all of them.
 */
public final class StubServer {

	static final int PORT = 80;
	private static final String STATE_KEY = "com.solretra.stubs.state";
	static final String DEFAULT_VERSION = "1.0";

	private StubServer() {
	}

	// ---------------------------------------------------------------- controls

	/** Starts the server on port 80 of the address www.solretra.com resolves to; does nothing if it is up. */
	public static void start() {
		Map<String, Object> state = state();
		synchronized (state) {
			if (state.containsKey("server")) {
				return;
			}
			InetAddress address;
			try {
				address = InetAddress.getByName("www.solretra.com");
			} catch (IOException e) {
				throw new IllegalStateException("www.solretra.com does not resolve; is -Djdk.net.hosts.file set?", e);
			}
			ServerSocket listener;
			try {
				listener = new ServerSocket();
				listener.setReuseAddress(true);
				listener.bind(new InetSocketAddress(address, PORT), 100);
			} catch (BindException e) {
				if (String.valueOf(e.getMessage()).contains("in use")) {
					state.put("server", "already up at " + address.getHostAddress() + ":" + PORT);
					return;
				}
				throw new IllegalStateException("cannot bind " + address + ":" + PORT, e);
			} catch (IOException e) {
				throw new IllegalStateException("cannot bind " + address + ":" + PORT, e);
			}
			Path root = projectRoot();
			ExecutorService workers = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server-connection");
				t.setDaemon(true);
				return t;
			});
			Thread acceptor = new Thread(() -> {
				while (true) {
					try {
						Socket socket = listener.accept();
						workers.execute(() -> serve(socket, root));
					} catch (IOException e) {
						if (listener.isClosed()) {
							return;
						}
					}
				}
			}, "stub-server-accept");
			acceptor.setDaemon(true);
			acceptor.start();
			state.put("server", "listening at " + address.getHostAddress() + ":" + PORT);
		}
	}

	/** Gives the device credit, so that the site's login answers ok for it. */
	public static void giveCredit(String devid) {
		credit().add(devid);
	}

	/** Takes the device's credit away again, so that login answers unpaid. */
	public static void takeCredit(String devid) {
		credit().remove(devid);
	}

	/** The newest app version the site holds; login asks an older app to update. Default "1.0". */
	public static void setNewestVersion(String version) {
		state().put("newestVersion", version);
	}

	/** Whether register.php has stored this device. */
	public static boolean isRegistered(String devid) {
		return registered().containsKey(devid);
	}

	/** The decoded query of each report that report.php stored, oldest first. */
	public static List<String> reports() {
		return List.copyOf(list("reports"));
	}

	/** The decoded query of each line channellog.php stored, oldest first. */
	public static List<String> channelLogs() {
		return List.copyOf(list("channelLogs"));
	}

	// ---------------------------------------------------------------- shared state

	@SuppressWarnings("unchecked")
	private static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().computeIfAbsent(STATE_KEY,
				k -> new ConcurrentHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	static Set<String> credit() {
		return (Set<String>) state().computeIfAbsent("credit", k -> ConcurrentHashMap.<String>newKeySet());
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> registered() {
		return (Map<String, String>) state().computeIfAbsent("registered", k -> new ConcurrentHashMap<String, String>());
	}

	@SuppressWarnings("unchecked")
	static List<String> list(String name) {
		return (List<String>) state().computeIfAbsent(name, k -> new CopyOnWriteArrayList<String>());
	}

	static String newestVersion() {
		return (String) state().getOrDefault("newestVersion", DEFAULT_VERSION);
	}

	// ---------------------------------------------------------------- serving

	/** The project folder: the first of the working folder and its parents that holds stubs/data. */
	static Path projectRoot() {
		for (Path p = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); p != null; p = p.getParent()) {
			if (Files.isRegularFile(p.resolve("stubs/data/stations.xml"))) {
				return p;
			}
		}
		String hosts = System.getProperty("jdk.net.hosts.file");
		if (hosts != null) {
			Path p = Paths.get(hosts).toAbsolutePath().getParent();
			if (p != null && p.getParent() != null && Files.isRegularFile(p.resolve("data/stations.xml"))) {
				return p.getParent();
			}
		}
		throw new IllegalStateException("no stubs/data/stations.xml above " + System.getProperty("user.dir"));
	}

	private static void serve(Socket socket, Path root) {
		try (Socket s = socket) {
			s.setSoTimeout(10000);
			s.setTcpNoDelay(true);
			Exchange ex = new Exchange(s);
			if (ex.read()) {
				dispatch(ex, root);
			}
			ex.out.flush();
			s.shutdownOutput();
			drain(s);
		} catch (IOException | RuntimeException e) {
			// the client went away, or sent something unreadable: nothing more to say to it
		}
	}

	private static void dispatch(Exchange ex, Path root) throws IOException {
		if (!ex.method.equals("GET") && !ex.method.equals("POST") && !ex.method.equals("HEAD")) {
			ex.reply(405, "text/plain", "Method Not Allowed");
			return;
		}
		Stations stations = new Stations(root);
		boolean answered;
		switch (ex.host) {
		case "www.solretra.com":
			answered = SolretraSite.handle(ex, stations, root);
			break;
		case "lyrics.solretra.com":
			answered = LyricsSite.handle(ex, root);
			break;
		case "www.shoutcast.com":
		case "yp.shoutcast.com":
			answered = Shoutcast.handle(ex, stations);
			break;
		case "dir.xiph.org":
			answered = Icecast.handle(ex, stations);
			break;
		case "api.npr.org":
			answered = Npr.handle(ex, stations);
			break;
		default:
			// streams: localhost, an address literal, or a request with no Host (as the app's own
			// stream readers send)
			boolean local = ex.host.equals("localhost") || ex.host.matches("[0-9.]+|\\[[0-9a-f:]+\\]");
			answered = local && StationStream.handle(ex, stations);
		}
		if (!answered) {
			ex.reply(404, "text/plain", "Not Found");
		}
	}

	/** Reads what the client still sends, so that closing does not reset the connection. */
	private static void drain(Socket s) {
		try {
			s.setSoTimeout(200);
			InputStream in = s.getInputStream();
			byte[] buf = new byte[4096];
			int total = 0;
			int n;
			while (total < 65536 && (n = in.read(buf)) > 0) {
				total += n;
			}
		} catch (IOException e) {
			// closed or quiet: done
		}
	}
}
