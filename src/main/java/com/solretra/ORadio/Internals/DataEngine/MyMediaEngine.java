/*
 * Holds the radio player's shared state as public static fields that screens and stream code
 * across the app read and change, and reports events to a remote site. An exception passed to
 * Log_Exception_Site becomes a trimmed stack-trace string, is URL-encoded together with version,
 * device and user values, and is posted by send_Error_Message on a new thread. LogMessage_ToSite
 * joins up to nine caller-built query pairs and sends them as a GET, also on a new thread.
 * Failures in either path are caught and dropped, and the caller is never told the result. The
 * private metadata interval starts at -1 and is changed through setM_metaint or ResetM_metaint.
 */
package com.solretra.ORadio.Internals.DataEngine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretra.ORadio.Internals.Database.ArijaORadio_Database;
import com.solretra.ORadio.Internals.PhoneManager.MyPhoneCallManager;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.ProxyServer.ORadio.AAC.Server.AudioStream;
import com.solretra.ProxyServer.ORadio.Metareder.myMetadata;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyMediaEngine {

	/**
	 * The one shared player; it stays null until other code creates it.
	 */
	public static MediaPlayer mMediaPlayer;

	public static ArijaORadio_Database obj_DB_ArijaRadio = null;


	/*
	 * to be accessed by layers from all across the project to hold the socket
	 * created for the station, when initiated by player
	 */
	public static AudioStream obj_AudeoStream = null;

	/**
	 * Start false; this class never sets them.
	 */
	public static boolean LoginProcessSuccess = false;
	public static boolean RegistrationProcessSuccess = false;

	public static int Metadata_Length = 0;
	public static int download_FileSize = 15; // in sec of audio playble
	/**
	 * Counters start at zero; stream and buffer code outside this class maintain them.
	 */
	public static int downloaded_Buffer = 0;
	public static int player_Used_Buffer = 0;
	public static int Stream_Sampling_Rate = 0;
	public static int Stream_Channels = 0;

	/**
	 * Format values stay zero until a stream supplies them.
	 */
	public static int samplingFrequencyIndex = 0;
	public static int profile = 0;
	public static int channel_configuration = 0;

	public static int m_bandwidth = 0;
	/**
	 * The lock and manager are null here; acquiring and releasing the lock happens outside this
	 * class.
	 */
	public static WifiManager.WifiLock my_Wifi_Lock = null;
	public static WifiManager wifi_ManagerObj = null;

	public static TelephonyManager arija_My_TelephonyManager = null;
	public static AudioManager arija_My_AudioManager = null;
	/**
	 * Phone-call manager reference, null until assigned elsewhere.
	 */
	public static  MyPhoneCallManager myPhCallmgr = null ;

	// //// Player_Display_Buffer Sample/////
	public static TextView disp_Channel = null;
	/**
	 * These views start null and this class never assigns them, so updates must wait until a
	 * screen stores them and must tolerate null.
	 */
	public static TextView disp_Gener = null;
	public static TextView disp_Kbps = null;
	public static TextView text_BufferSize = null;
	public static TextView disp_PlayerState = null;
	public static TextView disp_MediaType = null;
	public static TextView disp_SongName = null;
	
	/**
	 * View for song lyrics, also null until a screen sets it.
	 */
	public static TextView lyricsOfSong = null;

	public static ImageView play_Pause = null;
	public static ImageView Button_Add_To_Fav = null;
	public static ImageView Button_Play_List = null;
	/**
	 * Sleep control and its status text follow the same null-until-set rule as the other views.
	 */
	public static ImageView SleepButton=null;
	public static TextView sleepStatustext = null;

	public static Thread BufferUpadateThread = null;

	// //////////////Player_Flags ///////////////
	public static String default_Bitrate = "64";
	public static String channel_Url = "";
	public static String container_Url = "";
	public static String URL_PLAY = "shoutCast_URL";
	public static String URL_INFO = "shoutCast_Info";
	public static String URL_KBPS = "shoutCast_Kbps";
	public static String URL_GENER = "shoutCast_Geners";
	public static String cur_URL = "";
	public static String cur_Info = "";
	public static String cur_KBPS = "";
	public static String cur_GENER = "";
	public static String browser_URL_Name = "";
	public static String browser_URL_Brate = "";
	public static String browser_URL_Gener = "";

	public static String cur_Channel_GENER = "";
	public static String cur_Channel_NAME = "";
	public static String cur_Channel_BITRATE = "";
	public static String cur_Channel_SITEINFOURL = "";
	// /////////////External SITE LINK TO LAUNNCH//////////////
	public static String WEB_LAUNCH_URL = "WEB_LAUNCH_URL";
	/******* Varibles Added for AAC streams *********************/
	public static String aac_channel_To_Play = "";
	public static String Channel_Stream_Type = "";
	public static boolean db_Opened_By_Player = false;
	public static boolean Stream_Ended = false;
	public static boolean network_Connection_Alive = true;
	/* Buffering flag */
	public static boolean start_BufferThread = false;
	/**
	 * Holds -1 until a stream outcome is stored.
	 */
	public static int STREAM_ERROR = -1;

	/**
	 * Holds four entries; the last two are empty strings.
	 */
	public static String[] Error_CODE = { "Stream Connection Sucess Full",
			"Stream Closed or Bad Stream", "", "" };

	/**
	 * Starts UNINITIALIZED; other code advances it through Player_State.
	 */
	public static Player_State player_state_obj = Player_State.UNINITIALIZED;
	public static boolean response_Pls_Is_Empty = false;

	// ///////////////METADATA SECTION//////////////////
	private static int m_metaint = -1;
	public static myMetadata obj_myMetadata = null;

	/**
	 * Player lifecycle values; within this class only UNINITIALIZED appears, as the start state.
	 */
	public enum Player_State {
		UNINITIALIZED, INITILIZED, PREPARING, PREPARED, PLAYING, STOPPED, ERROR, COMPLETED
	}

	/**
	 * Call before using obj_DB_ArijaRadio; every call builds and opens a fresh database object and
	 * overwrites the shared reference.
	 */
	public static void open_CompleteDB(Context arg_contest) {
		obj_DB_ArijaRadio = new ArijaORadio_Database(arg_contest);
		obj_DB_ArijaRadio.open();
	}

	// ////////////////////////////////////////////////////////
	// //LOGGING EXCEPTIONS////////
	// ///// AND SEND DEVICE INFO LOGGING///////////////////////
	// ///////////////////////////////////////////////////////
	private static String readStackTrace(Exception e) {
		// Left null only when writing the trace throws, and the caller then skips the report.
		String errMsg = null;
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			errMsg = sw.toString();
		} catch (Exception ne) {
		}
		return errMsg;
	}

	/**
	 * Returns at once unless site logging is on; otherwise it turns the exception into an encoded
	 * query and hands it to a background sender.
	 */
	public static void Log_Exception_Site(Exception arg_exception) {
		/*
		 * see whether the user has already opted once and we have configs to
		 * send it across the site
		 */
		if (!DataEngine_Reg_Login.LogMsgstoSite) {
			return;
		}
		String exc_Summary = readStackTrace(arg_exception);
		// Traces over myDebug.Exception_string_length characters are cut to that length; shorter
		// ones pass unchanged.
		if (exc_Summary != null
				&& (exc_Summary.length() > myDebug.Exception_string_length)) {
			try {
				exc_Summary = exc_Summary.substring(0,
						myDebug.Exception_string_length);
			} catch (Exception exce) {
			}
		} else if (exc_Summary == null) {
			// No trace text, so no request.
			return;
		}

		// Each value is encoded so characters in the trace such as '&' or '=' stay inside the
		// summary parameter.
		String encoded_message_String = "type="
				+ Uri.encode("Exception Report")
				+ "&subject="
				+ Uri.encode("Exception In APP["
						+ DataEngine_Reg_Login.PACKAGE_VERSION + "]")
				+ "&summary=" + Uri.encode(exc_Summary) + "&devid="
				+ Uri.encode(DataEngine_Reg_Login.DEVIEC_ID) + "&emailid="
				+ Uri.encode(DataEngine_Reg_Login.cur_UserEmail);

		send_Error_Message(encoded_message_String);

	}

	/**
	 * Joins the query onto the error-logger base URL with no separator added and posts it from its
	 * own thread, discarding any result.
	 */
	private static void send_Error_Message(final String req_args) {
		Runnable sendMsg = new Runnable() {
			public void run() {
				if (!req_args.equals("")) {
					// Only a non-empty query reaches this point.
					String url_ToReq = DataEngine_Reg_Login.url_Error_Msg_Logger_URL
							+ req_args;
					// Ten seconds applies both to opening the connection and to waiting for data.
					int TIMEOUT_MILLISEC = 10000; // = 10 seconds
					HttpParams my_httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(my_httpParams,
							TIMEOUT_MILLISEC);
					HttpConnectionParams.setSoTimeout(my_httpParams,
							TIMEOUT_MILLISEC);
					HttpClient ErrorMsgClient = new DefaultHttpClient(
							my_httpParams);
					try {
						// Data rides in the URL query; the POST carries no body.
						HttpPost myHttpPost = new HttpPost(url_ToReq);
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// The handler throws for any status of 300 or more, which the empty catch
						// absorbs along with network errors.
						ErrorMsgClient.execute(myHttpPost, responseHandler);
					} catch (Exception connecte) {
					}
					// Outside the try, so the client is closed whether or not the request worked.
					ErrorMsgClient.getConnectionManager().shutdown();
				}
			}
		};
		// One thread per report; the caller is not delayed.
		new Thread(sendMsg).start();

	}

	// /////////////////////////////////////////
	// ////URLReq for Loging Channel Activity////
	// /////////////////////////////////////////

	public static void LogMessage_ToSite(final String[] args_tosend) {
		// Runs on its own thread, joining the arguments unencoded with '&' and issuing a GET to
		// the channel-logger URL.
		Runnable logger = new Runnable() {
			public void run() {
				/*
				 * Build supplied argument Stream to complete the request
				 */

				String req_args = "";
				// Arrays with 0 or 10 or more elements send nothing, though a thread is still
				// started.
				if (args_tosend.length > 0 && args_tosend.length < 10) {
					// Appends '&' after each element but the last: {"id=5","op=play","x=1"} yields
					// "id=5&op=play&x=1".
					for (int c = 0; c < args_tosend.length; c++) {
						if (c + 1 != args_tosend.length) {
							req_args += args_tosend[c] + "&";
						} else {
							req_args += args_tosend[c];
						}
					}
					// An array holding one empty string leaves the query empty and skips the
					// request.
					if (!req_args.equals("")) {
						String url_ToReq = DataEngine_Reg_Login.url_Channel_Logger_URL
								+ req_args;
						int TIMEOUT_MILLISEC = 10000; // = 10 seconds
						HttpParams my_httpParams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(
								my_httpParams, TIMEOUT_MILLISEC);
						HttpConnectionParams.setSoTimeout(my_httpParams,
								TIMEOUT_MILLISEC);
						HttpClient LoggerClient = new DefaultHttpClient(
								my_httpParams);
						try {
							HttpGet httpget = new HttpGet(url_ToReq);
							// The reply is ignored.
							LoggerClient.execute(httpget);
						} catch (Exception connecte) {

						}
						// Closes the client after success or failure.
						LoggerClient.getConnectionManager().shutdown();
						return;
					} else {
						return;
					}

				} else {
					return;
				}

			}
		};
		// Returns right away while the thread sends the request.
		new Thread(logger).start();

	}

	/**
	 * Overwrites the private interval that getM_metaint returns.
	 */
	public static void setM_metaint(int m_metaint) {
		MyMediaEngine.m_metaint = m_metaint;

	}

	/**
	 * Gives -1 until one of the two setters runs.
	 */
	public static int getM_metaint() {
		return m_metaint;
	}

	/**
	 * Writes the same field as setM_metaint.
	 */
	public static void ResetM_metaint(int metaInt) {
		MyMediaEngine.m_metaint = metaInt;
	}
}
