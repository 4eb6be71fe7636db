/*
 * Checks that Log_Exception_Site posts a report to the site only while
 * DataEngine_Reg_Login.LogMsgstoSite is true, by comparing the number of reports StubServer has
 * recorded before and after two calls.
 */
package com.solretra.ORadio.Internals.DataEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solretra.AppHost;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMediaEngineTest {

	@Test
	public void exceptionsReachTheSiteOnlyWhenSiteLoggingIsOn() throws Exception {
		AppHost.up();
		// The report must carry this id as devid.
		DataEngine_Reg_Login.DEVIEC_ID = AppHost.DEVICE_ID;
		// Counting from the current size lets reports from earlier tests stay in the list.
		int before = StubServer.reports().size();
		DataEngine_Reg_Login.LogMsgstoSite = false;
		MyMediaEngine.Log_Exception_Site(new IllegalStateException("not sent"));
		DataEngine_Reg_Login.LogMsgstoSite = true;
		MyMediaEngine.Log_Exception_Site(new IllegalStateException("stream lost"));
		AppHost.waitFor("the exception report", 10000, () -> StubServer.reports().size() > before);
		// Sending is asynchronous, so after the first report arrives the test waits a little
		// longer to catch a late report from the disabled call.
		Thread.sleep(300);
		assertEquals(before + 1, StubServer.reports().size());
		String report = StubServer.reports().get(before);
		assertTrue(report, report.contains("type=Exception Report") && report.contains("stream lost")
				&& report.contains("devid=" + AppHost.DEVICE_ID));
	}
}
