/*
 * Reads the stream, genre and info values from the starting intent and cuts a source tag off the
 * info text. It then shows a progress dialog before a worker thread posts back to
 * myUniversalPlayerHandler to start the player. Login and registration each run on their own
 * thread, alongside the player start, and record success in static flags of MyMediaEngine. Each is
 * attempted again by a later onCreate while its flag is still false.
 */
package com.solretra.ORadio.UniversalPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.ORadio.Internals.Reg_Login.Request_And_Get_Response;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Shows a progress dialog, hands the stream URL to Solretra_StreamPlayer, and meanwhile runs login
 * and registration in the background if they have not succeeded yet.
 */
public class Solretra_Universal_Player extends Activity
{
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	final int DIALOG_WORK_PROG = 1999;
	
String work_Progress = "Please wait while Connecting server...";
ProgressDialog workProgress_UP;
	
	String url_Success = "";
	String url_Genere = "";
	String url_Info = "";

	/**
	 * Prefix markers are checked in this order, and only the first one found is cut, together with
	 * any text before it. For example, "[icecast]::Jazz FM" becomes "Jazz FM".
	 */
	private String shoutcast = "[shoutcast]::";
	private String icecast = "[icecast]::";
	private String leadapp = "[leadapp]::";

	Request_And_Get_Response obj_req_resp = null;
	final Handler myUniversalPlayerHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.browser_player);
		
		Bundle extras_ArijaUP = getIntent().getExtras();
		if (extras_ArijaUP != null)
		{
			url_Success = extras_ArijaUP.getString(MyMediaEngine.URL_PLAY);
			url_Genere = extras_ArijaUP.getString(MyMediaEngine.URL_GENER);
			url_Info = extras_ArijaUP.getString(MyMediaEngine.URL_INFO);
		}

		// Bundle.getString returns null for a missing key, and a null info value is passed on
		// unchanged.
		if (url_Info != null) 
		{
			if (url_Info.contains(shoutcast)) 
			{
				url_Info = url_Info.substring(url_Info.indexOf(shoutcast) + shoutcast.length(), url_Info.length());
			} 
			else if (url_Info.contains(icecast)) 
			{
				url_Info = url_Info.substring(url_Info.indexOf(icecast) + icecast.length(), url_Info.length());
			} 
			
			else if (url_Info.contains(leadapp)) 
			{
				url_Info = url_Info.substring(url_Info.indexOf(leadapp) + leadapp.length(), url_Info.length());
			} 
		}
		
		obj_req_resp = Request_And_Get_Response.get_obj_Req_Response();


		// showDialog builds workProgress_UP through onCreateDialog before returning. It therefore
		// exists before the worker thread can post stop_ProgressDialogue.
		showDialog(DIALOG_WORK_PROG);
		startPorcessingUrl_Player(url_Success);
	
		
		if(! MyMediaEngine.LoginProcessSuccess)
		{
			do_Login_Entry_IfNotDone();
		}

		if(! MyMediaEngine.RegistrationProcessSuccess)
		{
			do_Registration_Entry_IfNotDone();
		}
	
	}
	
	private void startPorcessingUrl_Player(final String arg_url)
	{
		final Runnable UP = new Runnable() 
		{
			public void run() 
			{
					
					// A null stream URL dismisses the dialog and closes this screen without
					// starting the player.
					if(arg_url != null)
					{
						myUniversalPlayerHandler.post(StartPlayer);
					}
					else
					{
						myUniversalPlayerHandler.post(stop_ProgressDialogue);
						Solretra_Universal_Player.this.finish();
					}

			}
		};

		new Thread(UP).start();
	}

	final Runnable StartPlayer = new Runnable()
	{
		public void run()
		{
			// The dismiss is only queued, so it runs after start_Arija_MainPlayer has started the
			// player and called finish().
			myUniversalPlayerHandler.post(stop_ProgressDialogue);

			start_Arija_MainPlayer();
		}
	};
	
	
	final Runnable stop_ProgressDialogue = new Runnable()
	{
		public void run()
		{
			workProgress_UP.dismiss();
		}
	};
	
	

	/**
	 * Copies the three values into the player's intent and into MyMediaEngine's current-station
	 * fields. The bitrate comes from browser_URL_Brate after trimming. For example, " 128" gives
	 * the extra "128" and cur_KBPS "128". An empty or non-numeric value puts default_Bitrate in
	 * the extra and "64" in cur_KBPS.
	 */
	public void start_Arija_MainPlayer() 
	{
		final Intent main_Streaming_Player = new Intent(getApplication(),Solretra_StreamPlayer.class);
		main_Streaming_Player.putExtra(MyMediaEngine.URL_PLAY, url_Success);
		main_Streaming_Player.putExtra(MyMediaEngine.URL_INFO, url_Info);
		main_Streaming_Player.putExtra(MyMediaEngine.URL_GENER, url_Genere);

		int b_rate = 64;

		if (!MyMediaEngine.browser_URL_Brate.equals(""))
		{
			try 
			{
				b_rate = Integer.parseInt(MyMediaEngine.browser_URL_Brate.trim());
				main_Streaming_Player.putExtra(MyMediaEngine.URL_KBPS, ("" + b_rate));
			}
			catch (final Exception e)
			{
				main_Streaming_Player.putExtra(MyMediaEngine.URL_KBPS, MyMediaEngine.default_Bitrate);
				b_rate = 64;
			}
		}
		else
		{
			main_Streaming_Player.putExtra(MyMediaEngine.URL_KBPS, MyMediaEngine.default_Bitrate);
			b_rate = 64;
		}

		

			MyMediaEngine.cur_URL = url_Success;
			MyMediaEngine.cur_Info = url_Info;
			MyMediaEngine.cur_KBPS = ("" + b_rate);
			MyMediaEngine.cur_GENER = url_Genere;


		// SINGLE_TOP reuses a Solretra_StreamPlayer already at the top of the task instead of
		// stacking a second one. finish() keeps this screen out of the back stack.
		main_Streaming_Player.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(main_Streaming_Player);
		finish();
	}
	


	@Override
	protected Dialog onCreateDialog(int dialogID) 
	{
		switch (dialogID) 
		{

		case (DIALOG_WORK_PROG) :
		{
	
			workProgress_UP = new ProgressDialog(this);
			workProgress_UP.setMessage(work_Progress);
			workProgress_UP.setIndeterminate(true);
			// The back key cannot close the dialog; only stop_ProgressDialogue dismisses it.
			workProgress_UP.setCancelable(false);
			return workProgress_UP;
		}
	

		default :
			return null;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	

	
	
	/**
	 * Registers using the device id as email, password and device id, with a fixed age of 21-30
	 * and country Unknown, all URL-encoded. Exception sets the flag false and stores REG_FAIL. Ok
	 * or Error, with a database present, sets the flag true and stores the device id, so a
	 * server-side error still counts as done. An empty result changes nothing.
	 */
	private void do_Registration_Entry_IfNotDone()
	{
		final Runnable reg_todo = new Runnable() 
		{
			public void run() 
			{
					final String url_toReq_Register =  new StringBuilder().append(DataEngine_Reg_Login.url_Req_Register_URL)
																	.append(DataEngine_Reg_Login.url_arg_EmailId).append(Uri.encode(DataEngine_Reg_Login.DEVIEC_ID))
																	.append(DataEngine_Reg_Login.url_arg_Password).append(Uri.encode(DataEngine_Reg_Login.DEVIEC_ID))
																	.append(DataEngine_Reg_Login.url_arg_DeviceId).append(Uri.encode(DataEngine_Reg_Login.DEVIEC_ID))
																	.append(DataEngine_Reg_Login.url_arg_Age).append(Uri.encode("21-30"))
																	.append(DataEngine_Reg_Login.url_arg_Country).append(Uri.encode("Unknown")).toString();
						
					String server_result = obj_req_resp.Connect_And_getResult(url_toReq_Register);
					if((server_result != null) && (server_result.equals("Exception")))
					{
						MyMediaEngine.RegistrationProcessSuccess = false;
						// add into DB
						if(MyMediaEngine.obj_DB_ArijaRadio != null)
						{
							MyMediaEngine.obj_DB_ArijaRadio.enter_User_Config_Details("REG_FAIL", "REG_FAIL", "REG_FAIL", "REG_FAIL");
						}
						
					}
					else if((MyMediaEngine.obj_DB_ArijaRadio != null) && (server_result != null) && (server_result.equals("ok") || server_result.equals("Error")))
					{
						MyMediaEngine.RegistrationProcessSuccess = true;
						MyMediaEngine.obj_DB_ArijaRadio.enter_User_Config_Details(DataEngine_Reg_Login.DEVIEC_ID, DataEngine_Reg_Login.DEVIEC_ID, DataEngine_Reg_Login.DEVIEC_ID, "21-30");
					}
			}
		};
		new Thread(reg_todo).start();
	}
	
	
	
	/**
	 * Unlike registration, these values are appended without Uri.encode. The body is never parsed,
	 * and failures are ignored, which leaves LoginProcessSuccess as it was.
	 */
	private void do_Login_Entry_IfNotDone()
	{
		final Runnable login_todo = new Runnable() 
		{
			public void run() 
			{
					final String url_toReq_Login =  new StringBuilder().append(DataEngine_Reg_Login.url_Req_Login_URL)
																		.append(DataEngine_Reg_Login.url_arg_EmailId).append(DataEngine_Reg_Login.DEVIEC_ID)
																		.append(DataEngine_Reg_Login.url_arg_Password).append(DataEngine_Reg_Login.DEVIEC_ID)
																		.append(DataEngine_Reg_Login.url_arg_DeviceId).append(DataEngine_Reg_Login.DEVIEC_ID)
																		.append(DataEngine_Reg_Login.url_arg_PackageVersion).append(DataEngine_Reg_Login.PACKAGE_VERSION).toString();
					
					
					final HttpParams my_httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(my_httpParams, 5000);
					HttpConnectionParams.setSoTimeout(my_httpParams, 5000);

					final HttpClient my_httpclient = new DefaultHttpClient(my_httpParams);
					String response = null;
					try 
					{
						final HttpGet myHttpGet = new HttpGet(url_toReq_Login);
						final ResponseHandler<String> responseHandler = new BasicResponseHandler();
						response = my_httpclient.execute(myHttpGet, responseHandler);

					} 
					catch(final Exception e)
					{
						
					} 
					
					// Any non-empty body counts as login success, whatever it contains.
					if((response != null) && (!response.equals("")))
					{
						MyMediaEngine.LoginProcessSuccess = true;
					}

			}
		};
		new Thread(login_todo).start();
	}
	
	
	
	
	
}
