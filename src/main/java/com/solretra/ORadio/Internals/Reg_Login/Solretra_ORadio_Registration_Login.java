/*
 * Decides at startup whether to log this device in or register it, then hands off either to the
 * tabbed radio screen or to an exit screen. onCreate writes the package version and the telephony
 * device id into DataEngine_Reg_Login, and uses that id as both email and password. It then shows
 * a progress dialog and branches on LAUNCH_LOGIN_SCREEN. Login and registration each send their
 * request on a background thread and reach the UI only by posting Runnables to my_Reg_UI_Handler.
 * Both hand-off methods close the shared MyMediaEngine database before starting the next activity
 * and finishing this one.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;

import com.solretra.ORadio.Internals.Channels_parse_search.Get_Search_Channels;
import com.solretra.ORadio.Internals.Channels_parse_search.Parse_SH_Geners_Channels;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.Database.ArijaORadio_Database;
import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;
import com.solretra.android.radio.cherryrplayer.ncp.R;

public class Solretra_ORadio_Registration_Login extends Activity
{
	private TelephonyManager my_TP_Manager = null;	
	Countries_Xml_Parser obj_countries = null;
	/**
	 * Set true in onCreate and false in onDestroy and onConfigurationChanged. While false,
	 * start_ArijaRadio and finish_app_exit still finish this activity but skip starting the next
	 * one, and show_Registration_Page does nothing.
	 */
	private boolean isActivityAlive = false;
	Request_And_Get_Response obj_Request_And_Get_Response = null;
	Get_Search_Channels obj_Get_Search_Channels = null;
	Parse_SH_Geners_Channels obj_sh_gener_Popular = null;
	String reg_Dev_ID;
	
	String Email_Reg_Login = "";
	String Paswd_Reg_Login = "";
	String Age_Reg = "";
	String Country_Reg = "";
	
	String Reg_Error = "";
		
	ProgressDialog workProgress_RG;
	String work_Progress_msg = "Please wait....";
	/**
	 * These ids are passed to showDialog and matched in onCreateDialog. Being final ints with
	 * constant values lets them serve as switch case labels.
	 */
	final int DIALOG_WORK_PROG = 1234;
	final int DIALOG_UPDATE_APP_MESSAGE = 2345;

	/**
	 * Created during field initialization on the main thread, so Runnables posted from the worker
	 * threads run on the UI thread in posting order.
	 */
	final Handler my_Reg_UI_Handler = new Handler();
	String [] countries_All = null;
	
	/**
	 * do_Login compares the trimmed device id against this value and, on a match, skips the login
	 * request entirely.
	 */
	final private String myEmuId = "000000000000000";

	
	 @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);     
	        setContentView(R.layout.browser_player);
	        isActivityAlive = true;	       
	        
	        PackageManager my_Pack_Man = getPackageManager();	    	
	    	try
			{
				PackageInfo my_Pack_Info = my_Pack_Man.getPackageInfo(getPackageName(), 0);
				// Sent later as the package-version argument of the login URL.
				DataEngine_Reg_Login.PACKAGE_VERSION = my_Pack_Info.versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				MyMediaEngine.Log_Exception_Site(e); 
			}
	    	
			my_TP_Manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);	
			if(my_TP_Manager != null)
			{
				reg_Dev_ID = my_TP_Manager.getDeviceId();
				DataEngine_Reg_Login.DEVIEC_ID = reg_Dev_ID;
			}
			
        	
	        obj_countries = new Countries_Xml_Parser();
	        obj_countries.set_Owner_Countries_Xml_Parser(this);
	        obj_Request_And_Get_Response = Request_And_Get_Response.get_obj_Req_Response();        

	        obj_Get_Search_Channels = new Get_Search_Channels();
	        obj_sh_gener_Popular = new Parse_SH_Geners_Channels();
	       

	        // The credentials are the device id itself. If no telephony service was returned, they
	        // keep whatever DEVIEC_ID already held.
	        Email_Reg_Login = DataEngine_Reg_Login.DEVIEC_ID;
	        Paswd_Reg_Login = DataEngine_Reg_Login.DEVIEC_ID;
	        
    		// Log in if user details are stored, otherwise register
    		if(DataEngine_Reg_Login.LAUNCH_LOGIN_SCREEN)
    		{
    			// The dialog is posted before the worker thread starts, so it is queued ahead of
    			// any cancleProgress the worker posts. That order matters because
    			// cancel_ProgressBar dismisses workProgress_RG, which only exists once this dialog
    			// has been created.
    			my_Reg_UI_Handler.post(showProgress);
    			do_Login();
    		}
    		else
    		{
    			my_Reg_UI_Handler.post(showProgress);
    			do_Regestration();
    		}
	    }
	 
	 
	 
	 //Do Auto Registration
	 private void do_Regestration()
	 {
		 // Runs off the main thread: it opens the shared database if no handle exists, builds the
		 // register URL with each value URI-encoded, and sends it.
		 Runnable t_reg = new Runnable()
		 {
			public void run() 
			{
				//Registration	
				if(MyMediaEngine.obj_DB_ArijaRadio == null)
				{
					MyMediaEngine.obj_DB_ArijaRadio = new ArijaORadio_Database(Solretra_ORadio_Registration_Login.this);
					MyMediaEngine.obj_DB_ArijaRadio.open();			
				}
				String url_toReq_Register = DataEngine_Reg_Login.url_Req_Register_URL + 
													   DataEngine_Reg_Login.url_arg_EmailId + (Uri.encode(Email_Reg_Login)) + 
													   DataEngine_Reg_Login.url_arg_Password + (Uri.encode(Paswd_Reg_Login)) + 
													   DataEngine_Reg_Login.url_arg_DeviceId + (Uri.encode(reg_Dev_ID)) + 
													   DataEngine_Reg_Login.url_arg_Age + (Uri.encode(Age_Reg)) + 
													   DataEngine_Reg_Login.url_arg_Country + (Uri.encode(Country_Reg));

				 String server_result = obj_Request_And_Get_Response.Connect_And_getResult(url_toReq_Register);
				// Outcomes: "Exception" sets RegistrationProcessSuccess false and stores REG_FAIL
				// in all four columns; "ok" or "Error" sets it true and stores the credentials;
				// null or any other string changes neither. Every case then moves on to the radio
				// screen. The entry activity reads REG_FAIL back from the first column on the next
				// launch.
				if(server_result != null && (server_result.equals("Exception")))
				{
					MyMediaEngine.RegistrationProcessSuccess = false;
					if(MyMediaEngine.obj_DB_ArijaRadio != null)
					{
						MyMediaEngine.obj_DB_ArijaRadio.enter_User_Config_Details("REG_FAIL", "REG_FAIL", "REG_FAIL", "REG_FAIL");
					}
				}
				else if(server_result != null && (server_result.equals("ok") || server_result.equals("Error")))
				{
					MyMediaEngine.RegistrationProcessSuccess = true;
					MyMediaEngine.obj_DB_ArijaRadio.enter_User_Config_Details(Email_Reg_Login, Paswd_Reg_Login, Country_Reg, Age_Reg);
				}
				parse_GetChannels_UserCountry();
			}
		 };
		 
		 Thread t21 = new Thread(t_reg);
		 t21.start();
	 }
	 
	 
	 //Start the radio UI and hide the progress dialog
	 private void parse_GetChannels_UserCountry()
	 {
		 // Posts start_Radio and then cancleProgress. The extra thread does nothing else, and the
		 // real order is set by the handler queue.
		 Runnable c_ch =  new Runnable()
		 {
			public void run() 
			{
				my_Reg_UI_Handler.post(start_Radio);
				my_Reg_UI_Handler.post(cancleProgress);
			}};
		 Thread t34 = new Thread(c_ch);
		 t34.start();
	 }
	 
	 
	 //Do Auto Login
	 private void do_Login()
	 {
		 Runnable login = new Runnable() 
		 {
			public void run() 
			{
				// These two shortcuts set LoginProcessSuccess true and go straight to the radio
				// screen without a request: one for a device id equal to myEmuId, one when the
				// player is already PLAYING or PREPARING. Any exception thrown here, for example
				// from trim on a null id, is swallowed, and the normal login request follows.
				try
				{
					//Emulator device id: skip the login request
					if(DataEngine_Reg_Login.DEVIEC_ID.trim().equals(myEmuId))
					{
						//We are launching Arija ORadio with invalid Device Id.
						MyMediaEngine.LoginProcessSuccess = true;
						my_Reg_UI_Handler.post(start_Radio);
						return;
					}
					
					//if Any channel is buffering now, then go to Arija ORadio UI
					if(MyMediaEngine.player_state_obj == MyMediaEngine.Player_State.PLAYING || 
						MyMediaEngine.player_state_obj == MyMediaEngine.Player_State.PREPARING)
					{
						//If playing any channel, Start Arija ORadio UI
						MyMediaEngine.LoginProcessSuccess = true;
						my_Reg_UI_Handler.post(start_Radio);
						return;
					}
				}
				catch(Exception e)
				{
					//leave the exception, continue to next block
				}
				
				
				//LOGIN
				String url_toReq_Login = DataEngine_Reg_Login.url_Req_Login_URL + 
											  DataEngine_Reg_Login.url_arg_EmailId + reg_Dev_ID + 
											  DataEngine_Reg_Login.url_arg_Password + reg_Dev_ID +
											  DataEngine_Reg_Login.url_arg_DeviceId + reg_Dev_ID +
											  DataEngine_Reg_Login.url_arg_PackageVersion + DataEngine_Reg_Login.PACKAGE_VERSION;
			
				// Unlike the register URL, the values in this URL are appended without URI
				// encoding.
				String server_result = obj_Request_And_Get_Response.Connect_And_getResult(url_toReq_Login);
				
				if(server_result != null && server_result.equals("Exception"))
				{
					MyMediaEngine.LoginProcessSuccess = false;
				}
				else if(server_result != null && (server_result.equals("ok") || server_result.equals("Error")))
				{
					MyMediaEngine.LoginProcessSuccess = true;
				}
				
				// Routing: "ok" or "Exception" goes to the update dialog when
				// server_Response_VersionResult is "update", otherwise to the radio screen. Any
				// other result, including null, is checked against server_Response_code. For
				// example, "Error" with code "2" sets LoginProcessSuccess true but still leaves
				// through the exit screen.
				if(server_result != null && (server_result.equals("ok") || server_result.equals("Exception")))
				{
					if(DataEngine_Reg_Login.server_Response_VersionResult.equals("update"))
					{
						my_Reg_UI_Handler.post(updateApp);
					}
					else
					{
						my_Reg_UI_Handler.post(start_Radio);
					}
				}
				else if(DataEngine_Reg_Login.server_Response_code.equals("2"))
				{
					my_Reg_UI_Handler.post(outOfCredit_Reg_Login_Failed_finish_App);
					my_Reg_UI_Handler.post(cancleProgress);
				}
				else
				{
					my_Reg_UI_Handler.post(start_Radio);
					my_Reg_UI_Handler.post(cancleProgress);
				}
			}};
		 
		Thread t12 = new Thread(login);
		t12.start();
	 }
	 
	 //Run command-1 for finish_app_exit
	 private Runnable outOfCredit_Reg_Login_Failed_finish_App = new Runnable()
	 {
		public void run()
		{
			finish_app_exit();
		}
	 };
	 
	 //Finish app
	 private void finish_app_exit()
	 {
		 // Nulling the shared handle makes later code that tests it for null open a fresh
		 // connection, as do_Regestration and the entry activity do.
		 close_All_DB_Connections();
		 Intent Error_Activity_Intent = new Intent(Solretra_ORadio_Registration_Login.this, RegistrationFailed_Exit.class);
		 // FLAG_ACTIVITY_CLEAR_TOP removes any activities sitting above an existing instance of
		 // the target in the task.
		 Error_Activity_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 if(isActivityAlive == true)
			 startActivity(Error_Activity_Intent);
		 // finish runs whether or not the next activity was started, so with isActivityAlive false
		 // the screen simply closes.
		 finish();
	 }
	 
	 
//	 Run command-2 for starting_ArijaRadio
	 private Runnable start_Radio = new Runnable()
	 {
		public void run()
		{
			// The dismissal is posted, so it runs only after start_ArijaRadio has already called
			// finish in this same message.
			my_Reg_UI_Handler.post(cancleProgress);
			start_ArijaRadio();
		}
	 };
	 
	 //Go to Arija ORadio
	 private void start_ArijaRadio()
	 {
		 close_All_DB_Connections();
		 Intent Login_Activity_Intent = new Intent(Solretra_ORadio_Registration_Login.this, Radio_Tabs_View.class);
		 Login_Activity_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 if(isActivityAlive == true)
			 startActivity(Login_Activity_Intent);
		 finish();
	 }	 
	 
	 
	 /**
	  * Now Run command-3 show_Reg_Page
	  */
    private void start_Processing_and_show_Form()
    {
    	// Loads the country list off the main thread, only on the first call, and caches it in
    	// countries_All. It then posts show_Reg_Page, with the progress dialog queued ahead of it.
    	Runnable rwg = new Runnable()
    	{
			public void run() 
			{
				my_Reg_UI_Handler.post(showProgress);
				if(countries_All == null)
					countries_All = obj_countries.getAll_Countries();
				my_Reg_UI_Handler.post(show_Reg_Page);
			}
    	};
    	
    	Thread r_g = new Thread(rwg);
    	r_g.start();
    }

    private Runnable show_Reg_Page = new Runnable()
    {
		public void run() 
		{
			show_Registration_Page();
		}
    };
    
    private void show_Registration_Page()
    {
    	// Only acts while the activity is alive. It builds a spinner adapter from countries_All
    	// and then dismisses the progress dialog.
    	if(isActivityAlive)
    	{
        	ArrayAdapter<CharSequence> countries_Adapter = new ArrayAdapter(Solretra_ORadio_Registration_Login.this, android.R.layout.simple_spinner_item, countries_All);
        	countries_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	my_Reg_UI_Handler.post(cancleProgress);
    	}
    }

	public void reset_Fields()
	{
	}
    
    
    /**
     * Resets both credentials to the device id, then fails only when registering
     * (LAUNCH_LOGIN_SCREEN false) with an empty Country_Reg. The message is left in Reg_Error. For
     * example, when logging in with an empty country it still returns true.
     */
    public boolean get_validate_Reg_Fields()
    {
    	//Email Id
    	Email_Reg_Login = DataEngine_Reg_Login.DEVIEC_ID;
    	
    	//Password
    	Paswd_Reg_Login = DataEngine_Reg_Login.DEVIEC_ID;
    	
    	//Country
    	if(!DataEngine_Reg_Login.LAUNCH_LOGIN_SCREEN && Country_Reg.equals(""))
    	{
    		Reg_Error = "Please Enter your country.";
    		return false;
    	}
    	else
    	{
    		Reg_Error = "Register fieds validation success";
    		return true;
    	}	
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	// After any configuration change that reaches this method, the hand-off methods finish
    	// without starting the next activity.
    	isActivityAlive = false;
    }
    
    
    //Close All DB Connections
	private void close_All_DB_Connections()
	{
		if(MyMediaEngine.obj_DB_ArijaRadio != null)
		{
			MyMediaEngine.obj_DB_ArijaRadio.close();
			MyMediaEngine.obj_DB_ArijaRadio = null;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isActivityAlive = false;
	}
	
	
	private void show_UpdatAppDialogue()
	{
		my_Reg_UI_Handler.post(cancleProgress);
		// The dismissal is posted, so it runs after the update dialog is shown in this same
		// message.
		showDialog(DIALOG_UPDATE_APP_MESSAGE);
	}
	
	
	//ProgressBar - Run command
	private void show_ProgressBar()
	{
		// With managed dialogs, only the first showDialog for an id calls onCreateDialog. Later
		// calls reuse the same ProgressDialog, so workProgress_RG keeps pointing at that one
		// instance.
		showDialog(DIALOG_WORK_PROG);
	}
	
	private void cancel_ProgressBar()
	{
		workProgress_RG.dismiss();
	}
	
	private Runnable updateApp = new Runnable()
	 {
		public void run()
		{
			show_UpdatAppDialogue();
		}
	 };
	 
	//ProgressBar - Run command
		private Runnable showProgress = new Runnable()
		{
			public void run()
			{
				show_ProgressBar();
			}
		 };
	 
		 private Runnable cancleProgress = new Runnable()
		{
			public void run() 
			{
				cancel_ProgressBar();
			}
		};
	
		 private void goto_Market_Updates()
		 {
			 // The update URL is opened only when it is non-empty. This path neither closes the
			 // database nor starts the radio screen.
			 if(!DataEngine_Reg_Login.server_Response_updateURl.equals(""))
			 {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DataEngine_Reg_Login.server_Response_updateURl));
				startActivity(intent);
			 }
		 }
		
		@Override
		protected Dialog onCreateDialog(int dialogID)
		{
			Dialog dialog = null;
			switch(dialogID)
			{
				case DIALOG_WORK_PROG:
					workProgress_RG = new ProgressDialog(this);
					workProgress_RG.setMessage(work_Progress_msg);
					workProgress_RG.setIndeterminate(true);
					// Cancelable, so the user can dismiss the spinner while the background request
					// keeps running.
					workProgress_RG.setCancelable(true);
					dialog = workProgress_RG;
					break;
					
				case DIALOG_UPDATE_APP_MESSAGE:
					// Not cancelable, so the user must choose: "Later" continues to the radio
					// screen and "Go To Market" opens the update link.
					dialog = new AlertDialog.Builder(Solretra_ORadio_Registration_Login.this)
		             .setIcon(R.drawable.alert_dialog_icon)
		             .setCancelable(false)
		             .setTitle("Update Application")
		             .setMessage("New version is available in Market \nUpdate to New")
		             .setPositiveButton("Later", new DialogInterface.OnClickListener()
		             {
		                 public void onClick(DialogInterface dialog, int whichButton)
		                 {
		                	 my_Reg_UI_Handler.post(start_Radio);
		                 }
		             })
		             .setNegativeButton("Go To Market", new DialogInterface.OnClickListener()
		             {
		                 public void onClick(DialogInterface dialog, int whichButton)
		                 {
		                	 goto_Market_Updates();
		                 }
		             })
		             .create();
					break;
			}
			return dialog;
		}
}
