/*
 * Follows the launch chain from Solretra_Oradio_Entry through Solretra_ORadio_Registration_Login
 * to whichever screen the server's answer leads to. A first launch registers the device, and a
 * launch with saved user details logs in, with the outcome set by the credit and newest version
 * StubServer holds: no credit ends on RegistrationFailed_Exit, credit opens the tabs, and a newer
 * version asks to update first. The reply fields are static, so setUp blanks them and takes away
 * credit, and tests that change StubServer or a URL restore it in finally.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.Database.ArijaORadio_Database;
import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.stubs.StubServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

	@Before
	public void setUp() {
		AppHost.up();
		// Dropped so the launch reads user details from the file, where registered() may have
		// written them.
		MyMediaEngine.obj_DB_ArijaRadio = null;
		DataEngine_Reg_Login.LAUNCH_LOGIN_SCREEN = false;
		// Blanked so a version, message or continue flag from a previous reply cannot steer this
		// launch.
		DataEngine_Reg_Login.server_Response_VersionResult = "";
		DataEngine_Reg_Login.server_Response_DisplayMsg = "";
		DataEngine_Reg_Login.server_Response_ContinueCtrl = "";
		// Every test starts without credit, and the credit test takes back the credit it gives.
		StubServer.takeCredit(AppHost.DEVICE_ID);
	}

	/** Entry, then the registration/login screen, then whatever that one starts. */
	private static Activity launch() {
		AppHost.start(Solretra_Oradio_Entry.class);
		// The entry screen must go on to the registration/login screen before anything else
		// happens.
		assertTrue(AppHost.follow(5000) instanceof Solretra_ORadio_Registration_Login);
		// Longer wait because this step includes the round trip to the server.
		return AppHost.follow(20000);
	}

	/** What a first launch leaves in the app's database, so that the next launch logs in. */
	private static void registered() {
		// Opened and closed directly, not through MyMediaEngine, so the launch later opens the
		// file itself.
		ArijaORadio_Database db = new ArijaORadio_Database(RuntimeEnvironment.getApplication()).open();
		db.enter_User_Config_Details(AppHost.DEVICE_ID, AppHost.DEVICE_ID, "", "");
		db.close();
	}

	@Test
	public void firstLaunchRegistersAndOpensTheTabs() throws Exception {
		Activity act = launch();
		assertTrue(StubServer.isRegistered(AppHost.DEVICE_ID));
		Cursor user = MyMediaEngine.obj_DB_ArijaRadio.get_User_Config_Details();
		assertTrue(user.moveToFirst());
		// Column 0 of the saved user row holds the device id.
		assertEquals(AppHost.DEVICE_ID, user.getString(0));
		user.close();
		TabActivity tabs = (Radio_Tabs_View) act;
		assertEquals(Arrays.asList("US Radio", "World/Live", "Favourites", "Visited"), AppHost.tabLabels(tabs));
		// Each tab must name an Activity class that the package manager knows, or getActivityInfo
		// throws.
		for (Intent tab : AppHost.tabIntents(tabs)) {
			assertTrue(Activity.class.isAssignableFrom(Class.forName(tab.getComponent().getClassName())));
			tabs.getPackageManager().getActivityInfo(tab.getComponent(), 0);
		}
	}

	@Test
	public void unpaidLoginShowsTheServersMessageWithoutContinue() {
		registered();
		Activity act = launch();
		assertTrue(act instanceof RegistrationFailed_Exit);
		assertEquals("Your ORadio credit has run out. Buy credit at www.solretra.com to keep listening.",
				((TextView) act.findViewById(R.id.Error_Reg_Fail_TextView)).getText().toString());
		// The reply has no continue control, so the continue button stays hidden.
		assertEquals(View.GONE, act.findViewById(R.id.update_continue_button).getVisibility());
	}

	@Test
	public void creditOpensTheTabsAndANewerVersionAsksFirst() {
		registered();
		StubServer.giveCredit(AppHost.DEVICE_ID);
		try {
			assertTrue(launch() instanceof Radio_Tabs_View);
			// Raising the server's newest version makes the next launch show the Update
			// Application dialog.
			StubServer.setNewestVersion("1.1");
			AppHost.start(Solretra_Oradio_Entry.class);
			AppHost.follow(5000);
			Dialog[] update = new Dialog[1];
			// The one-element array lets the lambda hand the dialog it found back out, and the
			// wait ends only when a showing dialog has that title.
			AppHost.waitFor("the update dialog", 20000, () -> (update[0] = ShadowDialog.getLatestDialog()) != null
					&& update[0].isShowing() && "Update Application".equals(String.valueOf(shadowOf(update[0]).getTitle())));
			((AlertDialog) update[0]).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// After the positive button is pressed, the tabs must still open.
			assertTrue(AppHost.follow(5000) instanceof Radio_Tabs_View);
		} finally {
			StubServer.takeCredit(AppHost.DEVICE_ID);
			StubServer.setNewestVersion("1.0");
		}
	}

	@Test
	public void unreachableSiteStillOpensTheTabs() {
		registered();
		String login = DataEngine_Reg_Login.url_Req_Login_URL;
		// The login request goes to an address expected to fail, and the launch must still reach
		// the tabs.
		DataEngine_Reg_Login.url_Req_Login_URL = "http://127.0.0.11:1/oradio/login.php?";
		try {
			assertTrue(launch() instanceof Radio_Tabs_View);
		} finally {
			DataEngine_Reg_Login.url_Req_Login_URL = login;
		}
	}
}
