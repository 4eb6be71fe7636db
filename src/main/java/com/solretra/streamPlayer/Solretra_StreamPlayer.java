package com.solretra.streamPlayer;

import android.app.Activity;

public class Solretra_StreamPlayer extends Activity {
}
