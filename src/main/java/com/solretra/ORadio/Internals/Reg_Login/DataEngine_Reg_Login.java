/*
 * Holds the site request pieces, the current user and device, flags read by other screens, and the
 * fields of the last server reply. Values start empty, false or null and are filled at run time.
 * There is one set for the whole process, so each parsed reply overwrites the last.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import java.util.Hashtable;

/**
 * Registration and login state, the parsed server reply and the site addresses, shared as static
 * fields across the app.
 */
public class DataEngine_Reg_Login
{

	// ////////////// Site addresses //////////////
	public static String url_Req_Register_URL = "http://www.solretra.com/oradio/register.php?";
	/**
	 * Request addresses end in "?" and url_arg_EmailId has no "&", so the email goes first. For
	 * example, this + url_arg_EmailId + email + url_arg_Password + password forms a valid query.
	 */
	public static String url_Req_Login_URL = "http://www.solretra.com/oradio/login.php?";
	public static String url_arg_EmailId = "emailid=";
	public static String url_arg_Password = "&password=";
	public static String url_arg_DeviceId = "&devid=";
	public static String url_arg_Age = "&age=";
	public static String url_arg_Country = "&country=";
	public static String url_arg_PackageVersion = "&version=";
	public static String url_Error_Msg_Logger_URL = "http://www.solretra.com/oradio/report.php?";
	public static String url_Channel_Logger_URL = "http://www.solretra.com/oradio/channellog.php?";
	public static String channelXmlLocation = "http://www.solretra.com/oradio/countries/";
	public static String lyricsServerLoc = "http://www.solretra.com/oradio/lyricservers.xml";
	public static String solretra_Search = "http://www.solretra.com/oradio/search.php?";

	// ////////////// User and device //////////////
	public static String DEVIEC_ID = "";
	public static String cur_UserEmail = "";
	public static String cur_UserPassword = "";
	public static String PACKAGE_VERSION = "";
	public static boolean LAUNCH_LOGIN_SCREEN = false;
	/**
	 * Copied from myDebug.ExceptionLog_Enabled by CheckSiteLogging.checkLogState; false until that
	 * runs.
	 */
	public static boolean LogMsgstoSite = false;

	// ////////////// Last parsed server reply //////////////
	public static String server_Response_requestType = "";
	/**
	 * Each reply field stays an empty string until a reply is parsed.
	 */
	public static String server_Response_result = "";
	public static String server_Response_code = "";
	public static String server_Response_description = "";
	public static String server_Response_VersionResult = "";
	public static String server_Response_updateURl = "";
	public static String server_Response_DisplayMsg = "";
	public static String server_Response_ContinueCtrl = "";

	public static Hashtable<String, String> lyricServerlst = null;
}
