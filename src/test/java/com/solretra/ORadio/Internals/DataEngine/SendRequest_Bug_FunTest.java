/*
 * Drives the bug-report screen and the options menu of the tabs screen under Robolectric. The send
 * button checks the subject first and then posts the report: success finishes the screen with a
 * thank-you toast, and failure, even after the activity has been paused, stopped and restarted,
 * shows an apology toast, closes the progress dialog and keeps the screen open. The static player
 * state in MyMediaEngine outlives any one activity, so setUp resets it before each test.
 */
package com.solretra.ORadio.Internals.DataEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.Reg_Login.CheckSiteLogging;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;
import com.solretra.android.radio.cherryrplayer.Search_Channels;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendRequest_Bug_FunTest {

	@Before
	public void setUp() {
		AppHost.up();
		// Cleared so that no database or player state from an earlier test makes the Player item
		// find a running radio.
		MyMediaEngine.obj_DB_ArijaRadio = null;
		MyMediaEngine.player_state_obj = MyMediaEngine.Player_State.UNINITIALIZED;
		CheckSiteLogging.checkLogState();
	}

	@Test
	public void menuItemsDoTheirWork() {
		Radio_Tabs_View tabs = AppHost.start(Radio_Tabs_View.class);
		Menu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		// Four items, Player, Search, Send_Error and About_App, each of which is used below.
		assertEquals(4, menu.size());
		tabs.onOptionsItemSelected(menu.findItem(R.id.Player));
		// With the player state UNINITIALIZED, Player only shows a toast and starts nothing.
		assertEquals("Radio not running", ShadowToast.getTextOfLatestToast());
		tabs.onOptionsItemSelected(menu.findItem(R.id.Search));
		assertEquals(Search_Channels.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
		tabs.onOptionsItemSelected(menu.findItem(R.id.Send_Error));
		assertEquals(SendRequest_Bug_Fun.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
		tabs.onOptionsItemSelected(menu.findItem(R.id.About_App));
		// Idled first so any posted work for the dialog has run before the latest dialog is read.
		AppHost.idle();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(tabs.getString(R.string.about_Onlineradio_App), shadowOf(about).getMessage().toString());
	}

	@Test
	public void aReportReachesTheSiteAndAnEmptySubjectIsRefused() {
		SendRequest_Bug_Fun act = AppHost.start(SendRequest_Bug_Fun.class);
		EditText subject = act.findViewById(R.id.Sub_EditText);
		((Spinner) act.findViewById(R.id.Spinner_BugType)).setSelection(2);
		((EditText) act.findViewById(R.id.Description_EditText)).setText("Stops after a minute");
		// The subject is still empty, so the click is refused with a toast and nothing is sent.
		act.findViewById(R.id.send_bug_Button).performClick();
		AppHost.idle();
		assertEquals("Subject Field must not empty", ShadowToast.getTextOfLatestToast());
		subject.setText("Player stops");
		act.findViewById(R.id.send_bug_Button).performClick();
		// The send runs in the background, and the screen finishing is the sign that it succeeded.
		AppHost.waitFor("the report sent", 15000, act::isFinishing);
		assertEquals("Thank you for your response.....", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.reports().stream().anyMatch(r -> r.contains("subject=Player stops")
				&& r.contains("type=Application Crash") && r.contains("Stops after a minute")));
	}

	@Test
	public void afterLeavingAndComingBackAFailedSendIsShown() {
		// setup() runs create, start and resume, and the extra pause-to-resume cycle checks that
		// sending still works on a screen that was stopped and restarted.
		ActivityController<SendRequest_Bug_Fun> ctl = Robolectric.buildActivity(SendRequest_Bug_Fun.class).setup();
		ctl.pause().saveInstanceState(new Bundle()).stop().restart().resume();
		SendRequest_Bug_Fun act = ctl.get();
		act.findViewById(R.id.send_bug_Button).performClick();
		AppHost.idle();
		assertEquals("Subject Field must not empty", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.Sub_EditText)).setText("Player stops");
		((Spinner) act.findViewById(R.id.Spinner_BugType)).setSelection(2);
		((EditText) act.findViewById(R.id.Description_EditText)).setText("Stops after a minute");
		String url = DataEngine_Reg_Login.url_Error_Msg_Logger_URL;
		// Points the logger at a page expected to fail, so the send takes its failure path; the
		// field is static and is restored in finally.
		DataEngine_Reg_Login.url_Error_Msg_Logger_URL = "http://www.solretra.com/oradio/gone.php?";
		try {
			act.findViewById(R.id.send_bug_Button).performClick();
			AppHost.waitFor("the failure shown", 15000,
					() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sorry for inconvenience"));
			// On failure the progress dialog must be closed and the screen left open for another
			// try.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(act.isFinishing());
		} finally {
			DataEngine_Reg_Login.url_Error_Msg_Logger_URL = url;
		}
	}
}
