package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

public class User_Visited_Channels extends Activity {
}
