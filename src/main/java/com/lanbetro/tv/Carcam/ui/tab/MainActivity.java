/*
 * Extends the tab setup of BaseFragmentActivity by appending the travel-notes fragment, wiring the
 * centre button and listening on EventBus. The centre button draws the decor view into a bitmap
 * and passes it to MainToolDialog. Each of the dialog's buttons dismisses it, then switches tab,
 * opens a video screen or posts a snapshot request. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.ui.share.activity_new_youji;
import com.lanbetro.tv.Carcam.ui.tab.base.BaseFragmentActivity;
import com.lanbetro.tv.Carcam.ui.video.VideoBrowseActivity;
import com.lanbetro.tv.Carcam.ui.video.process.VideoProcessActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.MainToolDialog;

import de.greenrobot.event.EventBus;

/**
 * The home screen: the three tabs of BaseFragmentActivity, the travel-notes page as page 3, and
 * the bar's centre button that opens the tool panel over a blurred picture of the screen.
 */
public class MainActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appended after super.onCreate, so it becomes index 3 only if the base class already put
        // three pages in fragments, and selTabIndex(3) below relies on that index.
        fragments.add(new activity_new_youji());
        View centerBtn = findViewById(R.id.centerBtn);
        centerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolDialog();
            }
        });
        EventBus.getDefault().register(this);
    }

    private void showToolDialog() {
        View root = getWindow().getDecorView();
        Bitmap screen = null;
        // Before the first layout the decor view has zero size, so screen stays null and the
        // dialog gets no picture; createBitmap would throw on a zero size.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // A full-screen ARGB_8888 copy takes width times height times 4 bytes, for example
            // about 8 MB at 1080 by 1920, and one is made on every tap.
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
        }
        final MainToolDialog dialog = new MainToolDialog(this, screen);
        dialog.setTravalBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selTabIndex(3);
            }
        }).setPecancyBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selTabIndex(0);
            }
        }).setVideoBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, VideoBrowseActivity.class));
            }
        }).setPictureBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The snapshot is requested through a BusEvent, so another subscriber to
                // "NotifyCarcamSnapshot" takes the picture; this screen's handler ignores it.
                EventBus.getDefault().post(new BusEvent("NotifyCarcamSnapshot"));
            }
        }).setVideoMergaBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, VideoProcessActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * EventBus calls this on the main thread for every posted BusEvent, including this class's own
     * snapshot event, which matches neither check.
     */
    public void onEventMainThread(BusEvent event) {
        if ("showtab".equals(event.getText())) {
            tabToolLyEx.setVisibility(View.VISIBLE);
        } else if ("hidetab".equals(event.getText())) {
            tabToolLyEx.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
