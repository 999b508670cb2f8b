/*
 * Feeds a ViewPager with one ImageView per ShareTop, built in instantiateItem and removed in
 * destroyItem. The page object is the view itself, which isViewFromObject relies on.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The square's carousel: one picture per ShareTop.
 */
public class SquarePagerAdapter extends PagerAdapter {

    private Context context;
    private List<ShareTop> images;

    public SquarePagerAdapter(Context context, List<ShareTop> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * Only swaps the reference. After notifyDataSetChanged, the POSITION_NONE from getItemPosition
     * makes the pager drop every page and rebuild it from the new list.
     */
    public void setImages(List<ShareTop> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ShareTop top = images.get(position);
        // A null entry, a null image URL or an uninitialised ImageLoader still adds a blank page,
        // so the page count keeps matching getCount.
        if (top != null && top.image != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(top.image, iv);
        }
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The list is replaced on refresh, so every page is rebuilt.
        return POSITION_NONE;
    }
}
