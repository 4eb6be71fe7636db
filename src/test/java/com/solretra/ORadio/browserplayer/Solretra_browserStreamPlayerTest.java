/*
 * Drives Solretra_browserStreamPlayer, the screen that opens a stream link sent by another app. It
 * probes the link in the background, starts Solretra_Universal_Player and finishes, and that
 * screen then starts Solretra_StreamPlayer with the URL, name, bit rate and genre as extras; a
 * dead or unsupported link ends with a toast and starts nothing. The player state, current URL and
 * database are static MyMediaEngine fields, so setUp sets the login flags and clears the browser
 * fields, and tearDown stops playback and closes any database a player opened.
 */
package com.solretra.ORadio.browserplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine.Player_State;
import com.solretra.ORadio.UniversalPlayer.Solretra_Universal_Player;
import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;
import com.solretra.android.radio.cherryrplayer.User_Favourite_Channels;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Solretra_browserStreamPlayerTest {

	@Before
	public void setUp() {
		AppHost.up();
		MyMediaEngine.obj_DB_ArijaRadio = null;
		// Set true so the test starts as if registration and login had already succeeded.
		MyMediaEngine.LoginProcessSuccess = true;
		MyMediaEngine.RegistrationProcessSuccess = true;
		// Cleared so the name, bit rate and genre can only come from this test's probe.
		MyMediaEngine.browser_URL_Name = MyMediaEngine.browser_URL_Brate = MyMediaEngine.browser_URL_Gener = "";
	}

	@After
	public void tearDown() {
		// Called by reflection to stop any stream a test left playing, so the next test starts
		// idle.
		ReflectionHelpers.callStaticMethod(Solretra_StreamPlayer.class, "stop_Playback");
		if (MyMediaEngine.obj_DB_ArijaRadio != null) {
			MyMediaEngine.obj_DB_ArijaRadio.close();
			MyMediaEngine.obj_DB_ArijaRadio = null;
		}
	}

	/**
	 * Sends a VIEW intent for the link straight to the browser screen, the way a link from another
	 * app arrives.
	 */
	private static Activity open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		view.setClass(RuntimeEnvironment.getApplication(), Solretra_browserStreamPlayer.class);
		return AppHost.start(view);
	}

	/**
	 * A pls link from another app is probed and handed through Solretra_Universal_Player to the player;
	 * its Playlist button leaves the player's database open for the tabs after the player is destroyed.
	 */
	@Test
	public void linkFromAnotherAppReachesThePlayer() {
		Activity browser = open("http://yp.shoutcast.com/sbin/tunein-station.pls?id=1002");
		// The probe runs in the background, hence the long wait for the next started activity.
		Intent universal = AppHost.nextStarted(20000);
		assertEquals(Solretra_Universal_Player.class.getName(), universal.getComponent().getClassName());
		assertTrue(browser.isFinishing());

		// Starts the intent by hand, because under Robolectric starting an activity only records
		// the intent.
		AppHost.start(universal);
		Intent play = AppHost.nextStarted(5000);
		assertEquals("com.solretra.streamPlayer.Solretra_StreamPlayer", play.getComponent().getClassName());
		assertEquals(Arrays.asList("http://localhost/stream/1002", "Jazz Lounge Live", "64", "Jazz"),
				Arrays.asList(play.getStringExtra(MyMediaEngine.URL_PLAY), play.getStringExtra(MyMediaEngine.URL_INFO),
						play.getStringExtra(MyMediaEngine.URL_KBPS), play.getStringExtra(MyMediaEngine.URL_GENER)));
		// The handover also sets the shared current URL.
		assertEquals("http://localhost/stream/1002", MyMediaEngine.cur_URL);

		ActivityController<Solretra_StreamPlayer> player = Robolectric.buildActivity(Solretra_StreamPlayer.class, play)
				.setup();
		// Playback starts asynchronously, and the state field reaching PLAYING is the signal.
		AppHost.waitFor("playing", 20000, () -> MyMediaEngine.player_state_obj == Player_State.PLAYING);
		// Adds the playing station to favourites; the favourites tab is checked for it further
		// down.
		player.get().findViewById(R.id.IMV_fav).performClick();
		player.get().findViewById(R.id.IMV_Playlist).performClick();
		// Playlist must finish the player and open the tabs.
		Radio_Tabs_View tabs = (Radio_Tabs_View) AppHost.follow(5000);
		assertTrue(player.get().isFinishing());
		// Destroying the player must leave the database open, since the favourites tab reads it
		// next.
		player.pause().stop().destroy();
		// Tab index 2 is Favourites.
		User_Favourite_Channels fav = (User_Favourite_Channels) AppHost.start(AppHost.tabIntents(tabs).get(2));
		assertEquals(Arrays.asList("Jazz Lounge Live"), AppHost.rows(fav.getListView()));
	}

	/** Recreated (as on rotation) while the link is still probed, the new screen hands it to the player, once. */
	@Test
	public void recreatedWhileProbingStillStartsThePlayerOnce() throws Exception {
		// A local server that holds each connection until the latch opens, so the probe is still
		// pending when the screen is recreated.
		ServerSocket slow = new ServerSocket(0, 10, InetAddress.getByName("localhost"));
		CountDownLatch go = new CountDownLatch(1);
		AtomicInteger answered = new AtomicInteger();
		new Thread(() -> {
			try {
				while (true) {
					try (Socket s = slow.accept()) {
						// Blocks before reading the request, which keeps the probe waiting.
						go.await();
						StringBuilder req = new StringBuilder();
						while (!req.toString().endsWith("\r\n\r\n")) {
							req.append((char) s.getInputStream().read());
						}
						// An audio content type makes the link count as a direct stream, so the
						// link itself is handed to the player.
						s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes());
						// Counts answered probes; the wait below expects two, one from each screen
						// instance.
						answered.incrementAndGet();
					}
				}
			} catch (Exception e) {
				// closed
			}
		}).start();
		try {
			String link = "http://localhost:" + slow.getLocalPort() + "/live";
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			view.setClass(RuntimeEnvironment.getApplication(), Solretra_browserStreamPlayer.class);
			// recreate() builds a new instance, as on rotation, while the first probe is still
			// blocked.
			ActivityController<Solretra_browserStreamPlayer> browser = Robolectric
					.buildActivity(Solretra_browserStreamPlayer.class, view).setup().recreate();
			// Releases both waiting connections.
			go.countDown();
			// Two answers show that both instances probed, and the new screen must still finish
			// after handing over.
			AppHost.waitFor("the new screen to hand over", 10000, () -> browser.get().isFinishing() && answered.get() == 2);
			assertEquals(link, AppHost.nextStarted(5000).getStringExtra(MyMediaEngine.URL_PLAY));
			// After a pause and idling, no second started activity may appear, so the player is
			// started exactly once.
			Thread.sleep(500);
			AppHost.idle();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// Closing the socket makes accept throw, which ends the server thread.
			slow.close();
		}
	}

	/** A dead link and the Ogg station each end with their message and start nothing. */
	@Test
	public void deadLinkAndOggStationGiveTheirMessages() {
		// Each case pairs a link with the toast it must end with.
		String[][] cases = { { "http://localhost/stream/9999", "Channel Currently Not Working" },
				{ "http://localhost/stream/1006", "This stream format is not supported in this version" } };
		for (String[] c : cases) {
			Activity browser = open(c[0]);
			AppHost.waitFor("a message for " + c[0], 20000, browser::isFinishing);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// A failed link must leave no started activity behind.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}
}
