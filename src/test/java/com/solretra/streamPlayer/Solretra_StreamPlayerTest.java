/*
 * Robolectric tests that run Solretra_StreamPlayer against local HTTP servers, with Robolectric's
 * shadow MediaPlayer recording what it was asked to play. Each playing test starts the player with
 * the intent the station list would send. It then polls the static MyMediaEngine.player_state_obj
 * until it reaches a given state, and checks the MediaPlayer's data source, on-screen texts,
 * toasts, server logs or database rows. Player state, the MediaPlayer, the database and the call
 * listener all live in static fields of MyMediaEngine. setUp therefore resets them before each
 * test, and tearDown stops playback, waits for the buffer thread and closes any open database.
 * Some tests call lyric lookup, the AAC relay or the sleep timer directly.
 */
package com.solretra.streamPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine.Player_State;
import com.solretra.ORadio.Internals.Database.ArijaORadio_Database;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.lyrics.GetLyric_servers;
import com.solretra.streamPlayer.lyrics.GetLyrics;
import com.solretra.stubs.StubServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player against the stand-in, with Robolectric's MediaPlayer as the audio device. */
@RunWith(RobolectricTestRunner.class)
public class Solretra_StreamPlayerTest {

	static final String STREAM = "http://localhost/stream/";

	@Before
	public void setUp() {
		AppHost.up();
		// These statics outlive each test in the same JVM, so each one is put back to its starting
		// value here.
		MyMediaEngine.obj_DB_ArijaRadio = null;
		MyMediaEngine.db_Opened_By_Player = false;
		MyMediaEngine.myPhCallmgr = null;
		MyMediaEngine.player_state_obj = Player_State.UNINITIALIZED;
		MyMediaEngine.container_Url = "";
		DataEngine_Reg_Login.lyricServerlst = null;
	}

	@After
	public void tearDown() throws Exception {
		// Stops any playback a test left running. join(3000) then gives the buffer-update thread
		// up to three seconds to end before the next setUp resets the statics it may still touch.
		Solretra_StreamPlayer.stop_Playback();
		if (MyMediaEngine.BufferUpadateThread != null) {
			MyMediaEngine.BufferUpadateThread.join(3000);
		}
		// Nulling alone would leave the previous database open; it is closed first.
		if (MyMediaEngine.obj_DB_ArijaRadio != null) {
			MyMediaEngine.obj_DB_ArijaRadio.close();
			MyMediaEngine.obj_DB_ArijaRadio = null;
		}
		DataEngine_Reg_Login.LogMsgstoSite = false;
	}

	/**
	 * Fills the same four extras the country list sends; bitrate and genre are fixed as "128" and
	 * "Rock".
	 */
	static Solretra_StreamPlayer play(String url, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Solretra_StreamPlayer.class);
		intent.putExtra(MyMediaEngine.URL_PLAY, url);
		intent.putExtra(MyMediaEngine.URL_INFO, name);
		intent.putExtra(MyMediaEngine.URL_KBPS, "128");
		intent.putExtra(MyMediaEngine.URL_GENER, "Rock");
		return (Solretra_StreamPlayer) AppHost.start(intent);
	}

	static void waitState(Player_State state) {
		AppHost.waitFor("player " + state, 20000, () -> MyMediaEngine.player_state_obj == state);
	}

	static String text(Solretra_StreamPlayer p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void eachKindOfLinkPlaysItsStreamAndIsVisitedAndLogged() {
		DataEngine_Reg_Login.LogMsgstoSite = true;
		DataEngine_Reg_Login.DEVIEC_ID = AppHost.DEVICE_ID;
		String[][] links = { { "http://yp.shoutcast.com/sbin/tunein-station.pls?id=1003", "1003" },
				{ "http://dir.xiph.org/listen/1004/listen.m3u", "1004" },
				{ "http://api.npr.org/stations?id=1007", "1007" }, { STREAM + "1008", "1008" } };
		for (String[] link : links) {
			// Counting the log entries first lets the later check look only at entries this
			// station added.
			int logged = StubServer.channelLogs().size();
			Solretra_StreamPlayer p = play(link[0], "Station " + link[1]);
			waitState(Player_State.PLAYING);
			String stream = STREAM + link[1];
			assertEquals(stream, MyMediaEngine.channel_Url);
			assertEquals(DataSource.toDataSource(stream), shadowOf(MyMediaEngine.mMediaPlayer).getDataSource());
			assertTrue(MyMediaEngine.mMediaPlayer.isPlaying());
			assertEquals("Playing", text(p, R.id.TV_playerstate));
			assertEquals("Station " + link[1], text(p, R.id.TV_ChannelName));
			// Logging is asynchronous, so this polls. The entry must name the device and the
			// resolved stream URL, not the link that was tapped.
			AppHost.waitFor("channel log", 10000, () -> StubServer.channelLogs().subList(logged, StubServer.channelLogs().size())
					.stream().anyMatch(l -> l.contains("devid=" + AppHost.DEVICE_ID) && l.contains("channel=" + stream)));

			// A tap while playing stops the player and releases both the MediaPlayer and the MP3
			// reader.
			p.findViewById(R.id.IMV_playpause).performClick();
			assertEquals(Player_State.STOPPED, MyMediaEngine.player_state_obj);
			assertNull(MyMediaEngine.mMediaPlayer);
			assertNull(Solretra_StreamPlayer.obj_Mp3_Reader);
			assertEquals("Stopped", text(p, R.id.TV_playerstate));
		}
		// Column 0 of a visited row is the URL and column 1 the name. There is one row per link,
		// and row 1003 holds the link as given rather than the stream it resolved to.
		List<String> visited = new ArrayList<>();
		Cursor c = MyMediaEngine.obj_DB_ArijaRadio.get_AllVisitedChannels();
		while (c.moveToNext()) {
			visited.add(c.getString(1) + " " + c.getString(0));
		}
		c.close();
		assertEquals(4, visited.size());
		assertTrue(visited.contains("Station 1003 " + links[0][0]));
	}

	@Test
	public void mp3TitlesShowInStreamOrderWithTheirLyrics() {
		// setUp nulls the lyric server list, so this test loads it before playing.
		DataEngine_Reg_Login.lyricServerlst = GetLyric_servers.parseGetLyricServers();
		Solretra_StreamPlayer p = play(STREAM + "1001", "Classic Rock Anthems");
		Map<String, String> seen = new LinkedHashMap<>();
		// Only the first lyrics seen for each title are kept. The LinkedHashMap keeps titles in
		// the order they arrived, which is the order the stream announced them.
		AppHost.waitFor("three titles with lyrics", 30000, () -> {
			String song = text(p, R.id.TV_currentSong);
			String lyrics = text(p, R.id.TV_LyricsofSong);
			if (!song.isEmpty() && !lyrics.isEmpty()) {
				seen.putIfAbsent(song, lyrics);
			}
			return seen.size() >= 3;
		});
		List<String> titles = new ArrayList<>(seen.keySet());
		assertEquals(Arrays.asList("Stone Harbor - Midnight Highway", "The Copper Lines - Open Road",
				"Velvet Static - Falling Sky"), titles.subList(0, 3));
		assertTrue(seen.get(titles.get(0)).startsWith("Headlights on the midnight highway\nRadio humming"));
		assertTrue(seen.get(titles.get(1)).startsWith("Open road and an empty sky"));
		// The third song has no lyrics on the lookup server, so the player shows this placeholder.
		assertEquals("No lyrics for this song", seen.get(titles.get(2)));
		assertTrue(MyMediaEngine.m_bandwidth > 16000);
	}

	@Test
	public void lyricsWithQuotesAndEmptyAlbumAndNoneFromAFailedLookup() {
		// Calls the lookup without a player. An empty album comes back as "" rather than a missing
		// key, and an unreachable lookup URL gives null rather than an exception.
		GetLyrics lookup = new GetLyrics();
		Hashtable<String, String> song = lookup.getLyricOfSong("http://lyrics.solretra.com/lyrics.php",
				"Nova Lane - Quiet Hours");
		assertEquals("", song.get("album"));
		assertTrue(song.get("lyrics").contains("stay awhile"));
		assertTrue(song.get("lyrics").endsWith("\nAnd the quiet hours came"));
		assertNull(lookup.getLyricOfSong("http://localhost:1/lyrics.php", "Stone Harbor - Midnight Highway"));
	}

	@Test
	public void aacStationPlaysThroughTheRelay() throws Exception {
		// the relay's port is fixed: wait while another test run holds it
		AppHost.waitFor("port 9990 free", 120000, () -> {
			// Binding succeeds only while the port is free. try-with-resources releases it at
			// once, so the player can take it next.
			try (ServerSocket s = new ServerSocket(9990)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		Solretra_StreamPlayer p = play(STREAM + "1002", "Jazz Lounge Live");
		waitState(Player_State.PLAYING);
		// The player keeps the HTTP stream in aac_channel_To_Play but hands MediaPlayer the local
		// RTSP address of its relay.
		assertEquals(STREAM + "1002", MyMediaEngine.aac_channel_To_Play);
		assertEquals(STREAM + "1002", MyMediaEngine.channel_Url);
		assertEquals(DataSource.toDataSource("rtsp://127.0.0.1:9990/"),
				shadowOf(MyMediaEngine.mMediaPlayer).getDataSource());
		// the relay answers as MediaPlayer's RTSP client would see it, then lets the port go
		try (Socket rtsp = new Socket("127.0.0.1", 9990)) {
			OutputStream out = rtsp.getOutputStream();
			// An OPTIONS request with CSeq 1; only the status line of the reply is checked.
			out.write("OPTIONS rtsp://127.0.0.1:9990/ RTSP/1.0\r\nCSeq: 1\r\n\r\n".getBytes());
			out.flush();
			assertEquals("RTSP/1.0 200 OK",
					new BufferedReader(new InputStreamReader(rtsp.getInputStream())).readLine());
		}
		// Stopping must also drop the relay's stream object.
		p.findViewById(R.id.IMV_playpause).performClick();
		assertNull(MyMediaEngine.obj_AudeoStream);
		assertEquals("Stopped", text(p, R.id.TV_playerstate));
	}

	@Test
	public void oggStationAndDeadLinkGiveTheirMessages() {
		// Stream 1006 is Ogg Vorbis, which the player rejects with the unsupported-format toast.
		// Stream 4040 has no station behind it, so it gives the not-working messages instead.
		Solretra_StreamPlayer p = play(STREAM + "1006", "Open Vorbis Radio");
		waitState(Player_State.ERROR);
		AppHost.idle();
		assertEquals("This stream format is not supported in this version", ShadowToast.getTextOfLatestToast());
		p = play("http://localhost/stream/4040", "Gone");
		waitState(Player_State.ERROR);
		AppHost.idle();
		assertEquals("Channel Currently Not Working", ShadowToast.getTextOfLatestToast());
		assertEquals("Not working", text(p, R.id.TV_playerstate));
		assertNull(MyMediaEngine.mMediaPlayer);
	}

	@Test
	public void favouriteAddsThePlayingChannel() {
		Solretra_StreamPlayer p = play(STREAM + "1010", "Blues Highway");
		waitState(Player_State.PLAYING);
		p.findViewById(R.id.IMV_fav).performClick();
		assertEquals("Channel added to Favourites", ShadowToast.getTextOfLatestToast());
		// Column 0 is the URL and column 1 the name. moveToFirst returns false on an empty table,
		// which would fail the test here.
		Cursor c = MyMediaEngine.obj_DB_ArijaRadio.get_AllChannelsFavourited();
		assertTrue(c.moveToFirst());
		assertEquals("Blues Highway " + STREAM + "1010", c.getString(1) + " " + c.getString(0));
		c.close();
	}

	@Test
	public void sleepTimerStopsPlaybackWhenItsMinutesRunOut() {
		Solretra_StreamPlayer p = play(STREAM + "1011", "Reggae Island Waves");
		waitState(Player_State.PLAYING);
		p.findViewById(R.id.IMV_sleep).performClick();
		// The dialog takes the number of minutes, here 2, before the positive button is clicked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText_sleeptime)).setText("2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("Sleep in 2 min", text(p, R.id.TextView_sleep));
		// idleFor moves the main looper's clock ahead one minute and runs the delayed tasks that
		// fall due. After minute one the label reads 1 and playback continues; after minute two
		// the timer stops the radio.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("Sleep in 1 min", text(p, R.id.TextView_sleep));
		assertEquals(Player_State.PLAYING, MyMediaEngine.player_state_obj);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(Player_State.STOPPED, MyMediaEngine.player_state_obj);
		assertEquals("Sleep timer stopped the radio", text(p, R.id.TextView_sleep));
		assertEquals("Stopped", text(p, R.id.TV_playerstate));
	}

	@Test
	public void ringingCallMutesAndIdleUnmutesOnce() {
		Context app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Starting the player twice must reuse the same phone-call listener, so a second listener
		// is never registered.
		AppHost.start(Solretra_StreamPlayer.class);
		Object listener = MyMediaEngine.myPhCallmgr;
		AppHost.start(Solretra_StreamPlayer.class);
		assertSame(listener, MyMediaEngine.myPhCallmgr);
		// Music is marked active before the call; the test expects ringing to mute the music
		// stream and a return to idle to unmute it.
		shadowOf(audio).setIsMusicActive(true);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// Clears the shadow's music flag so the next test does not start with music marked as
		// active.
		shadowOf(audio).setIsMusicActive(false);
	}

	@Test
	public void playerClosesOnlyTheDatabaseItOpened() {
		// With no database open beforehand, the player opens one itself and sets
		// db_Opened_By_Player, so destroying it closes the database and clears the field.
		ActivityController<Solretra_StreamPlayer> own = Robolectric.buildActivity(Solretra_StreamPlayer.class).setup();
		assertTrue(MyMediaEngine.obj_DB_ArijaRadio != null && MyMediaEngine.db_Opened_By_Player);
		own.destroy();
		assertNull(MyMediaEngine.obj_DB_ArijaRadio);
		// Here the database is opened before the player starts, so destroying the player must
		// leave this same instance in place.
		MyMediaEngine.open_CompleteDB(RuntimeEnvironment.getApplication());
		ArijaORadio_Database shared = MyMediaEngine.obj_DB_ArijaRadio;
		Robolectric.buildActivity(Solretra_StreamPlayer.class).setup().destroy();
		assertSame(shared, MyMediaEngine.obj_DB_ArijaRadio);
	}

	@Test
	public void playerMenuReturnsToThePlayingChannel() {
		play(STREAM + "1012", "Hip Hop Street");
		waitState(Player_State.PLAYING);
		Object playing = MyMediaEngine.mMediaPlayer;
		Radio_Tabs_View tabs = AppHost.start(Radio_Tabs_View.class);
		// Choosing Player from the tabs menu must show the running player: the same MediaPlayer,
		// still playing, with the same channel name.
		shadowOf(tabs).clickMenuItem(R.id.Player);
		Solretra_StreamPlayer shown = (Solretra_StreamPlayer) AppHost.follow(5000);
		assertSame(playing, MyMediaEngine.mMediaPlayer);
		assertEquals("Hip Hop Street", text(shown, R.id.TV_ChannelName));
		assertEquals("Playing", text(shown, R.id.TV_playerstate));
	}
}
