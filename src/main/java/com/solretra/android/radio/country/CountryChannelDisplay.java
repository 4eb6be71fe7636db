package com.solretra.android.radio.country;

import android.app.Activity;

public class CountryChannelDisplay extends Activity {
}
