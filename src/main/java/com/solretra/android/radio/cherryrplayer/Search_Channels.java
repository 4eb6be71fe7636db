package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

public class Search_Channels extends Activity {
}
