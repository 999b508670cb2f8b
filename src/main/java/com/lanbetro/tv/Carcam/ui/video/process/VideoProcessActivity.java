package com.lanbetro.tv.Carcam.ui.video.process;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Cutting and merging of a local clip, opened with the String extra "videourl". The editing
 * belongs to a later issue.
 */
public class VideoProcessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TextView(this));
    }
}
