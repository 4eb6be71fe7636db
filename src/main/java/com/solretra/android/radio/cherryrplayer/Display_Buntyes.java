package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

/**
 * Named by My_Live_Sources, which never opens it.
 */
public class Display_Buntyes extends Activity {
}
