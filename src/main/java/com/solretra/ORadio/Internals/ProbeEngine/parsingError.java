/*
 * Static fields through which the probe classes share parse errors, inner playlist markers and
 * redirect targets.
 */
package com.solretra.ORadio.Internals.ProbeEngine;

public class parsingError
{
	public static String format_NotSupport = "NOT SUPPORTED FORMAT";

	public static String parse_Error = "";
	public static String Content_Type_IN_PLAIN_URL = "";
	public static String RedirectUrl_founded;
}
