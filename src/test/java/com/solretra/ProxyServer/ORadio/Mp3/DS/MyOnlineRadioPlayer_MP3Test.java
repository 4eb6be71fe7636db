/*
 * Checks the MP3 side's ICY handling. InputStreamWrap_MP3 must return only audio bytes, queue each
 * title at the count of audio bytes read before its block, add audio bytes to m_bandwidth, and
 * pass read errors up while keeping its place. MyOnlineRadioPlayer_MP3 is also run against an
 * out-of-range port and against a live station until closeMOP. The metadata queue and metaint are
 * static, so each test resets them first.
 */
package com.solretra.ProxyServer.ORadio.Mp3.DS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ProxyServer.ORadio.Metareder.myMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MP3 reader: ICY metadata stripped from the audio, titles queued at their byte position. */
@RunWith(RobolectricTestRunner.class)
public class MyOnlineRadioPlayer_MP3Test {

	@Test
	public void wrapperStripsMetadataBlocksAndQueuesTitlesAtTheirPosition() throws Exception {
		MyMediaEngine.obj_myMetadata = myMetadata.get_MetadataStoreObj();
		MyMediaEngine.obj_myMetadata.clear_Metadata();
		// Each block follows 10 audio bytes.
		MyMediaEngine.setM_metaint(10);
		byte[] title = "StreamTitle='X - Y';".getBytes();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		raw.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		// The length byte counts 16-byte units: 2 means a 32-byte block, so the title is padded to
		// 32.
		raw.write(2);
		raw.write(title);
		raw.write(new byte[32 - title.length]);
		raw.write(new byte[] { 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 });
		// Length 0 means no block, and the audio goes on at once.
		raw.write(0);
		raw.write(new byte[] { 21, 22, 23 });

		InputStream wrap = new InputStreamWrap_MP3(new ByteArrayInputStream(raw.toByteArray()));
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		// A 7-byte buffer makes the reads cross block boundaries.
		byte[] buf = new byte[7];
		int n;
		while ((n = wrap.read(buf)) != -1) {
			audio.write(buf, 0, n);
		}
		byte[] expected = new byte[23];
		for (int i = 0; i < 23; i++) {
			expected[i] = (byte) (i + 1);
		}
		assertArrayEquals(expected, audio.toByteArray());
		// get_Metadata(pos) gives a title only once pos reaches its queued position, which here is
		// 10.
		assertEquals("", MyMediaEngine.obj_myMetadata.get_Metadata(9));
		assertEquals("'X - Y'", MyMediaEngine.obj_myMetadata.get_Metadata(10));
		assertEquals("", MyMediaEngine.obj_myMetadata.get_Metadata(100));
		// 23 audio bytes, with the length bytes and the 32-byte block left out.
		assertEquals(23, MyMediaEngine.m_bandwidth);
	}

	@Test
	public void wrapperPassesReadErrorsOnAndQueuesNoCutTitle() throws Exception {
		MyMediaEngine.obj_myMetadata = myMetadata.get_MetadataStoreObj();
		MyMediaEngine.obj_myMetadata.clear_Metadata();
		// Every 4 audio bytes.
		MyMediaEngine.setM_metaint(4);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// Length 1 gives a 16-byte block, exactly the size of the title that follows.
		raw.write(new byte[] { 1, 2, 3, 4, 1 });
		raw.write("StreamTitle='A';".getBytes());
		// Length 2 announces 32 bytes, but only 16 arrive before the data ends.
		raw.write(new byte[] { 5, 6, 7, 8, 2 });
		raw.write("StreamTitle='B -".getBytes()); // the stream ends inside this block
		byte[] data = raw.toByteArray();
		// the read of the first length byte fails once, as a timed-out read does
		InputStream flaky = new InputStream() {
			int pos = 0;
			boolean failed = false;

			// Only read() is overridden, so the inherited bulk read calls it byte by byte; it
			// throws once, at position 4, the first length byte.
			public int read() throws IOException {
				if (pos == 4 && !failed) {
					failed = true;
					throw new IOException("timed out");
				}
				return pos < data.length ? data[pos++] & 0xFF : -1;
			}
		};
		InputStream wrap = new InputStreamWrap_MP3(flaky);
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		byte[] buf = new byte[7];
		int n = 0;
		// The IOException is swallowed and reading goes on; the wrapper must resume at that same
		// length byte, or the block would leak into the audio.
		while (n != -1) {
			try {
				n = wrap.read(buf, 0, buf.length);
				if (n > 0)
					audio.write(buf, 0, n);
			} catch (IOException timedOut) {
			}
		}
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, audio.toByteArray());
		// The cut block yields no title.
		assertEquals(Arrays.asList("'A'"), MyMediaEngine.obj_myMetadata.metaData);
		assertEquals(8, MyMediaEngine.m_bandwidth);
	}

	/**
	 * Port 99999 is out of range, so no socket is made.
	 */
	@Test
	public void readerReturnsOnAPortOutOfRange() {
		// the socket is never made; the reader must end quietly, not throw from its clean-up
		new MyOnlineRadioPlayer_MP3().MakeconnectionandTest("http://localhost:99999/stream/1003");
	}

	@Test
	public void readerReadsTheStationsTitlesUntilClosed() throws Exception {
		AppHost.up();
		MyMediaEngine.obj_myMetadata = myMetadata.get_MetadataStoreObj();
		MyMediaEngine.obj_myMetadata.clear_Metadata();
		MyOnlineRadioPlayer_MP3 reader = new MyOnlineRadioPlayer_MP3();
		// The read blocks, so it runs on its own thread.
		Thread reading = new Thread(() -> reader.MakeconnectionandTest("http://localhost/stream/1003"));
		reading.start();
		long end = System.currentTimeMillis() + 15000;
		// Polls for up to 15 s until two titles are queued.
		while (MyMediaEngine.obj_myMetadata.metaData.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList("'Dusty Creek - Porch Light'", "'June Calloway - Wheat Fields'"),
				MyMediaEngine.obj_myMetadata.metaData.subList(0, 2));
		// closeMOP must end the blocking read, or the join times out and the thread is still
		// alive.
		reader.closeMOP();
		reading.join(5000);
		assertFalse(reading.isAlive());
	}
}
