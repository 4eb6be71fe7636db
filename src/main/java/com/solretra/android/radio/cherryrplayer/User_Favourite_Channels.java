package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

public class User_Favourite_Channels extends Activity {
}
