package com.lanbetro.tv.Carcam.ui.traffic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The violation's place on the map. Started with "videourl" it leads on to Traffic_Activity;
 * started for a result it returns "address" and "gps". That behaviour belongs to a later issue.
 */
public class AddressMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TextView(this));
    }
}
