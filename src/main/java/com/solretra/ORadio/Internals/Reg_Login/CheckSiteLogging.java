package com.solretra.ORadio.Internals.Reg_Login;

import com.solretra.ORadio.Internals.DataEngine.myDebug;

/**
 * Decides whether exception and bug reports are sent to the site.
 */
public class CheckSiteLogging
{

	public static void checkLogState()
	{
		// Copies the value once, so it must be called again after myDebug.ExceptionLog_Enabled
		// changes.
		DataEngine_Reg_Login.LogMsgstoSite = myDebug.ExceptionLog_Enabled;
	}
}
