package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

public class Display_Buntyes extends Activity {
}
