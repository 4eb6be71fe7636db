/*
 * Tests the AAC relay's reading side on byte arrays and local sockets: ADTS header parsing and
 * sync seeking on built frames, ending on read errors, removal of icy metadata from audio reads,
 * the HTTP request line, and a server that never answers. The frames and failing helpers build the
 * input streams. The tests read and set statics in MyMediaEngine (STREAM_ERROR, metaint,
 * m_bandwidth), so each test sets the values it checks.
 */
package com.solretra.ProxyServer.ORadio.AAC.DS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AAC relay's reading side on plain bytes: ADTS frames (AAC LC, 44.1 kHz, stereo), icy metadata, the request. */
@RunWith(RobolectricTestRunner.class)
public class AAC_FrameParserTest {

	/** count frames of len bytes from 0, silent, in size bytes. */
	private static byte[] frames(int size, int len, int count) {
		// Bytes past each 7-byte header stay zero, so every frame is silent. size may be smaller
		// than count * len, which lets the last frame run past the array's end, but each header
		// must still fit.
		byte[] d = new byte[size];
		for (int at = 0; at < count * len; at += len) {
			// ADTS header: sync word and no CRC; profile LC, sampling index 44.1 kHz and 2
			// channels; then the 13-bit frame length split over three bytes. For len 409 the three
			// length bytes carry 0, 51 and 0x3F.
			byte[] h = {-1, (byte) 0xF1, 0x50, (byte) (0x80 | len >> 11), (byte) (len >> 3), (byte) (len << 5 | 0x1F), (byte) 0xFC};
			System.arraycopy(h, 0, d, at, 7);
		}
		return d;
	}

	/**
	 * Returns get_LastSync after a single AacSeekSyncWrap over the given bytes.
	 */
	private static int sync(byte[] stream) {
		AAC_FrameParser p = new AAC_FrameParser(new ByteArrayInputStream(stream));
		p.AacSeekSyncWrap();
		return p.get_LastSync();
	}

	@Test
	public void readsTheHeaderAndSyncsUpToTheStreamsEnd() {
		// A null stream is enough here because the header is read from the array passed to
		// GetAacFrameInfo.
		AAC_FrameParser p = new AAC_FrameParser(null);
		AAC_FrameParser.TAudioFrameInfo info = p.new TAudioFrameInfo();
		// The array holds only the 7-byte header, yet the full frame length of 409 comes back.
		assertEquals(409, p.GetAacFrameInfo(frames(7, 409, 1), 0, 7, info));
		assertEquals(2, info.iChannels);
		assertEquals(44100, info.iSamplingRate);
		assertEquals(409, info.iFrameSize);
		// the last frame runs past the stream's end while it is skipped
		assertEquals(2, sync(frames(2100, 400, 6)));
		// the last frame ends 3 bytes before the first read's end, and no frame follows
		assertEquals(2, sync(frames(2100, 409, 5)));
	}

	/** d, then a read error. */
	private static InputStream failing(byte[] d) {
		// Only bulk reads fail, and only once the data is used up, so a chunked reader sees the
		// bytes followed by an IOException instead of -1.
		final ByteArrayInputStream data = new ByteArrayInputStream(d);
		return new InputStream() {
			@Override
			public int read() {
				return data.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (data.available() == 0) {
					throw new IOException("connection reset");
				}
				return data.read(b, off, len);
			}
		};
	}

	@Test
	public void aReadErrorEndsTheStream() {
		// Set to 1 first so that 2 can only come from the constructor below.
		MyMediaEngine.STREAM_ERROR = 1;
		new AAC_FrameParser(failing(new byte[0]));
		assertEquals(2, MyMediaEngine.STREAM_ERROR);
		// inside a frame
		byte[] d = new byte[2048 + 107];
		// The header sits after 2048 zero bytes and declares 409 bytes, but only 107 bytes follow
		// from its start, so the error hits inside the frame.
		System.arraycopy(frames(7, 409, 1), 0, d, 2048, 7);
		assertNull(new AAC_FrameParser(failing(d)).get_Next_AAC_Frame_FromStream());
	}

	@Test
	public void audioReadsStopAtTheMetadataBlock() throws IOException {
		// After every 16 audio bytes comes one length byte; s[16] is 0, which means an empty
		// block.
		MyMediaEngine.setM_metaint(16);
		byte[] s = new byte[33];
		s[15] = 1;
		s[17] = 2;
		InputStreamWrap_AAC in = new InputStreamWrap_AAC(new ByteArrayInputStream(s));
		byte[] b = new byte[32];
		// The 32-byte buffer gets only 16 bytes: the read stops at the block.
		assertEquals(16, in.read(b));
		assertEquals(1, b[15]);
		// The length byte is skipped, so s[17] becomes b[0].
		assertEquals(16, in.read(b));
		assertEquals(2, b[0]);
		assertEquals(-1, in.read(b, 0, 32));
		// 32 audio bytes are counted out of 33 raw, leaving out the length byte.
		assertEquals(32, MyMediaEngine.m_bandwidth);
	}

	@Test
	public void theRequestKeepsTheUrlsEscapesAndASilentServerIsLeft() throws Exception {
		MyOnlineRadioPlayer_AAC player = new MyOnlineRadioPlayer_AAC();
		// The percent escapes must reach the request line as they stand.
		assertTrue(player.ParseUrls("http://localhost:8000/my%20radio?name=a%26b"));
		assertTrue(player.PrepareConnectCMD().startsWith("GET /my%20radio?name=a%26b HTTP/1.0\r\n"));

		// Starts as true, so the last assertion passes only if the call returned false.
		final boolean[] played = {true};
		// The listener's queue accepts the connection but nothing is ever written, so the client
		// waits for a header that never comes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			final String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			Thread t = new Thread(() -> played[0] = new MyOnlineRadioPlayer_AAC().MakeconnectionandTest(url));
			// Daemon, so a reader that hangs cannot keep the JVM alive.
			t.setDaemon(true);
			t.start();
			t.join(15000);
			assertFalse("header read still waits", t.isAlive());
		}
		assertFalse(played[0]);
	}
}
