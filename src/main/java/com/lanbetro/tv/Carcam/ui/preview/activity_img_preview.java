/*
 * Shows one image full screen from the Serializable Data passed as "item", loaded through
 * ImageLoader with the no-cache option and a default placeholder. Tapping the image closes the
 * screen. A missing item or url finishes the screen before anything is loaded.
 */
package com.lanbetro.tv.Carcam.ui.preview;

import android.view.View;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片预览：全屏显示 extra "item"（Data，url 为 "file://..." 或网络地址）的图片，点击关闭。
 */
public class activity_img_preview extends BaseActivity {

    @BindView(id = R.id.img, click = true)
    ImageView img;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_img_preview);
    }

    @Override
    public void initData() {
        super.initData();
        Data item = (Data) getIntent().getSerializableExtra("item");
        if (item == null || item.getUrl() == null) {
            finish();
            return;
        }
        img.setTag(item.getUrl());
        // 同一截图文件会被重新截取覆盖，所以不用缓存
        ImageLoader.getInstance().displayImage(item.getUrl(), img, ImageOptionUtils.getNoCacheOption(R.drawable.defalut_load));
    }

    /**
     * The image is bound with click = true, so its taps arrive here. Any other id only reaches the
     * base handler.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.img) {
            finish();
        }
    }
}
