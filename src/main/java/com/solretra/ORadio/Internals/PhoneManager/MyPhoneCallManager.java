/*
 * Mutes the music stream through MyMediaEngine's audio manager while a call rings or is active,
 * and unmutes it when the phone goes idle. A static flag shared by all instances records that this
 * listener has muted the stream, so ringing followed by off-hook mutes only once.
 */
package com.solretra.ORadio.Internals.PhoneManager;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

public class MyPhoneCallManager extends PhoneStateListener {
	String TAG = "myPhoneState";
	/**
	 * Idle unmutes even when this is false.
	 */
	static boolean streamisMuted = false;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:

			try {
				if (MyMediaEngine.arija_My_AudioManager != null) {

					MyMediaEngine.arija_My_AudioManager.setStreamMute(
							AudioManager.STREAM_MUSIC, false);
					streamisMuted = false;

				}
			} catch (Exception eee) {
			}

			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:

			try {

				if (!streamisMuted) {

					MyMediaEngine.arija_My_AudioManager.setStreamMute(
							AudioManager.STREAM_MUSIC, true);
					streamisMuted = true;

				}
			} catch (Exception eee) {
			}

			break;

		case TelephonyManager.CALL_STATE_RINGING:

			try {

				// Ringing mutes only when music is playing; off-hook mutes whenever the stream is
				// not already muted.
				if (!streamisMuted
						&& MyMediaEngine.arija_My_AudioManager != null
						&& MyMediaEngine.arija_My_AudioManager.isMusicActive()) {

					MyMediaEngine.arija_My_AudioManager.setStreamMute(
							AudioManager.STREAM_MUSIC, true);
					streamisMuted = true;

				}
			} catch (Exception eee) {
			}

			break;

		default:
			break;

		}

	}
}
