package com.solretra;

import android.app.Activity;

import com.solretra.ORadio.Internals.Reg_Login.Solretra_Oradio_Entry;
import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as Android would, against the stand-in server, and prints each
 * screen until the main tabbed screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AppHost.up();
		Activity screen = AppHost.start(Solretra_Oradio_Entry.class);
		System.out.print(AppHost.screen(screen));
		// The loop has no bound of its own; it ends only when a Radio_Tabs_View screen comes up.
		while (!(screen instanceof Radio_Tabs_View)) {
			screen = AppHost.follow(30000);
			System.out.print(AppHost.screen(screen));
		}
	}
}
