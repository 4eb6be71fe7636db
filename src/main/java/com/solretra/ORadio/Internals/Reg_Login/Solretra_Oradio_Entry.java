/*
 * Acts as the first screen: it reads the stored user record to decide between login and
 * registration, then forwards to Solretra_ORadio_Registration_Login. It puts the telephony device
 * id into DataEngine_Reg_Login as the id, email and password, and opens the shared database if
 * needed. From the stored email it sets RegistrationProcessSuccess, and LAUNCH_LOGIN_SCREEN
 * becomes true whenever any stored row exists. A lyric-server fetch starts on its own thread.
 * Forwarding is posted and closes the cursor and database first.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.Database.ArijaORadio_Database;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.lyrics.GetLyric_servers;

public class Solretra_Oradio_Entry extends Activity
{

	final private String myEmuId = "000000000000000";
	private TelephonyManager my_TP_Manager = null;	
	Cursor User_Config = null;
	
	Handler my_REG_LOG_Handlew = new Handler();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);     
        setContentView(R.layout.browser_player);	       
        
		// Any exception from the telephony lookup is ignored and startup continues with whatever
		// DEVIEC_ID held before.
		try
		{
			my_TP_Manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);	
			if(my_TP_Manager != null)
			{
				DataEngine_Reg_Login.DEVIEC_ID = my_TP_Manager.getDeviceId();
				DataEngine_Reg_Login.cur_UserEmail = DataEngine_Reg_Login.DEVIEC_ID;
				DataEngine_Reg_Login.cur_UserPassword = DataEngine_Reg_Login.DEVIEC_ID;
			}	
			
			if(DataEngine_Reg_Login.DEVIEC_ID.trim().equals(myEmuId) || DataEngine_Reg_Login.DEVIEC_ID.trim().equals(""))
			{
			}
		}
		catch (Exception e) 
		{
			//leave the exception, go continue with the flow
		}
		
		// Opens the shared database only when no other activity left a handle open.
		if(MyMediaEngine.obj_DB_ArijaRadio == null)
		{
			MyMediaEngine.obj_DB_ArijaRadio = new ArijaORadio_Database(this);
			MyMediaEngine.obj_DB_ArijaRadio.open();
		}
		
        String user_mail = "";
        
        if(MyMediaEngine.obj_DB_ArijaRadio != null)
        {
        	User_Config = MyMediaEngine.obj_DB_ArijaRadio.get_User_Config_Details();
        }
        
        CheckSiteLogging.checkLogState();
        getLyricServerDetails();
       
        // If get_User_Config_Details returns null, start_Registration is never posted and this
        // screen does not forward.
        if(User_Config != null)
        {
        	if(User_Config.getCount() > 0)
        	{
        		startManagingCursor(User_Config);
        		if(User_Config.getCount() > 0)
        		{
        			if (User_Config.moveToFirst())
        			{
        				// The loop keeps only the last row's first column, so with several rows
        				// the last stored email decides. For example, rows "REG_FAIL" and then the
        				// device id give success true.
        				do
        				{
        					user_mail = User_Config.getString(0);	//User Name -> Email Id
        					User_Config.getString(1);
        				} while (User_Config.moveToNext());
        			}
        		}
        		
        		// "REG_FAIL" (stored after a registration request returned "Exception") sets the
        		// flag false, and any other non-empty email sets it true. A row exists either way,
        		// so login is chosen.
        		if(user_mail != null && user_mail.equals("REG_FAIL"))
				{
        			MyMediaEngine.RegistrationProcessSuccess = false;
				}
				else if(user_mail != null && (!user_mail.equals("")))
				{
					MyMediaEngine.RegistrationProcessSuccess = true;
				}
	        	DataEngine_Reg_Login.LAUNCH_LOGIN_SCREEN = true;
        	}
        	else
        	{
        		// Login information not available
        		DataEngine_Reg_Login.LAUNCH_LOGIN_SCREEN = false;
        	}
        	// Posted rather than called, so forwarding happens after onCreate has returned.
        	my_REG_LOG_Handlew.post(start_Registration);
        }
	}	
	
	
	
	public void start_RegistrationActivity()
	{
		close_DB_Connections();
		Intent Registration_Activity_Intent = new Intent(Solretra_Oradio_Entry.this, Solretra_ORadio_Registration_Login.class);
        Registration_Activity_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(Registration_Activity_Intent);	
		finish();
	}
	
	private void close_DB_Connections()
	{
		// The cursor is closed only if still open. It was also handed to startManagingCursor
		// above.
		if(User_Config != null)
		{
			if(!User_Config.isClosed())
			{
				User_Config.close();
				User_Config = null;
			}
		}
		if(MyMediaEngine.obj_DB_ArijaRadio != null)
    	{
			MyMediaEngine.obj_DB_ArijaRadio.close();
			MyMediaEngine.obj_DB_ArijaRadio = null;
    	}
	}
	
	private Runnable start_Registration = new Runnable()
	{
		public void run()
		{
			start_RegistrationActivity();
		}
	};
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	    
	    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
	private void getLyricServerDetails()
	{
		Runnable lyser = new Runnable()
		{
			public void run() 
			{
				// Fetches only when the list is missing or empty. Nothing waits for this thread,
				// so it may still be running after forwarding.
				if(DataEngine_Reg_Login.lyricServerlst == null || DataEngine_Reg_Login.lyricServerlst.size() == 0)
					DataEngine_Reg_Login.lyricServerlst = GetLyric_servers.parseGetLyricServers();
			}
		};
		Thread t5 = new Thread(lyser);
		t5.start();
	}

}
