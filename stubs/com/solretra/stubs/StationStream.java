// Stands in for the radio stations' own stream servers (SHOUTcast/Icecast style, on localhost):
// GET /stream/N answers the station's headers and then audio frames with silent payloads (MPEG-1
// Layer III for MP3 stations, ADTS for AAC+ stations, Ogg pages for the Ogg station), with an ICY
// metadata block every icy-metaint audio bytes when the client asks with icy-metadata: 1. The body
// is neither chunked nor sized: it runs until the client goes, or for at most a minute.
package com.solretra.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class StationStream {

	/** The stream runs this many times faster than real time. */
	static final int PACE = 4;
	/** Each track lasts this many metadata intervals (one interval is one second of audio). */
	static final int TRACK_INTERVALS = 6;
	/**
	 * A real station's stream has no end; this one stops after 8 MiB (8,388,608 bytes) or one
	 * minute, whichever comes first. At 128 kbps and PACE 4 it sends 64000 bytes a second, so the
	 * minute comes first.
	 */
	static final long MAX_BYTES = 8L << 20;
	static final long MAX_NANOS = 60_000_000_000L;

	/** Closes a stream's connection a little after its time bound, even when a write is stuck. */
	private static final ScheduledExecutorService CLOSER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stub-stream-closer");
		t.setDaemon(true);
		return t;
	});

	private StationStream() {
	}

	static boolean handle(Exchange ex, Stations stations) throws IOException {
		if (!ex.path.startsWith("/stream/")) {
			return false;
		}
		Stations.Station s = stations.byId(ex.path.substring("/stream/".length()));
		if (s == null) {
			return false;
		}
		String asked = ex.header("icy-metadata");
		boolean meta = asked != null && asked.trim().equals("1");
		int metaint = metaint(s);
		StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\n");
		head.append("content-type: ").append(s.mt).append("\r\n");
		head.append("icy-name: ").append(s.name).append("\r\n");
		head.append("icy-genre: ").append(s.genre).append("\r\n");
		head.append("icy-br: ").append(s.br).append("\r\n");
		if (meta) {
			head.append("icy-metaint: ").append(metaint).append("\r\n");
		}
		head.append("\r\n");
		OutputStream out = ex.out;
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		if (ex.method.equals("HEAD")) {
			return true;
		}
		CLOSER.schedule(() -> {
			try {
				ex.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}, MAX_NANOS + 5_000_000_000L, TimeUnit.NANOSECONDS);
		Audio audio = new Audio(s);
		// A real station's server paces its sending to the bit rate; this one sends PACE times as
		// fast, so with 6 intervals a track the title changes every 1.5 seconds.
		long rate = (long) s.br * 125 * PACE; // bytes a second
		byte[] buf = new byte[(int) Math.max(512, rate / 20)];
		long start = System.nanoTime();
		long sent = 0;
		int sinceMeta = 0;
		int block = 0;
		while (sent < MAX_BYTES && System.nanoTime() - start < MAX_NANOS) {
			int n = meta ? Math.min(buf.length, metaint - sinceMeta) : buf.length;
			audio.fill(buf, n);
			out.write(buf, 0, n);
			sent += n;
			sinceMeta += n;
			if (meta && sinceMeta == metaint) {
				out.write(metaBlock(s.tracks, block++));
				sinceMeta = 0;
			}
			out.flush();
			long wait = start + sent * 1_000_000_000L / rate - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return true;
				}
			}
		}
		return true;
	}

	/** One second of audio at the station's bit rate: 16000 bytes at 128 kbps. */
	static int metaint(Stations.Station s) {
		return s.br * 125;
	}

	/**
	 * The metadata block after interval k: the title when it changes (track k / TRACK_INTERVALS, round
	 * the list; the first block always has it), otherwise an empty block (a zero length byte).
	 */
	static byte[] metaBlock(List<String> tracks, int k) {
		if (tracks.isEmpty()) {
			return new byte[] { 0 };
		}
		String title = tracks.get(k / TRACK_INTERVALS % tracks.size());
		if (k > 0 && title.equals(tracks.get((k - 1) / TRACK_INTERVALS % tracks.size()))) {
			return new byte[] { 0 };
		}
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		int units = Math.min(255, (text.length + 15) / 16);
		byte[] block = new byte[1 + units * 16];
		block[0] = (byte) units;
		System.arraycopy(text, 0, block, 1, Math.min(text.length, units * 16));
		return block;
	}

	/** An endless run of frames (or Ogg pages) with zero payloads, at the station's bit rate. */
	private static final class Audio {
		private static final int[] MP3_RATES = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		private static final int[] OGG_CRC = new int[256];

		static {
			for (int i = 0; i < 256; i++) {
				int r = i << 24;
				for (int j = 0; j < 8; j++) {
					r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04C11DB7 : r << 1;
				}
				OGG_CRC[i] = r;
			}
		}

		private final Stations.Station station;
		private byte[] frame = new byte[0];
		private int pos;
		/** Carried remainder, so that frame sizes average out to the exact bit rate. */
		private long remainder;
		private int pages;

		Audio(Stations.Station station) {
			this.station = station;
		}

		void fill(byte[] buf, int len) {
			int off = 0;
			while (off < len) {
				if (pos == frame.length) {
					frame = station.isAacPlus() ? adts() : station.isOgg() ? oggPage() : mp3();
					pos = 0;
				}
				int n = Math.min(len - off, frame.length - pos);
				System.arraycopy(frame, pos, buf, off, n);
				pos += n;
				off += n;
			}
		}

		/** Frame size in bytes for `perFrame` = bytes per frame times 44100, padding carried over. */
		private int size(long perFrame) {
			remainder += perFrame % 44100;
			int extra = 0;
			if (remainder >= 44100) {
				remainder -= 44100;
				extra = 1;
			}
			return (int) (perFrame / 44100) + extra;
		}

		/** MPEG-1 Layer III, 44.1 kHz, joint stereo, no CRC: 1152 samples, 144 * bitrate / 44100 bytes. */
		private byte[] mp3() {
			int index = 9; // 128 kbps when the rate is not one of Layer III's
			for (int i = 1; i < MP3_RATES.length; i++) {
				if (MP3_RATES[i] == station.br) {
					index = i;
				}
			}
			int base = (int) (144000L * MP3_RATES[index] / 44100);
			int size = size(144000L * MP3_RATES[index]);
			int padding = size - base;
			byte[] f = new byte[size];
			f[0] = (byte) 0xFF;
			f[1] = (byte) 0xFB;
			f[2] = (byte) ((index << 4) | (padding << 1));
			f[3] = (byte) 0x44;
			return f;
		}

		/** ADTS, MPEG-4 AAC LC, 44.1 kHz (index 4), channel configuration 2, no CRC: 1024 samples a frame. */
		private byte[] adts() {
			int len = size(128000L * station.br);
			byte[] f = new byte[len];
			f[0] = (byte) 0xFF;
			f[1] = (byte) 0xF1;
			f[2] = (byte) ((1 << 6) | (4 << 2));
			f[3] = (byte) ((2 << 6) | ((len >> 11) & 0x03));
			f[4] = (byte) ((len >> 3) & 0xFF);
			f[5] = (byte) (((len & 0x07) << 5) | 0x1F);
			f[6] = (byte) 0xFC;
			return f;
		}

		/** An Ogg page holding one packet of 15 * 255 zero bytes. */
		private byte[] oggPage() {
			int segments = 16;
			int body = 15 * 255;
			byte[] p = new byte[27 + segments + body];
			p[0] = 'O';
			p[1] = 'g';
			p[2] = 'g';
			p[3] = 'S';
			p[5] = (byte) (pages == 0 ? 0x02 : 0x00);
			long granule = (long) (pages + 1) * 1024;
			for (int i = 0; i < 8; i++) {
				p[6 + i] = (byte) (granule >>> (8 * i));
			}
			int serial = Integer.parseInt(station.id);
			for (int i = 0; i < 4; i++) {
				p[14 + i] = (byte) (serial >>> (8 * i));
				p[18 + i] = (byte) (pages >>> (8 * i));
			}
			p[26] = (byte) segments;
			for (int i = 0; i < 15; i++) {
				p[27 + i] = (byte) 255;
			}
			p[27 + 15] = 0;
			int crc = 0;
			for (byte b : p) {
				crc = (crc << 8) ^ OGG_CRC[((crc >>> 24) ^ b) & 0xFF];
			}
			for (int i = 0; i < 4; i++) {
				p[22 + i] = (byte) (crc >>> (8 * i));
			}
			pages++;
			return p;
		}
	}
}
