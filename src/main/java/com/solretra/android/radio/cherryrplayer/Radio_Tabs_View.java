/*
 * Builds the main tabbed screen, with four tabs that each embed an activity through an intent. It
 * also owns the shared database handle stored statically in MyMediaEngine. That handle is opened
 * in onCreate and onResume and closed and nulled in onDestroy, and null checks keep the open from
 * running twice. The options menu leads to the player (only while the engine reports PLAYING or
 * PREPARING), search, bug report, or an About dialog. The About dialog is shown through a handler
 * post and built in onCreateDialog.
 */
package com.solretra.android.radio.cherryrplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine.Player_State;
import com.solretra.ORadio.Internals.DataEngine.SendRequest_Bug_Fun;
import com.solretra.ORadio.Internals.Database.ArijaORadio_Database;
import com.solretra.android.radio.cherryrplayer.ncp.R;
import com.solretra.android.radio.country.CountryChannelDisplay;
import com.solretra.streamPlayer.Solretra_StreamPlayer;

public class Radio_Tabs_View extends TabActivity {

	/**
	 * ID passed to showDialog and matched in onCreateDialog for the About alert.
	 */
	private final int DIALOG_ABOUT_APP_MESSAGE = 5432;
	/**
	 * Set when the options menu is created; getMyMenu_TabsMenu returns null before that.
	 */
	private Menu myMenu_Tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = this.getWindow();
		// Hides the status bar for this window and the tabs it hosts.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Opened before any tab is added; the null check means the later onResume call does not
		// open a second handle.
		open_DB_Connections();

		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;

		// ***********USA CHANNEL ************************************************
		intent = new Intent(Radio_Tabs_View.this, CountryChannelDisplay.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The tag string identifies the tab inside the TabHost. The first tab added, US Radio, is
		// the one shown initially.
		spec = tabHost
				.newTabSpec("CountryChannel")
				.setIndicator(
						"US Radio",
						getResources().getDrawable(
								R.drawable.us_img))
				.setContent(intent);
		tabHost.addTab(spec);

		// ***********Live Sources ************************************************
		intent = new Intent(this, My_Live_Sources.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost
				.newTabSpec("My_Live_Sources")
				.setIndicator(
						"World/Live",
						getResources().getDrawable(
								R.drawable.live_channels))
				.setContent(intent);
		tabHost.addTab(spec);

		/***** Favourite Channels ********************************************/
		intent = new Intent(this, User_Favourite_Channels.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost.newTabSpec("User_Favourite_Channels")
				.setIndicator("Favourites", getResources().getDrawable(R.drawable.fav_icon))
				.setContent(intent);
		tabHost.addTab(spec);

		/* Visited Channels */
		intent = new Intent(this, User_Visited_Channels.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec = tabHost
				.newTabSpec("User_Visited_Channels")
				.setIndicator(
						"Visited",
						getResources().getDrawable(
								R.drawable.visited_iconn))
				.setContent(intent);
		tabHost.addTab(spec);
	}

	/*!
	***************************************************************************
	 * @brief Start Radio Player
	 * @detail Function to start radio player
	***************************************************************************
	 */
	private void startPlayerIfStarted() {
		// Start player from Tab
		if (MyMediaEngine.player_state_obj == Player_State.PLAYING
				|| MyMediaEngine.player_state_obj == Player_State.PREPARING) {
			// The extras are copied from MyMediaEngine's static current-channel fields when the
			// menu item is chosen.
			Intent intent_Player = new Intent(this.getApplication(),
					Solretra_StreamPlayer.class);

			intent_Player.putExtra(MyMediaEngine.URL_PLAY,
					MyMediaEngine.cur_URL);
			intent_Player.putExtra(MyMediaEngine.URL_INFO,
					MyMediaEngine.cur_Info); /* Media Channel Name */
			intent_Player.putExtra(MyMediaEngine.URL_KBPS,
					MyMediaEngine.cur_KBPS); /* Media Channel Bandwidth */
			intent_Player.putExtra(MyMediaEngine.URL_GENER,
					MyMediaEngine.cur_GENER); /* Media Channel Genre */

			intent_Player.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NO_HISTORY keeps the player out of the back stack once the user navigates away from
			// it.
			intent_Player.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent_Player);
		}// end if()
		else {
			Toast.makeText(this, "Radio not running", Toast.LENGTH_SHORT)
					.show();
		}
	}// end startPlayerIfStarted()

	/*!
	***************************************************************************
	 * @brief Open Database Connection
	 * @detail Function to Open Database Connection
	***************************************************************************
	 */
	private void open_DB_Connections() {
		// The handle is static and shared, so only the first call creates and opens it, and later
		// calls reuse it.
		if (MyMediaEngine.obj_DB_ArijaRadio == null) {
			MyMediaEngine.obj_DB_ArijaRadio = new ArijaORadio_Database(this);
			MyMediaEngine.obj_DB_ArijaRadio.open();
		}
	}

	/*!
	***************************************************************************
	 * @brief Close Database Connection
	 * @detail Function to close Database Connection
	***************************************************************************
	 */
	private void close_DB_Connections() {
		if (MyMediaEngine.obj_DB_ArijaRadio != null) {
			MyMediaEngine.obj_DB_ArijaRadio.close();
			// Nulling the handle lets the next open_DB_Connections create and open a fresh
			// instance.
			MyMediaEngine.obj_DB_ArijaRadio = null;
		}
	}

	/*!
	***************************************************************************
	 * @brief Create Options Menu
	 * @detail Function to create application main menu
	 * @param Menu Reference
	***************************************************************************
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu myTabMenu) {
		// The reference is stored before inflating so getMyMenu_TabsMenu refers to the same Menu
		// object the items are added to.
		setMyMenu_TabsMenu(myTabMenu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tabview_menu, myTabMenu);
		return true;
	}

	private void setMyMenu_TabsMenu(Menu arg_Menu) {
		myMenu_Tabs = arg_Menu;
	}

	public Menu getMyMenu_TabsMenu() {
		return myMenu_Tabs;
	}

	/*!
	***************************************************************************
	 * @brief Item Selected
	 * @detail Handles items(menu screen) selection click event
	 * @param Item selected
	***************************************************************************
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem arg_item) {

		// IDs not listed fall to default, and the method returns true for every item.
		switch (arg_item.getItemId()) {

		case R.id.Player:
			startPlayerIfStarted();
			break;

		case R.id.Search:
			startSearchActivity();
			break;

		case R.id.Send_Error:
			start_SendErrorReportActivity();
			break;

		case R.id.About_App:
			// Posted rather than called, so showDialog runs from the handler queue after this
			// callback returns.
			myTabsUIHandler.post(Show_AboutApp);
			break;

		default:
			break;
		}
		return true;
	}

	private void startSearchActivity() {
		Intent intent_Search = new Intent(this.getApplication(),
				Search_Channels.class);
		intent_Search.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent_Search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent_Search);
	}

	/*!
	***************************************************************************
	 * @brief start_SendErrorReportActivity
	 * @detail Start Report a Bug Activity
	***************************************************************************
	 */
	private void start_SendErrorReportActivity() {
		Intent intent_BugReport = new Intent(this.getApplication(),
				SendRequest_Bug_Fun.class);
		intent_BugReport.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent_BugReport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent_BugReport);

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes and nulls the shared handle; the garbage collection request that follows is only
		// a hint to the VM.
		close_DB_Connections();
		System.gc(); // Recommend a garbage collection cycle
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the handle if an onDestroy elsewhere closed it.
		open_DB_Connections();
	}

	/**
	 * Created on the UI thread during construction, so posted runnables run on the main looper.
	 */
	final Handler myTabsUIHandler = new Handler();

	final Runnable Show_AboutApp = new Runnable() {
		public void run() {
			display_About_App();
		}
	};

	private void display_About_App() {
		showDialog(DIALOG_ABOUT_APP_MESSAGE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog about_App_Message_Alert = null;
		switch (id) {

		case DIALOG_ABOUT_APP_MESSAGE:
			// The OK listener is empty; clicking the button only dismisses the alert.
			about_App_Message_Alert = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.app_name)
					.setMessage(R.string.about_Onlineradio_App)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		} // end switch()

		// Null for any ID other than DIALOG_ABOUT_APP_MESSAGE.
		return about_App_Message_Alert;
	}//end onCreateDialog()
}
