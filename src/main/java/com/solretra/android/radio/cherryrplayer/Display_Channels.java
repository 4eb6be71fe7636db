package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

public class Display_Channels extends Activity {
}
