package com.solretra.android.radio.cherryrplayer;

import android.app.Activity;

public class Add_User_Channel extends Activity {
}
