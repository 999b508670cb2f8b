package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The live player that MeHomeService.startDefault opens. Playing belongs to a later issue.
 */
public class IjkVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TextView(this));
    }
}
