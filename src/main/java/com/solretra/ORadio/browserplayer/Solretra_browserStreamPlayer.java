/*
 * Opens a data link handed in by an intent and passes a playable stream to
 * Solretra_Universal_Player. onCreate stores the device id and package version in
 * DataEngine_Reg_Login, creates the shared Wi-Fi lock in MyMediaEngine, and shows a progress
 * dialog. A worker thread then resolves the link through Process_Get_Working_URL. Every result
 * goes back to the UI thread through one Handler, which either starts the player or shows an error
 * toast; either way the activity finishes. The fields url_ToPlay and workProgress_vis are shared
 * between the worker and those UI runnables.
 */
package com.solretra.ORadio.browserplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.ProbeEngine.Process_Get_Working_URL;
import com.solretra.ORadio.Internals.ProbeEngine.parsingError;
import com.solretra.ORadio.Internals.Reg_Login.CheckSiteLogging;
import com.solretra.ORadio.Internals.Reg_Login.DataEngine_Reg_Login;
import com.solretra.ORadio.UniversalPlayer.Solretra_Universal_Player;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.streamPlayer.lyrics.GetLyric_servers;

/**
 * Opened with a data URL. It resolves a playable stream on a background thread, hands the result
 * to Solretra_Universal_Player, and then finishes itself.
 */
public class  Solretra_browserStreamPlayer extends Activity 
{

	  /**
	   * Id passed to showDialog and matched in onCreateDialog; as a managed dialog, the framework
	   * keeps it and restores it under this id.
	   */
	  private static final int DIALOG_WORK_PROG = 1000;
	  /**
	   * Assigned only in onCreateDialog, so dismisWorkProg_Dialog depends on showWorkProg_Dialog
	   * having run first.
	   */
	  ProgressDialog workProgress_vis;
	  Process_Get_Working_URL my_urlproc = null;
	  String WorkPrgMesg = "Please Wait while connecting to server ...";
	  /**
	   * url_Found is the incoming link and url_ToPlay the resolved stream. The worker writes
	   * url_ToPlay and startPlayer reads it after a handler post.
	   */
	  String url_Found = "", url_ToPlay = "", url_Kbps = "", bit_rate = ""; 
	  TextView footer_text3 = null;
	  private TelephonyManager my_TP_Manager = null; 
	  /**
	   * Created while the activity is constructed, so it posts to the main thread; runnables
	   * posted here run there one at a time, in post order.
	   */
	  final Handler myBrowserplyerActivityHandler = new Handler();
	  
	  /**
	   * Posted by the worker only when resolution produced a non-empty URL.
	   */
	  final Runnable HandleActivity = new Runnable()
	  {
		   public void run() 
		   {
			   startPlayer();
		   }
		} ;

		final Runnable mHandleErrorMsg = new Runnable()
		{ 
		   public void run() 
		   {
			   showErrorMsg();
		   }
		} ;
		
		final Runnable showWorkProg_Dialog = new Runnable()
		{
			   public void run() 
			   {
				   showDialog( DIALOG_WORK_PROG );
			   }
		};
  
	  /**
	   * Goes through the handler because the worker thread must not touch the dialog directly.
	   */
	  final Runnable dismisWorkProg_Dialog = new Runnable()
	  {
		   public void run()
		   {
			   workProgress_vis.dismiss();
		   }
	  } ;


	  @Override
	  protected void onCreate( Bundle savedInstanceState )
	  {
		  super.onCreate( savedInstanceState );
		  setContentView(R.layout.browser_player);
		  Intent intent = getIntent();
	      String Data_url = intent.getDataString();
	     
	     
	      /* --------------- Get the Phone Manager to get the Unique Id of the device..... ---------------------- */
			
			my_TP_Manager = ( TelephonyManager ) this.getSystemService( Context.TELEPHONY_SERVICE );
			
			// The device id, the login check and the lyric-server fetch all depend on the
			// telephony service being available.
			if( my_TP_Manager != null )
			{
				DataEngine_Reg_Login.DEVIEC_ID = my_TP_Manager.getDeviceId();
				
				// Runs after DEVIEC_ID has been filled in.
				CheckSiteLogging.checkLogState();
				
				getLyricServerDetails();
				
			}
			/*-------------get the version of the package installed*************************/
			PackageManager my_Pack_Man = getPackageManager();
			if( my_Pack_Man != null )
			{	
				// If the package lookup fails, PACKAGE_VERSION keeps whatever value it already
				// had.
				try{
					PackageInfo my_Pack_Info = my_Pack_Man.getPackageInfo(getPackageName(),0);
					DataEngine_Reg_Login.PACKAGE_VERSION = my_Pack_Info.versionName;
				}
				catch(PackageManager.NameNotFoundException e){
					
				}
				
			}
		/*------------- Check for the WiFi manager object  -----------------  */
			
			try{
				// Only the first activity in the process that finds no manager sets it up; later
				// instances reuse the static one.
				if( MyMediaEngine.wifi_ManagerObj == null )
				{
					MyMediaEngine.wifi_ManagerObj =  ( WifiManager ) getSystemService( Context.WIFI_SERVICE );
					
					// The lock is created only if Wi-Fi is enabled at this moment; otherwise
					// my_Wifi_Lock is left as it was.
					if( ( MyMediaEngine.wifi_ManagerObj != null ) && 
						( MyMediaEngine.wifi_ManagerObj.getWifiState() == WifiManager.WIFI_STATE_ENABLED ) )
					{
						
						String wifilockname = "arija_wifi";
						MyMediaEngine.my_Wifi_Lock = MyMediaEngine.wifi_ManagerObj.createWifiLock( wifilockname );
						// Reference counted: each acquire needs its own release before the lock is
						// really let go.
						MyMediaEngine.my_Wifi_Lock.setReferenceCounted( true );
					}
				}
				
			}catch(Exception e){
				
			}
	      
	      // A null data string leaves url_Found at "".
	      if( Data_url != null )
	    	  url_Found  = Data_url;
	      
	      
	      my_urlproc = new Process_Get_Working_URL();
	      
	      // A recreated activity (e.g. on rotation) resolves the link again, as its restored dialog
	      // waits for it; the instance it replaces drops its own worker's result.
	      if( url_Found != null )
	      {
	    	  // This is posted before the worker starts, so the show runs ahead of any dismiss the
	    	  // worker posts later. That keeps workProgress_vis set by the time it is dismissed.
	    	  myBrowserplyerActivityHandler.post( showWorkProg_Dialog );
	    	  process_and_StartPlayer_Browser( url_Found );
	      }
	   
	  }
	  
	  /**
	   * The parameter is final so the worker runnable can capture it.
	   */
	  protected void process_and_StartPlayer_Browser( final String arg_Clicked_url )
      {

          Runnable Browser_myPlayerProcess = new Runnable() 
          {
				 
				  public void run() 
			       { 
					   // The URL is set first because get_Url_Woking resolves whatever value was
					   // last set. The call runs on this thread rather than the UI thread.
					   my_urlproc.set_Url_Value(  arg_Clicked_url );
					   
					   String urlwork =   my_urlproc.get_Url_Woking();
					   
					   
					   // A null result and an empty result take the same path: the dismiss is
					   // posted first, then the error, so the dialog closes before the toast and
					   // finish.
					   if( ( urlwork == null ) )
					   {
						    myBrowserplyerActivityHandler.post( dismisWorkProg_Dialog );
					    	myBrowserplyerActivityHandler.post( mHandleErrorMsg );
					   }
					   else if( urlwork.equals( "" ) )
					   {
						    myBrowserplyerActivityHandler.post( dismisWorkProg_Dialog );
					    	myBrowserplyerActivityHandler.post( mHandleErrorMsg );
					   }
					   else
					   {
							   url_ToPlay = urlwork;
							   // url_Kbps gets the default bitrate, but the intent built in
							   // startPlayer sends browser_URL_Brate instead.
							   url_Kbps = MyMediaEngine.default_Bitrate;
							   
							   if( ( url_ToPlay != null ) && ( !url_ToPlay.equals( "" ) ) )
							    	myBrowserplyerActivityHandler.post( HandleActivity );
					   }
					   
			       }
				  
			  } ;
    		 
             new Thread( Browser_myPlayerProcess ).start();

        }


	  /**
	   * Runs on the UI thread through HandleActivity. Calling finish drops this activity, so
	   * pressing back from the player does not come here. An instance destroyed for recreation
	   * leaves it to its successor.
	   */
	  private void startPlayer()
       {
        	if( isChangingConfigurations() )
        		return;
        	
    	    // The dismiss is posted, so it runs after this method has already called startActivity
    	    // and finish.
    	    myBrowserplyerActivityHandler.post( dismisWorkProg_Dialog );
            Intent intent_Browesr_Player = new Intent( getApplication(), Solretra_Universal_Player.class );
            intent_Browesr_Player.putExtra( MyMediaEngine.URL_PLAY, url_ToPlay );
            intent_Browesr_Player.putExtra( MyMediaEngine.URL_INFO, MyMediaEngine.browser_URL_Name );
            intent_Browesr_Player.putExtra( MyMediaEngine.URL_KBPS, MyMediaEngine.browser_URL_Brate );
            intent_Browesr_Player.putExtra( MyMediaEngine.URL_GENER, MyMediaEngine.browser_URL_Gener );
            // If the player is already on top of the task, it receives the intent in onNewIntent
            // instead of a new instance being created.
            intent_Browesr_Player.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            startActivity( intent_Browesr_Player );
           
           
            finish();
       }
	  
	  /**
	   * Runs on the UI thread through mHandleErrorMsg. An instance being recreated skips the toast
	   * and leaves the result to its successor.
	   */
	  void showErrorMsg()
		{
			if( isChangingConfigurations() )
				return;
			if( parsingError.parse_Error != null )
			{
				// Only the format_NotSupport error is cleared after being shown. Any other parse
				// error stays set and produces the generic message again on later failures.
				if( parsingError.parse_Error.equals( parsingError.format_NotSupport ) )
				{
					  Toast.makeText( this, "This stream format is not supported in this version", Toast.LENGTH_LONG ).show();
					  parsingError.parse_Error = null;
				}
				else 
				{
					Toast.makeText( this, "Channel Currently Not Working", Toast.LENGTH_LONG ).show();
				}
			}
			else
				Toast.makeText( this, "Channel Currently Not Working", Toast.LENGTH_LONG ).show();
			
			finish();
		}
	  

		@Override
	    protected Dialog onCreateDialog( int id ) 
	   {
	      Dialog my_Progress_Dialog = null;
	      
	       switch( id )
			{
					case DIALOG_WORK_PROG:
							workProgress_vis = new ProgressDialog( this );
						    workProgress_vis.setMessage(WorkPrgMesg);
						    workProgress_vis.setIndeterminate(true);
						    // Cancelable: pressing back closes the dialog, but the worker keeps
						    // running and still posts its result.
						    workProgress_vis.setCancelable(true);
						    
						    my_Progress_Dialog = workProgress_vis;
						    
					   break;
			}			
			
			// Any id other than DIALOG_WORK_PROG gets null.
			return my_Progress_Dialog;
		}
	   
	 /**
	  * Fetches the lyric-server list on its own thread when the shared list is null or empty. A
	  * list that is already filled is reused across activities.
	  */
	 private void getLyricServerDetails(){
	    	
	    	Runnable lyser = new Runnable(){

				@Override
				public void run() {
					
					if((DataEngine_Reg_Login.lyricServerlst == null) ||
		        			(DataEngine_Reg_Login.lyricServerlst.size() == 0)){
		        		Log.i(this.getClass().getSimpleName(), "Go get lyric servers...");
		        		DataEngine_Reg_Login.lyricServerlst = GetLyric_servers.parseGetLyricServers();
		        	}
				}
	    		
	    		
	    	};
	    	
	    	new Thread(lyser).start();
	    	
	    }
		
		@Override
		protected void onDestroy() 
		{
			super.onDestroy();
		}
		
		@Override
		protected void onPause() 
		{	
			super.onPause();	
		}
			
		@Override
		protected void onRestart() 
		{
			super.onRestart();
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
	    
}
