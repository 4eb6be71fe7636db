/*
 * Shows the message text the server sent in pmesg, with three buttons. Exit closes the screen. The
 * update button opens the server-supplied url. Continue is visible only when the reply's continue
 * value is exactly 1, and it goes on to Radio_Tabs_View.
 */
package com.solretra.ORadio.Internals.Reg_Login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solretra.android.radio.cherryrplayer.Radio_Tabs_View;
import com.solretra.android.radio.cherryrplayer.ncp.R;

public class RegistrationFailed_Exit extends Activity 
{
	Button exit_button = null;
	Button Market_button = null;
	Button Continue_APP_Button = null;
	
	TextView regFailed = null;

	
	/**
	 * Posted by the Continue button through my_Reg_Fail_Handler. That Handler is bound to the
	 * thread that built this activity, so start_ArijaRadio runs on that thread.
	 */
	private Runnable start_Radio_continue = new Runnable()
	{
		public void run()
		{
			start_ArijaRadio();
		}

	};
	
	
	Handler my_Reg_Fail_Handler = new Handler();

	
@Override
	public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.reg_fail);
	
	exit_button = (Button)findViewById(R.id.Button_Exit);
	Market_button = (Button)findViewById(R.id.Button_Market);
	regFailed = (TextView)findViewById(R.id.Error_Reg_Fail_TextView);
	Continue_APP_Button = (Button) findViewById(R.id.update_continue_button);
	
	
	regFailed.setText(DataEngine_Reg_Login.server_Response_DisplayMsg);
	
	// Any value other than 1, including empty, hides Continue. The field must not be null for
	// equals.
	if(DataEngine_Reg_Login.server_Response_ContinueCtrl.equals("1"))
	{
		Continue_APP_Button.setVisibility(View.VISIBLE);
	}
	else
	{
		Continue_APP_Button.setVisibility(View.GONE);
	}
	
	exit_button.setOnClickListener(new View.OnClickListener()
	{
		
		public void onClick(View v)
		{
			finish_theTotalApp();
		}
	}
	);

	Market_button.setOnClickListener(new View.OnClickListener()
	{
		
		public void onClick(View v)
		{
			gotoMarket_InstallNew();
		}
	}
	);
	
	Continue_APP_Button.setOnClickListener(new View.OnClickListener()
	{
		
		public void onClick(View v)
		{
			my_Reg_Fail_Handler.post(start_Radio_continue);
		}
	}
	);
	
}



private void start_ArijaRadio()
{
	final Intent Login_Activity_Intent = new Intent(RegistrationFailed_Exit.this, Radio_Tabs_View.class);

	// CLEAR_TOP removes activities stacked above an existing Radio_Tabs_View in the task, and
	// finish() then drops this screen too.
	Login_Activity_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(Login_Activity_Intent);
	finish();
}


private void finish_theTotalApp()
{
	finish();
}

private void gotoMarket_InstallNew()
{
	// An empty url makes the button do nothing. If no app can open the url, startActivity throws
	// ActivityNotFoundException.
	if(! DataEngine_Reg_Login.server_Response_updateURl.equals(""))
	{
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(DataEngine_Reg_Login.server_Response_updateURl )));
	}	
}



public void onConfigurationChanged(Configuration newConfig)
{
	super.onConfigurationChanged(newConfig);

}


@Override
protected void onDestroy()
{
	super.onDestroy();

}

}
