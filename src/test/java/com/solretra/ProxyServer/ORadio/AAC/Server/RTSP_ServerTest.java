package com.solretra.ProxyServer.ORadio.AAC.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ProxyServer.ORadio.Metareder.myMetadata;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Acts as the player's RTSP client against the relay of an AAC+ station of the stand-in (port 9990: run alone). */
@RunWith(RobolectricTestRunner.class)
public class RTSP_ServerTest {

	private Socket rtsp;
	private BufferedReader in;
	private OutputStream out;
	private int cseq;

	/** Sends one request and gives the answer, its SDP body included. */
	private String ask(String request) throws Exception {
		out.write((request + "\r\nCSeq: " + (++cseq) + "\r\n").getBytes());
		out.write(request.startsWith("SETUP") ? new byte[0] : "\r\n".getBytes());
		out.flush();
		StringBuilder answer = new StringBuilder();
		int length = 0;
		for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
			answer.append(line).append('\n');
			if (line.toLowerCase().startsWith("content-length:")) {
				// 15 is the length of "content-length:".
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		// The body is read one char per byte, which holds for the ASCII SDP.
		for (int i = 0; i < length; i++) {
			answer.append((char) in.read());
		}
		return answer.toString();
	}

	private static String header(String answer, String name) {
		// The leading .* is greedy, so this takes the last header of that name. With no such
		// header, the whole answer comes back unchanged.
		return answer.replaceAll("(?s).*\n" + name + ": ([^\n]*)\n.*", "$1");
	}

	/** Starts the relay for the AAC+ station and connects to it as its RTSP client. */
	private void connect() throws Exception {
		AppHost.up();
		if (MyMediaEngine.obj_AudeoStream != null) {
			// A stream left by an earlier test is closed so this relay starts its own.
			MyMediaEngine.obj_AudeoStream.Close_AudioStream();
		}
		MyMediaEngine.obj_myMetadata = myMetadata.get_MetadataStoreObj();
		// Emptied so the first queued title belongs to this run.
		MyMediaEngine.obj_myMetadata.clear_Metadata();
		MyMediaEngine.aac_channel_To_Play = MyMediaEngine.channel_Url = "http://localhost/stream/1002";
		RTSP_Server.main(null);
		rtsp = null;
		// Up to 100 tries, 50 ms apart, about 5 s, while the relay starts listening.
		for (int i = 0; rtsp == null; i++) {
			try {
				rtsp = new Socket("127.0.0.1", 9990);
			} catch (Exception e) {
				assertTrue("relay listens on 9990", i < 100);
				Thread.sleep(50);
			}
		}
		// A read with no answer fails after 5 s instead of hanging.
		rtsp.setSoTimeout(5000);
		in = new BufferedReader(new InputStreamReader(rtsp.getInputStream()));
		out = rtsp.getOutputStream();
	}

	/** Receives until the relay is silent for half a second; false if it keeps sending. */
	private static boolean stops(DatagramSocket rtp) throws Exception {
		rtp.setSoTimeout(500);
		try {
			// 50 packets with no 500 ms gap means the relay is still sending.
			for (int n = 0; n < 50; n++) {
				rtp.receive(new DatagramPacket(new byte[2048], 2048));
			}
			return false;
		} catch (SocketTimeoutException e) {
			return true;
		} finally {
			// Back to 5 s for the receives that follow.
			rtp.setSoTimeout(5000);
		}
	}

	@Test
	public void relaysTheStationsAdtsFramesOverRtp() throws Exception {
		connect();
		DatagramSocket rtp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		rtp.setSoTimeout(5000);
		// client_port names this port and the one above it.
		int port = rtp.getLocalPort();
		try {
			String url = "rtsp://127.0.0.1:9990/";
			assertTrue(ask("OPTIONS " + url + " RTSP/1.0").contains("Public: DESCRIBE, SETUP, TEARDOWN, PLAY"));
			// the stand-in's ADTS: AAC LC, 44.1 kHz, 2 channels: AudioSpecificConfig 0x1210
			String sdp = ask("DESCRIBE " + url + " RTSP/1.0");
			assertTrue(sdp, sdp.contains("a=rtpmap:96 MPEG4-GENERIC/44100\r\n"));
			assertTrue(sdp, sdp.contains(";config=1210\r\n"));
			String ports = "client_port=" + port + "-" + (port + 1);
			String setup = ask("SETUP " + url + "track1 RTSP/1.0\r\nTransport: RTP/AVP;unicast;" + ports + "\r\n");
			assertTrue(setup.contains(ports));
			assertTrue(ask("PLAY " + url + " RTSP/1.0").startsWith("RTSP/1.0 200 OK"));

			// 64 kbps frames of 185 or 186 bytes, silent: 178 or 179 bytes once the 7-byte header is off
			int seq = -1;
			for (int n = 0; n < 120; n++) {
				DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
				rtp.receive(packet);
				byte[] p = packet.getData();
				// Each frame is preceded by 12 bytes of RTP header plus 4 bytes of AU header
				// section.
				int payload = packet.getLength() - 16;
				// RTP version 2, with no padding, extension or CSRC.
				assertEquals(0x80, p[0] & 0xFF);
				// The marker bit is set and the payload type is 96, the one the SDP maps.
				assertEquals(0xE0, p[1] & 0xFF);
				int s = ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
				// Sequence numbers rise by one with no gap.
				assertTrue(seq == -1 || s == seq + 1);
				seq = s;
				// AU-headers-length is given in bits: one 16-bit AU header.
				assertEquals(16, ((p[12] & 0xFF) << 8) | (p[13] & 0xFF));
				// AU-size takes 13 bits, then 3 bits of index follow: 178 is sent as 0x05 and
				// 0x90.
				assertEquals(payload, ((p[14] & 0xFF) << 5) | ((p[15] & 0xFF) >> 3));
				// 64000 / 8 * 1024 / 44100 is about 185.8 bytes a frame, so each frame is 185 or
				// 186 bytes.
				assertTrue("payload " + payload, payload == 178 || payload == 179);
				for (int i = 16; i < packet.getLength(); i++) {
					assertEquals(0, p[i]);
				}
			}
			// the title blocks went to the title queue, not into the frames
			assertTrue(MyMediaEngine.obj_myMetadata.metaData.toString(),
					MyMediaEngine.obj_myMetadata.metaData.get(0).contains("Ella Marsh Trio - Blue Avenue"));
			// PAUSE stops the frames, PLAY sends them again, with the time of now and the same session
			assertTrue(ask("PAUSE " + url + " RTSP/1.0").startsWith("RTSP/1.0 200 OK"));
			assertTrue("sending stops", stops(rtp));
			String play = ask("PLAY " + url + " RTSP/1.0");
			rtp.receive(new DatagramPacket(new byte[2048], 2048));
			assertNotEquals(header(setup, "Date"), header(play, "Date"));
			assertEquals(header(setup, "Session"), header(play, "Session"));
			// a method the relay does not know ends nothing
			out.write(("GET_PARAMETER " + url + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\n\r\n").getBytes());
			// No answer to GET_PARAMETER is read, so the answer read here must be the first the
			// relay sends after it.
			String teardown = ask("TEARDOWN " + url + " RTSP/1.0");
			assertTrue(teardown.contains("Connection: Close"));
			assertEquals(header(setup, "Session"), header(teardown, "Session"));
		} finally {
			rtsp.close();
			rtp.close();
		}
	}

	@Test
	public void otherTransportsAndAClientGoneWithoutTeardown() throws Exception {
		DatagramSocket rtp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		rtp.setSoTimeout(5000);
		String url = "rtsp://127.0.0.1:9990/";
		try {
			// TCP interleaved, no client port: still answered
			connect();
			// Only the status line is checked.
			assertTrue(ask("SETUP " + url + "track1 RTSP/1.0\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n")
					.startsWith("RTSP/1.0 200 OK"));
			// The next connect() runs RTSP_Server.main again and opens a new connection.
			rtsp.close();
			// one client port, no range
			connect();
			// The answer is not checked; the packet received below shows the single port was
			// taken.
			ask("SETUP " + url + "track1 RTSP/1.0\r\nTransport: RTP/AVP;unicast;client_port=" + rtp.getLocalPort() + "\r\n");
			ask("PLAY " + url + " RTSP/1.0");
			rtp.receive(new DatagramPacket(new byte[2048], 2048));
			// gone without TEARDOWN: the relay stops sending
			rtsp.close();
			assertTrue("sending stops", stops(rtp));
		} finally {
			rtsp.close();
			rtp.close();
		}
	}
}
