package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

public class Display_Geners_Icecast extends Activity {
}
