package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;

import com.lanbetro.tv.Carcam.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** Universal Image Loader display options. */
public class ImageOptionUtils {

    /** res for an empty URI or a failure; cached in memory and on disk or not at all; RGB_565. */
    private static DisplayImageOptions.Builder options(int res, boolean cache) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /** Avatars: the default avatar while loading and on failure; cached. */
    public static DisplayImageOptions getHeadImageOption() {
        return options(R.drawable.default_profile_image, true).showImageOnLoading(R.drawable.default_profile_image).build();
    }

    /** Pictures that change under the same URI: res while loading and on failure; not cached. */
    public static DisplayImageOptions getNoCacheOption(int res) {
        return options(res, false).showImageOnLoading(res).build();
    }

    /** No picture while loading; res for an empty URI or a failure; cached. */
    public static DisplayImageOptions getf1OptionNoLoad(int res) {
        return options(res, true).build();
    }

    /** As getf1OptionNoLoad, at the picture's own size (scaled down only if too big), in full colour. */
    public static DisplayImageOptions getf1OptionNoLoadandOril(int res) {
        return options(res, true).imageScaleType(ImageScaleType.NONE_SAFE).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /** Device pictures: res while loading, for an empty URI and on failure; cached. */
    public static DisplayImageOptions getf1OptionNoLoadEx(int res) {
        return options(res, true).showImageOnLoading(res).build();
    }
}
