package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

public class Display_Geners_Shoutcast extends Activity {
}
