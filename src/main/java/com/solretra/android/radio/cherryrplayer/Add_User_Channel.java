/*
 * Reads the typed link and rejects it with a toast when it is blank. Otherwise it adds the link to
 * the favourites database, passing it as both first arguments with two empty strings, then closes
 * the screen.
 */
package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;
import com.solretra.android.radio.cherryrplayer.ncp.R;

/**
 * Takes a stream or playlist link from the user and stores it as a favourite named by the link.
 */
public class Add_User_Channel extends Activity {

	EditText channel_Url_Text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_channel);
		channel_Url_Text = (EditText) findViewById(R.id.add_channel_url_Text);
		Button add_Button = (Button) findViewById(R.id.add_channel_Button);
		add_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_Channel();
			}
		});
	}

	private void add_Channel() {
		String channel_Url = channel_Url_Text.getText().toString().trim();
		// Trimmed first, so text of only spaces counts as empty and the screen stays open.
		if (channel_Url.equals("")) {
			Toast.makeText(this, R.string.fav_empty_Link, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		MyMediaEngine.obj_DB_ArijaRadio.add_ChannelToFavourite(channel_Url,
				channel_Url, "", "");
		Toast.makeText(this, R.string.fav_channel_Added, Toast.LENGTH_SHORT)
				.show();
		// The toast was already queued, so it still shows after the screen closes.
		finish();
	}
}
