package com.lanbetro.tv.Carcam.ui.album;

import android.widget.ImageView;

import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the photo whose file is given in the String extra "path" (a trip photo of the trip detail).
 */
public class activity_gpuimage_filter_len extends BaseActivity {

    private ImageView imageView;

    @Override
    public void setRootView() {
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
    }

    @Override
    public void initData() {
        super.initData();
        String path = getIntent().getStringExtra("path");
        if (path != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage("file://" + path, imageView);
        }
    }
}
