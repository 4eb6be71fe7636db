/*
 * Mutes the music stream through MyMediaEngine's audio manager when a call rings while music is
 * playing, and unmutes it when the phone goes idle. Off-hook changes nothing, and no state is kept
 * between callbacks.
 */
package com.solretra.ORadio.Internals.PhoneManager;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solretra.ORadio.Internals.DataEngine.MyMediaEngine;

public class My_Call_Sound_Manager extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int call_Status, String incomingNumber) {

        // Each check re-reads the shared audio manager, so nothing happens while it is null.
        if (MyMediaEngine.arija_My_AudioManager != null) {
            if (call_Status == TelephonyManager.CALL_STATE_RINGING
                    && MyMediaEngine.arija_My_AudioManager.isMusicActive()) {

                MyMediaEngine.arija_My_AudioManager.setStreamMute(
                        AudioManager.STREAM_MUSIC, true);

            }
        }

        if (MyMediaEngine.arija_My_AudioManager != null) {
            if (call_Status == TelephonyManager.CALL_STATE_IDLE) {

                MyMediaEngine.arija_My_AudioManager.setStreamMute(
                        AudioManager.STREAM_MUSIC, false);

            }
        }

        super.onCallStateChanged(call_Status, incomingNumber);
    }

}
