/*
 * Holds compile-time flags for debug and exception logging and an exception string length
 * constant.
 */
package com.solretra.ORadio.Internals.DataEngine;

public class myDebug {

	public final static boolean  debug_Log = false;
	public final static boolean  ExceptionLog_Enabled = true;	
	final static int  Exception_string_length = 1024;
}
